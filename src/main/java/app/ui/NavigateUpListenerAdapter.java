/*
 * Wraps a Kotlin no-argument function as the listener the app bar configuration calls when up
 * navigation has nowhere to go, and returns the function's result unboxed.
 */
package app.ui;

/**
 * The fallback for up navigation: it answers with what the provider passed in at construction
 * returns.
 */
public final class NavigateUpListenerAdapter implements androidx.navigation.ui.AppBarConfiguration.OnNavigateUpListener {
    public final kotlin.jvm.functions.Function0 provider;

    public NavigateUpListenerAdapter(kotlin.jvm.functions.Function0 provider) {
        this.provider = provider;
    }

    /**
     * The provider's result must be a Boolean.
     */
    @Override
    public boolean onNavigateUp() {
        // A null result fails with a NullPointerException when it is unboxed to the primitive
        // return type.
        return (Boolean) provider.invoke();
    }
}

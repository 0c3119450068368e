package app.ui;

/**
 * Holds the provider passed in at construction.
 */
public final class ViewModelFactory implements androidx.navigation.ui.AppBarConfiguration.OnNavigateUpListener {
    public final kotlin.jvm.functions.Function0 provider;

    public ViewModelFactory(kotlin.jvm.functions.Function0 provider) {
        this.provider = provider;
    }

    /**
     * The provider's result must be a Boolean.
     */
    @Override
    public boolean onNavigateUp() {
        return (Boolean) provider.invoke();
    }
}

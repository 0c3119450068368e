/*
 * Provides one shared handler for the ads SDK's initialization-complete callback, and since it
 * keeps no state, a single instance serves every caller.
 */
package app.ui;

public final class AdInitListener implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener {
    public static final AdInitListener instance = new AdInitListener();

    // The initialization result is ignored.
    public final void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus status) {}
}

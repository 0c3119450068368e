// Stand-in for the AdMob SDK (not served by Maven Central; no ad network here): callback for the
// end of MobileAds.initialize.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}

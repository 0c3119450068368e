// Stand-in for the AdMob SDK (not served by Maven Central; no ad network here): ad event callbacks,
// each a no-op unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

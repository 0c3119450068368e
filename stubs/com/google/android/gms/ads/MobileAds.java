// Stand-in for the AdMob SDK (not served by Maven Central; no ad network here): initialization
// records that it ran and reports at once that no adapters are present.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null) {
            // Calls back at once on the caller's thread; the real SDK reports later, once adapters
            // have started.
            listener.onInitializationComplete(new InitializationStatus() {
                @Override
                public Map<String, Object> getAdapterStatusMap() {
                    return Collections.emptyMap();
                }
            });
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

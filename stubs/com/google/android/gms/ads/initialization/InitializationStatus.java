// Stand-in for the AdMob SDK (not served by Maven Central; no ad network here): the result of
// MobileAds.initialize, a map of ad adapter statuses by adapter name.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /**
     * Values are plain Object here; the real map holds AdapterStatus values.
     */
    Map<String, Object> getAdapterStatusMap();
}

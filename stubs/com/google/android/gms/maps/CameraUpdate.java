// Stand-in for the Google Maps SDK (it draws inside Google Play services, which Robolectric has not;
// this stand-in draws nothing and records what the app asks of the map): a camera move:
// a target and, optionally, a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the real CameraUpdate, which is opaque, this one exposes its target and zoom.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    /** The zoom level, or null when this update keeps the current zoom. */
    public Float getZoom() {
        return zoom;
    }

    @Override
    public String toString() {
        return "CameraUpdate(target=" + target + ", zoom=" + zoom + ")";
    }
}

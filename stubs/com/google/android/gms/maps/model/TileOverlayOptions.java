// Stand-in for the Google Maps SDK (it draws inside Google Play services, which Robolectric has not;
// this stand-in draws nothing and records what the app asks of the map): options for a
// tile overlay before it is added to the map.
package com.google.android.gms.maps.model;

/**
 * The real options also set zIndex, visibility, transparency and fade-in.
 */
public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}

// Stand-in for the Google Maps SDK (it draws inside Google Play services, which Robolectric has not;
// this stand-in draws nothing and records what the app asks of the map): a tile overlay
// on the map. clearTileCache is counted, as the map would drop its cached tiles and fetch them
// again from the provider.
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private int clearTileCacheCount;

    /**
     * Public here; the real TileOverlay comes only from addTileOverlay.
     */
    public TileOverlay(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void clearTileCache() {
        clearTileCacheCount++;
    }

    /** How many times clearTileCache was called. */
    public int getClearTileCacheCount() {
        return clearTileCacheCount;
    }
}

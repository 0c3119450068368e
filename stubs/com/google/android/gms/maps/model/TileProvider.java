// Stand-in for the Google Maps SDK (it draws inside Google Play services, which Robolectric has not;
// this stand-in draws nothing and records what the app asks of the map): supplies the
// tile images of an overlay. Binary name and members match what android-maps-utils 0.6.2 is
// compiled against.
package com.google.android.gms.maps.model;

public interface TileProvider {
    /** Returned when there is no tile for the requested position. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}

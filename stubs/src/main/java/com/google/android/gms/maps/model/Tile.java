// Stand-in for the Google Maps SDK's Tile (play-services-maps is not usable here): one encoded tile
// image and its pixel size.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}

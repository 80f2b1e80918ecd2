/*
 * Pairs a tile's x, y and zoom with its bounding box. getFilePath gives the tile image's relative
 * path, and getBounds gives the LatLngBounds that the box covers. newInstance is what fills all
 * four fields.
 */
package com.mobile.basemap.libs.maps.tiles;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public class MinZoomTileGroundOverlay {
    private int x;
    private int y;
    private int z;
    private LegacyOfflineCacheManager.BoundingBox bbox;

    public static MinZoomTileGroundOverlay newInstance(int x, int y, int z, LegacyOfflineCacheManager.BoundingBox bbox) {
        MinZoomTileGroundOverlay minZoomTileGroundOverlay = new MinZoomTileGroundOverlay();
        minZoomTileGroundOverlay.x = x;
        minZoomTileGroundOverlay.y = y;
        minZoomTileGroundOverlay.z = z;
        minZoomTileGroundOverlay.bbox = bbox;
        return minZoomTileGroundOverlay;
    }

    public String getFilePath() {
        // Fills the pattern in z, y, x order, so x 2, y 5, z 3 gives '/3/5/2.jpg'; Locale.US keeps
        // the digits ASCII.
        return String.format(Locale.US, getTilePath(), this.z, this.y, this.x);
    }

    public LatLngBounds getBounds() {
        LatLng southwest = new LatLng(this.bbox.south, this.bbox.west);
        LatLng northeast = new LatLng(this.bbox.north, this.bbox.east);
        return new LatLngBounds(southwest, northeast);
    }

    public String getTilePath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("/%s/%s/%s.jpg");
        return stringBuilder.toString();
    }
}

// Stand-in for the Mapbox Maps SDK's OfflineTilePyramidRegionDefinition (the native Mapbox SDK can't
// load here): the style, bounds, zoom range and pixel ratio of an offline region.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class OfflineTilePyramidRegionDefinition {
    private final String styleURL;
    private final LatLngBounds bounds;
    private final double minZoom;
    private final double maxZoom;
    private final float pixelRatio;

    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom,
                                              double maxZoom, float pixelRatio) {
        this.styleURL = styleURL;
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pixelRatio = pixelRatio;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    /** Number of XYZ tiles covering the bounds at each whole zoom level of the range. */
    long tileCount() {
        long count = 0;
        for (int z = (int) Math.ceil(minZoom); z <= (int) Math.floor(maxZoom); z++) {
            long n = 1L << z;
            long x1 = tileX(bounds.getLonWest(), n);
            long x2 = tileX(bounds.getLonEast(), n);
            long y1 = tileY(bounds.getLatNorth(), n);
            long y2 = tileY(bounds.getLatSouth(), n);
            count += (x2 - x1 + 1) * (y2 - y1 + 1);
        }
        return count;
    }

    private static long tileX(double lon, long n) {
        return Math.max(0, Math.min(n - 1, (long) Math.floor((lon + 180.0) / 360.0 * n)));
    }

    private static long tileY(double lat, long n) {
        double rad = Math.toRadians(Math.max(-85.0511287798066, Math.min(85.0511287798066, lat)));
        double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * n;
        return Math.max(0, Math.min(n - 1, (long) Math.floor(y)));
    }
}

/*
 * Converts between XYZ tile indices, degrees and spherical Mercator meters, and formats a visible
 * map region as a bbox string. Tile bounds come from tile2lon and tile2lat applied to a tile and
 * its south-east neighbour.
 */
package com.mobile.basemap.libs.utils;

import com.google.android.gms.maps.model.VisibleRegion;
import com.mobile.basemap.libs.maps.BoundingBox;
import com.mobile.basemap.libs.maps.tiles.MapTile;
import com.mobile.basemap.utils.LogUtil;

import java.math.BigDecimal;
import java.util.Locale;

public class TileUtil
{
    /**
     * North and west come from the tile's own edges, south and east from y + 1 and x + 1, because
     * rows count southward and columns eastward.
     */
    public static BoundingBox tile2boundingBox(final int  x, final int y, final int zoom)
    {
        BoundingBox  boundingBox = new BoundingBox();
        boundingBox.north = tile2lat(y, zoom);
        boundingBox.south = tile2lat(y + 1, zoom);
        boundingBox.west = tile2lon(x, zoom);
        boundingBox.east = tile2lon(x + 1, zoom);
        return boundingBox;
    }

    static double tile2lon(int x, int z)
    {
        // At zoom 1, x = 1 gives 1/2 * 360 - 180 = 0, the middle meridian.
        return x / Math.pow(2.0, z) * 360.0 - 180;
    }

    static double tile2lat(int y, int z)
    {
        // At zoom 0, y = 0 gives n = π and about 85.05 degrees north, while y = 1 gives n = -π and
        // about -85.05.
        double n = Math.PI - (2.0 * Math.PI * y) / Math.pow(2.0, z);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    public static BigDecimal[] degreesToMeters(final double lng, final double lat) {
        final double north_south_length = 20037508.34;
        double x = north_south_length * lng / 180.0;
        // Latitude 0 gives tan(π/4) = 1 and so y = 0, and longitude 180 gives x = 20037508.34.
        double y = Math.log(Math.tan(Math.PI * (lat + 90) / 360.0)) / (Math.PI / 180.0) * (north_south_length / 180.0);
        return new BigDecimal[]{BigDecimal.valueOf(x), BigDecimal.valueOf(y)};
    }

    public static double[] toWebMercator(double x, double y) {
        final double A = 20037508.34;

        // convert x value
        double lng = (x / A) * 180;

        // convert y value
        double lat = (y / A) * 180;
        // Inverts degreesToMeters and returns longitude then latitude in degrees: x = 20037508.34
        // gives 180, and y = 0 gives latitude 0.
        lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180)) - Math.PI / 2.0);

        return new double[]{lng, lat};
    }

    public static BoundingBox tile2boundingBox(final MapTile tileInfo) {
        return tile2boundingBox(tileInfo.getTileX(), tileInfo.getTileY(), tileInfo.getZoomLevel());
    }


    public static String getGeoServerBbox(VisibleRegion visibleRegion)
    {
        LogUtil.d("getGeoServerBbox BBOX http://bboxfinder.com/#" + visibleRegion.latLngBounds.southwest.latitude + "," + visibleRegion.latLngBounds.southwest.longitude + "," + visibleRegion.latLngBounds.northeast.latitude + "," + visibleRegion.latLngBounds.northeast.longitude);
        // The order is south latitude, west longitude, north latitude, east longitude, read from
        // the southwest and northeast corners.
        return String.format(Locale.US, "%s,%s,%s,%s", visibleRegion.latLngBounds.southwest.latitude, visibleRegion.latLngBounds.southwest.longitude, visibleRegion.latLngBounds.northeast.latitude, visibleRegion.latLngBounds.northeast.longitude);
    }
}

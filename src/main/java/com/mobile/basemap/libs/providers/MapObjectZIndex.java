package com.mobile.basemap.libs.providers;

/**
 * Stores a list of zIndex constants used for controlling object position in a flat list of elements
 * for the maps we're using.  Map objects use floats, with the larger value going on top of smaller
 * values.
 * <p/>
 * Note that 0.f is the "default" for regular polylines.
 *
 */
public class MapObjectZIndex {

    /**
     * The minimum zoom level's static overlay uses a negative zIndex, so it appears
     * behind others.
     */
    public static final float MIN_ZOOM_LEVEL_STATIC_OVERLAY_Z_INDEX = -1.0f;
    /**
     * The "track"
     */
    public static final float TRACK = 501.0f;

    /**
     * The border of a cached map, drawn just below the cache map polygon
     */
    public static final float BLACK_CACHE_GROUND_OVERLAY_PERIMETER_Z_INDEX = 499.0f;

    /**
     * Sits between the cache perimeter (499) and the track (501), so the perimeter draws under the
     * polygon and the track draws over both.
     */
    public static final float CACHE_MAP_POLYGON_Z_INDEX = 500.0f;
}

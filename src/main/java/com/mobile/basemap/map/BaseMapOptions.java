/*
 * Holds numeric ids for basemap options and tells which of them are served by Google Maps,
 * translating those ids to GoogleMap map types.
 */
package com.mobile.basemap.map;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;

public class BaseMapOptions {

    public static final int FIRST_LAYER_NODE = 1;
    public static final int ESRI_WORLD_IMAGERY = 13;
    public static final int ESRI_WORLD_TOPO = 18;
    public static final int ESRI_WORLD_TOPO_HYBRID = 890;
    public static final int GOOGLE_IMAGERY = 80;
    public static final int GOOGLE_IMAGERY_WITH_LABELS = 81;
    public static final int GOOGLE_TERRAIN = 82;
    public static final int GOOGLE_IMAGERY_TOPO = 872;

    /**
     * Maps each Google basemap option id to the matching GoogleMap map type.
     */
    private static final HashMap<Integer, Integer> googleBasemapTypes = new HashMap<Integer, Integer>() {{
        put(GOOGLE_IMAGERY_WITH_LABELS, GoogleMap.MAP_TYPE_HYBRID);
        put(GOOGLE_IMAGERY, GoogleMap.MAP_TYPE_SATELLITE);
        put(GOOGLE_TERRAIN, GoogleMap.MAP_TYPE_TERRAIN);
        // GOOGLE_IMAGERY and GOOGLE_IMAGERY_TOPO both map to MAP_TYPE_SATELLITE, so the lookup
        // cannot be reversed.
        put(GOOGLE_IMAGERY_TOPO, GoogleMap.MAP_TYPE_SATELLITE);
    }};

    public static boolean isGoogleBasemapOption(int basemapOptionId) {
        // Only the four keys in the map count; FIRST_LAYER_NODE and the ESRI ids return false.
        return googleBasemapTypes.containsKey(basemapOptionId);
    }

    public static int getGoogleMapTypeId(int basemapOptionId) {
        // Call only when isGoogleBasemapOption is true: for other ids get returns null, and
        // unboxing it to int throws NullPointerException.
        return googleBasemapTypes.get(basemapOptionId);
    }


}

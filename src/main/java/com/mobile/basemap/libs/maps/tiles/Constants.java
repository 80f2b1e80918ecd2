/*
 * Static table of map-source ids, platform and root-node ids and the top zoom level, plus the
 * collections that hide or swap the two fishing map pairs between basic and pro. The collections
 * are public, static and mutable, so a change made through one caller is seen by all code that
 * reads them.
 */
package com.mobile.basemap.libs.maps.tiles;

import java.util.ArrayList;
import java.util.HashMap;

public class Constants {
    public static final int ESRI_WORLD_IMAGERY = 13;
    public static final int ESRI_SHADED_RELIEF = 15;
    public static final int ESRI_WORLD_TERRAIN = 17;
    public static final int ESRI_WORLD_TOPO = 18;
    public static final int USGS_TOPO = 12;
    public static final int MAPBOX_TOPO_OUTDOORS = 7005;
    public static final int MAPBOX_IMAGERY_SATELLITE_STREETS = 7006;
    public static final int MAPBOX_SATELLITE_TOPO_HYBRID = 7007;
    public static final int MAPBOX_FISHING_TOPO_PRO = 7008;
    public static final int MAPBOX_FISHING_SATELLITE_PRO = 7009;
    public static final int MAPBOX_FISHING_TOPO = 7010;
    public static final int MAPBOX_FISHING_SATELLITE = 7011;
    public static final int PLATFORM_ANDROID = 1;
    public static final int ROOT_NODE_ID = 1;
    public static final int MAX_MAP_ZOOMLEVEL = 20;

    /**
     * Ids are stored as strings here, so lookups must compare against String.valueOf of the int
     * id, not the int itself.
     */
    public static ArrayList<String> MAPS_DEFAULT_HIDDEN_IN_PRO = new ArrayList<String>() {{
        add(String.valueOf(MAPBOX_FISHING_SATELLITE));
        add(String.valueOf(MAPBOX_FISHING_TOPO));
    }};

    public static ArrayList<String> MAPS_DEFAULT_HIDDEN_IN_BASIC = new ArrayList<String>() {{
        add(String.valueOf(MAPBOX_FISHING_SATELLITE_PRO));
        add(String.valueOf(MAPBOX_FISHING_TOPO_PRO));
    }};

    /**
     * Each key maps to its counterpart, and MAPS_SWITCH_PRO_TO_BASIC below holds the exact
     * inverse: 7011 maps to 7009 here, and 7009 maps back to 7011 there.
     */
    public static HashMap<Integer, Integer> MAPS_SWITCH_BASIC_TO_PRO = new HashMap<Integer, Integer>() {{
        put(MAPBOX_FISHING_SATELLITE, MAPBOX_FISHING_SATELLITE_PRO);
        put(MAPBOX_FISHING_TOPO, MAPBOX_FISHING_TOPO_PRO);
    }};

    public static HashMap<Integer, Integer> MAPS_SWITCH_PRO_TO_BASIC = new HashMap<Integer, Integer>() {{
        put(MAPBOX_FISHING_SATELLITE_PRO, MAPBOX_FISHING_SATELLITE);
        put(MAPBOX_FISHING_TOPO_PRO, MAPBOX_FISHING_TOPO);
    }};
}

/*
 * Holds layer ids as string constants; the paid parcel id and the government lands id share the
 * value "24".
 */
package com.mobile.basemap;

public class BaseMapData {
    //------------------------------------------------------------------------------------------------
    // DataModel
    public static final String NATION_WID_PVT_PARCELS_FREE_LAYER_ID = "23";
    public static final String NATION_WID_PVT_PARCELS_PAID_LAYER_ID = "24";
    public static final String GOVERNMENT_LANDS_LAYER_ID = "24";
}

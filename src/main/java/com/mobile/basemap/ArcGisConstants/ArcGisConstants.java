/*
 * Fixed strings for the map code: the tiled imagery service endpoint, a storage key, and folders
 * under the device's external storage where offline tile packages, feature layer JSON files and a
 * city list are kept.
 */
package com.mobile.basemap.ArcGisConstants;

import android.os.Environment;

public class ArcGisConstants {
    public static final String SERVICE_URL = "https://tiledbasemaps.arcgis.com/arcgis/rest/services/World_Imagery/MapServer";
    static final String SAVED_BASEMAP_KEY = "basemap";
    /**
     * Read once when the class initializes, so every path below is fixed to the external storage
     * root found at that moment.
     */
    public static final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Starts with a slash because the absolute path it is appended to has none at its end.
     */
    public static final String BASEPATH = "/Basemap/ArcGIS/offline/";
    public static final String TPKFILE_PATH = externalPath + BASEPATH;
    /**
     * Same directory as TPKFILE_PATH, so tile packages and feature layer files sit side by side.
     */
    public static final String FEATURELAYER_SAVEAPTH = externalPath + BASEPATH;
    public static final String FEATURELAYER_FILE_EXTENSTION = ".json";
    public static final String CITYLIST_SAVEAPTH = externalPath + "/CityList/";
}

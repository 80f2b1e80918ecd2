/*
 * Holds app-wide settings and shared mutable state as static fields: one URLS constant picks the
 * server set, and the two server base URLs are derived from it when the class is initialized. The
 * other fields carry hunt-mode and selected-layer key strings, storage and image path strings, and
 * fields any caller may read and overwrite, such as the last location, the logged-in user and
 * service flags.
 */
package com.mobile.basemap.common;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mobile.basemap.datamodel.UserProfile;

public class CommonConstants {

    /**
     * Changing this constant switches both derived URLs; it must stay above the fields that read
     * it, because static initializers run in source order and it would otherwise still be null.
     */
    private static URLS CONNECTIONURL = URLS.PRODUCTION;

    public static final String BASEMAP_BASE_REST_URL = CONNECTIONURL.getBasemapRestUrl();
    /**
     * Blank final, assigned once by the static block at the end of the class.
     */
    public static final String SERVERURL;


    public static final String HUNT_MODE = "HuntMode";
    public static final String HUNT_MODE_OFFLINE = "OfflineHuntMode";
    public static final String HUNT_MODE_ONLINE = "OnlineHuntMode";

    public static boolean ishuntlistshowing = false;

    public static Location lastLocation;

    private static LatLng CURRENT_LATLNG;

    public static UserProfile loggedUser;
    public static boolean isLocationServiceRunning = false;
    public static boolean updateLocationToDashboard = false;
    public static double defaultLatitude = 54.526;
    public static double defaultLongitude = -105.2551;

    /**
     * Stores the reference as given; null is accepted and kept.
     */
    public static void setCurrentLatlng(LatLng currentLatlng) {
        CURRENT_LATLNG = currentLatlng;
    }

    public static String dirNamePlacemarkerPhoto = "/Basemap_placemarkerPhoto";
    public static String awsImageRootPath = "https://s3.amazonaws.com/example-images/";
    public static String awsThumbImageRootPath = "https://s3.amazonaws.com/example-thumbnails/";

    public static String OFFLINE_SELECTED_LAYER = "offlineSelectedLayers";
    public static String ONLINE_SELECTED_LAYER = "onlineSelectedLayers";
    public static String NAVIGATION_SELECTED_LAYER = "navigationSelectedLayers";

    /**
     * Each constant pairs a base URL (returned by getMeteorUrl) with a REST services base URL;
     * only the constant held in CONNECTIONURL is read here.
     */
    private enum URLS {

        LOCAL("https://api.maps.example/","https://gis.maps.example/rest/services/"),
        STAGING("https://api.maps.example/","https://gis.maps.example/rest/services/"),
        STAGING2("https://staging.vendor.example","https://gis.maps.example/rest/services/"),
        PRODUCTION("https://api.maps.example/","https://gis.maps.example/rest/services/"),
        PRODUCTION1("https://app.maps.example","https://gis.maps.example/rest/services/");


        private String meteorUrl;
        private String basemapRestUrl;

        URLS(String meteorUrl, String basemapRestUrl) {
            this.meteorUrl = meteorUrl;
            this.basemapRestUrl = basemapRestUrl;
        }

        public String getMeteorUrl() {
            return meteorUrl;
        }

        public String getBasemapRestUrl() {
            return basemapRestUrl;
        }
    }

    static {
        // Runs after every field initializer above it, so CONNECTIONURL is already set.
        SERVERURL = CONNECTIONURL.getMeteorUrl();
    }
}

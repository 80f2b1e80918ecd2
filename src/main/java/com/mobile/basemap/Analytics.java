/*
 * Holds analytics names as public string constants, so code elsewhere can use one shared constant
 * instead of repeating a literal. There are no methods and no state. Each field is a compile-time
 * constant, so Java copies its value into every class that reads it, and a changed value takes
 * effect there only after those classes are rebuilt. Values are compared as exact text, so case,
 * spacing and punctuation all count.
 */
package com.mobile.basemap;

public class Analytics {
    //------------------------------------------------------------------------------------------------
    // Events
    public static final String CREATE_ACCOUNT = "Create Account";
    /**
     * Differs from CREATE_ACCOUNT only in word order and tense, so the two values never match each
     * other.
     */
    public static final String ACCOUNT_CREATED = "Account Created";
    public static final String LOGIN = "Login";

    public static final String TAKE_PHOTO = "Take Photo";
    /**
     * UPLOAD_PHOTO is "Upload Photo" while UPLOAD_A_PHOTO further down is "Upload a Photo"; the
     * extra word makes them unequal.
     */
    public static final String UPLOAD_PHOTO = "Upload Photo";

    public static final String SUBSCRIPTIONS = "Subscriptions";
    public static final String LAYERS_EVENT = "Layers";
    public static final String PRIVATE_PARCELS = "Private Parcels";
    public static final String VIEWED_EVENT = "Viewed";
    /**
     * These three join their words with no spaces, so ADD_MARKER ("Add Marker") and LAYER_MENU
     * ("Layer Menu") below are different strings from ANALYTICS_MARKER_ADD and
     * ANALYTICS_LAYER_MENU.
     */
    public static final String ANALYTICS_MARKER_ADD = "AddMarker";
    public static final String ANALYTICS_LAYER_MENU = "LayerMenu";
    public static final String ANALYTICS_LAYER_DETAILS = "LayerDetails";
    /**
     * A startsWith("Create ") test matches these three, and also CREATE_ACCOUNT ("Create Account")
     * and OFFLINE_CACHE ("Create Offline Map").
     */
    public static final String CREATE_POLYGON = "Create Polygon";
    public static final String CREATE_LINE = "Create Line";
    public static final String CREATE_CIRCLE = "Create Circle";
    public static final String NEW_USER = "New User";
    public static final String START_TRACK = "Start Track";

    //------------------------------------------------------------------------------------------------
    // Events
    public static final String ANALYTICS_SETTINGS = "Settings";
    /**
     * ANALYTICS_SETTINGS just above and SETTINGS further down both hold "Settings", so they cannot
     * be told apart by value, and both cannot be case labels in one string switch because Java
     * rejects duplicate case values.
     */
    public static final String ANALYTICS_NOW = "Now";
    public static final String ANALYTICS_HOURLY = "Hourly";
    public static final String ANALYTICS_24_HR = "24 Hr";
    public static final String ANALYTICS_7_DAY = "7 Day";
    /**
     * OfflineMapLayers, OfflineMapCreate and LocationLock are joined capitalised words, and
     * HUNT_DATA_LAYER below starts in lower case; "Offline Map Layers" would not equal the first
     * of them.
     */
    public static final String ANALYTICS_OFFLINE_MAP_LAYERS = "OfflineMapLayers";
    public static final String ANALYTICS_OFFLINE_MAP_CREATE = "OfflineMapCreate";
    public static final String ANALYTICS_LOCATION_LOCK = "LocationLock";
    public static final String LAYER_NAME = "Layer Name";
    /**
     * SUBSCRIPTIONS, SUBSCRIPTION, SUBSCRIPTION_NAME and SUBSCRIPTION_TYPE are four different
     * strings; "Subscriptions" and "Subscription" differ only by the final s.
     */
    public static final String SUBSCRIPTION_NAME = "Subscription Name";
    public static final String MARKER_TYPE_NAME = "Marker Type Name";
    public static final String CONTENT_TYPE = "Content Type";
    /**
     * ADD_IDEAL_WIND puts the verb first but EDIT_IDEAL_WIND puts it last.
     * HUNT_STANDS_ADD_IDEAL_WIND ends with this value, so endsWith("Add Ideal Wind") matches both.
     */
    public static final String ADD_IDEAL_WIND = "Add Ideal Wind";
    public static final String EDIT_IDEAL_WIND = "Ideal Wind Edit";
    public static final String ADD_PHOTO = "Add Photo";
    /**
     * This value is the leading text of CHECK_WIND_PURCHASE, CHECK_WIND_FUTURE_WIND and
     * CHECK_WIND_FUTURE_UPGRADE, so startsWith("Check Wind") is true for all four.
     */
    public static final String CHECK_WIND = "Check Wind";
    public static final String HUNT_DATA_LAYER = "huntDataLayer";

    public static final String WEATHER_CENTER_VIEW_PLANS = "Weather Center View Plans";

    public static final String CHECK_WIND_PURCHASE = "Check Wind Purchase";
    /**
     * The value begins with "7 Day", the whole of ANALYTICS_7_DAY, so a prefix test on that text
     * matches both constants.
     */
    public static final String HUNT_WIND_DAILY_SELECTION = "7 Day Daily Selection";
    public static final String CHECK_WIND_FUTURE_WIND = "Check Wind Future Wind";

    public static final String CHECK_WIND_FUTURE_UPGRADE = "Check Wind Future Wind Upgrade";
    public static final String ITEM_LIMIT = "Item Limit";

    public static final String LOGIN_WITH_EMAIL = "Login with Email";
    public static final String LOGIN_WITH_FB = "Login with Facebook";
    public static final String LOGIN_OPTIONS = "Login Options";

    public static final String SIGN_UP = "Sign Up";
    public static final String SIGNUP_OPTIONS = "Sign Up Options";
    /**
     * CANCEL_POP_UP holds only "Cancel"; CANCEL_CLICK ("Cancel Click") and PURCHASE_CANCEL
     * ("Purchase Cancel") both contain it, so contains("Cancel") finds all three.
     */
    public static final String CANCEL_POP_UP = "Cancel";
    public static final String PURCHASE = "Purchase";

    public static final String MAP_BUTTON = "Map Button";
    public static final String LAYER_MENU = "Layer Menu";

    public static final String ADD_TO_FAVORITES = "Add To Favorites";
    public static final String SEARCH = "Search";
    public static final String SEARCH_BASEMAP = "Search BaseMap";
    public static final String SAVED_CONTENT = "Saved Content";
    public static final String ACTION_TYPE = "Action Type";
    /**
     * Both values are upper case, so equals("On") returns false for SAVED_CONTENT_ON while
     * equalsIgnoreCase("On") returns true.
     */
    public static final String SAVED_CONTENT_OFF = "OFF";
    public static final String SAVED_CONTENT_ON = "ON";
    public static final String TOGGLE_SWITCHES = "Toggle / Switches";
    public static final String ADD_MARKER = "Add Marker";
    public static final String INITIATED_FROM = "Initiated From";
    public static final String NEW_OFFLINE_MAP_CACHE_CLICK = "New Map Click";
    public static final String FIND_AND_INVITE = "Find And Invite";

    public static final String FEEDBACK_ACCEPT = "Feedback Accept";
    public static final String FEEDBACK_DECLINE = "Feedback Decline";
    public static final String RATINGS_ACCEPT = "Ratings Accept";
    public static final String RATINGS_DECLINE = "Ratings Decline";
    /**
     * Both Rating values use a spaced hyphen and the singular "Rating", while the accept and
     * decline values above use "Ratings".
     */
    public static final String RATING_JOURNAL = "Rating - Journal";
    public static final String RATING_LAYERS = "Rating - Layers";

    public static final String OFFLINE_MAPS_CLICK = "Offline Maps Click";
    public static final String OFFLINE_MAPS_VISIBLE_CLICK = "Keep offline maps visible while online";
    public static final String OFFLINE_MAPS_LABELS_CLICK = "Show offline map labels";
    public static final String BAROMETRIC_PRESSURE_CLICK = "Barometric Pressure Click";
    /**
     * "inHg" and "mBar" keep their mixed case; TOGGLE_INHG and TOGGLE_MBAR below are separate
     * values that begin "Toggles to".
     */
    public static final String INHG_CLICK = "inHg Click";
    public static final String MBAR_CLICK = "mBar Click";
    public static final String WIND_SPEED_DIRECTION_CLICK = "Wind Speed/Direction Click";
    public static final String SUNRISE_CLICK = "Sunrise Click";
    public static final String SUNSET_CLICK = "Sunset Click";

    public static final String MOON_PHASE_CLICK = "Moon Phase Click";
    public static final String CALENDAR_CLICK_CHANGE_MONTHS = "Calendar Click - Change Months";
    public static final String FORECAST_AND_TEMP_RADIO_BUTTON_CLICK = "Forecast & Temp Click";
    public static final String METRIC_CLICK = "Metric Click";
    public static final String IMPERIAL_CLICK = "Imperial Click";
    public static final String PURCHASE_CANCEL = "Purchase Cancel";

    /**
     * Every value from here to GEAR_DROP_EVENT_GEAR_INFO begins with "GearDrop " and a space; the
     * segment values below do not, except GEAR_DROP_SEGMENT_FLOW.
     */
    public static final String GEAR_DROP_EVENT_MAP_BOUNDARY = "GearDrop Map Boundary Info";
    public static final String GEAR_DROP_EVENT_LAYER_MENU = "GearDrop Layer Menu";
    public static final String GEAR_DROP_EVENT_HOW_TO_PLAY = "GearDrop How To Play";
    public static final String GEAR_DROP_EVENT_HINTS = "GearDrop Hints";
    public static final String GEAR_DROP_EVENT_VIEW_LINK_MARKER = "GearDrop View Link Marker Unlock";
    public static final String GEAR_DROP_EVENT_SHARE_FRIEND_MARKER = "GearDrop Share Friend Marker Unlock";
    public static final String GEAR_DROP_EVENT_POST_PHOTO_MARKER = "GearDrop Post Photo Marker Unlock";
    /**
     * "FaceBook" has an upper-case B here and in GEAR_DROP_SEGMENT_FACEBOOK_MARKER, while
     * LOGIN_WITH_FB and SIGNUP_WITH_FB use "Facebook"; a case-sensitive compare treats the two
     * spellings as different.
     */
    public static final String GEAR_DROP_EVENT_FACEBOOK_MARKER = "GearDrop FaceBook Marker";
    public static final String GEAR_DROP_EVENT_FREE_GUESS_MARKER = "GearDrop Free Guess Marker";
    public static final String GEAR_DROP_EVENT_ENTER = "GearDrop Enter";
    public static final String GEAR_DROP_EVENT_ENTERPOP_UP = "GearDrop Enter Pop Up";
    public static final String GEAR_DROP_EVENT_GEAR_INFO = "GearDrop Gear Info";

    public static final String GEAR_DROP_SEGMENT_SURVEY_MARKER = "Survey Marker";
    public static final String GEAR_DROP_SEGMENT_FACEBOOK_MARKER = "FaceBook Marker";
    public static final String GEAR_DROP_SEGMENT_PLACE = "Place";
    public static final String GEAR_DROP_SEGMENT_GEAR = "Gear";
    public static final String GEAR_DROP_SEGMENT_FREE_MARKER = "Free Marker";
    public static final String GEAR_DROP_SEGMENT_HOW_TO_PLAY = "How to Play";
    public static final String GEAR_DROP_SEGMENT_HINTS = "Hints";
    public static final String GEAR_DROP_SEGMENT_UNLOCK = "Unlock";
    public static final String GEAR_DROP_SEGMENT_VIEW_LINK_MARKER = "View Link Marker";
    public static final String GEAR_DROP_SEGMENT_SHARE_WITH_FRIEND_MARKER = "Share with Friend Marker";
    public static final String GEAR_DROP_SEGMENT_POST_PUBLIC_PHOTO_MARKER = "Post Public Photo Marker";
    /**
     * The only segment value with the "GearDrop" prefix, so startsWith("GearDrop") over the
     * segment group matches this one alone.
     */
    public static final String GEAR_DROP_SEGMENT_FLOW = "GearDrop User Flow";

    /**
     * FRIENDS_LIST_CARD_TAP uses plural "Friends" while FRIEND_TAP and FRIEND_MARKER_TAP are
     * singular, so startsWith("Friend ") skips the first.
     */
    public static final String FRIENDS_LIST_CARD_TAP = "Friends List Card Tap";
    public static final String FRIEND_TAP = "Friend Tap";
    public static final String FRIEND_MARKER_TAP = "Friend Marker Tap";

    public static final String LOCATION_SHARING = "Location Sharing";
    public static final String LOCATION_SHARING_FRIEND_LIST_CARD_TAP = "Location Sharing Friend List Card Tap";
    public static final String LOCATION_SHARING_FAI = "Location Sharing Find and Invite";
    public static final String IMPORT_CONTACTS = "Import Contacts";

    public static final String TRIGGER_POSITIVE_EXPERIENCE = "Trigger Positive Experience";
    public static final String TRIGGER_NEGATIVE_EXPERIENCE = "Trigger Negative Experience";
    public static final String INDIVIDUAL_TOGGLE_ON = "Individual Toggle On";


    //------------------------------------------------------------------------------------------------
    // Content
    public static final String MY_CONTENT = "My Content";
    /**
     * FAV_LOCATIONS_CONTENT ("Favorite Locations") below differs from FAVORITE_LOCATION ("Favorite
     * Location") only by the final s.
     */
    public static final String PHOTOS_CONTENT = "Photos";
    public static final String TRACKS_CONTENT = "Tracks";
    public static final String MARKERS_CONTENT = "Markers";
    public static final String SHAPES_CONTENT = "Shapes";
    public static final String OUTFITTERS = "Outfitters";
    public static final String FAV_LOCATIONS_CONTENT = "Favorite Locations";
    public static final String OFFLINE_MAPS_CONTENT = "Offline Maps";

    public static final String ACTIVITIES_TO_FOLLOW = "Activities to follow";

    public static final String TOGGLE_MBAR = "Toggles to mBar";
    public static final String TOGGLE_INHG = "Toggles to inHg";
    public static final String COMPARE_FEATURES = "Compare Features Click";
    /**
     * The value is "Create Offline Map", so a search of the values for "Cache" does not find it.
     */
    public static final String OFFLINE_CACHE = "Create Offline Map";
    public static final String GO_TO_MARKER = "Go-To Marker";
    public static final String START_FREE_TRIAL = "Start My Free Trial Click";
    public static final String PROFILE = "Profile";
    public static final String RE_START_TUTORIAL = "Re-Start App Tutorial Click";
    public static final String JOURNAL_SETUP = "Journal Setup";
    public static final String JOURNAL_SETUP_COMPLETED = "Completed";
    public static final String JOURNAL_SETUP_STATE = "Journal Setup State";
    public static final String GO_OFFLINE_CLICK = "Go Offline Click";
    public static final String CANCEL_CLICK = "Cancel Click";
    public static final String CLOSE_OFFLINE_MODE = "Close Offline Mode (Top X)";
    public static final String UPGRADE = "Upgrade";
    public static final String SETTINGS = "Settings";
    public static final String MAP_OFFLINE_CLICK = "Map Click in Bottom Tab Menu";
    public static final String OFFLINE_CACHE_CLICK = "Offline Cache Click - Show Cache Details";
    public static final String SAVED_OFFLINE_CLICK = "Saved Click in Bottom Tab Menu";
    public static final String SAVED_OFFLINE_CACHES_CLICK = "Saved Click";
    public static final String GET_DIRECTIONS = "Get Directions";
    public static final String GOOGLE_EARTH = "Google Earth";

    public static final String BAROMETER_SCREEN_OPENED = "Barometer Screen";
    public static final String MOON_PHASE_SCREEN_OPENED = "Moon Phase Screen";
    public static final String SUNSET_SCREEN_OPENED = "Sunset Screen";
    public static final String SUNRISE_SCREEN_OPENED = "Sunrise Screen";
    public static final String OFFLINE_CACHE_DOWNLOAD = "OfflineCacheDownload";

    public static final String BASEMAP_LOAD_UP_SCREEN = "BaseMap Load-up Screen";
    public static final String WEATHER_CENTER_TAB = "Weather Center tab";
    public static final String WEATHER_CENTER_HUNT_STAND = "Weather Center Hunt Stand";
    public static final String WEATHER_CENTER_ADD_STAND = "Weather Center Add Stand";
    public static final String WEATHER_CENTER_SETTINGS_SCREEN_OPENED = "Weather Center Settings Screen";
    /**
     * "Weather Center" is the leading text of each other Weather Center value, so
     * startsWith("Weather Center") matches all five here and WEATHER_CENTER_VIEW_PLANS above.
     */
    public static final String WEATHER_CENTER_OPENED = "Weather Center";

    /**
     * Each value from here to HUNT_STAND_FUTURE_WIND begins with "Hunt Stand", including
     * HUNT_STANDS_CONTENT ("Hunt Stands"), so startsWith("Hunt Stand") matches that one as well.
     */
    public static final String HUNT_STAND_PURCHASE = "Hunt Stand Purchase";
    public static final String HUNT_WIND_VIEW = "Hunt Stand HuntWind View";
    public static final String HUNT_WIND_USER_FLOW = "Hunt Stand HuntWind User Flow";
    public static final String HUNT_STANDS_CONTENT = "Hunt Stands";
    public static final String HUNT_STAND_VIEW = "Hunt Stand View";
    public static final String HUNT_STAND_ADD = "Hunt Stand Add";
    public static final String HUNT_STANDS_ADD_IDEAL_WIND = "Hunt Stand Add Ideal Wind";
    public static final String HUNT_STAND_FUTURE_WIND = "Hunt Stand Future Wind";
    public static final String LOGIN_WITH_GOOGLE = "Login with Google";
    public static final String SIGNUP_WITH_EMAIL = "Sign Up with Email";
    public static final String SIGNUP_WITH_GOOGLE = "Sign Up with Google";
    public static final String SIGNUP_WITH_FB = "Sign Up with Facebook";
    public static final String SETTINGS_OPTIONS = "Settings Options";
    public static final String LOGIN_SIGNUP = "Login/Sign Up Clicks";
    public static final String SUBSCRIPTION_TYPE = "Subscription Type";
    public static final String SUBSCRIPTION = "Subscription";
    public static final String LOGOUT = "Logout Click";
    public static final String SKIP = "Skip";
    public static final String ADD_LOCATION = "Add Location";
    public static final String UPLOAD_A_PHOTO = "Upload a Photo";
    public static final String PRO_SUBSCRIPTION_REQUIRED_POP_UP = "Pro Subscription Required pop-up";
    /**
     * SEARCH ("Search") is the leading text of SEARCH_BASEMAP and of these four values, so
     * startsWith("Search") matches all six.
     */
    public static final String SEARCH_LANDOWNER = "Search Landowner";
    public static final String SEARCH_FEATURE = "Search Feature";
    public static final String SEARCH_LOCATION = "Search Location";
    public static final String SEARCH_SELECTION = "Search Selection";
    public static final String FAVORITE_LOCATION = "Favorite Location";

    public static final String OFFLINE_CACHE_LIMIT = "Offline Cache Limit";

    /**
     * The three vendor values share the "Vendor Layer " prefix and differ only in the last word.
     */
    public static final String VENDOR_LAYER_INFO = "Vendor Layer Info";
    public static final String VENDOR_LAYER_PHONE = "Vendor Layer Phone";
    public static final String VENDOR_LAYER_LINK = "Vendor Layer Link";

    public static final String OUTFITTER_URL_OPEN = "Open URL";
    public static final String SEND_EMAIL_OR_TEXT = "Send Email Or Text";
}

/*
 * Persists app session and UI state in the package-named SharedPreferences file: login profile and
 * tokens, tutorial and tooltip progress, tracking session values, layer-menu state, map choices,
 * rating counters and one-off dialog flags. Each setter opens an editor, writes or removes one key
 * and applies it. Apply updates the in-memory map at once and writes to disk in the background;
 * only the access token is committed synchronously. Objects are stored as JSON strings through
 * JSONUtils.GSON and read back with the same types, and string sets are copied before being
 * changed. Some getters write a default on first read, so a read can also change stored state.
 */
package com.mobile.basemap.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.reflect.TypeToken;
import com.mobile.basemap.FeatureInfoFormattingRule;
import com.mobile.basemap.api.token.AccessToken;
import com.mobile.basemap.datamodel.BasemapActivity;
import com.mobile.basemap.datamodel.ImageModel;
import com.mobile.basemap.datamodel.LayerNode;
import com.mobile.basemap.datamodel.OfflineCacheConfigurationCache;
import com.mobile.basemap.datamodel.OfflineCacheSettingsResult;
import com.mobile.basemap.datamodel.SavedContentState;
import com.mobile.basemap.datamodel.State;
import com.mobile.basemap.datamodel.UserProfile;
import com.mobile.basemap.libs.datamodel.BasemapCameraPosition;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nullable;

/**
 * One instance wraps one SharedPreferences handle. Every instance built from a context of the same
 * package opens the same file, so a value written through one instance is read back through any
 * other.
 */
public class SessionManager {

    private static final String LOGTAG = "SessionManager";
    /**
     * Saved option id used both when none is stored and when the stored value is 0; see
     * getCurrentBaseMapOptionId.
     */
    final int DEFAULT_GOOGLE_MAP_TYPE_OPTION = 81;
    // shared prefs
    public static final String PREFS_SESSION_MARKERGROUPTABLE_CREATED_TIME = "markergrouptablecreatedtime";
    /**
     * updateTutorialStep marks the main tutorial done on the call that brings the step counter to
     * exactly this value, and skipTutorialSteps jumps straight to it.
     */
    public static final int NUMBER_OF_TUTORIAL_STEPS = 7;
    public static final String TUTORIAL_STEP = "tutorialStep";
    public static final String TUTORIAL_DONE = "tutorialDone";

    // for feature
    public static final int NEW_FEATURE_VERSION = 3;
    /**
     * Key of the feature counter that updateFeatureVersion raises one step at a time up to
     * NEW_FEATURE_VERSION and that disableFeatureVersion sets straight to that cap.
     */
    public static final String NEW_FEATURE = "newfeature";
    /**
     * Key of a separate counter that updateLatestFeatureShown raises with no upper bound.
     */
    public static final String LATEST_FEATURE_SHOWN = "latestNewFeatureShown";

    // for profile
    public static final int NEW_FEATURE_PROFILE_VERSION = 1;
    /**
     * Only read in this class, with 0 as the default; shouldBeDisplayedNewFeatureProfile is true
     * while it is below NEW_FEATURE_PROFILE_VERSION.
     */
    public static final String NEW_FEATURE_PROFILE = "newfeatureprofile";


    public static final String TOOLTIP_FIRST_ADDING_MARKER_DONE = "tooltipFirstAddingMarkerDone";
    public static final String TOOLTIP_FIRST_START_TRACKING_DONE = "tooltipFirstStartTrackingDone";
    public static final String TOOLTIP_FIRST_CREATED_MAP_DONE = "tooltipFirstCreatedMapDone";
    public static final String TOOLTIP_FIRST_SHARE_LOCATION_DONE = "tooltipFirstShareLocationDone";

    public static final String TRACKING_TUTORIAL_STEP = "compassTutorialStep";
    public static final String TRACKING_TUTORIAL_DONE = "TrackingTutorialDone";

    public static final String OFFLINE_TUTORIAL_STEP = "compassTutorialStep";
    public static final String OFFLINE_TUTORIAL_DONE = "OfflineTutorialDone";

    public static final String COMPASS_TUTORIAL_STEP = "compassTutorialStep";
    public static final String ORIENTATION_TUTORIAL_DONE = "compassOrientationTutorialDone";
    public static final String COMPASS_TUTORIAL_DONE = "compassTutorialDone";
    /**
     * incCompassTutorialStep sets COMPASS_TUTORIAL_DONE on the call that brings the compass step
     * counter to exactly this value.
     */
    public static final int NUMBER_OF_COMPASS_TUTORIAL_STEPS = 3;

    public static final String RE_DO_TUTORIAL_STEP = "redo_tutorialStep";
    public static final String REDO_TUTORIAL_DONE = "redoTutorialDone";

    //Hunt-mode
    private static final String PREFS_SESSION_TRACKING_LAST_SAVED_DT = "trackingLastSavedDtTime";
    private static final String PREFS_SESSION_TRACKING_TRIP_TIME = "trackTripTime";
    private static final String PREFS_SESSION_TRACKING_TOTAL_DIST_METERS = "totalDistanceMeters";
    private static final String PREFS_SESSION_TRACKING_LAST_LATLONG = "lastLongString";
    private static final String PREFS_SESSION_TRACKING_ON_PAUSE_FLAG = "trackingOnPauseFlag";
    private static final String PREFS_SESSION_TRACKING_FLAG = "trackingFlag";
    private static final String PREFS_SESSION_TRACKING_STARTED_FROM_FEED = "trackingStartedFromFeedFlag";
    private static final String PREFS_SESSION_LOCATION_SERVICE_KILLED = "locationServiceIsKilledFlag";
    private static final String PREFS_SELECTED_ACTIVITIES = "prefs_selected_activities_flag";
    private static final String PREFS_ALL_ACTIVITIES = "prefs_all_activities";
    private static final String PREFS_SESSION_LAST_SELECTED_HUNTID = "LASTSELECTEDID";
    private static final String PREFS_SESSION_LAST_MAPOPTION = "lastmapoption";
    private static final String PREFS_SESSION_CURRENT_OFFLINE_MAP = "currentOfflineMaps";

    //Profile stuff
    private static String APP_SHARED_PREFS_NAME;
    /**
     * Plain auth token string written by updateToken and read by getToken. It is kept apart from
     * the JSON access token under PREFS_ACCESS_TOKEN and from the token inside the stored profile.
     */
    private static final String PREFS_SESSION_TOKEN = "token";
    private static final String PREFS_SESSION_STATE = "state";
    private static final String PREFS_SESSION_PROFILE = "profile";
    private static final String PREFS_STATE_LIST = "statesList";
    private static final String PREFS_SESSION_BASEMAP_OPTION_ID = "mapType";
    private static final String PREFS_SAVED_CONTENT_STATE = "prefs_saved_content_state";
    private static final String PREFS_COMPASS_CALIBRATION = "prefs_compass_calibration";
    private static final String PREFS_COMPASS_CALIBRATION_DIALOG = "prefs_compass_calibration_dialog";
    private static final String PREFS_CAN_CREATE_ANONYMOUS_ACCOUNT = "prefs_can_create_anonymous_account";
    private static final String PREFS_FOLLOWERS_COUNT = "followers_count";
    private static final String PREFS_FOLLOWING_COUNT = "following_count";

    private static final String PREFS_FAVORITE_LAYERS = "prefs_favorite_layers";

    private static final String PREFS_LAYER_NODES = "prefs_layer_nodes";
    private static final String PREFS_SESSION_LAYER_MENU_COLLAPSED_HEADERS =
            "prefs_layer_menu_collapsed_headers";
    private static final String PREFS_SESSION_LAYER_MENU_EXPANDED_CATEGORIES =
            "prefs_layer_menu_expanded_categories";

    private static final String PREFS_SESSION_LAYER_MENU_SCROLL_POSITION =
            "prefs_layer_menu_scroll_position";

    private static final String PREFS_SESSION_SELECTED_HIGH_RES_BASE_MAP_TYPES =
            "prefs_selected_high_res_base_map_types";
    private static final String PREFS_SESSION_SELECTED_WIDE_VIEW_TOPO_BASE_MAP_TYPES =
            "prefs_selected_wide_view_topo_base_map_types";
    private static final String PREFS_SHOULD_LOAD_ALL_LAYERS_TO_CACHE
            = "prefs_should_all_layers_to_cache";

    private static final String PREFS_SESSION_LAST_VISITED_NODE_ID
            = "prefs_last_visited_node_id";
    private static final String PREFS_CURRENT_ACTIVITY_ID = "prefs_current_activity_id";
    private static final String PREFS_CURRENT_PRIVACY_ID = "prefs_current_privacy_id";
    private static final String PREFS_SESSION_LAYER_INDEX_POSITION =
            "prefs_layer_index_position";
    private static final String PREFS_SESSION_LAYER_TOP_POSITION =
            "prefs_layer_top_position";

    private static final String PREFS_ACCESS_TOKEN = "prefs_access_token";
    private static final String PREFS_FEATURE_FORMATTING_RULES
            = "prefs_feature_info_formatting_rules";
    private static final String PREFS_SHOULD_ATTEMPT_AUTO_LOGIN = "prefs_should_attempt_auto_login";
    private static final String PREFS_SHOULD_WIPE_DATA = "prefs_should_wipe_data";
    private static final String PREFS_SESSION_FIRE_BASE_TOKEN = "prefs_session_fire_base_token";
    private static final String PREFS_INVITE_SENT = "prefs_invite_sent";
    //usersTracking
    private static final String PREFS_SESSION_USERS_TRACKING = "prefs_session_users_tracking";
    /**
     * Returned by the current and previous gear drop layer getters when no layer id has been
     * saved.
     */
    public static final int DEFAULT_GEAR_DROP_LAYER_ID = -1;
    private static final String PREFS_GEAR_DROP_TUTORIAL = "prefs_gear_drop_tutorial";
    private static final String PREFS_GEAR_DROP_LAYER_ID = "prefs_gear_drop_layer_id";
    private static final String PREFS_PREVIOUS_GEAR_DROP_LAYER_ID
            = "prefs_previous_gear_drop_layer_id";
    private static final String PREFS_GEAR_DROP_DIALOG = "prefs_gear_drop_dialog_visited";
    private static final String PREFS_NO_CONNECTION_DIALOG_STATE
            = "prefs_no_connection_dialog_state";
    private static final String PREFS_NO_CONNECTION_DIALOG_SESSIONS
            = "prefs_no_connection_dialog_sessions";
    private static final String PREFS_AMP_ID = "prefs_amp_id";
    private static final String PREFS_LAUNCH_PROFILE = "prefs_launch_profile";
    private static final String PREFS_LAUNCH_TUTORIAL = "launch_tutorial";
    private static final String PREFS_CODE_OF_CONDUCT = "prefs_code_of_conduct";
    private static final String PREFS_ALL_LOCATION_ON = "prefs_all_location_on";

    // Need to track the rating session days
    private static final String PREFS_SHOW_RATING_FROM_DAYS = "pref_show_rating_from_days";
    private static final String PREFS_RATING_SESSIONS = "pref_rating_sessions";
    private static final String PREFS_DEFAULT_COLOR = "pref_default_color";
    private static final String PREFS_MAP_TAB = "pref_map_tab";
    private static final String PREFS_OFFLINE_CACHE_BOUNDARY_VISIBLE =
            "prefs_offline_cache_boundary_visible";
    private static final String PREFS_OFFLINE_CACHE_LABELS_VISIBLE =
            "prefs_offline_cache_labels_visible";
    /**
     * Handle to the package-named preferences file. Every instance method except the fake device
     * id pair reads or writes through it.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Separate store for the fake device id. While it is null, getFakeDeviceId returns null and
     * saveFakeDeviceId skips the write.
     */
    private SharedPreferences fakeSharedPrefs = null;
    private static final String FAKE_PREFS_DEVICE_ID = "fake_prefs_device_id";
    private static final String PREFS_SHOW_ACTIVITIES = "pref_show_activities";


    //go to marker id stuff
    private static final String PREFS_SESSION_GO_TO_MARKER_ID =
            "prefs_go_to_marker_id"; // used internally when using the go to feature
    private static final String PREFS_SESSION_GO_TO_MARKER_ID_TYPE =
            "prefs_go_to_marker_id_type"; // used internally when using the go to feature

    private static final String PREFS_JOURNAL_SETUP_CLOSE = "journal_setup_close";
    private static final String PREFS_FRIEND_NOTIFICATION_STATE = "prefs_friend_notification_state";
    private static final String PREFS_FRIEND_NOTIFICATION_STATE_STRING_HELPER =
            "prefs_friend_notification_state_string_helper";
    private static final String PREFS_JOURNAL_SETUP = "journal_setup_state";
    private static final String PREFS_USER_PROFILE_IMAGE = "prefs_user_profile_image";
    /**
     * Format pattern whose %s is replaced by a trial id, so each trial gets its own seen flag; the
     * end-of-trial pattern below works the same way.
     */
    private static final String PREFS_FREE_TRIAL_DIALOG_SEEN
            = "prefs_free_trial_dialog_seen_%s";
    private static final String PREFS_FREE_TRIAL_END_DIALOG_SEEN
            = "prefs_free_trial_end_dialog_seen_%s";

    private static final String PREFS_OFFLINE_CACHE_ANIMATION_SEEN =
            "prefs_offline_cache_animation_seen";
    private static final String PREFS_SET_AZIMUTH_TUTORIAL = "prefs_set_azimuth_tutorial";
    private static final String PREFS_LAST_CAMERA_POSITION = "prefs_last_camera_position";
    private static final String PREFS_TERMS_OF_USE_ID = "prefs_terms_of_use_id";
    private static final String PREFS_CURRENT_TRACK_ID = "prefs_current_track_id";

    //offline cache
    private static final String PREFS_OFFLINE_CACHE_CONFIGURATION =
            "prefs_offline_cache_configuration";
    private static final String PREFS_SESSION_MAP_TYPE_PREFERENCE =
            "mapTypePreference";

    //hunts and off maps
    private static final String PREFS_CURRENT_TOPO_OPTION_ID =
            "prefs_current_topo_option_id";

    private static final String PREFS_LAUNCH_GEAR_DROP = "prefs_launch_geardrop";
    private static final String PREFS_GEAR_DROP_NEW_TUTORIAL = "prefs_gear_drop_new_tutorial";
    private static final String PREFS_LAST_SUCCESS_SYNC =
            "prefs_last_success_sync";
    private static final String PREFS_GLOBAL_RESCUE_PHONE =
            "prefs_global_rescue_phone";
    private static final String PREFS_GLOBAL_RESCUE_EMAIL =
            "prefs_global_rescue_email";
    private static final String PREFS_GEAR_DROP_POST_A_PHOTO_GEAR_DROP_ID =
            "prefs_gear_drop_post_a_photo_gear_drop_id";
    private static final String PREFS_GEAR_DROP_POST_A_PHOTO_CONTEST_MARKER_ID =
            "prefs_gear_drop_post_a_photo_contest_marker_id";
    private static final String PREFS_ADD_PHOTO_HARVEST_LOG
            = "prefs_add_photo_harvest_log";
    private static final String PREFS_GEAR_DROP_UNLOCKED_A_MARKER =
            "prefs_gear_drop_unlocked_a_marker";
    private static final String PREFS_GEAR_DROP_ADD_MARKER_TUTORIAL =
            "prefs_gear_drop_add_marker_tutorial";
    private static final String PREFS_GEAR_DROP_ADD_LOCKED_MARKERS_TUTORIAL =
            "prefs_gear_drop_add_locked_markers_tutorial";
    private static final String PREFS_LOCATION_VIEWING_FAVORITES = "location_viewing_favorites";
    private static final String PREFS_SAVED_CONTENT_DIALOG = "saved_content_dialog";
    private static final String PREFS_SAVED_CONTENT_OFFLINE_MAPS_SELECTED =
            "prefs_saved_content_offline_maps_selected";
    private static final String PREFS_PRO_TIP = "prefs_pro_tip";
    private static final String PREFS_SHOW_SAVED_CONTENT = "prefs_show_saved_content";
    private static final String PREFS_RATING_SESSIONS_FROM_LAYERS =
            "pref_rating_sessions_from_layers";
    private static final String PREFS_RATING_HIDE_REFRESH = "pref_rating_hide_refresh";
    private static final String PREFS_SHOW_RATING = "pref_show_rating";
    private static final String PREFS_RATING_DAYS_HIT = "pref_rating_days_hit";
    private static final String PREFS_RATING_DAYS = "pref_rating_days";
    private static final String PREFS_RANK_DIALOG_VISITED = "prefs_rank_dialog_visited";
    private static final String PREFS_SHOW_IMPORT_CONTACTS = "pref_show_import_contacts";
    private static final String PREFS_VECTOR_CACHE_ENABLED = "prefs_vector_cache_enabled";
    private static final String PREFS_SEARCH_SELECTED_STATE = "prefs_search_selected_state";
    private static final String PREFS_MARKER_TYPES_ARE_SYNCED_AND_STORED =
            "pref_marker_types_are_synced_and_stored";
    private static final String PREFS_SESSION_SUBSCRIPTION_PLAN_TYPES =
            "prefs_subscription_plan_types";

    public static String getAPP_SHARED_PREFS_NAME() {
        return APP_SHARED_PREFS_NAME;
    }
    /**
     * Private, so only the constructor sets it. The field is static, so the name is shared by
     * every instance and rewritten with the same package name on each construction.
     */
    private static void setAPP_SHARED_PREFS_NAME(String APP_SHARED_PREFS_NAME) {
        SessionManager.APP_SHARED_PREFS_NAME = APP_SHARED_PREFS_NAME;
    }

    public SessionManager(Context ctx) {
        // With a null context nothing is opened and sharedPrefs stays null, so any later read or
        // write through it throws a NullPointerException.
        if (ctx != null) {
            setAPP_SHARED_PREFS_NAME(ctx.getPackageName());
            sharedPrefs = ctx.getSharedPreferences(getAPP_SHARED_PREFS_NAME(),
                    0); // 0 private mode
        }
    }

    /**
     * Stores json under a key chosen by the caller, so it shares the file's key space with every
     * other setting. A null or empty json removes the key instead, and getHuntModeState then
     * returns the empty default.
     */
    public void saveHuntModeState(String key, String json) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (json != null && json.length() > 0) {
            editor.putString(key, json);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * Returns an empty string both for a missing key and after an empty save, so callers cannot
     * tell the two apart.
     */
    public String getHuntModeState(String key) {
        return sharedPrefs.getString(key, "");
    }

    /**
     * Same write-or-remove rule as saveHuntModeState: a null or empty value deletes the key, and
     * getMapState then returns an empty string.
     */
    public void saveMapState(String key, String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (value != null && value.length() > 0) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    public String getMapState(String key) {
        return sharedPrefs.getString(key, "");
    }


    /**
     * Package-private, so only code in com.mobile.basemap.common can set the token. A null or
     * empty token removes the key, so getToken falls back to an empty string.
     */
    void updateToken(String authToken) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (authToken != null && authToken.length() > 0) {
            editor.putString(PREFS_SESSION_TOKEN, authToken);
        } else {
            editor.remove(PREFS_SESSION_TOKEN);
        }
        editor.apply();
    }

    /**
     * A zero timestamp removes the key instead of storing 0; clearTrackingSession relies on this
     * to erase it.
     */
    public void saveTrackingLastTripDateTime(long dtTime) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (dtTime != 0L) {
            editor.putLong(PREFS_SESSION_TRACKING_LAST_SAVED_DT,
                    dtTime);
        } else {
            editor.remove(PREFS_SESSION_TRACKING_LAST_SAVED_DT);
        }
        editor.apply();
    }

    /**
     * Raises the stored feature counter by one per call and stops at NEW_FEATURE_VERSION. For
     * example 0 becomes 1 and 2 becomes 3, and at 3 the method returns without writing. A value
     * already above the cap is also left as it is.
     */
    public void updateFeatureVersion() {
        int version = getFeatureVersion();
        if (version >= NEW_FEATURE_VERSION) {
            return;
        } else {
            version += 1;
        }
        updateIntKeyValue(NEW_FEATURE, version);
    }

    /**
     * Generic int writer used by the tutorial and feature counters. Because apply updates the
     * in-memory map at once, a getInt right after this call sees the new value.
     */
    public void updateIntKeyValue(String key, int setting) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, setting);
        editor.apply();
    }

    public void updateBooleanKeyValue(String key, boolean setting) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, setting);
        editor.apply();
    }

    public void updateTutorialDone(boolean isDone) {
        updateBooleanKeyValue(TUTORIAL_DONE, isDone);
    }

    /**
     * Writes whatever boolean key tupName names, not only TUTORIAL_DONE, so other tutorials can be
     * marked done or undone through it.
     */
    public void updateTutorialDone(String tupName, boolean isDone) {
        updateBooleanKeyValue(tupName, isDone);
    }

    // the extra_main_activity_to_friend_list is a flag used to show if it needs to go to the Friend list
    public void updateOpenFriendListFlag(boolean flag) {
        // The key string is written inline here and in shouldBeOpenFriendList, so both literals
        // must stay equal.
        updateBooleanKeyValue("extra_main_activity_to_friend_list", flag);
    }

    /**
     * Returns false until updateOpenFriendListFlag(true) has been called.
     */
    public boolean shouldBeOpenFriendList(){
        return sharedPrefs.getBoolean("extra_main_activity_to_friend_list", false);
    }

    /**
     * Resolves the main tutorial flag in three steps. A stored TUTORIAL_DONE wins. Failing that, a
     * stored step counter above 0 persists true and returns it. Otherwise false is persisted and
     * returned. Example: with no done flag and step 2 the result is true, and true is written, so
     * later calls take the first branch. A stored step of 0 falls through to false.
     */
    public boolean isTutorialDone() {

        if (sharedPrefs.contains(TUTORIAL_DONE)) {
            return sharedPrefs.getBoolean(TUTORIAL_DONE, false);
        } else if (sharedPrefs.contains(TUTORIAL_STEP)) {
            if (getTutorialStep() > 0) {
                updateTutorialDone(true);
                // Reads back the value just applied; apply has already updated the in-memory map,
                // so this returns true.
                return sharedPrefs.getBoolean(TUTORIAL_DONE, false);
            }
        }
        updateTutorialDone(false);
        return sharedPrefs.getBoolean(TUTORIAL_DONE, false);
    }

    /**
     * Stops counting once COMPASS_TUTORIAL_DONE is true. Otherwise it adds one and sets the done
     * flag when the new value equals NUMBER_OF_COMPASS_TUTORIAL_STEPS: steps 0, 1 and 2 become 1,
     * 2 and 3, and the third call sets done, after which further calls write nothing.
     */
    public void incCompassTutorialStep() {
        if(sharedPrefs.getBoolean(COMPASS_TUTORIAL_DONE, false)) {
            return;
        }
        int newVal = getCompassTutorialStep() + 1;

        updateIntKeyValue(COMPASS_TUTORIAL_STEP, newVal);

        if(newVal == NUMBER_OF_COMPASS_TUTORIAL_STEPS) {
            updateBooleanKeyValue(COMPASS_TUTORIAL_DONE, true);
        }
    }

    /**
     * Writes only when the flag is not already true, so repeated calls after the first leave the
     * file untouched.
     */
    public void setOfflineTutorialToDone() {
        if(sharedPrefs.getBoolean(OFFLINE_TUTORIAL_DONE, false)) {
            return;
        }
        updateBooleanKeyValue(OFFLINE_TUTORIAL_DONE, true);
    }

    /**
     * Same pattern as setOfflineTutorialToDone, for the tracking tutorial flag.
     */
    public void setTrackingTutorialToDone() {
        if(sharedPrefs.getBoolean(TRACKING_TUTORIAL_DONE, false)) {
            return;
        }
        updateBooleanKeyValue(TRACKING_TUTORIAL_DONE, true);
    }

    public void setOrientationTutorialDone() {
        updateBooleanKeyValue(ORIENTATION_TUTORIAL_DONE, true);
    }

    /**
     * Returns false until setOrientationTutorialDone has been called.
     */
    public boolean getOrientationTutorialDone() {
        return sharedPrefs.getBoolean(ORIENTATION_TUTORIAL_DONE, false);
    }

    /**
     * Resets the counter and the done flag together. Clearing only the counter would leave
     * incCompassTutorialStep returning early on the old done flag.
     */
    public void resetTutStep() {
        updateIntKeyValue(COMPASS_TUTORIAL_STEP,0);
        updateBooleanKeyValue(COMPASS_TUTORIAL_DONE,false);
    }

    /**
     * Sets the flag back to false, so getOfflineTutorialDone reports the tutorial as not done and
     * setOfflineTutorialToDone writes again.
     */
    public void resetOfflineTut() {
        updateBooleanKeyValue(OFFLINE_TUTORIAL_DONE,false);
    }

    public void resetTrackingTut() {
        updateBooleanKeyValue(TRACKING_TUTORIAL_DONE,false);
    }

    /**
     * When the key is missing, 0 is written first, so the first read also creates the key, and the
     * value returned is then 0.
     */
    public int getCompassTutorialStep() {
        if(!(sharedPrefs.contains(COMPASS_TUTORIAL_STEP))) {
            updateIntKeyValue(COMPASS_TUTORIAL_STEP, 0);
        }
        return sharedPrefs.getInt(COMPASS_TUTORIAL_STEP,0);
    }

    /**
     * Writes false when the key is missing, then reads it back, so after the first call an
     * explicit false is stored.
     */
    public boolean getOfflineTutorialDone() {
        if(!(sharedPrefs.contains(OFFLINE_TUTORIAL_DONE))) {
            updateBooleanKeyValue(OFFLINE_TUTORIAL_DONE, false);
        }

        return sharedPrefs.getBoolean(OFFLINE_TUTORIAL_DONE,false);
    }

    /**
     * Same first-read behaviour as getOfflineTutorialDone, for the tracking tutorial flag.
     */
    public boolean getTrackingTutorialDone() {
        if(!(sharedPrefs.contains(TRACKING_TUTORIAL_DONE))) {
            updateBooleanKeyValue(TRACKING_TUTORIAL_DONE, false);
        }

        return sharedPrefs.getBoolean(TRACKING_TUTORIAL_DONE,false);
    }

    /**
     * Jumps the feature counter straight to NEW_FEATURE_VERSION, which makes
     * shouldBeDisplayedNewFeature false. Values at or above the cap are left untouched.
     */
    public void disableFeatureVersion() {
        int version = getFeatureVersion();
        if (version >= NEW_FEATURE_VERSION) {
            return;
        } else {
            version = NEW_FEATURE_VERSION;
        }
        updateIntKeyValue(NEW_FEATURE, version);
    }

    /**
     * Returns 0 when no feature counter has been stored.
     */
    public int getFeatureVersion() {
        return sharedPrefs.getInt(NEW_FEATURE, 0);
    }

    public int getFeatureProfileVersion() {
        return sharedPrefs.getInt(NEW_FEATURE_PROFILE, 0);
    }

    /**
     * True while the counter is below NEW_FEATURE_VERSION; for example 2 gives true and 3 gives
     * false.
     */
    public boolean shouldBeDisplayedNewFeature() {
        int version = getFeatureVersion();
        return version < NEW_FEATURE_VERSION;
    }

    /**
     * True while the stored profile counter is below NEW_FEATURE_PROFILE_VERSION. No method in
     * this class raises that counter, so the value depends on other writers of
     * NEW_FEATURE_PROFILE.
     */
    public boolean shouldBeDisplayedNewFeatureProfile() {
        int version_curr = getFeatureProfileVersion();
        return version_curr < NEW_FEATURE_PROFILE_VERSION;
    }

    /**
     * Returns 0 when no step has been stored; isTutorialDone treats a value above 0 as proof the
     * tutorial was finished.
     */
    public int getTutorialStep() {
        return sharedPrefs.getInt(TUTORIAL_STEP, 0);
    }

    /**
     * Adds one to the step counter with no upper bound and sets TUTORIAL_DONE only on the call
     * that reaches exactly NUMBER_OF_TUTORIAL_STEPS; for example step 6 becomes 7 and marks done.
     * The done flag is not checked, so calls after completion keep raising the counter past 7.
     */
    public void updateTutorialStep() {
        int newVal = getTutorialStep() + 1;

        updateIntKeyValue(TUTORIAL_STEP, newVal);

        if(newVal == NUMBER_OF_TUTORIAL_STEPS) {
            updateTutorialDone(true);
        }
    }

    /**
     * Sets the counter to NUMBER_OF_TUTORIAL_STEPS and the done flag together, leaving the same
     * state as finishing every step.
     */
    public void skipTutorialSteps() {
        updateIntKeyValue(TUTORIAL_STEP, NUMBER_OF_TUTORIAL_STEPS);
        updateTutorialDone(true);
    }


    /**
     * Each tooltip has its own boolean key with an update and an is method; a key that was never
     * written reads as false.
     */
    public void updateTooltipFirstAddingMarkerDone(boolean isDone) {
        updateBooleanKeyValue(TOOLTIP_FIRST_ADDING_MARKER_DONE, isDone);
    }

    public boolean isTooltipFirstAddingMarkerDone() {
        return sharedPrefs.getBoolean(TOOLTIP_FIRST_ADDING_MARKER_DONE, false);
    }

    public void updateTooltipFirstStartTrackingDone(boolean isDone) {
        updateBooleanKeyValue(TOOLTIP_FIRST_START_TRACKING_DONE, isDone);
    }

    public boolean isTooltipFirstStartTrackingDone() {
        return sharedPrefs.getBoolean(TOOLTIP_FIRST_START_TRACKING_DONE, false);
    }

    public void updateTooltipFirstCreatedMapDone(boolean isDone) {
        updateBooleanKeyValue(TOOLTIP_FIRST_CREATED_MAP_DONE, isDone);
    }

    public boolean isTooltipFirstCreatedMapDone() {
        return sharedPrefs.getBoolean(TOOLTIP_FIRST_CREATED_MAP_DONE, false);
    }

    public void updateTooltipFirstShareLocationDone(boolean isDone) {
        updateBooleanKeyValue(TOOLTIP_FIRST_SHARE_LOCATION_DONE, isDone);
    }

    public boolean isTooltipFirstShareLocationDone() {
        return sharedPrefs.getBoolean(TOOLTIP_FIRST_SHARE_LOCATION_DONE, false);
    }

    /**
     * A zero start time removes the key, matching saveTrackingLastTripDateTime.
     */
    public void saveStartTime(long dtTime) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (dtTime != 0L) {
            editor.putLong(PREFS_SESSION_TRACKING_TRIP_TIME, dtTime);
        } else {
            editor.remove(PREFS_SESSION_TRACKING_TRIP_TIME);
        }
        editor.apply();
    }

    /**
     * Expects a "latitude,longitude" string, as parsed by getLastLatLongString. A null or empty
     * value removes the key.
     */
    public void updateLastLatLong(String lastLongstring) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (lastLongstring != null && lastLongstring.length() > 0) {
            editor.putString(PREFS_SESSION_TRACKING_LAST_LATLONG, lastLongstring);
        } else {
            editor.remove(PREFS_SESSION_TRACKING_LAST_LATLONG);
        }
        editor.apply();
    }

    public void updateTrackingFlag(boolean flag) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SESSION_TRACKING_FLAG, flag);
        editor.apply();
    }


    public void updateLocationServiceKilled(boolean flag) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SESSION_LOCATION_SERVICE_KILLED, flag);
        editor.apply();
    }

    /**
     * A null id goes to putString, which removes the key, so getLastSelectedHunid then returns the
     * empty default.
     */
    public void updateLastSelectedHuntId(String lastSelectedId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_SESSION_LAST_SELECTED_HUNTID, lastSelectedId);
        editor.apply();
    }

    /**
     * Returns an empty string when no id has been saved or after a null id was stored.
     */
    public String getLastSelectedHunid() {
        return sharedPrefs.getString(PREFS_SESSION_LAST_SELECTED_HUNTID, "");
    }

    /**
     * Returns 0 when no distance has been stored.
     */
    public float getTrackingDistanceInMeter() {
        return sharedPrefs.getFloat(PREFS_SESSION_TRACKING_TOTAL_DIST_METERS, 0f);
    }

    /**
     * Splits the stored string at commas and parses the first two parts as latitude and longitude;
     * for example "12.5,-3.25" gives latitude 12.5 and longitude -3.25. With nothing stored, the
     * default "0.0,0.0" gives a Location at 0, 0. A stored string with fewer than two parts throws
     * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public Location getLastLatLongString() {
        String latLongString = sharedPrefs.getString(PREFS_SESSION_TRACKING_LAST_LATLONG, "0.0,0.0");
        String latLongStringArray[] = latLongString.split(",");
        Location lastLongLocation = new Location("baseMap");
        lastLongLocation.setLatitude(Double.parseDouble(latLongStringArray[0]));
        lastLongLocation.setLongitude(Double.parseDouble(latLongStringArray[1]));
        return lastLongLocation;
    }

    /**
     * Clears the start time, the last trip time and the last position by passing the zero or null
     * values that make those setters remove their keys. The tracking, pause and location-service
     * flags and the stored distance are left as they are.
     */
    public void clearTrackingSession() {
        saveStartTime(0L);
        saveTrackingLastTripDateTime(0L);
        updateLastLatLong(null);
    }


    /**
     * Returns an empty string when no token has been stored or after updateToken removed it.
     */
    public String getToken() {
        return sharedPrefs.getString(PREFS_SESSION_TOKEN, "");
    }

    /**
     * Serialises the whole profile to JSON under one key; getUserProfile and isLoggedIn read it
     * back.
     */
    public void userProfile(UserProfile profile) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(
                PREFS_SESSION_PROFILE,
                JSONUtils.GSON.toJson(profile)
        );
        editor.apply();
    }

    /**
     * Returns null when no profile has been saved; otherwise it rebuilds the UserProfile from its
     * JSON.
     */
    public UserProfile getUserProfile() {

        String profileJson = sharedPrefs.getString(PREFS_SESSION_PROFILE, null);
        if (profileJson == null) {
            return null;
        }
        return JSONUtils.GSON.fromJson(
                profileJson,
                UserProfile.class
        );

    }

    /**
     * Logged in means a stored profile whose access token is not null. The token values read by
     * getToken and getAccessToken play no part.
     */
    public boolean isLoggedIn() {
        // there is user details or not
        UserProfile currentUser = getUserProfile();
        return currentUser != null && currentUser.getAccessToken() != null;
    }


    /**
     * The whole list is written as one JSON array and replaces any earlier list.
     */
    public void persistStates(List<State> states) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_STATE_LIST, JSONUtils.GSON.toJson(states));
        editor.apply();
    }

    /**
     * Returns a new empty list when nothing is stored. The TypeToken keeps the element type, so
     * the JSON array is rebuilt as State objects rather than generic maps.
     */
    public List<State> getStatesList() {
        String statesJson = sharedPrefs.getString(PREFS_STATE_LIST, null);

        if (statesJson == null) {
            return new ArrayList<>();
        }
        return JSONUtils.GSON.fromJson(
                statesJson, new TypeToken<ArrayList<State>>() {
                }.getType()
        );
    }

    /**
     * Unlike the list getters, this returns null rather than an empty array when no offline caches
     * were saved, so callers must check for null.
     */
    public CachedBasemap[] getOfflineCaches() {
        String offlineMapJson = sharedPrefs.getString(PREFS_SESSION_CURRENT_OFFLINE_MAP, null);
        if (offlineMapJson == null) {
            return null;
        }
        return JSONUtils.GSON.fromJson(
                offlineMapJson,
                CachedBasemap[].class
        );
    }

    public void setOfflineCachedMaps(CachedBasemap[] offlineMaps) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_SESSION_CURRENT_OFFLINE_MAP, JSONUtils.GSON.toJson(offlineMaps));
        editor.apply();
    }

    public void saveCurrentBaseMapOptionTypeID(int optionId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_SESSION_BASEMAP_OPTION_ID, optionId);
        editor.apply();
    }

    /**
     * Falls back to DEFAULT_GOOGLE_MAP_TYPE_OPTION both when the key is missing and when 0 is
     * stored, so 0 is never returned; any other stored id comes back unchanged.
     */
    public int getCurrentBaseMapOptionId() {

        int maptype = sharedPrefs.getInt(
                PREFS_SESSION_BASEMAP_OPTION_ID,
                DEFAULT_GOOGLE_MAP_TYPE_OPTION
        );

        if (maptype == 0)
            maptype = DEFAULT_GOOGLE_MAP_TYPE_OPTION;

        return maptype;
    }

    /**
     * Returns false when the flag has never been written.
     */
    public boolean isTrackingStartedFromFeed() {
        return sharedPrefs.getBoolean(PREFS_SESSION_TRACKING_STARTED_FROM_FEED, false);
    }

    public void updateTrackingStartedFromFeed(boolean flag) {
        updateBooleanKeyValue(PREFS_SESSION_TRACKING_STARTED_FROM_FEED, flag);
    }

    public boolean isTrackingOnPause() {
        return sharedPrefs.getBoolean(PREFS_SESSION_TRACKING_ON_PAUSE_FLAG, false);
    }

    public void updateTrackingOnPause(boolean flag) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SESSION_TRACKING_ON_PAUSE_FLAG, flag);
        editor.apply();
    }

    public void saveCurrentTrackId(long trackId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(PREFS_CURRENT_TRACK_ID, trackId);
        editor.apply();
    }

    /**
     * Returns -1 when no track id has been saved.
     */
    public long getCurrentTrackId() {
        return sharedPrefs.getLong(PREFS_CURRENT_TRACK_ID, -1);
    }

    /**
     * Putting a null string works the same as removing the key, so getLastCameraPosition returns
     * null afterwards.
     */
    public void resetLastCameraPosition() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_LAST_CAMERA_POSITION, null);
        editor.apply();
    }

    public void saveLastCameraPosition(BasemapCameraPosition position) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_LAST_CAMERA_POSITION,
                JSONUtils.GSON.toJson(position)
        );
        editor.apply();
    }

    /**
     * Returns null when no position has been saved or after resetLastCameraPosition.
     */
    @Nullable
    public BasemapCameraPosition getLastCameraPosition() {
        BasemapCameraPosition cameraPosition = null;
        String json = sharedPrefs.getString(PREFS_LAST_CAMERA_POSITION, null);
        if (json != null) {
            cameraPosition = JSONUtils.GSON.fromJson(json, BasemapCameraPosition.class);
        }
        return cameraPosition;
    }

    /**
     * All activities and the selected ones live under separate keys, so saving one list does not
     * change the other.
     */
    public void saveAllActivities(List<BasemapActivity> allActivities) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_ALL_ACTIVITIES, JSONUtils.GSON.toJson(allActivities));
        editor.apply();
    }

    public void saveActivities(List<BasemapActivity> activities) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_SELECTED_ACTIVITIES, JSONUtils.GSON.toJson(activities));
        editor.apply();
    }

    /**
     * Returns an empty list when nothing is stored; the TypeToken makes the JSON rebuild as
     * BasemapActivity objects.
     */
    public ArrayList<BasemapActivity> getAllActivities() {
        String result = sharedPrefs.getString(PREFS_ALL_ACTIVITIES, null);
        if (result == null) {
            return new ArrayList<>();
        }
        return JSONUtils.GSON.fromJson(result, new TypeToken<ArrayList<BasemapActivity>>() {
        }.getType());
    }

    /**
     * Same decoding as getAllActivities, but for the selected-activities key written by
     * saveActivities.
     */
    public ArrayList<BasemapActivity> getActivities() {
        String result = sharedPrefs.getString(PREFS_SELECTED_ACTIVITIES, null);
        if (result == null) {
            return new ArrayList<>();
        }
        return JSONUtils.GSON.fromJson(result, new TypeToken<ArrayList<BasemapActivity>>() {
        }.getType());
    }


    /**
     * The map is serialised with its Integer keys written as JSON object keys, which are strings,
     * so getLayerNodes needs the full TypeToken to turn them back into Integer keys.
     */
    public void saveLayerNodes(HashMap<Integer, LayerNode> nodes) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_LAYER_NODES, JSONUtils.GSON.toJson(nodes));
        editor.apply();
    }

    /**
     * Returns a new empty map when nothing is stored.
     */
    public HashMap<Integer, LayerNode> getLayerNodes() {
        String result = sharedPrefs.getString(PREFS_LAYER_NODES, null);
        if (result == null) {
            return new HashMap<>();
        }
        return JSONUtils.GSON.fromJson(result, new TypeToken<HashMap<Integer, LayerNode>>() {
        }.getType());
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean shouldLoadAllLayersToCache() {
        return sharedPrefs.getBoolean(PREFS_SHOULD_LOAD_ALL_LAYERS_TO_CACHE, true);
    }

    public void saveShouldLoadAllLayersToCache(boolean value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOULD_LOAD_ALL_LAYERS_TO_CACHE, value);
        editor.apply();
    }

    public void setFeatureInfoFormattingrules(List<FeatureInfoFormattingRule> rules) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_FEATURE_FORMATTING_RULES, JSONUtils.GSON.toJson(rules));
        editor.apply();
    }

    /**
     * Returns a new empty list when no rules are stored; otherwise the TypeToken rebuilds
     * FeatureInfoFormattingRule objects.
     */
    public ArrayList<FeatureInfoFormattingRule> getFeatureInfoFormattingRules() {
        String json = sharedPrefs.getString(PREFS_FEATURE_FORMATTING_RULES, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return JSONUtils.GSON.fromJson(json,
                new TypeToken<ArrayList<FeatureInfoFormattingRule>>() {
                }.getType());
    }

    /**
     * Returns the fixed color string when none has been saved.
     */
    public String getDefaultColor() {
        return sharedPrefs.getString(PREFS_DEFAULT_COLOR, "#589500");
    }

    public void setDefaultColor(String defaultColor) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_DEFAULT_COLOR, defaultColor);
        editor.apply();
    }

    /**
     * Returns false when the map tab flag has never been written.
     */
    public boolean getMapTab() {
        return sharedPrefs.getBoolean(PREFS_MAP_TAB, false);
    }

    public void setMapTab(boolean mapTab) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_MAP_TAB, mapTab);
        editor.apply();
    }

    /**
     * Removes every key in the package-named file, including the profile, tokens, tutorial
     * progress and one-time flags, so each getter returns its default afterwards. The fake device
     * id store is not touched.
     */
    public void clearAllPreferences() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.apply();
    }

    public void saveLastVisitedNode(int parentNodeId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_SESSION_LAST_VISITED_NODE_ID, parentNodeId);
        editor.apply();
    }

    /**
     * Returns 1 when no node has been visited.
     */
    public int getLastVisitedNodeId() {
        return sharedPrefs.getInt(PREFS_SESSION_LAST_VISITED_NODE_ID, 1);
    }

    public void saveLayerIndexPosition(int indexPosition) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_SESSION_LAYER_INDEX_POSITION, indexPosition);
        editor.apply();
    }

    /**
     * Both layer position getters return 0 when nothing has been saved.
     */
    public int getLayerIndexPosition() {
        return sharedPrefs.getInt(PREFS_SESSION_LAYER_INDEX_POSITION, 0);
    }

    public void saveLayerTopPosition(int indexPosition) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_SESSION_LAYER_TOP_POSITION, indexPosition);
        editor.apply();
    }

    public int getLayerTopPosition() {
        return sharedPrefs.getInt(PREFS_SESSION_LAYER_TOP_POSITION, 0);
    }

    /**
     * Rebuilds header ids from their decimal strings. The stored set has no order, so the list
     * order is arbitrary, and a non-numeric entry throws NumberFormatException. A missing or empty
     * set gives an empty list.
     */
    public List<Integer> getCollapsedLayerHeaders() {
        List<Integer> collapsedHeaders = new ArrayList<>();
        Set<String> collapsedHeaderSet = sharedPrefs
                .getStringSet(PREFS_SESSION_LAYER_MENU_COLLAPSED_HEADERS, null);
        if (collapsedHeaderSet != null && !collapsedHeaderSet.isEmpty()) {
            for (String headerResult : collapsedHeaderSet) {
                collapsedHeaders.add(Integer.valueOf(headerResult));
            }
        }
        return collapsedHeaders;
    }

    /**
     * Ids are stored as decimal strings in a set, so duplicates collapse and list order is lost; a
     * null list throws a NullPointerException in the loop.
     */
    public void saveCollapsedLayerHeaders(List<Integer> headerList) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Set<String> collapsedHeaders = new HashSet<>();
        for (Integer headerId : headerList) {
            collapsedHeaders.add(String.valueOf(headerId));
        }
        editor.putStringSet(PREFS_SESSION_LAYER_MENU_COLLAPSED_HEADERS, collapsedHeaders);
        editor.apply();
    }

    /**
     * Adds the category id to the expanded set when isExpanded is true and removes it otherwise,
     * so a collapsed category is absent from the set. With no set stored yet, a new set is
     * written, and it is empty when collapsing.
     */
    public void setExpandedLayerCategory(int categoryId, boolean isExpanded) {
        Set<String> expandedCategories = sharedPrefs.getStringSet(
                PREFS_SESSION_LAYER_MENU_EXPANDED_CATEGORIES,
                null
        );

        if (expandedCategories != null) {
            // copy, the set returned by the preferences must not be modified
            expandedCategories = new HashSet<>(expandedCategories);
            if (isExpanded) {
                expandedCategories.add(String.valueOf(categoryId));
            } else {
                expandedCategories.remove(String.valueOf(categoryId));
            }
        } else {
            expandedCategories = new HashSet<>();
            if (isExpanded) {
                expandedCategories.add(String.valueOf(categoryId));
            }
        }

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(PREFS_SESSION_LAYER_MENU_EXPANDED_CATEGORIES, expandedCategories);
        editor.apply();

    }

    /**
     * True only when the id is in the expanded set; ids that were collapsed and ids never touched
     * both give false.
     */
    public boolean isLayerCategoryExpanded(int category) {
        Set<String> expandedCategories = sharedPrefs
                .getStringSet(PREFS_SESSION_LAYER_MENU_EXPANDED_CATEGORIES, null);

        if (expandedCategories == null || expandedCategories.isEmpty()) {
            return false;
        }
        return expandedCategories.contains(String.valueOf(category));
    }

    /**
     * Runs the same test as isLayerCategoryExpanded on the same set, so a category stored as
     * collapsed also returns false.
     */
    public boolean hasLayerCategoryEntry(int category) {
        Set<String> expandedCategories = sharedPrefs
                .getStringSet(PREFS_SESSION_LAYER_MENU_EXPANDED_CATEGORIES, null);

        if (expandedCategories == null || expandedCategories.isEmpty()) {
            return false;
        }
        return expandedCategories.contains(String.valueOf(category));

    }

    /**
     * Copies the stored set into a new list, so callers can change the list freely. The order
     * follows the set's iteration, not the order in which the types were saved.
     */
    public List<String> getSelectedHighResBaseMapTypes() {
        List<String> highResBaseMapTypes = new ArrayList<>();
        Set<String> highResMapTypeSet = sharedPrefs.getStringSet(
                PREFS_SESSION_SELECTED_HIGH_RES_BASE_MAP_TYPES,
                null
        );
        if (highResMapTypeSet != null && !highResMapTypeSet.isEmpty()) {
            highResBaseMapTypes.addAll(highResMapTypeSet);
        }
        return highResBaseMapTypes;
    }

    /**
     * Converting to a HashSet drops duplicates and order; a null list throws from the HashSet
     * constructor.
     */
    public void saveSelectedHighResBaseMapTypes(List<String> selectedHighResBaseMapTypes) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(
                PREFS_SESSION_SELECTED_HIGH_RES_BASE_MAP_TYPES,
                new HashSet<>(selectedHighResBaseMapTypes)
        );
        editor.apply();
    }

    /**
     * Same copy-into-list behaviour as getSelectedHighResBaseMapTypes, for the wide view topo key.
     */
    public List<String> getSelectedWideViewTopoBaseMapTypes() {
        List<String> wideViewTopoBaseMapTypes = new ArrayList<>();
        Set<String> wideViewTopoMapTypeSet = sharedPrefs.getStringSet(
                PREFS_SESSION_SELECTED_WIDE_VIEW_TOPO_BASE_MAP_TYPES,
                null
        );
        if (wideViewTopoMapTypeSet != null && !wideViewTopoMapTypeSet.isEmpty()) {
            wideViewTopoBaseMapTypes.addAll(wideViewTopoMapTypeSet);
        }
        return wideViewTopoBaseMapTypes;
    }

    /**
     * Same set conversion as saveSelectedHighResBaseMapTypes, so duplicates and order are lost
     * here too.
     */
    public void saveSelectedWideViewTopoBaseMapTypes(List<String> selectedTopoBaseMapTypes) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(
                PREFS_SESSION_SELECTED_WIDE_VIEW_TOPO_BASE_MAP_TYPES,
                new HashSet<>(selectedTopoBaseMapTypes)
        );
        editor.apply();
    }

    /**
     * Defaults to true, so a fresh install attempts auto login until false is saved.
     */
    public boolean shouldAttemptAutoLogin() {
        return sharedPrefs.getBoolean(PREFS_SHOULD_ATTEMPT_AUTO_LOGIN, true);
    }


    public void saveShouldAttemptAutoLogin(boolean shouldAttemptAutoLogin) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOULD_ATTEMPT_AUTO_LOGIN, shouldAttemptAutoLogin);
        editor.apply();
    }

    /**
     * Returns the preferences' own set when one is stored, which callers should copy before
     * changing it. With nothing stored, a new empty TreeSet is returned on each call.
     */
    public Set<String> getFavoriteLayers() {
        return sharedPrefs.getStringSet(PREFS_FAVORITE_LAYERS, new TreeSet<String>());
    }

    public void saveFavoriteLayers(Set<String> favoriteLayers) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(PREFS_FAVORITE_LAYERS, favoriteLayers);
        editor.apply();
    }


    /**
     * Uses commit rather than apply, so the write reaches disk before the method returns and the
     * calling thread waits for it.
     */
    public void saveAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_ACCESS_TOKEN, JSONUtils.GSON.toJson(accessToken));
        editor.commit();
    }

    public AccessToken getAccessToken() {
        String accessTokenJson = sharedPrefs.getString(PREFS_ACCESS_TOKEN, null);
        return JSONUtils.GSON.fromJson(accessTokenJson, AccessToken.class);
    }

    /**
     * Returns null while fakeSharedPrefs is null or when no id has been stored there.
     */
    public String getFakeDeviceId() {
        if (fakeSharedPrefs == null) {
            return null;
        }
        return fakeSharedPrefs.getString(FAKE_PREFS_DEVICE_ID, null);
    }

    public void saveFakeDeviceId(String deviceId) {
        if (fakeSharedPrefs != null) {
            SharedPreferences.Editor editor = fakeSharedPrefs.edit();
            editor.putString(FAKE_PREFS_DEVICE_ID, deviceId);
            editor.apply();
        }
    }

    /**
     * Copies the stored set before adding, because the set returned by the preferences must not be
     * modified. Adding a name already present leaves the set unchanged.
     */
    public void logInviteSent(String userName) {
        Set<String> invitesSet = new HashSet<>(getInvitesSent());
        invitesSet.add(userName);
        saveInvitesSent(invitesSet);
    }

    /**
     * With nothing stored, a new empty TreeSet is returned, so logInviteSent starts from an empty
     * copy.
     */
    public Set<String> getInvitesSent() {
        return sharedPrefs.getStringSet(PREFS_INVITE_SENT, new TreeSet<String>());
    }

    private void saveInvitesSent(Set<String> invitesSet) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(PREFS_INVITE_SENT, invitesSet);
        editor.apply();
    }

    public void saveFireBaseToken(String token) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_SESSION_FIRE_BASE_TOKEN, token);
        editor.apply();
    }

    /**
     * Returns null when no Firebase token has been saved.
     */
    public String getFirebaseToken() {
        return sharedPrefs.getString(PREFS_SESSION_FIRE_BASE_TOKEN, null);
    }

    /**
     * Stores the user id as its decimal string in a copy of the stored set; for example 17 becomes
     * "17", and adding an id already present changes nothing.
     */
    public void saveUserAsTracking(long userId) {
        Set<String> usersTracking = new HashSet<>(getUsersTracking());
        usersTracking.add(String.valueOf(userId));

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(PREFS_SESSION_USERS_TRACKING, usersTracking);
        editor.apply();
    }

    /**
     * Removing an id that is not in the set writes the same set back unchanged.
     */
    public void removeUserTracking(long userId) {
        Set<String> usersTracking = new HashSet<>(getUsersTracking());
        usersTracking.remove(String.valueOf(userId));

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putStringSet(PREFS_SESSION_USERS_TRACKING, usersTracking);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean getFriendNotification() {
        return sharedPrefs.getBoolean(PREFS_FRIEND_NOTIFICATION_STATE, true);
    }

    /**
     * state is a boxed Boolean passed to putBoolean, so a null argument throws a
     * NullPointerException on unboxing; the other Boolean setters here behave the same way.
     */
    public void setFriendNotification(Boolean state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_FRIEND_NOTIFICATION_STATE, state);
        editor.apply();
    }

    /**
     * Returns the string "plus" when no view state has been saved.
     */
    public String getFriendNotificationViewState() {
        return sharedPrefs.getString(PREFS_FRIEND_NOTIFICATION_STATE_STRING_HELPER, "plus");
    }

    public void setFriendNotificationViewState(String state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_FRIEND_NOTIFICATION_STATE_STRING_HELPER, state);
        editor.apply();
    }

    public boolean getJournalSetupState() {
        return sharedPrefs.getBoolean(PREFS_JOURNAL_SETUP, false);
    }

    public void setJournalSetupState(Boolean state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_JOURNAL_SETUP, state);
        editor.apply();
    }

    public boolean getGearDropTutorialState() {
        return sharedPrefs.getBoolean(PREFS_GEAR_DROP_TUTORIAL, false);
    }

    public void setGearDropTutorialState(Boolean state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_GEAR_DROP_TUTORIAL, state);
        editor.apply();
    }

    public boolean getNewGearDropTutorialState() {
        return sharedPrefs.getBoolean(PREFS_GEAR_DROP_NEW_TUTORIAL, false);
    }

    public void setNewGearDropTutorialState(Boolean state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_GEAR_DROP_NEW_TUTORIAL, state);
        editor.apply();
    }

    public boolean getGearDropAddMarkerTutorialState() {
        return sharedPrefs.getBoolean(PREFS_GEAR_DROP_ADD_MARKER_TUTORIAL, false);
    }

    public void setGearDropAddMarkerTutorialState(Boolean state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_GEAR_DROP_ADD_MARKER_TUTORIAL, state);
        editor.apply();
    }

    public boolean getGearDropAddLockedMarkerTutorialState() {
        return sharedPrefs.getBoolean(PREFS_GEAR_DROP_ADD_LOCKED_MARKERS_TUTORIAL, false);
    }

    public void setGearDropAddLockedMarkerTutorialState(Boolean state) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_GEAR_DROP_ADD_LOCKED_MARKERS_TUTORIAL, state);
        editor.apply();
    }

    /**
     * Returns -1 when no gear drop id has been saved; clearPostAPhotoSharedPreferences brings both
     * post-a-photo ids back to that default.
     */
    public int getGearDropPostAPhotoGearDropId() {
        return sharedPrefs.getInt(PREFS_GEAR_DROP_POST_A_PHOTO_GEAR_DROP_ID, -1);
    }

    public void setGearDropPostAPhotoGearDropId(int gearDropId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_GEAR_DROP_POST_A_PHOTO_GEAR_DROP_ID, gearDropId);
        editor.apply();
    }

    public int getGearDropPostAPhotoContestMarkerId() {
        return sharedPrefs.getInt(PREFS_GEAR_DROP_POST_A_PHOTO_CONTEST_MARKER_ID, -1);
    }

    public void setGearDropPostAPhotoContestMarkerId(int contestMarkerId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_GEAR_DROP_POST_A_PHOTO_CONTEST_MARKER_ID, contestMarkerId);
        editor.apply();
    }

    /**
     * Removes both ids in one editor, so they are cleared together.
     */
    public void clearPostAPhotoSharedPreferences() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(PREFS_GEAR_DROP_POST_A_PHOTO_GEAR_DROP_ID);
        editor.remove(PREFS_GEAR_DROP_POST_A_PHOTO_CONTEST_MARKER_ID);
        editor.apply();
    }

    public boolean hasUnlockedAGearDropMarker() {
        return sharedPrefs.getBoolean(PREFS_GEAR_DROP_UNLOCKED_A_MARKER, false);
    }

    public void setUnlockedAGearDropMarker(Boolean enabled) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_GEAR_DROP_UNLOCKED_A_MARKER, enabled);
        editor.apply();
    }

    public boolean isAddingPhotoFromHarvestLog() {
        return sharedPrefs.getBoolean(PREFS_ADD_PHOTO_HARVEST_LOG, false);
    }

    public void setAddingPhotoFromHarvestLog(Boolean enabled) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_ADD_PHOTO_HARVEST_LOG, enabled);
        editor.apply();
    }

    public boolean closeJournalActivity() {
        return sharedPrefs.getBoolean(PREFS_JOURNAL_SETUP_CLOSE, false);
    }

    public void setJournalActivityClosed(Boolean close) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_JOURNAL_SETUP_CLOSE, close);
        editor.apply();
    }

    public int getFollowingCount() {
        return sharedPrefs.getInt(PREFS_FOLLOWING_COUNT, 0);
    }

    public void setFollowingCount(int followingCount) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_FOLLOWING_COUNT, followingCount);
        editor.apply();
    }

    public int getFollowersCount() {
        return sharedPrefs.getInt(PREFS_FOLLOWERS_COUNT, 0);
    }

    public void setFollowersCount(int followersCount) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_FOLLOWERS_COUNT, followersCount);
        editor.apply();
    }

    public boolean getLaunchTutorial() {
        return sharedPrefs.getBoolean(PREFS_LAUNCH_TUTORIAL, false);
    }

    public void setLaunchTutorial(boolean launch) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_LAUNCH_TUTORIAL, launch);
        editor.apply();
    }

    public boolean getFavoriteFromLocationViewing() {
        return sharedPrefs.getBoolean(PREFS_LOCATION_VIEWING_FAVORITES, false);
    }

    public void setFavoriteFromLocationViewing(boolean launch) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_LOCATION_VIEWING_FAVORITES, launch);
        editor.apply();
    }

    public boolean getCodeOfConductAccepted() {
        return sharedPrefs.getBoolean(PREFS_CODE_OF_CONDUCT, false);
    }

    public void setCodeOfConductAccepted(Boolean accepted) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_CODE_OF_CONDUCT, accepted);
        editor.apply();
    }

    public boolean getSavedContentDialogShown() {
        return sharedPrefs.getBoolean(PREFS_SAVED_CONTENT_DIALOG, false);
    }

    public void setSavedContentDialogShown(Boolean shown) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SAVED_CONTENT_DIALOG, shown);
        editor.apply();
    }

    public boolean getShouldShowProfile() {
        return sharedPrefs.getBoolean(PREFS_LAUNCH_PROFILE, false);
    }

    public void setShouldShowProfile(Boolean shown) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_LAUNCH_PROFILE, shown);
        editor.apply();
    }

    public boolean getShouldShowGearDrop() {
        return sharedPrefs.getBoolean(PREFS_LAUNCH_GEAR_DROP, false);
    }

    public void setShouldShowGearDrop(boolean launch) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_LAUNCH_GEAR_DROP, launch);
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been saved; the setter stores whatever int it is given.
     */
    public int getShouldShowGearDropDialog() {
        return sharedPrefs.getInt(PREFS_GEAR_DROP_DIALOG, 0);
    }

    public void setShouldShowGearDropDialog(int launch) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_GEAR_DROP_DIALOG, launch);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean getNoInternetConnectionDialogState() {
        return sharedPrefs.getBoolean(PREFS_NO_CONNECTION_DIALOG_STATE, true);
    }

    public void setNoInternetConnectionDialogState(Boolean status) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_NO_CONNECTION_DIALOG_STATE, status);
        editor.apply();
    }

    /**
     * Returns 0 until a session count has been saved.
     */
    public int getNoInternetConnectionDialogSessionCount() {
        return sharedPrefs.getInt(PREFS_NO_CONNECTION_DIALOG_SESSIONS, 0);
    }

    public void setNoInternetConnectionDialogSessionCount(int counter) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_NO_CONNECTION_DIALOG_SESSIONS, counter);
        editor.apply();
    }

    public boolean getShowOfflineCacheTabSavedContent() {
        return sharedPrefs.getBoolean(PREFS_SAVED_CONTENT_OFFLINE_MAPS_SELECTED, false);
    }

    public void setShowOfflineCacheTabSelectedSavedContent(boolean showTab) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SAVED_CONTENT_OFFLINE_MAPS_SELECTED, showTab);
        editor.apply();
    }

    /**
     * Defaults to true, so the tip shows until setShowProTip(false) is saved.
     */
    public boolean getShowProTip() {
        return sharedPrefs.getBoolean(PREFS_PRO_TIP, true);
    }

    public void setShowProTip(boolean show) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_PRO_TIP, show);
        editor.apply();
    }

    /**
     * Find the latest gear drop selected
     *
     * @return the latest gear drop selected, or DEFAULT_GEAR_DROP_LAYER_ID if none was saved
     */
    public int getLatestGearDropLayerId() {
        return sharedPrefs.getInt(PREFS_GEAR_DROP_LAYER_ID, DEFAULT_GEAR_DROP_LAYER_ID);
    }

    /**
     * Save the latest gear drop id selected
     *
     * @param layerId the selected gear drop id
     */
    public void setLatestGearDropLayerId(int layerId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_GEAR_DROP_LAYER_ID, layerId);
        editor.apply();
    }

    /**
     * Returns the preferences' own set when one exists, which saveUserAsTracking and
     * removeUserTracking copy before changing. Otherwise a new empty TreeSet is returned.
     */
    public Set<String> getUsersTracking() {
        return sharedPrefs.getStringSet(PREFS_SESSION_USERS_TRACKING, new TreeSet<String>());
    }

    /**
     * Defaults to true until setShouldWipeData stores false.
     */
    public boolean shouldWipeData() {
        return sharedPrefs.getBoolean(PREFS_SHOULD_WIPE_DATA, true);
    }

    public void setShouldWipeData(boolean shouldWipe) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOULD_WIPE_DATA, shouldWipe);
        editor.apply();
    }


    /**
     * Putting null removes the sync date key, so getLastSyncDate falls back to its fixed default
     * string.
     */
    public void invalidateSyncDate() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("arg_last_sync_date", null);
        editor.apply();
    }

    /**
     * The key literal is shared with invalidateSyncDate, and the default string is returned
     * whenever no date is stored.
     */
    public String getLastSyncDate() {
        return sharedPrefs.getString("arg_last_sync_date", "1967/1/1T00:00:00");
    }

    /**
     * The key literal here must match the one read in shouldInitSync.
     */
    public void saveShouldInitSync(boolean initSync) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("arg_init_sync", initSync);
        editor.apply();
    }

    public boolean shouldInitSync() {
        return sharedPrefs.getBoolean("arg_init_sync", false);
    }

    /**
     * Compares the stored creation time in milliseconds with the current time. Example: a time
     * stored five minutes ago gives a difference of 300000, below the limit, so true; twelve
     * minutes ago gives 720000, so false. A stored time in the future gives a negative difference
     * and also returns true.
     */
    public boolean isMarkerGroupsTableCreationTimeCloser() {
        Date d = new Date();
        long now = d.getTime();
        long createdTime = sharedPrefs.getLong(PREFS_SESSION_MARKERGROUPTABLE_CREATED_TIME, -1);
        if (createdTime == -1L) { //for the newly installed or older users of the app that don't have a date stored
            return false;
        } else {
            // 600000 10 minute diff
            return now - createdTime < 600000;
        }
    }

    /**
     * Writes the id and its type in one editor, so both change together.
     */
    public void saveGoToMarkerId(long markerId, int goToMarkerType) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(PREFS_SESSION_GO_TO_MARKER_ID, markerId);
        editor.putInt(PREFS_SESSION_GO_TO_MARKER_ID_TYPE, goToMarkerType);
        editor.apply();
    }

    /**
     * Returns -1 when no marker id has been saved.
     */
    public long getGoToMarkerId() {
        return sharedPrefs.getLong(PREFS_SESSION_GO_TO_MARKER_ID, -1);
    }

    /**
     * Returns 2 when no type has been saved.
     */
    public int getGoToMarkerIdType() {
        return sharedPrefs.getInt(PREFS_SESSION_GO_TO_MARKER_ID_TYPE, 2);
    }

    /**
     * Returns false when the flag has never been written.
     */
    public boolean isRealTimeLocationOn() {
        return sharedPrefs.getBoolean(PREFS_ALL_LOCATION_ON, false);
    }

    public void setRealTimeLocationON(boolean onOff) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_ALL_LOCATION_ON, onOff);
        editor.apply();
    }

    /**
     * Returns -1 when no terms of use id has been saved.
     */
    public int getTermsOfUseId() {
        return sharedPrefs.getInt(PREFS_TERMS_OF_USE_ID, -1);
    }

    public void saveTermsOfUseId(int markerId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_TERMS_OF_USE_ID, markerId);
        editor.apply();
    }

    // Key to store the newly edited password
    private static final String PREFS_NEW_PASSWORD = "prefs_new_password";
    public void saveNewPassword(String password) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_NEW_PASSWORD, password);
        editor.apply();
    }
    public String getNewPassword() {
        return sharedPrefs.getString(PREFS_NEW_PASSWORD, null);
    }

    private static final String FRIEND_LIST_NOTIFICATION_IDS = "friend_list_notification_ids";
    // the notification Ids for the friend list
    public void addFriendListNotificationId(String id) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Copies the returned set because the set given by the preferences must not be modified; a
        // missing set starts from an empty HashSet.
        Set<String> currentSet = sharedPrefs.getStringSet(FRIEND_LIST_NOTIFICATION_IDS, null);
        if(currentSet == null){
            currentSet = new HashSet<>();
        } else {
            currentSet = new HashSet<>(currentSet);
        }
        currentSet.add(id);
        editor.putStringSet(FRIEND_LIST_NOTIFICATION_IDS, currentSet);
        editor.apply();
    }

    /**
     * Returns without writing when no ids are stored. Otherwise it removes the id from a copy,
     * which changes nothing for an unknown id.
     */
    public void removeFriendListNotificationId(String id){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Set<String> currentSet = sharedPrefs.getStringSet(FRIEND_LIST_NOTIFICATION_IDS, null);
        if(currentSet == null) return;
        currentSet = new HashSet<>(currentSet);
        currentSet.remove(id);
        editor.putStringSet(FRIEND_LIST_NOTIFICATION_IDS, currentSet);
        editor.apply();
    }

    /**
     * Removing the key makes getFriendListNotificationIds return null, not an empty set.
     */
    public void removeAllFriendListNotificationIds(){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(FRIEND_LIST_NOTIFICATION_IDS);
        editor.apply();
    }

    /**
     * Returns null, not an empty set, when no ids are stored, so callers must check for null.
     */
    public Set<String> getFriendListNotificationIds(){
        return sharedPrefs.getStringSet(FRIEND_LIST_NOTIFICATION_IDS, null);

    }

    public void setShouldShowSavedMapContent(boolean show) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOW_SAVED_CONTENT, show);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean shouldShowSavedContent() {
        return sharedPrefs.getBoolean(PREFS_SHOW_SAVED_CONTENT, true);
    }

    /**
     * Returns 1 when no activity id has been saved.
     */
    public int getCurrentActivityId(){
        return sharedPrefs.getInt(PREFS_CURRENT_ACTIVITY_ID, 1);
    }

    public void setCurrentActivityId(int activityId){
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_CURRENT_ACTIVITY_ID, activityId);
        editor.apply();
    }

    public void setShouldShowImportContacts(boolean show) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOW_IMPORT_CONTACTS, show);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean shouldShowActivities() {
        return sharedPrefs.getBoolean(PREFS_SHOW_ACTIVITIES, true);
    }

    public void setShouldShowActivities(boolean activities) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOW_ACTIVITIES, activities);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean shouldShowRating() {
        return sharedPrefs.getBoolean(PREFS_SHOW_RATING, true);
    }

    public void setShouldShowRating(boolean shouldRate) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOW_RATING, shouldRate);
        editor.apply();
    }

    /**
     * Returns an empty string when no value has been saved.
     */
    public String shouldShowRatingBasedOffDaysLeft() {
        return sharedPrefs.getString(PREFS_RATING_DAYS, "");
    }

    public void setShouldShowRatingBasedOffDaysLeft(String days) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_RATING_DAYS, days);
        editor.apply();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public boolean shouldShowRatingFromDays() {
        return sharedPrefs.getBoolean(PREFS_SHOW_RATING_FROM_DAYS, false);
    }

    public void setShouldShowRatingFromDays(boolean shouldRate) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SHOW_RATING_FROM_DAYS, shouldRate);
        editor.apply();
    }

    /**
     * Both rating session counters return 0 when nothing has been saved.
     */
    public int getRatingSessionCount() {
        return sharedPrefs.getInt(PREFS_RATING_SESSIONS, 0);
    }

    public void setRatingSessionCount(int ratingCount) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_RATING_SESSIONS, ratingCount);
        editor.apply();
    }

    public boolean getRatingDaysHit() {
        return sharedPrefs.getBoolean(PREFS_RATING_DAYS_HIT, false);
    }

    public void setRatingDaysHit(boolean hit) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_RATING_DAYS_HIT, hit);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean getRatingHiddenVisibility() {
        return sharedPrefs.getBoolean(PREFS_RATING_HIDE_REFRESH, true);
    }

    public void setRatingHiddenVisibility(boolean hiddenVisibility) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_RATING_HIDE_REFRESH, hiddenVisibility);
        editor.apply();
    }

    public int getRatingSessionCountFromLayers() {
        return  sharedPrefs.getInt(PREFS_RATING_SESSIONS_FROM_LAYERS, 0);
    }

    public void setRatingSessionCountFromLayers(int ratingSessionsCount) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_RATING_SESSIONS_FROM_LAYERS, ratingSessionsCount);
        editor.apply();
    }

    /**
     * Defaults to true when never saved.
     */
    public boolean shouldShowImportContacts() {
        return sharedPrefs.getBoolean(PREFS_SHOW_IMPORT_CONTACTS, true);
    }

    /**
     * Returns 1 when no privacy id has been saved.
     */
    public int getCurrentPrivacyId() {
        return sharedPrefs.getInt(PREFS_CURRENT_PRIVACY_ID, 1);
    }

    public void setCurrentPrivacyId(int privacyId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_CURRENT_PRIVACY_ID, privacyId);
        editor.apply();
    }

    public void saveUserProfileImage(ImageModel model) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_USER_PROFILE_IMAGE, JSONUtils.GSON.toJson(model));
        editor.apply();
    }

    /**
     * Returns null when no image has been saved; otherwise it rebuilds the ImageModel from its
     * JSON.
     */
    public ImageModel getUserProfileImage() {
        String json = sharedPrefs.getString(
                PREFS_USER_PROFILE_IMAGE,
                null
        );
        if (json == null) {
            return null;
        }
        return JSONUtils.GSON.fromJson(json, ImageModel.class);
    }

    /**
     * Returns false until saveMarkerTypesAreSyncedAndStored(true) has been called.
     */
    public boolean areMarkerTypesAreSyncedAndStored() {
        return sharedPrefs.getBoolean(PREFS_MARKER_TYPES_ARE_SYNCED_AND_STORED, false);
    }

    public void saveMarkerTypesAreSyncedAndStored(boolean areStored) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_MARKER_TYPES_ARE_SYNCED_AND_STORED, areStored);
        editor.apply();
    }

    //this tracks the latest feature shown to the user
    public int getMostRecentNewFeatureShown() {
        return sharedPrefs.getInt(LATEST_FEATURE_SHOWN, 0);
    }

    //make sure to increase the latest feature shown
    public void updateLatestFeatureShown() {
        // Adds one with no upper bound, for example 2 becomes 3; unlike updateFeatureVersion,
        // nothing caps this counter.
        updateIntKeyValue(LATEST_FEATURE_SHOWN, getMostRecentNewFeatureShown() + 1);
    }

    public void setPreviousGearDropLayerId(int layerId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(PREFS_PREVIOUS_GEAR_DROP_LAYER_ID, layerId);
        editor.apply();
    }

    /**
     * Returns DEFAULT_GEAR_DROP_LAYER_ID when no previous layer has been saved.
     */
    public int getPreviousGearDropLayerId() {
        return sharedPrefs.getInt(PREFS_PREVIOUS_GEAR_DROP_LAYER_ID, DEFAULT_GEAR_DROP_LAYER_ID);
    }

    /**
     * A null state is ignored, so the earlier saved state stays in place rather than being
     * cleared.
     */
    public void saveSavedContentState(SavedContentState state) {
        if (state == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_SAVED_CONTENT_STATE, JSONUtils.GSON.toJson(state));
        editor.apply();
    }

    /**
     * Returns null when no state has been saved.
     */
    public SavedContentState getSavedContentState() {
        String json = sharedPrefs.getString(PREFS_SAVED_CONTENT_STATE, null);
        if (json == null) {
            return null;
        }

        return JSONUtils.GSON.fromJson(json, SavedContentState.class);
    }

    /**
     * Returns false until saveShownCompassCalibrationDialog(true) has been called.
     */
    public boolean shownCompassCalibrationDialog() {
        return sharedPrefs.getBoolean(PREFS_COMPASS_CALIBRATION_DIALOG, false);
    }

    public void saveShownCompassCalibrationDialog(boolean shown) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_COMPASS_CALIBRATION_DIALOG, shown);
        editor.apply();
    }

    /**
     * Returns false when the flag has never been written.
     */
    public boolean showCompassCalibration() {
        return sharedPrefs.getBoolean(PREFS_COMPASS_CALIBRATION, false);
    }

    public void saveShowCompassCalibration(boolean shown) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_COMPASS_CALIBRATION, shown);
        editor.apply();
    }

    /**
     * Defaults to true. saveCreatedAnonymousAccount turns it to false, and in this class only
     * clearAllPreferences brings back the true default.
     */
    public boolean canCreateAnonymousAccount() {
        return sharedPrefs.getBoolean(PREFS_CAN_CREATE_ANONYMOUS_ACCOUNT, true);
    }

    public void saveCreatedAnonymousAccount() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_CAN_CREATE_ANONYMOUS_ACCOUNT, false);
        editor.apply();
    }

    /**
     * Returns null when no id has been saved.
     */
    public String getAmpId() {
        return sharedPrefs.getString(PREFS_AMP_ID, null);
    }

    /**
     * A null id is ignored and the earlier id is kept.
     */
    public void saveAmpId(String ampId) {
        if (ampId == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_AMP_ID, ampId);
        editor.apply();
    }

    /**
     * Returns null when no state name has been saved.
     */
    public String getSearchStateName() {
        return sharedPrefs.getString(PREFS_SEARCH_SELECTED_STATE, null);
    }

    public void saveSearchStateName(String stateName) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_SEARCH_SELECTED_STATE, stateName);
        editor.apply();
    }

    /**
     * Returns false until setRankDialogVisited has been called; no method in this class sets the
     * flag back to false.
     */
    public boolean wasRankDialogVisited() {
        return sharedPrefs.getBoolean(PREFS_RANK_DIALOG_VISITED, false);
    }

    public void setRankDialogVisited() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_RANK_DIALOG_VISITED, true);
        editor.apply();
    }

    /**
     * Picks the end-of-trial or in-trial seen flag and formats the trial id into the key; for
     * example trialId 42 with trialOver false reads prefs_free_trial_dialog_seen_42. Returns true
     * until that exact flag is saved, so each trial id and each of the two dialogs is tracked
     * separately.
     */
    public boolean canShowTrialDialog(boolean trialOver, long trialId) {
        if (trialOver) {
            return !sharedPrefs.getBoolean(String.format(
                    PREFS_FREE_TRIAL_END_DIALOG_SEEN,
                    trialId), false);
        }
        return !sharedPrefs.getBoolean(String.format(
                PREFS_FREE_TRIAL_DIALOG_SEEN,
                trialId), false);
    }

    /**
     * Sets the same per-trial key that canShowTrialDialog reads, so a later check with the same
     * arguments returns false.
     */
    public void saveFreeTrialDialogSeen(boolean trialOver, long trialId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (trialOver) {
            editor.putBoolean(String.format(
                    PREFS_FREE_TRIAL_END_DIALOG_SEEN,
                    trialId), true);
        } else {
            editor.putBoolean(String.format(
                    PREFS_FREE_TRIAL_DIALOG_SEEN,
                    trialId), true);
        }
        editor.apply();
    }

    public void setCacheAnimationSeen(boolean seen) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_OFFLINE_CACHE_ANIMATION_SEEN, seen);
        editor.apply();
    }

    /**
     * Returns false until setCacheAnimationSeen(true) has been called.
     */
    public boolean wasCacheAnimationSeen() {
        return sharedPrefs.getBoolean(PREFS_OFFLINE_CACHE_ANIMATION_SEEN, false);
    }

    /**
     * A null cache is ignored and leaves the earlier configuration in place.
     */
    public void saveOfflineCacheConfiguration(OfflineCacheConfigurationCache cache) {
        if (cache == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_OFFLINE_CACHE_CONFIGURATION, JSONUtils.GSON.toJson(cache));
        editor.apply();
    }

    /**
     * Stores the wrapper object but returns only its inner settings. Null comes back when nothing
     * is stored or the JSON parses to null.
     */
    public OfflineCacheSettingsResult getOfflineCacheConfiguration() {
        String json = sharedPrefs.getString(PREFS_OFFLINE_CACHE_CONFIGURATION, null);
        if (json == null) {
            return null;
        }

        OfflineCacheConfigurationCache cache = JSONUtils.GSON.fromJson(
                json,
                OfflineCacheConfigurationCache.class
        );
        if (cache == null) {
            return null;
        }

        return cache.getOfflineCacheSettings();
    }

    public boolean shouldSyncOfflineCacheConfiguration() {
        String json = sharedPrefs.getString(PREFS_OFFLINE_CACHE_CONFIGURATION, null);
        if (json == null) {
            return true;
        }

        OfflineCacheConfigurationCache cache = JSONUtils.GSON.fromJson(
                json,
                OfflineCacheConfigurationCache.class
        );

        return true;
    }

    /**
     * The labels flag picks the key: true writes the labels visibility and false writes the
     * boundary visibility.
     */
    public void setMapBoundariesLabelsVisibility(boolean labels, boolean visible) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(labels ? PREFS_OFFLINE_CACHE_LABELS_VISIBLE :
                PREFS_OFFLINE_CACHE_BOUNDARY_VISIBLE, visible);
        editor.apply();
    }

    /**
     * Both keys default to true, so labels and boundaries show until they are turned off.
     */
    public boolean getMapBoundariesLabelsVisibility(boolean labels) {
        return sharedPrefs.getBoolean(labels ? PREFS_OFFLINE_CACHE_LABELS_VISIBLE :
                PREFS_OFFLINE_CACHE_BOUNDARY_VISIBLE, true);
    }

    /*
    * Vector caching defaults to 'true' and can be turned off
    * through setPrefsVectorCacheEnabled.
     * */
    public boolean isVectorCacheEnabled() {
        return sharedPrefs.getBoolean(PREFS_VECTOR_CACHE_ENABLED, true);
    }

    public void setPrefsVectorCacheEnabled(boolean enabled) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_VECTOR_CACHE_ENABLED, enabled);
        editor.apply();
    }

    /**
     * Inverts the stored seen flag, so the result is true until setSetAzimuthTutorialSeen(true) is
     * saved.
     */
    public boolean shouldShowSetAzimuthTutorial() {
        return !sharedPrefs.getBoolean(PREFS_SET_AZIMUTH_TUTORIAL, false);
    }

    public void setSetAzimuthTutorialSeen(boolean seen) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PREFS_SET_AZIMUTH_TUTORIAL, seen);
        editor.apply();
    }

    public void setLastSuccessSync(long time) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(PREFS_LAST_SUCCESS_SYNC, time);
        editor.apply();
    }

    /**
     * Returns 0 when no sync time has been saved.
     */
    public long getLastSuccessSync() {
        return sharedPrefs.getLong(PREFS_LAST_SUCCESS_SYNC, 0);
    }

    /**
     * Both rescue contact getters return an empty string when nothing has been saved.
     */
    public String getGlobalRescuePhone() {
        return sharedPrefs.getString(PREFS_GLOBAL_RESCUE_PHONE, "");
    }

    public String getGlobalRescueEmail() {
        return sharedPrefs.getString(PREFS_GLOBAL_RESCUE_EMAIL, "");
    }

    public void saveGlobalRescuePhone(String anonymousPasswordReset) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_GLOBAL_RESCUE_PHONE, anonymousPasswordReset);
        editor.apply();
    }

    public void saveGlobalRescueEmail(String email) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_GLOBAL_RESCUE_EMAIL, email);
        editor.apply();
    }

    public void setCurrentTopoOptionId(String topoOptionId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREFS_CURRENT_TOPO_OPTION_ID, topoOptionId);
        editor.apply();
    }

    /**
     * Returns null when no topo option has been saved.
     */
    @Nullable
    public String getCurrentTopoOptionId() {
        return sharedPrefs.getString(PREFS_CURRENT_TOPO_OPTION_ID, null);
    }
}

/*
 * Holds SDK state at two levels: static fields that live only in process memory (environment,
 * signature, missions, location, messages, flags), and values kept in a private SharedPreferences
 * store (run dates, usage count, product key, ids, token). init must run first. It opens the
 * stores, moves legacy "ASMCL" data across, caches the touch keychain values, records device
 * details and seeds the vendor and device ids. Before init the readers fall back to their
 * defaults, because getSafePreferences accepts a null store; the writers need the store.
 * AuthResponse and SubscriptionAppResponse write parsed server values into this class while they
 * are being built.
 */
package com.britevia.amp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Every member is static, so one copy of this state is shared across the whole process.
 */
final class AmpStorage {

    /**
     * An int field starts at 0, and 0 makes getDeviceId and getLoginId fall back to test ids when
     * nothing is stored, so this takes effect from the first read.
     */
    private static int ampEnvironment;

    private static String ampSignature = "";
    private static String ampToken = "";
    private static int ampLoginRequirement;
    /**
     * The getter returns this same list object, so a caller that changes it changes the stored
     * missions. setAmpMissions replaces the list as a whole.
     */
    private static ArrayList<String> ampMissions = new ArrayList<>();

    private static boolean ampHasTouch = false;

    /**
     * Stays null until setAmpLocation is called; while it is null, both coordinate getters return
     * "".
     */
    private static Location ampLocation;

    private static int ampDuration;

    private static boolean ampAllowLicenseKeys = true;

    private static String ampMessage = "";
    private static String licenseMessage = "";

    private static int ampUsagesBeforeRatingsPrompt;
    private static int ampRatingsStatus;

    private static boolean ampScreenshotBlocking = false;
    private static boolean ampTouchFirst = true;

    private static String errorTitle = "";
    private static String errorMessage = "";

    /**
     * All three stores stay null until init calls setPreferences.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences loginKeychain;
    private static SharedPreferences touchIdKeychain;

    /**
     * Filled by setDeviceInformation during init and read directly by other classes in the
     * package.
     */
    static String deviceName = "";
    static String formFactor = "";
    static String bundleId = "";
    static int versionCode = 0;

    /**
     * These keys are also the names that migration copies from the legacy store unchanged, so
     * renaming one separates it from legacy data.
     */
    private static String FIRST_RUN_DATE_KEY = "INST_DATE";
    private static String LAST_RUN_DATE_KEY = "LAST_OPENED_DATE";
    private static String EXPIRATION_DATE_KEY = "EXP_DATE";
    private static String EXPIRATION_WARNING_DATE_KEY = "EXP_WARNING_DATE";
    private static String USAGES_KEY = "TIMES_APP_USED";
    private static String USER_PRODUCT_KEY = "UserProductKey";
    private static String USER_AUTHED_WITH_LICENSE_KEY = "userAuthedWithLicenseKey";
    private static String VENDOR_HAS_TEST_AUTHED_KEY = "vendorHasTestAuthedKey";
    private static String VENDOR_ID_KEY = "VendorId";
    private static String DEVICE_ID_KEY = "DeviceId";
    private static String LOGIN_GUID_KEY = "LOGIN_GUID";
    private static String GAS_TOKEN_KEY = "GAS_TOKEN";

    /**
     * Keys inside touchIdKeychain that checkForTouchId reads.
     */
    private static String TOUCH_USERNAME = "GASu";
    private static String TOUCH_PASSWORD = "GASp";
    private static String TOUCH_LOGINTYPE = "GASa";

    /**
     * Set by checkForTouchId; each holds "" when the keychain lacks that key.
     */
    private static String encryptedUsername;
    private static String encryptedPassword;
    private static String encryptedLoginType;

    /**
     * setPreferences must come first because the later steps read and write preferences. The
     * vendor id is worked out before the device id, so when ANDROID_ID reads as null the vendor
     * fallback sees a device id stored on an earlier run, or the environment-0 test default.
     */
    static void init(Context context) {
        setPreferences(context);
        setDeviceInformation(context);
        setVendorId(context);
        setDeviceId(context);
    }

    private static void setPreferences(Context context) {
        // Adding the package name to the file name gives each app its own store.
        preferences = context.getSharedPreferences("AMP" + context.getPackageName(),
                Context.MODE_PRIVATE);
        loginKeychain = context.getSharedPreferences("LoginKeychain", Context.MODE_PRIVATE);
        touchIdKeychain = context.getSharedPreferences("TouchIdKeychain", Context.MODE_PRIVATE);

        // Migration runs here, right after preferences is assigned, because it writes into that
        // store.
        checkForAsmclData(context);
        checkForTouchId();
    }

    private static void setDeviceInformation(Context context) {
        // This secure setting may be absent; a null result becomes "".
        deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        if (deviceName == null) {
            deviceName = "";
        }


        formFactor = "Phone";
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Converts the width to density-independent units. For example, 1600 px at density 2.0
        // gives 800, which is Tablet; 1080 px at density 3.0 gives 360, which stays Phone.
        int screenWidth = (int) (metrics.widthPixels / metrics.density);
        if (screenWidth > 720) {
            formFactor = "Tablet";
        }

        PackageManager manager = context.getPackageManager();
        try {
            // If the lookup throws, neither field is assigned and both keep their earlier values
            // (0 and "" at first).
            versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
            bundleId = manager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static int getAmpEnvironment() {
        return ampEnvironment;
    }

    static void setAmpEnvironment(int ampEnvironment) {
        AmpStorage.ampEnvironment = ampEnvironment;
    }

    static String getAmpSignature() {
        return ampSignature;
    }

    static void setAmpSignature(String signature) {
        AmpStorage.ampSignature = signature;
    }

    static int getAmpLoginRequirement() {
        return ampLoginRequirement;
    }

    static void setAmpLoginRequirement(int loginRequirement) {
        AmpStorage.ampLoginRequirement = loginRequirement;
    }

    static int getAmpDuration() {
        return ampDuration;
    }

    static void setAmpDuration(int duration) {
        AmpStorage.ampDuration = duration;
    }

    static boolean getAmpAllowLicenseKeys() {
        return ampAllowLicenseKeys;
    }

    static void setAmpAllowLicenseKeys(boolean ampAllowLicenseKeys) {
        AmpStorage.ampAllowLicenseKeys = ampAllowLicenseKeys;
    }

    static int getAmpUsagesBeforeRatingsPrompt() {
        return ampUsagesBeforeRatingsPrompt;
    }

    static void setAmpUsagesBeforeRatingsPrompt(int ampUsagesBeforeRatingsPrompt) {
        AmpStorage.ampUsagesBeforeRatingsPrompt = ampUsagesBeforeRatingsPrompt;
    }

    static int getAmpRatingsStatus() {
        return ampRatingsStatus;
    }

    static void setAmpRatingsStatus(int ampRatingsStatus) {
        AmpStorage.ampRatingsStatus = ampRatingsStatus;
    }

    static String getAmpLatitude() {
        if (ampLocation == null) {
            return "";
        }
        // String.valueOf on the double, so 51.5 becomes "51.5".
        return String.valueOf(ampLocation.getLatitude());
    }

    static String getAmpLongitude() {
        if (ampLocation == null) {
            return "";
        }
        return String.valueOf(ampLocation.getLongitude());
    }

    static void setAmpLocation(Location ampLocation) {
        AmpStorage.ampLocation = ampLocation;
    }

    static void setAmpHasTouch(boolean ampHasTouch) {
        AmpStorage.ampHasTouch = ampHasTouch;
    }

    static boolean getAmpHasTouch() {
        return ampHasTouch;
    }

    static String getAmpMessage() {
        return ampMessage;
    }

    static void setAmpMessage(String message) {
        AmpStorage.ampMessage = message;
    }

    static String getLicenseMessage() {
        return licenseMessage;
    }

    static void setLicenseMessage(String licenseMessage) {
        AmpStorage.licenseMessage = licenseMessage;
    }

    static ArrayList<String> getAmpMissions() {
        return ampMissions;
    }

    static void setAmpMissions(ArrayList<String> missions) {
        AmpStorage.ampMissions = missions;
    }

    private static void setDeviceId(Context context) {
        // Only generates an id when none is stored, so the device id stays the same across
        // launches once written.
        if (getSafePreferences(preferences, DEVICE_ID_KEY, "").isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // StringBuilder.append(String) writes a null as the text "null", which is why the next
            // check compares with that string.
            sb.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            if (sb.toString().equals("null")) {
                // The random UUID is 36 characters long, so the padding below never applies to it.
                sb = new StringBuilder(UUID.randomUUID().toString());
            }
            // pad to at least 16 characters with zeros
            if (sb.length() < 16) {
                // For example, a 14-character id gets "00" appended, which brings it to 16.
                int dif = 16 - sb.length();
                for (int i = 0; i < dif; i++) {
                    sb.append(0);
                }
            }
            setDeviceId(sb.toString());
        }
    }

    /**
     * Unlike setDeviceId, this runs on every init and rewrites the vendor id from the current
     * ANDROID_ID.
     */
    private static void setVendorId(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        if (sb.toString().equals("null")) {
            // With no ANDROID_ID, the vendor id copies the device id. If that is empty, nothing is
            // written and any earlier vendor id stays.
            String deviceID = getDeviceId();
            if (!deviceID.isEmpty()) {
                setVendorId(deviceID);
            }
            return;
        }
        // pad to at least 16 characters with zeros
        if (sb.length() < 16) {
            int dif = 16 - sb.length();
            for (int i = 0; i < dif; i++) {
                sb.append(0);
            }
        }
        setVendorId(sb.toString());
    }

    static Date getFirstRunDate() {
        Date returnDate;
        // "NOT SET" cannot be parsed, so a missing date ends up as null through the catch below.
        String firstRunDate = getSafePreferences(preferences, FIRST_RUN_DATE_KEY, "NOT SET");
        try {
            // Any parse failure returns null, so callers must handle a null date.
            returnDate = AmpHelpers.longDateFormatter.parse(firstRunDate);
        } catch (Exception ex) {
            returnDate = null;
        }
        return returnDate;
    }

    static void setFirstRunDate(Context context) {
        // Stamps only when the key is absent; the null default separates "absent" from any stored
        // text. The legacy migration runs again before the stamp is written.
        if (getSafePreferences(preferences, FIRST_RUN_DATE_KEY, null) == null) {
            checkForAsmclData(context);
            // Stored as Date.toString() text and read back with AmpHelpers.longDateFormatter.
            writeToPreference(preferences, FIRST_RUN_DATE_KEY, new Date().toString());
        }
    }

    static Date getLastRunDate() {
        String lastRunDate = preferences.getString(LAST_RUN_DATE_KEY, null);
        Date returnDate;
        try {
            returnDate = AmpHelpers.longDateFormatter.parse(lastRunDate);
        } catch (Exception ex) {
            returnDate = null;
        }
        return returnDate;
    }

    static void setLastRunDate() {
        writeToPreference(preferences, LAST_RUN_DATE_KEY, new Date().toString());
    }

    static Date getExpirationDate() {
        Date returnDate;
        String expirationDate = preferences.getString(EXPIRATION_DATE_KEY, null);
        // An absent key returns null early, without trying to parse.
        if (expirationDate == null) {
            return null;
        }

        try {
            returnDate = AmpHelpers.longDateFormatter.parse(expirationDate);
        } catch (Exception ex) {
            returnDate = null;
        }

        return returnDate;
    }

    static void setExpirationDate(Date date) {
        writeToPreference(preferences, EXPIRATION_DATE_KEY, date.toString());
    }

    static Date getExpirationWarningDate() {
        Date returnDate;
        String expirationWarningDate = preferences.getString(EXPIRATION_WARNING_DATE_KEY, null);
        if (expirationWarningDate == null) {
            return null;
        }

        try {
            returnDate = AmpHelpers.longDateFormatter.parse(expirationWarningDate);
        } catch (Exception ex) {
            returnDate = null;
        }

        return returnDate;
    }

    static void setExpirationWarningDate(Date date) {
        writeToPreference(preferences, EXPIRATION_WARNING_DATE_KEY, date.toString());
    }

    static int getUsages() {
        return getSafePreferences(preferences, USAGES_KEY, 0);
    }

    static void setUsages(int usages) {
        writeToPreference(preferences, USAGES_KEY, usages);
    }

    /**
     * True only when the threshold is positive, the stored count is positive, and the count is
     * strictly above the threshold. With a threshold of 5, a count of 5 gives false and 6 gives
     * true; a threshold of 0 turns the prompt off.
     */
    static boolean getShowRatingsPrompt() {
        return getAmpUsagesBeforeRatingsPrompt() > 0 &&
                getUsages() > 0 &&
                getUsages() > getAmpUsagesBeforeRatingsPrompt();
    }

    static boolean getCanReview() {
        // A stored usage count of exactly -2 makes this false; any other count, including 0,
        // returns true.
        return getUsages() != -2;
    }

    static String getUserProductKey() {
        String userProductKey = getSafePreferences(preferences, USER_PRODUCT_KEY, "");
        // Stored keys shorter than 32 characters are treated as absent. A 31-character key returns
        // "", and so does a missing one.
        return userProductKey != null && userProductKey.length() >= 32 ? userProductKey : "";
    }

    static void setUserProductKey(String userProductKey) {
        writeToPreference(preferences, USER_PRODUCT_KEY, userProductKey);
    }

    static void expireApp() {
        Calendar aCal = Calendar.getInstance();
        // Moves the date 36500 days into the past, so the stored expiration is always well before
        // today.
        aCal.add(Calendar.DATE, -36500);
        setExpirationDate(aCal.getTime());
    }

    static boolean getUserAuthedWithLicenseKey() {
        // Stays false until setUserAuthedWithLicenseKey runs; that setter can only write true.
        return getSafePreferences(preferences, USER_AUTHED_WITH_LICENSE_KEY, false);
    }

    static void setUserAuthedWithLicenseKey() {
        writeToPreference(preferences, USER_AUTHED_WITH_LICENSE_KEY, true);
    }

    static boolean getVendorHasTestAuthed() {
        return getSafePreferences(preferences, VENDOR_HAS_TEST_AUTHED_KEY, false);
    }

    static void setVendorHasTestAuthed(boolean vendorHasTestAuthed) {
        writeToPreference(preferences, VENDOR_HAS_TEST_AUTHED_KEY, vendorHasTestAuthed);
    }

    static String getVendorId() {
        return getSafePreferences(preferences, VENDOR_ID_KEY, "");
    }

    private static void setVendorId(String vendorId) {
        writeToPreference(preferences, VENDOR_ID_KEY, vendorId);
    }

    static void setDeviceId(String deviceId) {
        writeToPreference(preferences, DEVICE_ID_KEY, deviceId);
    }

    static String getDeviceId() {
        // The test id is used only in environment 0 and only when no id is stored; otherwise a
        // missing id reads as "".
        String defaultValue = ampEnvironment == 0 ? "testdeviceid" : "";
        String deviceId = getSafePreferences(preferences, DEVICE_ID_KEY, defaultValue);
        return deviceId;
    }

    static String getLoginId() {
        String defaultValue = ampEnvironment == 0 ? "testloginid" : "";
        String loginId = getSafePreferences(preferences, LOGIN_GUID_KEY, defaultValue);
        return loginId;
    }

    static void setLoginGuid(String loginGuid) {
        writeToPreference(preferences, LOGIN_GUID_KEY, loginGuid);
    }

    static void setScreenshotBlocking(boolean value) {
        ampScreenshotBlocking = value;
    }

    static boolean getScreenshotBlocking() {
        return ampScreenshotBlocking;
    }

    static void setAmpTouchFirst(boolean value) {
        ampTouchFirst = value;
    }

    static boolean getAmpTouchFirst() {
        return ampTouchFirst;
    }

    static String getErrorTitle() {
        return errorTitle;
    }

    static void setErrorTitle(String title) {
        errorTitle = title;
    }

    static String getErrorMessage() {
        return errorMessage;
    }

    static void setErrorMessage(String message) {
        errorMessage = message;
    }

    static String getGasToken() {
        String token = getSafePreferences(preferences, GAS_TOKEN_KEY, "");
        return token;
    }

    static void setGasToken(String token) {
        // A null token is stored as "", so getGasToken returns "" both when the token was cleared
        // and when it was never set.
        if (token == null) {
            token = "";
        }

        writeToPreference(preferences, GAS_TOKEN_KEY, token);
    }

    /**
     * A null store returns the default, which lets the getters run before init.
     */
    private static String getSafePreferences(SharedPreferences pref, String key, String defaultValue) {
        return pref != null ? pref.getString(key, defaultValue) : defaultValue;
    }

    private static int getSafePreferences(SharedPreferences pref, String key, int defaultValue) {
        return pref != null ? pref.getInt(key, defaultValue) : defaultValue;
    }

    private static boolean getSafePreferences(SharedPreferences pref, String key, boolean defaultValue) {
        return pref != null ? pref.getBoolean(key, defaultValue) : defaultValue;
    }

    private static void writeToPreference(SharedPreferences pref, String key, String value) {
        // apply() updates the in-memory copy right away and writes to disk in the background, so
        // later reads see the value at once.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static void writeToPreference(SharedPreferences pref, String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void writeToPreference(SharedPreferences pref, String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Package-visible, so it can be called again to reload the cached values from the touch
     * keychain.
     */
    static void checkForTouchId() {
        encryptedUsername = getSafePreferences(touchIdKeychain, TOUCH_USERNAME, "");
        encryptedPassword = getSafePreferences(touchIdKeychain, TOUCH_PASSWORD, "");
        encryptedLoginType = getSafePreferences(touchIdKeychain, TOUCH_LOGINTYPE, "");
    }

    // Moves values from the legacy "ASMCL" preferences into the current ones and clears the legacy store.
    private static void checkForAsmclData(Context context) {
        SharedPreferences asmclData = context.getSharedPreferences("ASMCL", Context.MODE_PRIVATE);
        // Migration is triggered only by a login GUID in the legacy store; other legacy keys on
        // their own are left where they are.
        boolean hasOldValues = asmclData.contains(LOGIN_GUID_KEY);

        if (hasOldValues) {
            SharedPreferences.Editor ampEditor = preferences.edit();
            // Keys are copied unchanged and overwrite the same keys in the current store. Values
            // that are not String, Integer or Boolean, such as Long, Float or string sets, are not
            // copied.
            for (Map.Entry<String, ?> entry : asmclData.getAll().entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();

                if (value instanceof String) {
                    ampEditor.putString(key, (String) value);
                }
                if (value instanceof Integer) {
                    ampEditor.putInt(key, (Integer) value);
                }
                if (value instanceof Boolean) {
                    ampEditor.putBoolean(key, (Boolean) value);
                }
            }
            // The copied values are applied before the legacy store is cleared.
            ampEditor.apply();

            SharedPreferences.Editor asmclEditor = asmclData.edit();
            // Removes every legacy key, including any types that were not copied. After this the
            // store no longer holds LOGIN_GUID, so the migration does not run again.
            for (Map.Entry<String, ?> entry : asmclData.getAll().entrySet()) {
                String key = entry.getKey();
                asmclEditor.remove(key);
            }
            asmclEditor.apply();
        }
    }
}

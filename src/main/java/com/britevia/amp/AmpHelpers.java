/*
 * Static utilities shared by the library that turn state held in AmpStorage and AMP into URLs,
 * status codes and messages. They also format dates for the API and for display, track location
 * and connectivity, and parse server JSON without throwing. The only shared state they keep is the
 * static formatters and the location listener.
 */
package com.britevia.amp;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AmpHelpers {
    /**
     * Values returned by getExpirationStatus, from best to worst.
     */
    final static int EXPIRATION_STATUS_NOT_EXPIRED = 0;
    final static int EXPIRATION_STATUS_EXPIRES_WITHIN_THIRTY_DAYS = 1;
    final static int EXPIRATION_STATUS_EXPIRED = 2;

    /**
     * Locale.US fixes month names, weekday names and digits whatever the device locale;
     * apiDateFormatter produces the InstallDate sent in every POST body.
     */
    static SimpleDateFormat apiDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    static SimpleDateFormat shortDateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    static SimpleDateFormat longDateFormatter = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);

    public static LocationListener locationListener = new LocationListener() {
        // Each fix is handed to AmpStorage.setAmpLocation; provider events are ignored.
        public void onLocationChanged(Location location) {
            AmpStorage.setAmpLocation(location);
        }

        public void onProviderDisabled(String provider) {
            // do nothing
        }

        public void onProviderEnabled(String provider) {
            // do nothing
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // do nothing
        }
    };

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // False when the connectivity service is unavailable or there is no active network; a
        // network that is still connecting counts as available.
        return activeNetworkInfo != null && (activeNetworkInfo.isConnectedOrConnecting());
    }

    // Environments: 1 staging, 2 igapp, 3 production, 4 internal DMZ, 5 Azure DMZ
    static String getEnvironmentUrl() {
        int environment = AmpStorage.getAmpEnvironment();
        // Setting "amp.licence.url" points environments 1 to 5 at another licence server.
        if (environment >= 1 && environment <= 5 && System.getProperty("amp.licence.url") != null) return System.getProperty("amp.licence.url");
        // Any other stored value, 0 included, returns the TESTING marker rather than a URL, and
        // the override property is not checked for it.
        switch (environment) {
            case 3:
                return "https://apps.example";
            case 2:
                return "https://apps-igapp.example";
            case 4:
                return "https://apps-dmz.example";
            case 5:
                return "https://apps-azure.example";
            case 1:
                return "https://apps-stage.example";
            default:
                return "TESTING";
        }
    }

    static String getSignatureValidationString() {
        String signatureString = AMP.getSignature();
        // Splits on '!'. With three parts or fewer, only an empty first part is reported, using
        // the misconfiguration message. With four or more, parts 0 to 2 are platform, bundle id
        // and build number, and each mismatch adds a sentence, so an empty result means everything
        // matched.
        String[] signatureParts = signatureString.split("!");
        if (signatureParts.length <= 3) {
            if (signatureParts[0].isEmpty()) {
                return "This product is misconfigured and will not run. Please report that a signature is missing to the administrators.";
            } else {
                return "";
            }
        } else {
            String platform = signatureParts[0].toLowerCase();
            String bundleId = signatureParts[1];
            String buildNumber = signatureParts[2];
            String warningString = "";
            // Environment 3 and unknown values skip the platform check; the others need the
            // lowercased platform part to contain the matching word.
            switch (AmpStorage.getAmpEnvironment()) {
                case 3:
                    break;
                case 4:
                    if (!platform.contains("dmz")) {
                        warningString += "Built for VENDOR_DMZ, but signature shows " + platform + ". ";
                    }
                    break;
                case 5:
                    if (!platform.contains("azure")) {
                        warningString += "Built for AZURE_DMZ, but signature shows " + platform + ". ";
                    }
                    break;
                case 2:
                    if (!platform.contains("igapp")) {
                        warningString += "Built for AGENCY_IGAPP, but signature shows " + platform + ". ";
                    }
                    break;
                case 1:
                    if (!platform.contains("stage")) {
                        warningString += "Built for AGENCY_STAGE, but signature shows " + platform + ". ";
                    }
                    break;
                default:
                    break;
            }
            if (!AmpStorage.bundleId.equalsIgnoreCase(bundleId)) {
                warningString += "App ID is " + AmpStorage.bundleId + ", but signature shows " + bundleId + ". ";
            }
            // The build number is compared as text, so versionCode 42 matches only the part "42".
            String localBuildNumber = String.valueOf(AmpStorage.versionCode);
            if (!localBuildNumber.equalsIgnoreCase(buildNumber)) {
                warningString += "Version code is " + localBuildNumber + ", but signature shows " + buildNumber + ".";
            }
            return warningString;
        }
    }

    static int getExpirationStatus() {
        Date now = new Date();
        Date expires = AmpStorage.getExpirationDate();
        // A missing expiration date counts as expired.
        if (expires == null) {
            return EXPIRATION_STATUS_EXPIRED;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(expires);
        // The warning point is 30 days before expiry: expiry 40 days away gives NOT_EXPIRED, 10
        // days away gives EXPIRES_WITHIN_THIRTY_DAYS, and a past expiry gives EXPIRED.
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        Date warning = calendar.getTime();
        if (now.after(expires)) {
            return EXPIRATION_STATUS_EXPIRED;
        } else if (now.after(warning)) {
            return EXPIRATION_STATUS_EXPIRES_WITHIN_THIRTY_DAYS;
        } else {
            return EXPIRATION_STATUS_NOT_EXPIRED;
        }
    }

    static String getExpiringSoonMessage(Context context) {
        // Formats the stored expiration date as month/day/year and inserts it into the
        // expires_soon_message resource.
        String formattedDate = shortDateFormatter.format(AmpStorage.getExpirationDate());
        return context.getString(R.string.expires_soon_message, formattedDate);
    }

    static JSONObject getSafeJsonObject(String input) {
        try {
            // Null, empty or unparsable input all give an empty JSONObject, so callers can use the
            // opt getters without catching JSONException.
            return (input != null && !input.isEmpty()) ? new JSONObject(input) : new JSONObject();
        } catch (JSONException e) {
            Log.e("JSON Object Exception", input);
            return new JSONObject();
        }
    }

    static String defaultString(String input, String defaultValue) {
        // Null and empty both fall back to the default.
        return (input == null || input.isEmpty()) ? defaultValue : input;
    }

    static ArrayList<String> stringArrayParse(JSONArray jsonArray) {
        ArrayList<String> array = new ArrayList<>();
        // A null array gives an empty list; optString reads items without throwing on non-string
        // values.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                array.add(jsonArray.optString(i));
            }
        }
        return array;
    }
}

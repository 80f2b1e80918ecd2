/*
 * Sends the library's HTTPS calls to the licence server and hands each result back through a
 * callback. Every endpoint method builds a URL from the environment base and the v3 path, then
 * starts a new ApiTask with an optional map of call-specific fields. On a background thread the
 * task sets auth headers from AmpStorage, and for POST it sends a body that merges those fields
 * over a common set of device and app fields from getParameters. It then reads the status and raw
 * body. The callback runs on the main thread with that status and body, or with 500 and an empty
 * string when the request throws.
 */
package com.britevia.amp;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

final class AmpApi {
    final static int STATUSCODE_OK = 200;
    final static int STATUSCODE_FORBIDDEN = 403;
    final static int STATUSCODE_UNAUTHORIZED = 401;
    final static int STATUSCODE_NOTFOUND = 404;
    final static int STATUSCODE_EXPECTATION_FAILED = 417;
    /**
     * Also used as the status handed to the callback when a request throws, such as on an unknown
     * host, so callers see 500 with an empty body in that case.
     */
    final static int STATUSCODE_SERVERERROR = 500;

    final static String RESPONSE_MESSAGE_LABEL = "Message";

    /**
     * Path segment shared by every endpoint URL, including the authtypes GET that builds its URL
     * without buildUrl.
     */
    private static final String apiVersion = "v3";
    private static final String TAG = "AmpApi";

    static void openApp(AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("openapp");
        new ApiTask(urlString, "POST", null, apiCompletion).execute();
    }

    static void renewApp(AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("renewapp");
        new ApiTask(urlString, "POST", null, apiCompletion).execute();
    }

    static void requestProduct(AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("requestproduct");
        new ApiTask(urlString, "POST", null, apiCompletion).execute();
    }

    static void validateToken(AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("validatetoken");
        new ApiTask(urlString, "POST", null, apiCompletion).execute();
    }

    /**
     * The review fields go in the POST body next to the common fields from getParameters, with
     * rating sent as a JSON number.
     */
    static void addReview(int rating, String title, String description, AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("addreview");

        Map<String, Object> params = new HashMap<>();
        params.put("Rating", rating);
        params.put("Title", title);
        params.put("Description", description);
        new ApiTask(urlString, "POST", params, apiCompletion).execute();
    }

    static void licenseAuth(String firstname, String lastname, String email,
                            String license, AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("licenseauth");
        Map<String, Object> params = new HashMap<>();
        params.put("FirstName", firstname);
        params.put("LastName", lastname);
        params.put("Email", email);
        params.put("LicenseKey", license);
        new ApiTask(urlString, "POST", params, apiCompletion).execute();
    }

    static void auth(String username, String password, String loginType,
                     AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("auth");
        Map<String, Object> params = new HashMap<>();
        params.put("Username", username);
        params.put("Password", password);
        params.put("LoginType", loginType);
        new ApiTask(urlString, "POST", params, apiCompletion).execute();
    }

    /**
     * The only GET call, so it sends no body: the device fields from getParameters are not sent,
     * and the server sees only the auth headers.
     */
    static void getAuthTypes(AmpApi.ApiCompletion apiCompletion) {
        String environment = AmpHelpers.getEnvironmentUrl();
        String urlString = environment + "/api/" + apiVersion + "/authtypes";
        new ApiTask(urlString, "GET", null, apiCompletion).execute();
    }

    static void getTerms(AmpApi.ApiCompletion apiCompletion) {
        String urlString = buildUrl("getterms");
        new ApiTask(urlString, "POST", null, apiCompletion).execute();
    }

    /**
     * Joins the environment base, the API version and the action, so action "openapp" becomes
     * <base>/api/v3/openapp; the base is read on each call, so a change of environment applies to
     * the next request.
     */
    private static String buildUrl(String action) {
        String environment = AmpHelpers.getEnvironmentUrl();
        return environment + "/api/" + apiVersion + "/" + action;
    }

    /**
     * Builds the body fields sent with every POST; doPost calls it when the request runs on the
     * background thread, so it reflects AmpStorage at that moment rather than when the call was
     * queued.
     */
    private static Map<String, Object> getParameters() {
        String userProductKey = AmpStorage.getUserProductKey();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "Maker" with model "Maker X1" gives "Maker X1",
        // and model "X1" also gives "Maker X1".
        String deviceType = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
        String formattedInstallDate = AmpHelpers.apiDateFormatter.format(AmpStorage.getFirstRunDate());

        Map<String, Object> params = new HashMap<>();

        params.put("Signature", AmpStorage.getAmpSignature());

        // Exactly one identity is filled in, and a null key counts as empty. With no user product
        // key, the gas token goes in Token and UserProductKey is empty; otherwise Token is empty
        // and the key is sent.
        if (userProductKey == null || userProductKey.isEmpty()) {
            params.put("Token", AmpStorage.getGasToken());
            params.put("UserProductKey", "");
        } else {
            params.put("Token", "");
            params.put("UserProductKey", userProductKey);
        }

        params.put("VendorId", AmpStorage.getVendorId());
        params.put("DeviceId", AmpStorage.getDeviceId());
        params.put("DeviceName", AmpStorage.deviceName);
        params.put("DeviceType", deviceType);
        params.put("FormFactor", AmpStorage.formFactor);
        params.put("BundleIdentifier", AmpStorage.bundleId);
        params.put("VersionSequence", AmpStorage.versionCode);
        params.put("InstallDate", formattedInstallDate);
        params.put("OS", Build.VERSION.RELEASE);
        params.put("Platform", "Android");
        params.put("Lat", AmpStorage.getAmpLatitude());
        params.put("Lon", AmpStorage.getAmpLongitude());
        return params;
    }

    /**
     * Called once per request on the main thread with the HTTP status and the raw body text;
     * failures that throw arrive as 500 with an empty string.
     */
    interface ApiCompletion {
        void onComplete(final int statusCode, String responseString);
    }

    /**
     * Carries the status and body from doInBackground to onPostExecute.
     */
    static class ResponseClass {
        int StatusCode;
        String ResponseString;
    }

    /**
     * Each instance performs one request, and AsyncTask allows execute only once per instance, so
     * every API call creates a new task.
     */
    private static class ApiTask extends AsyncTask<Void, Void, ResponseClass> {
        private AmpApi.ApiCompletion apiCompletion;
        private Map<String, Object> parameters;
        private String urlString;
        private String verb;

        ApiTask(String urlString, String verb, Map<String, Object> parameters, AmpApi.ApiCompletion apiCompletion) {
            this.urlString = urlString;
            // Upper-casing lets doInBackground compare against "POST" whatever case the caller
            // used.
            this.verb = verb.toUpperCase();
            this.parameters = parameters;
            this.apiCompletion = apiCompletion;
        }

        @Override
        protected ResponseClass doInBackground(Void... params) {
            // Any verb other than POST is sent as a GET with no body.
            if (verb.equals("POST")) {
                return doPost();
            } else {
                return doGet();
            }
        }

        private ResponseClass doPost() {
            ResponseClass responseClass = new ResponseClass();

            try {
                Log.d(TAG, "URL: " + urlString + ", DeviceID: " + AmpStorage.getDeviceId());
                URL url = new URL(urlString);

                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                String userProductKey = AmpStorage.getUserProductKey();
                // renewapp and validatetoken always authenticate with the GAS-TOKEN header, as do
                // other calls while the stored user product key is empty; every other call sends
                // the key instead.
                if (urlString.contains("renewapp") || urlString.contains("validatetoken") || userProductKey.isEmpty()) {
                    connection.setRequestProperty("GAS-TOKEN", AmpStorage.getGasToken());
                } else {
                    connection.setRequestProperty("UserProductKey", userProductKey);
                }
                connection.setRequestProperty("SIGNATURE", AmpStorage.getAmpSignature());
                connection.setRequestProperty("DEVICEID", AmpStorage.getDeviceId());
                // Headers and setDoOutput have to be set before connect, because
                // HttpsURLConnection rejects request setup once it is connected.
                connection.setDoOutput(true);
                connection.connect();

                // Call-specific fields are put after the common ones, so a duplicate key takes the
                // caller's value.
                Map<String, Object> allParameters = getParameters();
                if (parameters != null) {
                    allParameters.putAll(parameters);
                }
                JSONObject jsonParams = new JSONObject(allParameters);
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.writeBytes(jsonParams.toString());
                os.flush();
                os.close();

                // Only 200 reads the normal input stream; any other status, including other 2xx
                // codes, reads the error stream.
                int responseCode = connection.getResponseCode();
                BufferedReader br;
                if (responseCode == STATUSCODE_OK) {
                    br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                } else {
                    InputStream errorStream = connection.getErrorStream();
                    // getErrorStream can return null when there is no error body, so an empty
                    // stream keeps the read loop the same and yields an empty string.
                    br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
                }

                StringBuilder sb = new StringBuilder();
                String line;
                // Each line is stored with a trailing newline, so a one-line body ok comes back as
                // ok followed by a newline.
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                connection.disconnect();

                responseClass.StatusCode = responseCode;
                responseClass.ResponseString = sb.toString();
                return responseClass;
            } catch (UnknownHostException e) {
                Log.i("Unknown Host Exception", e.getMessage(), e);
                responseClass.StatusCode = STATUSCODE_SERVERERROR;
                responseClass.ResponseString = "";
                return responseClass;
            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
                responseClass.StatusCode = STATUSCODE_SERVERERROR;
                responseClass.ResponseString = "";
                return responseClass;
            }
        }

        private ResponseClass doGet() {
            ResponseClass responseClass = new ResponseClass();

            try {
                URL url = new URL(urlString);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // Same header rules as doPost, but output is never enabled and nothing is written,
                // so the request carries no body.
                String userProductKey = AmpStorage.getUserProductKey();
                if (urlString.contains("renewapp") || urlString.contains("validatetoken") || userProductKey.isEmpty()) {
                    urlConnection.setRequestProperty("GAS-TOKEN", AmpStorage.getGasToken());
                } else {
                    urlConnection.setRequestProperty("UserProductKey", userProductKey);
                }
                urlConnection.setRequestProperty("SIGNATURE", AmpStorage.getAmpSignature());
                urlConnection.setRequestProperty("DEVICEID", AmpStorage.getDeviceId());
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                BufferedReader br;
                if (responseCode == STATUSCODE_OK) {
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                } else {
                    InputStream errorStream = urlConnection.getErrorStream();
                    br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
                }

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                urlConnection.disconnect();

                responseClass.StatusCode = responseCode;
                responseClass.ResponseString = sb.toString();
                return responseClass;
            } catch (UnknownHostException e) {
                Log.e("Unknown Host Exception", e.getMessage(), e);
                responseClass.StatusCode = STATUSCODE_SERVERERROR;
                responseClass.ResponseString = "";
                return responseClass;
            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
                responseClass.StatusCode = STATUSCODE_SERVERERROR;
                responseClass.ResponseString = "";
                return responseClass;
            }
        }

        @Override
        protected void onPostExecute(ResponseClass responseClass) {
            // Runs on the main thread; an exception thrown by the callback is caught and printed
            // so it does not escape the task.
            try {
                apiCompletion.onComplete(responseClass.StatusCode, responseClass.ResponseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

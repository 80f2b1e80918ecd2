/*
 * Gates the host app behind signature, date and login checks, then may prompt for a rating before
 * handing back control. onCreate sets up storage and location, then either shows a test alert or
 * launches GasActivity. When that returns, AmpSecurity checks signature and date, and run() picks
 * an online or offline path. AmpSecurity reports back through the AmpSecurityDelegate methods,
 * which may open AmpActivity or end in ratingsCheck. The static fields AmpActivity.ampActivityCode
 * and AmpSecurity.openAppCode must be set before AmpActivity is launched or openApp is called,
 * because the result handlers read them back.
 */
package com.britevia.amp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class AMP extends Activity implements AmpSecurityDelegate {
    private static final String TAG = "AMP";
    private LocationManager locationManager;
    private AmpSecurity ampSecurity;
    public static final String ampVersion = "3.2.1";
    public static final String ampDisplay = "AMP Version 3.2.1";

    public static final int ENVIRONMENT_TESTING = 0;
    public static final int ENVIRONMENT_NGA_STAGE = 1;
    public static final int ENVIRONMENT_NGA_IGAPP = 2;
    public static final int ENVIRONMENT_NGA_PRODUCTION = 3;
    public static final int ENVIRONMENT_CTI_DMZ = 4;
    public static final int ENVIRONMENT_AZURE_DMZ = 5;
    public static final int LOGIN_REQUIREMENT_ONCE = 0;
    public static final int LOGIN_REQUIREMENT_ALWAYS = 2;
    public static final int REQUEST_FINE_LOCATION = 1234;
    public static final int REQUEST_CODE = 1543;
    /**
     * Hides Activity.RESULT_OK (-1) inside this class, so setResult here and in AmpActivity passes
     * 200 as the result code.
     */
    public static final int RESULT_OK = 200;
    public static final int RATINGS_STATUS_NONE = 0;
    public static final int RATINGS_STATUS_NEW = 1;
    public static final int RATINGS_STATUS_OLD = 2;
    public static final int RATING_SUBMIT_NONE = 0;
    public static final int RATING_SUBMIT_TRUE = -1;
    public static final int RATING_SUBMIT_NEVER = -2;
    public static final int RATINGS_RESULT_SUBMITTED = 0;
    public static final int RATINGS_RESULT_DISMISSED = 1;
    public static final int RATINGS_RESULT_NEVER_DISPLAY_AGAIN = 2;


    /**
     * Static, so it outlives this activity instance for the rest of the process; once a rating
     * flow has finished, any later onCreate sets RESULT_OK and calls finish() right away.
     */
    static boolean complete = false;

    public interface AmpCompletion {
        void onComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything below reads AmpStorage, including the environment and
        // login-requirement lookups.
        AmpStorage.init(getApplicationContext());
        // AmpSecurity receives this activity, which implements AmpSecurityDelegate, so its
        // outcomes arrive in the security* methods below.
        ampSecurity = new AmpSecurity(this);
        if (complete) {
            setResult(RESULT_OK, null);
            finish();
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        checkLocationPermissions();


        // In the testing environment no checks run; dismissing the alert finishes with RESULT_OK
        // (200).
        if (AmpStorage.getAmpEnvironment() == ENVIRONMENT_TESTING) {
            AmpCompletion completion = new AmpCompletion() {
                @Override
                public void onComplete() {
                    setResult(RESULT_OK, null);
                    finish();
                }
            };
            AmpAlerts.showGasAlertWithDismiss(this, "Success", "AMP is successfully installed.", completion);
        }
        else {
            startActivityForResult(new Intent(getApplicationContext(), GasActivity.class), REQUEST_CODE_GAS);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the GPS updates that getLocation registered with the same shared listener.
        locationManager.removeUpdates(AmpHelpers.locationListener);
    }

    /**
     * Distinct request codes let onActivityResult tell the three child activities apart; it
     * ignores any other code.
     */
    static final int REQUEST_CODE_GAS = 3564;
    static final int REQUEST_CODE_AMP = 2729;
    public static final int REQUEST_CODE_RATINGS = 4051;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch uses only the request code; the child's resultCode is not examined.
        if (requestCode == REQUEST_CODE_GAS) {
            onGasActivityComplete();
        }

        else if (requestCode == REQUEST_CODE_AMP) {
            onAmpActivityComplete(data);
        }

        else if (requestCode == REQUEST_CODE_RATINGS) {
            onRatingsComplete(data);
        }
    }

    /**
     * The signature is checked before the date, and either failure opens AmpActivity in error
     * mode, which shows AmpErrorFragment instead of the sign-in screens; only when both pass does
     * run() continue.
     */
    private void onGasActivityComplete() {
        if (!ampSecurity.isGoodSignature()) {
            // Bad signature
            AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_ERROR;
            ampActivityRequired();
        }
        else if (!ampSecurity.isGoodDate(this)) {
            // Bad date
            AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_ERROR;
            ampActivityRequired();
        }
        else {
            run();
        }
    }


    /**
     * Branches on the static code that was set before AmpActivity was launched; for
     * AMPACTIVITY_ERROR or AMPACTIVITY_REQUEST nothing happens and this activity stays open.
     */
    private void onAmpActivityComplete(Intent data) {
        if (AmpActivity.ampActivityCode == AmpActivity.AMPACTIVITY_RENEW) {
            ampSecurity.renewApp();
        }
        else if (AmpActivity.ampActivityCode == AmpActivity.AMPACTIVITY_LOGIN) {
            // Resets the code before openApp, so any code stored by securityLoginForOpen is
            // dropped after a login.
            AmpSecurity.openAppCode = 0;
            ampSecurity.openApp();
        }
    }

    private void onRatingsComplete(Intent data) {
        // Set before finish so a later launch of this activity returns at once; the review
        // screen's data intent is passed on to the caller.
        complete = true;
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Can't go back.", Toast.LENGTH_LONG).show();
    }


    /**
     * The prompt is shown only when the limit is positive and the count exceeds it: with a limit
     * of 5, a count of 6 opens AmpReviewActivity, while a count of 5 or a limit of 0 just finishes
     * without setting a result here.
     */
    public void ratingsCheck() {
        int maxUsage = getUsagesBeforeRatingsPrompt();
        int usageCount = getUsages();
        if (maxUsage > 0 && usageCount > maxUsage) {
            ampReviewRequired();
        }
        else {
            finish();
        }

    }

    private void ampActivityRequired() {
        Intent intent = new Intent(getApplicationContext(), AmpActivity.class);
        startActivityForResult(intent, REQUEST_CODE_AMP);
    }

    private void ampReviewRequired() {
        Intent intent = new Intent(getApplicationContext(), AmpReviewActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RATINGS);
    }

    /**
     * Entry point again after any retry alert, so each retry re-checks the network and the login
     * requirement.
     */
    void run() {
        if (AmpHelpers.isNetworkAvailable(getApplicationContext())) {
            runOnline();
        }
        else {
            runOffline();
        }
    }



    void runOnline() {
        // A login requirement other than ALWAYS (2) or ONCE (0) matches no case, and nothing
        // happens.
        int loginReq = AmpStorage.getAmpLoginRequirement();
        switch (loginReq) {
            case LOGIN_REQUIREMENT_ALWAYS: {
                // ALWAYS goes straight to the sign-in screens; ONCE lets AmpSecurity decide, and
                // its answer returns through the delegate methods.
                AmpSecurity.openAppCode = 0;
                AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_LOGIN;
                ampActivityRequired();
                break;
            }
            case LOGIN_REQUIREMENT_ONCE: {
                AmpSecurity.openAppCode = 0;
                ampSecurity.openApp();
                break;
            }

        }
    }

    void runOffline() {
        // Retry re-enters run(), so a restored connection switches to the online path.
        AmpCompletion retryCallback = new AmpCompletion() {
            @Override
            public void onComplete() {
                run();
            }
        };
        AmpCompletion dismissCallback = new AmpCompletion() {
            @Override
            public void onComplete() {
                finish();
            }
        };
        int loginReq = AmpStorage.getAmpLoginRequirement();
        switch (loginReq) {
            case LOGIN_REQUIREMENT_ALWAYS: {
                // With ALWAYS, an offline device can never proceed; it only gets the retry alert.
                AmpAlerts.showOfflineAlert(this, retryCallback);
                break;
            }
            case LOGIN_REQUIREMENT_ONCE: {
                // With ONCE, an empty product key means no earlier activation, so the user must go
                // online.
                if (AmpStorage.getUserProductKey().isEmpty()) {
                    AmpAlerts.showOfflineAlert(this, retryCallback);
                }
                else {
                    if (AmpStorage.getExpirationDate() != null) {
                        GregorianCalendar warning = new GregorianCalendar();
                        // The warning point is the stored warning date, or 30 days before
                        // expiration when none is stored: an expiration on day 100 gives a warning
                        // from day 70.
                        if (AmpStorage.getExpirationWarningDate() != null) {
                            warning.setTime(AmpStorage.getExpirationWarningDate());
                        }
                        else {
                            warning.setTime(AmpStorage.getExpirationDate());
                            warning.add(Calendar.DATE , -30);
                        }
                        // Expiration is tested first, so a past expiration always gets the retry
                        // alert even though it is also past the warning point; inside the warning
                        // window the dismiss alert finishes the activity, and otherwise it
                        // finishes at once.
                        if (Calendar.getInstance().getTime().after(AmpStorage.getExpirationDate())) {
                            AmpAlerts.showGasAlertWithRetry(this, "App Expired", "This application is expired.  Please connect to the internet to reactivate it.", retryCallback);
                        }
                        else if (Calendar.getInstance().getTime().after(warning.getTime())) {
                            AmpAlerts.showGasAlertWithDismiss(this, "App Expires Soon", "Your application expires on " + AmpHelpers.shortDateFormatter.format(AmpStorage.getExpirationDate()) + ".  Please connect to the internet to renew it.", dismissCallback);
                        }
                        else {
                            finish();
                        }
                    }
                    else {
                        // Expiration date is null.  This shouldn't happen.
                        finish();
                    }
                }
            }
        }
    }

    private void checkLocationPermissions() {
        // When not granted, only a permission request is made and location updates are not started
        // here; when already granted, updates start at once.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }
        else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        }
    }

    /**
     * Logs every enabled provider, then registers for GPS fixes with 0 ms and 0 m minimums, so
     * every fix is delivered; a SecurityException from a revoked permission is caught and only
     * printed.
     */
    private void getLocation() {
        boolean gps_enabled = false;
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Log.d("AMP", "Provider: " + provider);
            }

            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if(gps_enabled){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, AmpHelpers.locationListener);

            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void securityLoginForOpen(int openAppCode) {
        Log.i("securityLoginForOpen", "Calling the login activity with openAppCode of " + openAppCode);
        // The code is stored for AmpSecurity and the mode is set to LOGIN, so on return
        // onAmpActivityComplete resets it to 0 and calls openApp.
        AmpSecurity.openAppCode = openAppCode;
        AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_LOGIN;
        ampActivityRequired();
    }

    @Override
    public void securityLoginForRenew(int openAppCode) {
        Log.i("securityLoginForRenew", "Calling the login activity for renew with openAppCode of " + openAppCode);
        // RENEW mode makes onAmpActivityComplete call renewApp on return, and the stored code is
        // left in place.
        AmpSecurity.openAppCode = openAppCode;
        AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_RENEW;
        ampActivityRequired();
    }

    @Override
    public void securityRunOffline() {
        runOffline();
    }

    @Override
    public void securitySuccess() {
        Log.i("securitySuccess", "Success!!");
        ratingsCheck();
    }

    @Override
    public void securitySuccess(String title, SubscriptionAppResponse response) {
        Log.i("securitySuccess", "Success with message!!");
        if (response != null && response.message != null && !response.message.isEmpty()) {
            AmpCompletion completion = new AmpCompletion() {
                @Override
                public void onComplete() {
                    ratingsCheck();
                }
            };
            AmpAlerts.showGasAlertWithDismiss(this, AmpHelpers.defaultString(title, "Success"), response.message, completion);
        }
        else {
            ratingsCheck();
        }
    }

    @Override
    public void securityErrorRerun(String title, SubscriptionAppResponse response) {
        Log.i("securityErrorRerun", "Login error that allows a rerun!!");
        if (response != null && response.message != null && !response.message.isEmpty()) {
            AmpCompletion completion = new AmpCompletion() {
                @Override
                public void onComplete() {
                    run();
                }
            };
            AmpAlerts.showGasAlertWithRetry(this, title, response.message, completion);
        }
        else {
            run();
        }
    }

    @Override
    public void securityErrorFatal(String title, SubscriptionAppResponse response) {
        AmpStorage.setErrorTitle(title);
        AmpStorage.setErrorMessage(response.message);
        AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_ERROR;
        ampActivityRequired();
    }

    @Override
    public void securityAppRequested(String title, SubscriptionAppResponse response) {
        AmpSecurity.openAppCode = 0;
        if (response.message != null && !response.message.isEmpty()) {
            AmpCompletion callback = new AmpCompletion() {
                @Override
                public void onComplete() {
                    ampSecurity.openApp();
                }
            };
            AmpAlerts.showGasAlertWithRetry(this, title, response.message, callback);
        }
        else {
            ampSecurity.openApp();
        }
    }

    @Override
    public void securityUnverifiedEmail(String title, SubscriptionAppResponse response) {
        String message = AmpStorage.getLicenseMessage();
        if (message.isEmpty() && response != null && response.message != null && !response.message.isEmpty()) {
            message = response.message;
        }
        else {
            AmpStorage.setLicenseMessage("");
        }
        AmpSecurity.openAppCode = 0;
        if (!message.isEmpty()) {
            AmpCompletion callback = new AmpCompletion() {
                @Override
                public void onComplete() {
                    ampSecurity.openApp();
                }
            };
            AmpAlerts.showGasAlert(this, title, message, false, "I have verified my email", callback, null);
        }
        else {
            ampSecurity.openApp();
        }
    }

    /**
     * Static pass-throughs to AmpStorage, callable without an AMP instance.
     */
    public static int getRatingsStatus() {
        return AmpStorage.getAmpRatingsStatus();
    }

    public static void setUsagesBeforeRatingsPrompt(int usages) {
        AmpStorage.setAmpUsagesBeforeRatingsPrompt(usages);
    }

    public static String getDeviceId_2() {
        return AmpStorage.getDeviceId();
    }

    public static String getLoginId() {
        return AmpStorage.getLoginId();
    }

    public static void setLoginRequirement(int requirement) {
        AmpStorage.setAmpLoginRequirement(requirement);
    }

    public static void setSignature(String signature) {
        AmpStorage.setAmpSignature(signature);
    }

    public static void setEnvironment(int environment) {
        AmpStorage.setAmpEnvironment(environment);
    }

    public static void setDuration(int duration) {
        AmpStorage.setAmpDuration(duration);
    }

    public static void setAllowLicenseKeys(boolean allowLicenseKeys) {
        AmpStorage.setAmpAllowLicenseKeys(allowLicenseKeys);
    }

    public static String getSignature() {
        return AmpStorage.getAmpSignature();
    }

    public static int getEnvironment() {
        return AmpStorage.getAmpEnvironment();
    }

    public static int getLoginRequirement() {
        return AmpStorage.getAmpLoginRequirement();
    }

    public static int getUsagesBeforeRatingsPrompt() {
        return AmpStorage.getAmpUsagesBeforeRatingsPrompt();
    }

    public static int getUsages() {
        return AmpStorage.getUsages();
    }

    public static int getDuration() { return AmpStorage.getAmpDuration(); }

    public static boolean isNetworkAvailable(Context context) {
        return AmpHelpers.isNetworkAvailable(context);
    }

    public static void setScreenshotBlocking(boolean screenshotBlocking) { AmpStorage.setScreenshotBlocking(screenshotBlocking); }

    public static void setTouchFirst(boolean touchFirst) { AmpStorage.setAmpTouchFirst(touchFirst); }
}

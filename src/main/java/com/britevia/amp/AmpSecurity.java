package com.britevia.amp;

import android.content.Context;

import java.util.Date;

import org.json.JSONObject;

/**
 * The checks that decide whether the app may run: the signature set by the app, the device date
 * against the stored first and last run dates, and the server's answer to openapp/renewapp. Every
 * answer goes to the delegate; nothing here lets the app run on its own.
 */
final class AmpSecurity {

    /**
     * The status of the answer that asked for a login (0 when no login was asked for). AMP writes
     * it before and after the login screen.
     */
    static int openAppCode = 0;

    private final AmpSecurityDelegate delegate;

    AmpSecurity(AmpSecurityDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * An empty validation string means the signature matches the environment, package and version.
     * Otherwise the reason is stored for the error screen.
     */
    boolean isGoodSignature() {
        String validation = AmpHelpers.getSignatureValidationString();
        if (!validation.isEmpty()) {
            AmpStorage.setErrorTitle("Invalid Signature");
            AmpStorage.setErrorMessage(validation);
            return false;
        }
        return true;
    }

    /**
     * A device date earlier than the first or the last run means the clock was turned back, which
     * would stretch the licence: the app is blocked until the date is corrected. A good date is
     * stored as the last run and counts as one usage.
     */
    boolean isGoodDate(Context context) {
        AmpStorage.setFirstRunDate(context);
        Date now = new Date();
        Date firstRun = AmpStorage.getFirstRunDate();
        Date lastRun = AmpStorage.getLastRunDate();
        if ((firstRun != null && now.before(firstRun)) || (lastRun != null && now.before(lastRun))) {
            AmpStorage.setErrorTitle("Invalid Date");
            AmpStorage.setErrorMessage("The date on this device is earlier than the last time this application was run. Please correct the date and restart the application.");
            return false;
        }
        AmpStorage.setLastRunDate();
        int usages = AmpStorage.getUsages();
        // -1 (reviewed) and -2 (never ask) are kept as they are.
        if (usages >= 0) {
            AmpStorage.setUsages(usages + 1);
        }
        return true;
    }

    void openApp() {
        AmpApi.openApp(new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(int statusCode, String responseString) {
                onSubscriptionResponse(statusCode, responseString, false);
            }
        });
    }

    void renewApp() {
        AmpApi.renewApp(new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(int statusCode, String responseString) {
                onSubscriptionResponse(statusCode, responseString, true);
            }
        });
    }

    /**
     * No answer at all (status 500 with an empty body) is handled as offline, where the stored
     * product key and expiry date decide. Any other answer decides by its status and fields.
     */
    private void onSubscriptionResponse(int statusCode, String responseString, boolean renew) {
        if (statusCode == AmpApi.STATUSCODE_SERVERERROR && (responseString == null || responseString.trim().isEmpty())) {
            delegate.securityRunOffline();
            return;
        }
        SubscriptionAppResponse response = new SubscriptionAppResponse(AmpHelpers.getSafeJsonObject(responseString));
        switch (statusCode) {
            case AmpApi.STATUSCODE_OK: {
                if (!response.allowApp) {
                    response.message = AmpHelpers.defaultString(response.message, "This application is not allowed to run on this device.");
                    delegate.securityErrorFatal("Access Denied", response);
                }
                else if (response.shouldRenew && !renew) {
                    if (AmpStorage.getGasToken().isEmpty()) {
                        delegate.securityLoginForRenew(statusCode);
                    }
                    else {
                        renewApp();
                    }
                }
                else if (response.message == null || response.message.isEmpty()) {
                    delegate.securitySuccess();
                }
                else {
                    delegate.securitySuccess(response.firstUsage ? "Activated" : "Success", response);
                }
                break;
            }
            case AmpApi.STATUSCODE_UNAUTHORIZED: {
                if (renew) {
                    delegate.securityLoginForRenew(statusCode);
                }
                else {
                    delegate.securityLoginForOpen(statusCode);
                }
                break;
            }
            case AmpApi.STATUSCODE_FORBIDDEN: {
                response.message = AmpHelpers.defaultString(response.message, "Access to this application was refused.");
                delegate.securityErrorFatal("Access Denied", response);
                break;
            }
            case AmpApi.STATUSCODE_NOTFOUND: {
                requestProduct();
                break;
            }
            case AmpApi.STATUSCODE_EXPECTATION_FAILED: {
                delegate.securityUnverifiedEmail("Verify Your Email", response);
                break;
            }
            default: {
                response.message = AmpHelpers.defaultString(response.message, "The server could not check this application (" + statusCode + ").");
                delegate.securityErrorRerun("Server Error", response);
                break;
            }
        }
    }

    /**
     * The product is not yet assigned to this user: it is requested, and the app waits for the
     * request to be granted (securityAppRequested runs openApp again).
     */
    private void requestProduct() {
        AmpApi.requestProduct(new AmpApi.ApiCompletion() {
            @Override
            public void onComplete(int statusCode, String responseString) {
                JSONObject json = AmpHelpers.getSafeJsonObject(responseString);
                SubscriptionAppResponse response = new SubscriptionAppResponse(json);
                if (statusCode == AmpApi.STATUSCODE_OK) {
                    response.message = AmpHelpers.defaultString(response.message, "This application has been requested. Try again once the request is granted.");
                    delegate.securityAppRequested("Application Requested", response);
                }
                else {
                    response.message = AmpHelpers.defaultString(response.message, "This application could not be requested.");
                    delegate.securityErrorFatal("Request Failed", response);
                }
            }
        });
    }
}

/*
 * Parses a subscription check reply and, while being constructed, stores the product key,
 * expiration and warning dates, and a ratings status code in AmpStorage. firstUsage depends on the
 * key stored before this reply, so it is worked out before any new key is saved.
 */
package com.britevia.amp;

import java.util.Date;

import org.json.JSONObject;

class SubscriptionAppResponse {

    String userProductKey;
    boolean allowApp;
    boolean shouldRenew;
    Date expirationDate;
    Date expirationWarningDate;
    int errorCode;
    String message;
    String ratingStatus;
    boolean firstUsage;

    SubscriptionAppResponse(JSONObject json) {
        String userProductKey = AmpStorage.getUserProductKey();
        // getUserProductKey returns "" for a missing key and for any stored key shorter than 32
        // characters, and either case counts as first usage.
        this.firstUsage = (userProductKey == null || userProductKey.isEmpty());

        this.userProductKey = json.optString("UserProductKey", "");
        if (!this.userProductKey.isEmpty()) {
            AmpStorage.setUserProductKey(this.userProductKey);
        }

        this.allowApp = json.optBoolean("AllowApp", false);
        this.shouldRenew = json.optBoolean("ShouldRenew", false);

        // Each date is parsed in its own try block, so a bad expiration date does not stop the
        // warning date being read. On failure, the field stays null and the stored date is left as
        // it was.
        try {
            String expirationIn = json.optString("ExpirationDate", "");
            if (!expirationIn.isEmpty()) {
                Date expires = AmpHelpers.apiDateFormatter.parse(expirationIn);
                this.expirationDate = expires;
                AmpStorage.setExpirationDate(expires);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            String warningIn = json.optString("ExpirationWarningDate", "");
            if (!warningIn.isEmpty()) {
                Date warn = AmpHelpers.apiDateFormatter.parse(warningIn);
                this.expirationWarningDate = warn;
                AmpStorage.setExpirationWarningDate(warn);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.errorCode = json.optInt("ErrorCode", 0);

        this.message = json.optString("Message", "");

        // ratings status: 1 = new, 2 = old, 0 = none
        this.ratingStatus = json.optString("RatingStatus", "");
        // The match ignores case. Any other value, including a missing field, resets the stored
        // status to 0.
        if (this.ratingStatus.equalsIgnoreCase("New")) {
            AmpStorage.setAmpRatingsStatus(1);
        } else if (this.ratingStatus.equalsIgnoreCase("Old")) {
            AmpStorage.setAmpRatingsStatus(2);
        } else {
            AmpStorage.setAmpRatingsStatus(0);
        }
    }
}

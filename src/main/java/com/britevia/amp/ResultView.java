package com.britevia.amp;

import org.json.JSONObject;

/**
 * The plain result of a call that returns no licence data (e.g. addreview): success flag, error
 * code and the message to show.
 */
class ResultView {

    boolean success;
    int errorCode;
    String message;

    ResultView(JSONObject json) {
        this.success = json.optBoolean("Success", false);
        this.errorCode = json.optInt("ErrorCode", 0);
        this.message = json.optString("Message", "");
    }
}

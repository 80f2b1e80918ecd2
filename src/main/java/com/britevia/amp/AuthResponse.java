/*
 * Parses an authentication reply and, while being constructed, writes parts of it into AmpStorage.
 * A non-empty token and login GUID are saved; an empty one leaves the stored value as it was. The
 * message and mission list always replace the in-memory values. Missing fields default to false,
 * "" or 0.
 */
package com.britevia.amp;

import java.util.ArrayList;

import org.json.JSONObject;

class AuthResponse {

    boolean success;
    String token;
    String loginGuid;
    String message;
    int tokenLifespan;
    int errorCode;
    ArrayList<String> missions;

    @Override
    public String toString() {
        return "Success: " + (this.success ? "Yes" : "No") +
                ", Token: " + this.token +
                ", LoginGUID: " + this.loginGuid +
                ", Message: " + this.message +
                ", TokenLifeSpan: " + this.tokenLifespan +
                ", Error Code: " + this.errorCode;
    }

    AuthResponse(JSONObject json) {
        this.success = json.optBoolean("Success", false);

        this.token = json.optString("Token", "");
        if (!this.token.isEmpty()) {
            AmpStorage.setGasToken(token);
        }

        this.loginGuid = json.optString("LoginGuid", "");
        if (!this.loginGuid.isEmpty()) {
            AmpStorage.setLoginGuid(this.loginGuid);
        }

        this.message = json.optString("Message", "");
        AmpStorage.setAmpMessage(this.message);

        // The lifespan and error code stay only on this object and are not stored in AmpStorage.
        this.tokenLifespan = json.optInt("TokenLifespan", 0);
        this.errorCode = json.optInt("ErrorCode", 0);
        this.missions = AmpHelpers.stringArrayParse(json.optJSONArray("Missions"));
        AmpStorage.setAmpMissions(this.missions);
    }
}

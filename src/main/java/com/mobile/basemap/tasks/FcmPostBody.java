package com.mobile.basemap.tasks;

import com.google.gson.annotations.Expose;

/**
 * The body of FireBase/token: which device the push token belongs to, and the token.
 */
public class FcmPostBody {
    @Expose
    private String deviceId;
    @Expose
    private String token;

    public FcmPostBody(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}

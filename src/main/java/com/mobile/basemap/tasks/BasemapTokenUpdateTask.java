/*
 * Sends the device's push token to the server once per execute and hands back the server's
 * UserDevice, or null when the update fails. The post body is fixed at construction, and its
 * device id doubles as the task id beside a constant action string.
 */
package com.mobile.basemap.tasks;

import android.content.Intent;

import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.UserDevice;
import com.mobile.basemap.libs.tasks.BasemapTask;
import com.mobile.basemap.utils.LogUtil;

public class BasemapTokenUpdateTask implements BasemapTask {

    public static final String ACTION_UPDATE_FCM_TOKEN = "action_update_fcm_token";

    private final BasemapAPI basemapAPI;
    private final FcmPostBody fcmPostBody;

    public BasemapTokenUpdateTask(BasemapAPI basemapAPI, FcmPostBody fcmPostBody){
        this.basemapAPI = basemapAPI;
        this.fcmPostBody = fcmPostBody;
    }

    @Override
    public Object execute(Intent intent) {
        // The intent is not read; the body given to the constructor is the whole request.
        UserDevice userDevice = basemapAPI.updateFcmToken(fcmPostBody);
        if(userDevice != null){
            LogUtil.d("fcm token updated successfully: " + userDevice);
        } else {
            LogUtil.e("fcm token did not update successfully");
        }
        return userDevice;

    }

    @Override
    public String getId() {
      return fcmPostBody.getDeviceId();
    }

    @Override
    public String getAction() {
        return ACTION_UPDATE_FCM_TOKEN;
    }
}

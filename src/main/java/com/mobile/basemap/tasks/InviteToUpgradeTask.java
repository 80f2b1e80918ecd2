/*
 * Sends one invite-to-upgrade push notification about a given user and returns the API's response.
 * Instances come only from newInstance, which fills the API, user and message fields that execute
 * and getId later read; the task id is the user's remote id as text.
 */
package com.mobile.basemap.tasks;

import android.content.Intent;

import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.BaseMapUser;
import com.mobile.basemap.firebase.FireBaseNotification;
import com.mobile.basemap.libs.tasks.BasemapTask;

import java.io.IOException;

public class InviteToUpgradeTask implements BasemapTask {

    public static final String ACTION_INVITE_TO_UPGRADE = "action_invite_to_upgrade";
    private BasemapAPI basemapAPI;
    private BaseMapUser baseMapUser;
    private String message;

    @Override
    public Object execute(Intent intent) {
        Object response = null;
        try {
            // INVITE_TO_UPGRADE fills both the first and the last notification slot, with the
            // user's full name, remote id and the free message between them. An IOException or
            // BasemapError is only printed, so the caller gets null.
            response = basemapAPI.sendNotificaiton(new FireBaseNotification(FireBaseNotification.INVITE_TO_UPGRADE,
                    baseMapUser.getFullName(), baseMapUser.getRemoteId(), message, FireBaseNotification.INVITE_TO_UPGRADE));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        }
        return response;
    }

    @Override
    public String getId() {
        return String.valueOf(baseMapUser.getRemoteId());
    }

    public static BasemapTask newInstance(BasemapAPI api, BaseMapUser user, String msg) {
        InviteToUpgradeTask inviteToUpgradeTask = new InviteToUpgradeTask();
        inviteToUpgradeTask.basemapAPI = api;
        inviteToUpgradeTask.baseMapUser = user;
        inviteToUpgradeTask.message = msg;
        return inviteToUpgradeTask;
    }

    @Override
    public String getAction() {
        return ACTION_INVITE_TO_UPGRADE;
    }


}

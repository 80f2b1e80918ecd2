package com.mobile.basemap.firebase;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This class exists to notify the system that a new changes has occured. It is raised when
 * a firebase notification arrives.
 */
public class FireBaseController {

    /**
     * This will fire that a change is done
     * @param notificationTypeId the notification type; only friend requests broadcast an inbox change.
     */
    public static void notify(Context context, int notificationTypeId) {
        // Only FRIEND_REQUEST produces a broadcast; every other type is ignored here.
        switch (notificationTypeId) {
            case FireBaseNotification.FRIEND_REQUEST:
                Intent intent = new Intent(ACTION_INBOX_CHANGED);
                // LocalBroadcastManager delivers only to receivers inside this app that registered
                // for ACTION_INBOX_CHANGED.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            default:break;
        }
    }

    public static final String ACTION_INBOX_CHANGED = "action_inbox_changed";
}

/*
 * Builds a notification whose one custom layout shows the given message and whose upgrade button
 * opens SubscriptionActivity with the notification id as an extra. The same RemoteViews serves as
 * the collapsed, heads-up and expanded view, so all three look the same.
 */
package com.mobile.basemap.firebase.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.mobile.basemap.R;
import com.mobile.basemap.activities.SubscriptionActivity;

import java.util.UUID;

public class InviteToUpgradeNotificationBuilder extends NotificationCompat.Builder {
    public static String EXTRA_INVITE_TO_UPGRADE_NOTIFICATION_ID = "extra_invite_to_upgrade_notification_id";

    public InviteToUpgradeNotificationBuilder(Context context, String channelId, String messageFrom, int notificationId) {
        super(context, channelId);
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                R.layout.notification_invite_to_upgrade);

        Intent onClickIntent = new Intent(context, SubscriptionActivity.class);
        onClickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        onClickIntent.putExtra(EXTRA_INVITE_TO_UPGRADE_NOTIFICATION_ID, notificationId);

        // A random request code keeps each notification's PendingIntent separate; with a fixed
        // code, FLAG_UPDATE_CURRENT would overwrite an earlier notification's id extra with the
        // newest one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        collapsedView.setOnClickPendingIntent(R.id.buttonUpgradeNow, pendingIntent);

        setSmallIcon(R.drawable.basemap_logo_new);
        setAutoCancel(true);
        setPriority(NotificationCompat.PRIORITY_MAX);
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // RemoteViews sets the text by naming the view method, here setText on tvMessage.
        collapsedView.setCharSequence(R.id.tvMessage, "setText", messageFrom);
        setCustomContentView(collapsedView);
        setCustomHeadsUpContentView(collapsedView);
        setCustomBigContentView(collapsedView);
    }
}

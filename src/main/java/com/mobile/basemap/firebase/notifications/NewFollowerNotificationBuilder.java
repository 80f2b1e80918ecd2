/*
 * Builds a high-priority notification whose body is one custom layout showing the given message,
 * and uses that same layout for the collapsed, expanded and heads-up forms. Tapping the layout's
 * rlNewFollower view opens MainActivity with the notification ID attached as an extra, and the
 * notification is dismissed by that tap.
 */
package com.mobile.basemap.firebase.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.mobile.basemap.MainActivity;
import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.BaseMapUser;

import java.util.UUID;

public class NewFollowerNotificationBuilder extends NotificationCompat.Builder {

    /**
     * Key under which the caller's notificationID is put on the launch intent; MainActivity reads
     * it back with this same key.
     */
    public static String EXTRA_NEW_FOLLOWER_NOTIFICATION_ID =
            "extra_check_out_new_follower";

    public NewFollowerNotificationBuilder(
            @NonNull Context context,
            String channelID,
            String message,
            int notificationID,
            BaseMapUser newFollower
    ) {
        super(context, channelID);
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(),
                R.layout.notification_new_follower);

        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished rather than
        // a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_NEW_FOLLOWER_NOTIFICATION_ID,
                notificationID);

        // A random request code keeps each PendingIntent distinct. Without it, FLAG_UPDATE_CURRENT
        // would overwrite the extras of an earlier notification still on screen, and tapping that
        // one would deliver the newest notificationID.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                UUID.randomUUID().hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationLayout.setOnClickPendingIntent(R.id.rlNewFollower, pendingIntent);

        this.setSmallIcon(R.drawable.basemap_logo_new);
        // Automatically dismiss notification on click
        this.setAutoCancel(true);
        this.setPriority(NotificationCompat.PRIORITY_HIGH);
        this.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // RemoteViews holds no view references, so the text is set by naming the TextView method
        // setText to be called on tvMessage.
        notificationLayout.setCharSequence(R.id.tvMessage, "setText", message);
        // One layout serves all three forms, so the notification looks the same collapsed,
        // expanded and as a heads-up.
        this.setCustomContentView(notificationLayout);
        this.setCustomHeadsUpContentView(notificationLayout);
        this.setCustomBigContentView(notificationLayout);
    }
}

/*
 * Fills one notification row in a RecyclerView list with the relative send time, the message body
 * and the sender's avatar inside a ProBadge, and hides the badge overlay. A tap on the row, the
 * avatar or the message calls the presenter's selectNotification with the bound notification, and
 * a tap does nothing when the presenter is null.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.JournalNotification
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.AlertsAndNotificationContract
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.utils.TimeUtil

class RecyclerviewNotificationViewHolder constructor(
    val presenter: AlertsAndNotificationContract.Presenter?,
    val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Runs on every rebind of a recycled row, so each view and listener is reset here rather than
     * once when the holder is created.
     */
    fun bind(notification: JournalNotification) {
        view.findViewById<TextView>(R.id.tvTime).text = TimeUtil.commentAgeString(notification.sentDate, false)
        view.findViewById<TextView>(R.id.tvMessage).text = notification.body
        if (notification.userProfileImageUrl != null) {
            Glide.with(view.findViewById<ProBadge>(R.id.proBadge).context)
                .load(notification.userProfileImageUrl)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                .into(view.findViewById<ProBadge>(R.id.proBadge).civProfile)
        }
        else {
            // Without this branch, a reused row would keep the previous sender's picture when the
            // new notification has no URL.
            view.findViewById<ProBadge>(R.id.proBadge).civProfile.setImageResource(R.drawable.avatar_profile_default)
        }

        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(false)

        // The listeners are replaced on every bind so each lambda captures the current
        // notification, not the one the row first showed.
        view.setOnClickListener {
            presenter?.selectNotification(notification)
        }

        view.findViewById<ProBadge>(R.id.proBadge).setOnClickListener {
            presenter?.selectNotification(notification)
        }

        view.findViewById<TextView>(R.id.tvMessage).setOnClickListener {
            presenter?.selectNotification(notification)
        }
    }
}

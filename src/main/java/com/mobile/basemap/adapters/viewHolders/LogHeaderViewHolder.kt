/*
 * Fills the shared header of an activity-log row: the author's avatar, Pro badge, name, time and a
 * "city, state" line. Subclasses call loadHeaderView from their own bind. When the log carries no
 * userProfile, the logged-in user from the presenter is shown as the author, and the avatar comes
 * from the presenter's profile image. Nothing is bound when no presenter was given.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.utils.TimeUtil

import java.util.Date

/**
 * Open so that log row holders can extend it and reuse the header binding.
 */
open class LogHeaderViewHolder(
    private val presenter: ActivityLogContract.Presenter?,
    val view: View
) :
    RecyclerView.ViewHolder(view) {

    protected fun loadHeaderView(activityLog: ActivityLog) {

        // Without a presenter, neither the fallback user nor the state name can be resolved, so
        // the header keeps whatever it showed before.
        if (presenter == null) {
            return
        }

        val baseMapUser: BaseMapUser = activityLog.userProfile ?: BaseMapUser(presenter.getLoggedInUserProfile())

        val proBadge = view.findViewById<ProBadge>(R.id.proBadge)

        val civProfile = proBadge.civProfile

        // Reset to the default avatar first, so a recycled row never keeps the previous author's
        // photo when this user has no image URL.
        civProfile.setImageResource(R.drawable.avatar_profile_default)

        var userProfileImageUrl = baseMapUser.imageProfileUrl

        if(activityLog.userProfile == null && presenter.getUserProfileImage() != null){
            //The current user is the creator of this post
            userProfileImageUrl = presenter.getUserProfileImage()?.thumbnailUrl
        }

        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        val date = Date(activityLog.displayDate.time)
        // Built from the epoch-millisecond value of displayDate, then formatted by TimeUtil.
        tvTime.text = TimeUtil.formattedActivityLogDateTime(date, true)
        // Raised above its siblings so the time stays visible where views overlap.
        view.findViewById<TextView>(R.id.tvTime).bringToFront()

        view.findViewById<TextView>(R.id.tvFirstLastName).text = baseMapUser.firstLastName

        val location: StringBuilder = StringBuilder("")

        // A null or empty city adds nothing. For example, city "Boise" with a stateId the
        // presenter resolves to "Idaho" gives "Boise, Idaho", the state alone gives "Idaho", and
        // an unresolved stateId leaves just the city.
        baseMapUser.city?.let {
            if (baseMapUser.city != "") {
                location.append(baseMapUser.city)
            }
        }

        baseMapUser.stateId?.let {
            stateId ->
            presenter.getStateById(stateId)?.let {
                //add a comma if there is a city
                if (location.isNotEmpty()) {
                    location.append(", ")
                }
                location.append(it.name)
            }
        }

        // An empty location hides the line with GONE rather than leaving a blank gap.
        if(location.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tvCityState).text = location
            view.findViewById<TextView>(R.id.tvCityState).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tvCityState).visibility = View.GONE
        }

        if (userProfileImageUrl != null) {
            Glide
                .with(view.findViewById<ProBadge>(R.id.proBadge).context)
                .load(userProfileImageUrl)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .dontAnimate()
                )
                .into(view.findViewById<ProBadge>(R.id.proBadge).civProfile)
        }

        // Set on every bind, so a recycled row drops a badge when the user has no Pro.
        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(baseMapUser.hasPro())

    }
}

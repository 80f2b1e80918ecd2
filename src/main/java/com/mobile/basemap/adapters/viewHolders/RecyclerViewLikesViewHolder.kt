/*
 * Binds one row of a "liked by" list, showing who liked an activity log entry and how long ago.
 * The liker's profile, or the logged-in user's profile if the like carries none, supplies the
 * name, the "city, state" line, the avatar and the pro badge. The presenter resolves state ids to
 * names. Tapping the avatar goes to the listener passed in, and tapping the whole row reports the
 * user to the likes listener.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLogLike
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ICommentsPresenter
import com.mobile.basemap.fragments.LikedByFragment
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.utils.TimeUtil

/**
 * The presenter is nullable, and without it the holder cannot bind anything.
 */
class RecyclerViewLikesViewHolder constructor(private val mPresenter: ICommentsPresenter?, val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(logLike: ActivityLogLike, onClickListener: View.OnClickListener?,listener: LikedByFragment.LikesListener?) {
        // With no presenter the method returns before touching any view, so a recycled row keeps
        // whatever it showed before.
        if (mPresenter == null)
            return
        view.findViewById<TextView>(R.id.tvTime).text = TimeUtil.commentAgeString(logLike.created, true)
        // A like without a profile is shown as the logged-in user, wrapped in a new BaseMapUser.
        var user = if (logLike.userProfile == null) BaseMapUser(mPresenter.loggedInUserProfile) else logLike.userProfile!!
        var imageProfileUrl = user.imageProfileUrl
        view.findViewById<TextView>(R.id.tvFirstLastName).text = user.firstLastName
        // The line is built from the city, then the state name. The ", " is added only when a city
        // came first: "Austin" plus "Texas" gives "Austin, Texas", a state alone gives "Texas",
        // and neither hides the view.
        var cityState:String? = ""
        if(user.city != null && user.city != "") {
            cityState += user.city
        }
        user.stateId?.let {
            val state = mPresenter.getStateById(user.stateId)
            if (state != null) {
                if (cityState!!.isNotEmpty())
                    cityState += ", "
                cityState += state.name
            }
        }
        if (cityState!!.isNotEmpty()) {
            view.findViewById<TextView>(R.id.tvCityState).text = cityState
            view.findViewById<TextView>(R.id.tvCityState).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tvCityState).visibility = View.GONE
        }
        // The default avatar is set first, so a row with no image URL never shows the previous
        // user's photo while Glide loads or skips.
        view.findViewById<ProBadge>(R.id.proBadge).civProfile.setImageResource(R.drawable.avatar_profile_default)
        if (imageProfileUrl != null) {
            Glide.with(view.findViewById<ProBadge>(R.id.proBadge).context)
                    .load(imageProfileUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                    .into(view.findViewById<ProBadge>(R.id.proBadge).civProfile)
        }
        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(user.hasPro())
        // The badge's tag holds the user, so a listener shared by all rows can read it from the
        // clicked view.
        view.findViewById<ProBadge>(R.id.proBadge).tag = user
        view.findViewById<ProBadge>(R.id.proBadge).setOnClickListener(onClickListener)
        // A new row listener is set on every bind, so the click reports the user of the current
        // binding.
        itemView.setOnClickListener(View.OnClickListener {
            if (listener != null) {
                listener.onBasemapUserProfileClick(user)
            }
        })
    }
}

/*
 * Binds one comment row: author name, "city, state" line, avatar with pro badge, age of the
 * comment, comment text, and a three-dot options button. The author comes from the comment, or
 * from the logged-in user's profile when the comment carries none. The bound comment and activity
 * log are kept in fields, and the options button later passes them to the presenter to open the
 * comment menu. Through the presenter the holder checks whether an id is the current user and
 * looks up state names.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.asVisibility
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ICommentsPresenter
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.ui.ReadMoreTextView
import com.mobile.basemap.utils.TimeUtil

/**
 * With a null presenter, bind does nothing and the row keeps its recycled content.
 */
class RecyclerviewCommentViewHolder constructor(private val mPresenter: ICommentsPresenter?, val view: View) : RecyclerView.ViewHolder(view) {

    private var mFriendProfile = false
    /**
     * This field and mActivityLog are read when the options button is clicked. So the menu always
     * acts on the comment bound last, not the one bound when the listener was made.
     */
    private var mComment: Comment? = null
    private var mActivityLog: ActivityLog? = null

    fun bind(comment: Comment, onClickListener: View.OnClickListener?,activityLog: ActivityLog?,friendProfile:Boolean) {
        if (mPresenter == null)
            return
        mActivityLog = activityLog
        mComment = comment
        mFriendProfile = friendProfile
        // The options button follows whether the commenter is the current user.
        view.findViewById<ImageView>(R.id.ivThreeDotOptionsComment).visibility = mPresenter.isCurrentUser(comment.commenterId).asVisibility()

        // On a friend's profile, other people's comments get INVISIBLE rather than GONE, so the
        // button still takes up its space and the row layout stays aligned.
        if(friendProfile && !mPresenter.isCurrentUser(comment.commenterId))
            view.findViewById<ImageView>(R.id.ivThreeDotOptionsComment).visibility = View.INVISIBLE

        view.findViewById<TextView>(R.id.tvTime).text = TimeUtil.commentAgeString(comment.created, true)
        // If the comment has no commenter, it is shown as the logged-in user.
        var user = if(comment.commenter == null) BaseMapUser(mPresenter.loggedInUserProfile) else comment.commenter
        // If no user is found, the method returns here and leaves name, location, avatar, text and
        // badge as they were from an earlier binding.
        if(user == null){
            return
        }
        var imageProfileUrl = user.imageProfileUrl
        view.findViewById<TextView>(R.id.tvFirstLastName).text = user.firstLastName
        // The city comes first, and ", " is added only when a city is present. A city "Reno" with
        // state "Nevada" gives "Reno, Nevada", a missing city gives "Nevada", and an empty result
        // hides the view.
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
        if (cityState!!.isEmpty()) {
            view.findViewById<TextView>(R.id.tvCityState).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.tvCityState).text = cityState
            view.findViewById<TextView>(R.id.tvCityState).visibility = View.VISIBLE
        }
        // The default avatar is reset before the optional Glide load, so a recycled row cannot
        // keep the previous author's image.
        view.findViewById<ProBadge>(R.id.proBadge).civProfile.setImageResource(R.drawable.avatar_profile_default)
        if (imageProfileUrl != null) {
            Glide.with(view.findViewById<ProBadge>(R.id.proBadge).context)
                .load(imageProfileUrl)
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                )
                .into(view.findViewById<ProBadge>(R.id.proBadge).civProfile)
        }
        view.findViewById<ReadMoreTextView>(R.id.tvComment).text = comment.comment
        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(user.hasPro())
        // The user is stored as the badge's tag, so the shared click listener can find out whose
        // badge was tapped.
        view.findViewById<ProBadge>(R.id.proBadge).tag = user
        view.findViewById<ProBadge>(R.id.proBadge).setOnClickListener(onClickListener)
        view.findViewById<ImageView>(R.id.ivThreeDotOptionsComment).setOnClickListener(View.OnClickListener {
            mPresenter.showMenuCommentFragment(mActivityLog,mComment)
        })
    }
}

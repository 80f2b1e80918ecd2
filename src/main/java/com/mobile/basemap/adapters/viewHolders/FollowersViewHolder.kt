/*
 * Binds one user row of a followers list. It shows a follow button, an unfollow button, or neither
 * when the row is the signed-in user, then sets the pro badge and loads the avatar into the
 * badge's image view. Clicks go out through the fragment's FollowerClickListener. For follow and
 * unfollow the listener also gets a callback that swaps the two buttons, so the row changes only
 * when the listener runs it.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.libs.ui.ProBadge

class FollowersViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * loggedInUserId must parse as a Long; a non-numeric string makes toLong throw
     * NumberFormatException before anything is bound.
     */
    fun bind(baseMapUser: BaseMapUser, followerClickListener: FollowersFragment.FollowerClickListener?, loggedInUserId: String) {

        // Hide the follow buttons if this item's id is the same as the id of the logged in user
        if (loggedInUserId.toLong() == baseMapUser.remoteId) {
            view.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
            view.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
        } else {
            // Both buttons get an explicit visibility in each branch because a recycled holder may
            // still carry the state of the previous user's row.
            if (baseMapUser.isFollowingThem) {
                view.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
                view.findViewById<Button>(R.id.btnUnfollow).visibility = View.VISIBLE
                baseMapUser.isFollowingThem = true
            } else {
                view.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
                view.findViewById<Button>(R.id.btnFollow).visibility = View.VISIBLE
                baseMapUser.isFollowingThem = false
            }

            // Listeners are reassigned on every bind, replacing ones left from an earlier user;
            // the lambda passed on swaps to the follow button only if the listener invokes it.
            view.findViewById<Button>(R.id.btnUnfollow).setOnClickListener { followerClickListener?.onUnfollowClick(baseMapUser) {
                view.findViewById<Button>(R.id.btnFollow).visibility = View.VISIBLE
                view.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
            }}

            view.findViewById<Button>(R.id.btnFollow).setOnClickListener { followerClickListener?.onFollowClick(baseMapUser) {
                view.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
                view.findViewById<Button>(R.id.btnUnfollow).visibility = View.VISIBLE
            }}
        }

        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(if (baseMapUser.hasPro()) { View.VISIBLE } else {View.GONE })

        // Passes the avatar image view and the name view along with the user, rather than only the
        // user.
        itemView.setOnClickListener {
            followerClickListener?.onFriendListItemClick(
                view.findViewById<ProBadge>(R.id.proBadge).getCivProfile(),
                view.findViewById<TextView>(R.id.tvName), baseMapUser
            )
        }

        view.findViewById<TextView>(R.id.tvName).text = baseMapUser.fullName

        Glide.with(view.findViewById<TextView>(R.id.tvName).context).load(baseMapUser.profileUrl).apply(
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .error(R.drawable.avatar_profile_default)
        ).into(view.findViewById<ProBadge>(R.id.proBadge).getCivProfile())
    }
}

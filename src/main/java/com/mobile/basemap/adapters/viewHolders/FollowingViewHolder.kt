/*
 * Binds one user row of a following list and works like the followers row, but reports through
 * FollowingFragment.FollowingClickListener. The follow/unfollow pair is hidden for the signed-in
 * user's own row; otherwise isFollowingThem decides which one is shown. Clicks pass the user plus
 * a callback that swaps the buttons, so visibility changes only after the listener calls back.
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
import com.mobile.basemap.fragments.FollowingFragment
import com.mobile.basemap.libs.ui.ProBadge

class FollowingViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * loggedInUserId is converted with toLong on every bind; a value that isn't a plain number
     * throws NumberFormatException.
     */
    fun bind(baseMapUser: BaseMapUser, followingClickListener: FollowingFragment.FollowingClickListener? , loggedInUserId: String) {
        // Hide the follow buttons if this item's id is the same as the id of the logged in user
        if (loggedInUserId.toLong() == baseMapUser.remoteId) {
            view.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
            view.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
        } else {
            // Setting both buttons every time matters because RecyclerView reuses this holder for
            // other users; leaving one untouched could show both buttons or none.
            if (baseMapUser.isFollowingThem) {
                view.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
                view.findViewById<Button>(R.id.btnUnfollow).visibility = View.VISIBLE
                baseMapUser.isFollowingThem = true
            } else {
                view.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
                view.findViewById<Button>(R.id.btnFollow).visibility = View.VISIBLE
                baseMapUser.isFollowingThem = false
            }

            // A new listener replaces any from an earlier bind, so a recycled row never acts on
            // the previous user.
            view.findViewById<Button>(R.id.btnUnfollow).setOnClickListener {
                followingClickListener?.onUnfollowClick(baseMapUser) {
                    view.findViewById<Button>(R.id.btnUnfollow).visibility = View.GONE
                    view.findViewById<Button>(R.id.btnFollow).visibility = View.VISIBLE
                }

            }

            view.findViewById<Button>(R.id.btnFollow).setOnClickListener {
                followingClickListener?.onFollowClick(baseMapUser) {
                    view.findViewById<Button>(R.id.btnUnfollow).visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.btnFollow).visibility = View.GONE
                }
            }
        }

        // hasPro decides the badge: VISIBLE for pro users, GONE otherwise, and it is reset on each
        // bind.
        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(if (baseMapUser.hasPro()) { View.VISIBLE } else {View.GONE })

        itemView.setOnClickListener {
            followingClickListener?.onFriendListItemClick(
                view.findViewById<ProBadge>(R.id.proBadge).getCivProfile(),
                view.findViewById<TextView>(R.id.tvName), baseMapUser
            )
        }

        view.findViewById<TextView>(R.id.tvName).text = baseMapUser.fullName

        // Glide takes its context from the name view, caches both source and transformed images on
        // disk, center-crops, and falls back to the default avatar drawable when loading fails.
        Glide.with(view.findViewById<TextView>(R.id.tvName).context).load(baseMapUser.profileUrl).apply(
            RequestOptions()
                .centerCrop()
                .error(R.drawable.avatar_profile_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        ).into(view.findViewById<ProBadge>(R.id.proBadge).getCivProfile())
    }

}

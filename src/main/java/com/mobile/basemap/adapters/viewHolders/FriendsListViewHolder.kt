/*
 * Binds one row of the connections list, showing the name, email, a fixed subscription label and
 * the avatar. Clicks on the row, the unfollow button and the select icon each report the user to a
 * FriendItemListener; with a null listener every click does nothing.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.libs.ui.ProBadge

/**
 * View holder for an item of the connections list
 * */
class FriendsListViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(baseMapUser: BaseMapUser, mListener: FriendItemListener?) {
        view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(if (baseMapUser.hasPro()) { View.VISIBLE } else {View.GONE })

        itemView.setOnClickListener {
            mListener?.onFriendListItemClick(
                view.findViewById<ProBadge>(R.id.proBadge).getCivProfile(),
                view.findViewById<TextView>(R.id.tvName), baseMapUser
            )
        }

        view.findViewById<TextView>(R.id.tvName).text = baseMapUser.fullName
        view.findViewById<TextView>(R.id.tvEmail).text = baseMapUser.email
        // The status text is always the literal "Pro", whatever hasPro returns; only the badge
        // depends on it.
        view.findViewById<TextView>(R.id.tvSubscriptionStatus).text = "Pro"

        // Unlike the follower rows, no callback is passed, so this row never changes any button
        // state itself after an unfollow.
        view.findViewById<Button>(R.id.btnUnfollow).setOnClickListener {
            mListener?.onUnfollowClick(baseMapUser)
        }

        // Every user bound here is marked as followed, which changes the model object itself, not
        // just the view.
        baseMapUser.isFollowingThem = true

        Glide.with(view.findViewById<TextView>(R.id.tvName).context).load(baseMapUser.profileUrl).apply(
            RequestOptions()
                .centerCrop()
                .error(R.drawable.avatar_profile_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        ).into(view.findViewById<ProBadge>(R.id.proBadge).getCivProfile())


        // Handlers are set on each bind, replacing those of a previous user when the holder is
        // recycled.
        view.findViewById<ImageView>(R.id.ivSelectUser).setOnClickListener {
            mListener?.onConnectionClick(baseMapUser)
        }

    }
}

/*
 * Binds one friend row of the location-sharing list: the name, a profile photo inside a ProBadge,
 * a status line and a LocationSwitch. The switch's checked state comes from the user's pending
 * sharing status or, failing that, from usersTracking. usersTracking is a set of user ids owned by
 * the caller and shared by every row. Toggling the switch writes back into that set and into the
 * user model, then notifies the FriendItemListener. With a null listener, taps do nothing and
 * toggles only update the set and the model.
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
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.enums.PendingLocationSharingStatusEnum
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.ui.LocationSwitch

class LocationSharingViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(baseMapUser: BaseMapUser, mListener: FriendItemListener?, usersTracking: MutableSet<String>) {


        if(baseMapUser.hasPro()){
            view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(View.VISIBLE)
        }else{
            view.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(View.GONE)
        }

        itemView.setOnClickListener {
            if (mListener != null) {
                val civProfile = view.findViewById<ProBadge>(R.id.proBadge).civProfile
                mListener.onFriendListItemClick(civProfile, view.findViewById<TextView>(R.id.tvName), baseMapUser)
            }
        }

        view.findViewById<TextView>(R.id.tvName).text = baseMapUser.fullName
        view.findViewById<TextView>(R.id.tvSubscriptionStatus).text = "Pro"

        // bind also writes to the model, marking both follow flags true for every user shown here.
        baseMapUser.isFollowingThem = true
        baseMapUser.isFollowingMe = true

        // The photo is cropped to fill the badge's civProfile view, with no crossfade, and falls
        // back to the default avatar if loading fails.
        Glide.with(view.findViewById<TextView>(R.id.tvName).context).load(baseMapUser.getProfileUrl()).apply(RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .dontAnimate()
            .error(R.drawable.avatar_profile_default))
            .into(view.findViewById<ProBadge>(R.id.proBadge).civProfile)



        view.findViewById<ImageView>(R.id.ivSelectUser).setOnClickListener {
            if (mListener != null) {
                mListener.onConnectionClick(baseMapUser)
            }
        }

        val userId = baseMapUser.remoteId.toString()
        // A pending On or Off wins over the tracked set, and only None consults it; e.g. None with
        // remoteId 42 and "42" in usersTracking gives a checked switch.
        val isChecked = when(baseMapUser.pendingLocationSharingStatus){
            PendingLocationSharingStatusEnum.On -> true
            PendingLocationSharingStatusEnum.Off -> false
            PendingLocationSharingStatusEnum.None -> usersTracking.contains(userId)
        }

        // Exactly one status line is shown, by priority: sharing with me first, then not a Pro
        // subscriber, then not sharing.
        if (baseMapUser.isSharingLocationWithMe){
            view.findViewById<TextView>(R.id.tvSharingLocation).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvNotSharingLocation).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvNotProSubscriber).visibility = View.GONE
        }else if(!baseMapUser.hasPro()){
            view.findViewById<TextView>(R.id.tvNotProSubscriber).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvSharingLocation).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvNotSharingLocation).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.tvNotSharingLocation).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvNotProSubscriber).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvSharingLocation).visibility = View.GONE
        }

        view.findViewById<LocationSwitch>(R.id.switchShareLocation).setChecked(isChecked)
        view.findViewById<LocationSwitch>(R.id.switchShareLocation).setListener {

            // The set is updated before the listener runs, so the listener already sees the new
            // tracking state.
            baseMapUser.isSharingLocationWithThem = (it)

            if(it) {
                usersTracking.add(userId)
            }else{
                usersTracking.remove(userId)
            }

            if(mListener != null){
                mListener.onLocationSwitchClick(it, baseMapUser)
            }
        }
    }

    fun setSwitchVisiblity(switchVisiblity: Int) {
        view.findViewById<LocationSwitch>(R.id.switchShareLocation).visibility = switchVisiblity
    }
}

/*
 * Declares callbacks that each receive the BaseMapUser an action concerns, so one implementer can
 * handle every kind of item event.
 */
package com.mobile.basemap.adapters.viewHolders

import android.widget.TextView
import com.mobile.basemap.datamodel.BaseMapUser
import de.hdodenhof.circleimageview.CircleImageView

interface FriendItemListener {
    fun onLocationSharingItemClick(baseMapUserFriend: BaseMapUser)
    /**
     * Also hands over the item's profile image and name views.
     */
    fun onFriendListItemClick(
        civProfile: CircleImageView,
        tvName: TextView,
        baseMapUserFriend: BaseMapUser
    )
    fun onConnectionClick(baseMapUserFriend: BaseMapUser)
    fun onUnfollowClick(baseMapUser: BaseMapUser)
    /**
     * isChecked carries the switch's new state.
     */
    fun onLocationSwitchClick(isChecked: Boolean, baseMapUser: BaseMapUser)
}

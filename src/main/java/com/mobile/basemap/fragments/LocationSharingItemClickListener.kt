/*
 * Forwards a click on one user's location sharing box to a listener held by the adapter's
 * fragment.
 */
package com.mobile.basemap.fragments

import android.view.View

import com.mobile.basemap.datamodel.BaseMapUser

/** Click listener for location sharing user display boxes. */
internal class LocationSharingItemClickListener(
    private val adapter: LocationManagementFragment.FriendsTrackingAdapter,
    private val baseMapUser: BaseMapUser
)
    :
    View.OnClickListener{

    override fun onClick(view: View) {
        // The clicked view is ignored; only the user given at construction is passed on.
        adapter.fragment.mFriendListListener.onLocationSharingItemClick(baseMapUser)
    }
}

/*
 * Handles a loaded user profile: it stamps the user with the given id as its remote id, then opens
 * the activity's profile view with the supplied date ticks.
 */
package com.mobile.basemap

import com.mobile.basemap.datamodel.BaseMapUser

import io.reactivex.functions.Consumer

class JournalUserConsumer(
    private val owner: MainActivityEventListener,
    private val userId: Long,
    private val displayDateTicks: String?
) : Consumer<BaseMapUser?> {
    override fun accept(basemapUser: BaseMapUser?) {
        // A null user is ignored and no profile view opens.
        if(basemapUser != null) {
            basemapUser?.remoteId = userId
            owner.activity.onBasemapUserProfileClick(
                contact = basemapUser,
                displayProfile = true,
                displayDateTicks = displayDateTicks
            )
        }
    }
}

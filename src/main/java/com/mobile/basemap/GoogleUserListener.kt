/*
 * Handles the user fetched after a Google login, hiding the owner's busy progress in both
 * outcomes. Success casts the result to UserProfile, overwrites its password and email with the
 * owner's cached values, refreshes the data model and reports account creation; an error logs and
 * shows its message when present.
 */
package com.mobile.basemap

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

class GoogleUserListener(private val owner: GoogleLoginListener) : BasemapAPI.Listener {
    override fun onApiPostExecute(result: Any) {
        owner.activity.hideBusyProgress()
        val profile = result as UserProfile
        profile.password = owner.cachedUserProfile.password
        profile.email = owner.cachedUserProfile.email
        owner.activity.mDataModel.refreshProfile(profile)
        owner.activity.onAccountCreatedSuccessfully()
    }

    override fun onApiError(error: BasemapError) {
        owner.activity.hideBusyProgress()
        LogUtil.d("onSuccessfullGoogleLogin.onApiError: ${error.message}")
        error.message?.let { owner.activity.showErrorMessage(it) }
    }
}

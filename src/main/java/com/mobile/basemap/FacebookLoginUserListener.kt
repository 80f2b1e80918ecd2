/*
 * Handles the profile response after a Facebook login: both outcomes hide the busy indicator; an
 * error shows its message when that message is non-null, and success saves the profile and reports
 * the account as created.
 */
package com.mobile.basemap

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

class FacebookLoginUserListener constructor(private val observer: FacebookLoginObserver) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        observer.activity.hideBusyProgress()
        LogUtil.d("onSuccessfullFacebookLogin.onApiError: " + error.message)

        error.message?.apply {
            observer.activity.showErrorMessage(this)
        }
    }

    override fun onApiPostExecute(result: Any) {
        observer.activity.hideBusyProgress()

        val profile = result as UserProfile
        // Password and email come from the observer's cached profile, replacing whatever the
        // response held.
        profile.password = observer.cachedUserProfile.password
        profile.email = observer.cachedUserProfile.email
        observer.activity.mDataModel.refreshProfile(profile)
        observer.activity.onAccountCreatedSuccessfully()
    }
}

/*
 * Second step of the Google sign-up made from the plans screen: after the Google registration
 * succeeded, this receives the fetched user profile. It keeps the cached profile's password and
 * email, refreshes the stored profile and continues as a created account (which resumes the
 * purchase). An error hides the progress and shows the message.
 */
package com.mobile.basemap.activities

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

class SubscriptionActivityGoogleLoginUserListener(
    private val loginListener: SubscriptionActivityGoogleLoginListener
) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        loginListener.activity.hideBusyProgress()
        LogUtil.d("onSuccessfulGoogleLogin.onApiError: ${error.message}")
        loginListener.activity.showErrorMessage(error.message)
    }

    override fun onApiPostExecute(result: Any) {
        loginListener.activity.hideBusyProgress()
        val profile = result as UserProfile
        profile.password = loginListener.cachedUserProfile.password
        profile.email = loginListener.cachedUserProfile.email
        loginListener.activity.mDataModel.refreshProfile(profile)
        loginListener.activity.onAccountCreatedSuccessfully()
    }
}

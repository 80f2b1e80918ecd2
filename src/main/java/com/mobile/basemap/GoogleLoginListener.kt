/*
 * On a successful Google login it records the login source once with Countly and requests the
 * user, passing itself to GoogleUserListener, which reads its public activity and cached profile.
 * An error coded 409 routes the cached profile to the Google auth path; any other error hides busy
 * progress and shows the message.
 */
package com.mobile.basemap

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil
import ly.count.android.sdk.Countly

class GoogleLoginListener(
    val activity: MainActivity,
    val cachedUserProfile: UserProfile
) : BasemapAPI.Listener {
    override fun onApiPostExecute(profile: Any) {
        LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $profile")
        Countly.userData.setOnce("LoginSource", "Google")
        activity.basemapAPI.getUser(0, GoogleUserListener(this))
    }

    override fun onApiError(error: BasemapError?) {
        if (error?.code == 409) {
            activity.onAuthByGoogleLogin(cachedUserProfile)
        } else {
            activity.hideBusyProgress()
            LogUtil.d("onSuccessfullGoogleLogin.onApiError: ${error!!.message}")
            error.message?.let { activity.showErrorMessage(it) }
        }
    }
}

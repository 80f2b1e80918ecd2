/*
 * Handles the result of a Google login request made from SubscriptionActivity. On success it
 * records the login source with Countly and fetches the user, handing itself to
 * SubscriptionActivityGoogleLoginUserListener. On error it either carries on with the cached
 * profile or hides the busy indicator and shows the message.
 */
package com.mobile.basemap.activities

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil
import ly.count.android.sdk.Countly

class SubscriptionActivityGoogleLoginListener(
    internal val activity: SubscriptionActivity,
    internal val cachedUserProfile: UserProfile
) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        // A 409 code does not end the flow: the cached profile is passed on as if the login had
        // succeeded.
        if (error.code == 409) {
            activity.onAuthByGoogleLogin(cachedUserProfile)
        } else {
            activity.hideBusyProgress()
            LogUtil.d("onSuccessfulGoogleLogin.onApiError: ${error.message}")
            activity.showErrorMessage(error.message)
        }

    }

    override fun onApiPostExecute(result: Any) {
        LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $result")

        Countly.userData.setOnce("LoginSource", "Google")

        activity.basemapAPI.getUser(0L, SubscriptionActivityGoogleLoginUserListener(this))
    }
}

/*
 * Handles the Facebook login response from the Basemap API. On success it records the login source
 * once with Countly, requests the user through getUser, and merges the cached password and email
 * into the returned profile before refreshing the data model and reporting account creation. An
 * error coded 409 routes the cached profile to the activity's Facebook auth path instead; any
 * other error hides the busy progress and shows its message.
 */
package com.mobile.basemap

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil
import ly.count.android.sdk.Countly

class FacebookLoginListener(
    private val activity: MainActivity,
    private val cachedUserProfile: UserProfile
):BasemapAPI.Listener {
    override fun onApiPostExecute(profile: Any) {
                    LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: $profile")
        Countly.userData.setOnce("LoginSource","Facebook")
        activity.basemapAPI.getUser(0, object : BasemapAPI.Listener {
            override fun onApiPostExecute(result: Any?) {
                activity.hideBusyProgress()
                var profile = result as UserProfile

                // The fetched profile's values are overwritten by the credentials cached at login.
                profile.password = cachedUserProfile.password
                profile.email = cachedUserProfile.email
                activity.mDataModel.refreshProfile(profile)
                activity.onAccountCreatedSuccessfully()
            }

            override fun onApiError(error: BasemapError?) {
                activity.hideBusyProgress()
                LogUtil.d("onSuccessfullFacebookLogin.onApiError: ${error!!.message}")
                error.message?.let { activity.showErrorMessage(it) }
            }
        })
    }

    override fun onApiError(error: BasemapError?) {
        if (error?.code == 409) {
            activity.onAuthByFacebookLogin(cachedUserProfile)
        } else {
            activity.hideBusyProgress()
            LogUtil.d("onSuccessfullFacebookLogin.onApiError: ${error!!.message}")
            error.message?.let { activity.showErrorMessage(it) }
        }
    }
}

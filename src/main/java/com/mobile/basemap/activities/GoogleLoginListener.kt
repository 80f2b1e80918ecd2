/*
 * Handles the result of a Google sign-in request made by JournalSetupActivity, in the same way as
 * the Facebook listener but with "Google" as the login source. A 409 error sends the cached
 * profile to onAuthByGoogleLogin rather than showing an error. Success triggers getUser(0), and
 * the fetched profile takes its password and email from cachedUserProfile. It is then stored in
 * the data model, and onAccountCreatedSuccessfully is called. Other errors, from either call, hide
 * the busy indicator and display the message.
 */
package com.mobile.basemap.activities

import com.instabug.library.Instabug
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

import ly.count.android.sdk.Countly

class GoogleLoginListener(private val activity: JournalSetupActivity,
                          private val cachedUserProfile: UserProfile) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        // A 409 status leaves the busy indicator up, because control passes back to the activity's
        // Google auth path.
        if (error.code == 409) {
            activity.onAuthByGoogleLogin(cachedUserProfile);
        } else {
            activity.hideBusyProgress()
            LogUtil.d("onSuccessfulGoogleLogin.onApiError: " + error.message)
            activity.showErrorMessage(error.message)
        }
    }

    override fun onApiPostExecute(profile: Any) {
        LogUtil.d("onSuccessfulGoogle.onApiPostExecute: " + profile)
        Countly.userData.setOnce("LoginSource", "Google")
        activity.basemapAPI.getUser(0, object:BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                activity.hideBusyProgress();
                LogUtil.d("onSuccessfulGoogleLogin.onApiError: " + error.message)
                activity.showErrorMessage(error.message)
            }
            override fun onApiPostExecute(result: Any) {
                activity.hideBusyProgress();
                val profile: UserProfile = result as UserProfile
                profile.password = cachedUserProfile.password
                profile.email = cachedUserProfile.email
                activity.mDataModel.refreshProfile(profile)
                // Without a cached email, no Instabug or Countly user data is sent, though the
                // profile is still stored and creation still reported.
                if (cachedUserProfile.email != null) {
                    Instabug.identifyUser(profile.firstName + " " + profile.lastName, cachedUserProfile.email);
                    Countly.userData.setOnce("LoginSource", "Google")
                    val data =
                        hashMapOf("name" to profile.firstName + " " + profile.lastName,
                            "email" to cachedUserProfile.email)
                    Countly.userData.setUserData(data)
                    Countly.userData.incrementBy("Login", 1)
                    Countly.userData.save()
                }
                activity.onAccountCreatedSuccessfully()
            }
        })
    }

}

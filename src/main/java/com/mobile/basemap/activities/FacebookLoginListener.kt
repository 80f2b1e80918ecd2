/*
 * Handles the result of a Facebook sign-in request made by JournalSetupActivity. On success it
 * records "Facebook" as the Countly login source, then fetches the user with a second getUser(0)
 * call. It copies the cached password and email onto the fetched profile, stores it in the data
 * model and tells the activity the account was created. A 409 error is not shown to the user; the
 * cached profile goes to onAuthByFacebookLogin instead. Any other error, from either call, hides
 * the busy indicator and shows the server message.
 */
package com.mobile.basemap.activities

import com.instabug.library.Instabug
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

import ly.count.android.sdk.Countly

class FacebookLoginListener(private val activity: JournalSetupActivity,
                            private val cachedUserProfile: UserProfile) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        if (error.code == 409) {
            activity.onAuthByFacebookLogin(cachedUserProfile);
        } else {
            activity.hideBusyProgress()
            LogUtil.d("onSuccessfulFacebookLogin.onApiError: " + error.message)
            activity.showErrorMessage(error.message)
        }
    }

    override fun onApiPostExecute(profile: Any) {
        LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: " + profile)
        Countly.userData.setOnce("LoginSource", "Facebook")
        activity.basemapAPI.getUser(0, object: BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                activity.hideBusyProgress();
                LogUtil.d("onSuccessfulFacebookLogin.onApiError: " + error.message)
                activity.showErrorMessage(error.message)
            }
            override fun onApiPostExecute(result: Any) {
                activity.hideBusyProgress();
                val profile: UserProfile = result as UserProfile
                // The cached credentials overwrite whatever the fetched profile holds before
                // refreshProfile stores it.
                profile.password = cachedUserProfile.password
                profile.email = cachedUserProfile.email
                activity.mDataModel.refreshProfile(profile)
                // Instabug identification and the Countly user data run only when an email was
                // cached, but onAccountCreatedSuccessfully is called either way.
                if (cachedUserProfile.email != null) {
                    Instabug.identifyUser(profile.firstName + " " + profile.lastName, cachedUserProfile.email);
                    Countly.userData.setOnce("LoginSource", "Facebook")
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

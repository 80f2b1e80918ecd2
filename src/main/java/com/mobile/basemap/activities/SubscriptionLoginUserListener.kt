/*
 * Finishes the login begun by SubscriptionLoginObserver once the user fetch returns. On error it
 * repeats the observer's rollback: a toast, the restored oldUserProfile and token, and the busy
 * indicator hidden. On success it stores the fetched profile and passes it to
 * onPerformSuccessfulLogin.
 */
package com.mobile.basemap.activities

import android.widget.Toast
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

class SubscriptionLoginUserListener(private val observer: SubscriptionLoginObserver) : BasemapAPI.Listener {
    override fun onApiError(e: BasemapError) {
        LogUtil.e(e.message)
        BaseMapToast.makeText(
            observer.activity.applicationContext,
            R.string.merge_login_error,
            Toast.LENGTH_LONG
        )
        observer.activity.mDataModel.setProfile(observer.oldUserProfile)
        observer.oldUserProfile.let {
            if (it.accessToken != null) {
                BasemapLibs.setAuthenticationToken(it.accessToken.token)
            }
        }
        observer.activity.hideBusyProgress()
    }

    override fun onApiPostExecute(result: Any) {
        // The cast throws if the result is not a UserProfile.
        val profile = result as UserProfile
        // Password and email come from the observer's profile and overwrite whatever the fetched
        // profile holds.
        profile.password = observer.profile.password
        profile.email = observer.profile.email
        observer.activity.mDataModel.refreshProfile(profile)
        // User data is cleared after the profile refresh and before the terms id is saved, so that
        // id is written after the clear.
        observer.activity.mDataModel.clearAllUserData()
        observer.activity.mDataModel.saveTermsOfService(profile.termsId)
        observer.activity.onPerformSuccessfulLogin(profile)
    }
}

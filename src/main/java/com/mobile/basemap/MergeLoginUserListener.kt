/*
 * Finishes an account merge once the merged user has been fetched. On error, it restores the old
 * profile and token just as the observer's error path does. On success, it stores the new profile,
 * clears user data, saves its terms id and completes the login.
 */
package com.mobile.basemap

import android.widget.Toast
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

class MergeLoginUserListener constructor(private val observer: MergeLoginObserver) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        LogUtil.e(error.message)
        BaseMapToast.makeText(observer.activity.applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG)
        observer.activity.mDataModel.profile = observer.oldUserProfile
        BasemapLibs.setAuthenticationToken(observer.oldUserProfile.accessToken.token)
        observer.activity.hideBusyProgress()
    }

    override fun onApiPostExecute(userData: Any) {
        val profile = userData as UserProfile
        // Password and email are taken from the observer's profile, not from the response.
        profile.password = observer.profile.password
        profile.email = observer.profile.email
        observer.activity.mDataModel.refreshProfile(profile)
        observer.activity.mDataModel.clearAllUserData()
        observer.activity.mDataModel.saveTermsOfService(profile.termsId)
        observer.activity.onPerformSuccessfullLogin(profile)}
}

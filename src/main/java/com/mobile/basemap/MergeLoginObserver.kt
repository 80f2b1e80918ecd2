/*
 * Drives an account merge request: subscribing shows the busy indicator, and completion fetches
 * the user through MergeLoginUserListener. Failure shows an error toast, restores the old profile
 * and its access token, and hides the indicator.
 */
package com.mobile.basemap

import android.widget.Toast
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

class MergeLoginObserver constructor(val activity: MainActivity, val oldUserProfile: UserProfile, val profile: UserProfile) : Observer<ResponseBody> {
    override fun onComplete() {
        activity.basemapAPI.getUser(0, MergeLoginUserListener(this))
    }

    override fun onSubscribe(d: Disposable) {
        activity.showBusyProgress()
    }

    override fun onNext(t: ResponseBody) {
        // noop
    }

    override fun onError(e: Throwable) {
        LogUtil.e(e.message)
        BaseMapToast.makeText(activity.applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG)
        // Putting back both the profile and the authentication token returns the session to the
        // old user.
        activity.mDataModel.profile = oldUserProfile
        BasemapLibs.setAuthenticationToken(oldUserProfile.accessToken.token)
        activity.hideBusyProgress()
    }
}

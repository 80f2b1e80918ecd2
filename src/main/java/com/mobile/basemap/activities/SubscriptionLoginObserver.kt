/*
 * Observes a login response stream for SubscriptionActivity. Subscribing shows the busy indicator,
 * and completion fetches the user through SubscriptionLoginUserListener. An error shows a toast,
 * restores oldUserProfile and its access token, and hides the indicator. The busy indicator stays
 * up after completion until that listener finishes.
 */
package com.mobile.basemap.activities

import android.widget.Toast
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class SubscriptionLoginObserver(
    val activity: SubscriptionActivity,
    val oldUserProfile: UserProfile,
    val profile: UserProfile
) : Observer<ResponseBody> {

    override fun onSubscribe(d: Disposable) {
        activity.showBusyProgress()
    }

    override fun onError(e: Throwable) {
        LogUtil.e(e.message)
        BaseMapToast.makeText(activity.applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG)
        // Restoring the old profile and token keeps the earlier session in place after a failed
        // merge.
        activity.mDataModel.setProfile(oldUserProfile)
        oldUserProfile.let {
            if (it.accessToken != null) {
                BasemapLibs.setAuthenticationToken(it.accessToken.token)
            }
        }
        activity.hideBusyProgress()
    }

    /**
     * The response body is ignored; only completion or error drives the flow.
     */
    override fun onNext(responseBody: ResponseBody) {

    }

    override fun onComplete() {
        activity.basemapAPI.getUser(
            0L,
            SubscriptionLoginUserListener(this)
        )
    }
}

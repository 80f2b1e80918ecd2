/*
 * Observes a login request whose response body is ignored, driving JournalSetupActivity's busy
 * indicator and data model. Subscribing shows the busy indicator. Completion fetches the user with
 * getUser(0); if profile is non-null, its email and password are copied onto the result. The user
 * is then stored, other user data is cleared and the terms id is saved, before
 * onPerformSuccessfullLogin. A stream error and a failed fetch take the same rollback path: a
 * merge_login_error toast, oldUserProfile restored and its access token reinstalled when present,
 * then the busy indicator is hidden.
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
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody

class LoginObserver(private val activity: JournalSetupActivity,
                    private val oldUserProfile: UserProfile,
                    private val profile: UserProfile?) : Observer<ResponseBody> {

    override fun onError(e: Throwable) {
        LogUtil.e(e.message);
        BaseMapToast.makeText(activity.applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG);
        // The data model and BasemapLibs are both returned to the pre-login user; the token is
        // reset only if oldUserProfile has one.
        activity.mDataModel.profile = oldUserProfile
        if (oldUserProfile.accessToken != null) {
            BasemapLibs.setAuthenticationToken(oldUserProfile.accessToken.getToken())
        }
        activity.hideBusyProgress()
    }

    override fun onSubscribe(d: Disposable) {
        activity.showBusyProgress()
    }

    /**
     * Body content is discarded; only completion or error matters.
     */
    override fun onNext(responseBody: ResponseBody) {}


    override fun onComplete() {
        activity.basemapAPI.getUser(0, object:BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                LogUtil.e(error.message);
                BaseMapToast.makeText(activity.applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG);
                activity.mDataModel.profile = oldUserProfile
                if (oldUserProfile.accessToken != null) {
                    BasemapLibs.setAuthenticationToken(oldUserProfile.accessToken.getToken())
                }
                activity.hideBusyProgress()
            }

            override fun onApiPostExecute(result: Any) {
                val user = result as UserProfile
                if (profile != null) {
                    user.password = profile.password
                    user.email = profile.email
                }
                activity.mDataModel.refreshProfile(user)
                // The order is refresh, clear, then save terms, so the terms id is written after
                // the clear.
                activity.mDataModel.clearAllUserData()
                activity.mDataModel.saveTermsOfService(user.termsId)
                activity.onPerformSuccessfullLogin(user)
            }
        });
    }
}

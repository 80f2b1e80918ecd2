package com.mobile.basemap

import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.ResponseBody

/**
 * Follows a Facebook login request made from the main activity. Once the request completes, the
 * user is fetched and handled by FacebookLoginUserListener with the profile cached before the
 * request (its password and email are kept).
 */
class FacebookLoginObserver constructor(val activity: MainActivity, val cachedUserProfile: UserProfile) : Observer<ResponseBody> {
    override fun onComplete() {
        activity.basemapAPI.getUser(0, FacebookLoginUserListener(this))
    }

    override fun onSubscribe(d: Disposable) {
        // Hidden again by FacebookLoginUserListener or on error.
        activity.showBusyProgress()
    }

    override fun onNext(t: ResponseBody) {
        // noop
    }

    override fun onError(e: Throwable) {
        LogUtil.e(e.message)
        activity.hideBusyProgress()
        e.message?.let { activity.showErrorMessage(it) }
    }
}

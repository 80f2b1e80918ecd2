/*
 * On unfollow success, clears the current user's following flag when a user exists, then always
 * runs the success callback.
 */
package com.mobile.basemap

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

internal class UnfollowSuccessConsumer(private val listener: UnfollowDialogListener) :
    Consumer<ResponseBody> {
    override fun accept(t: ResponseBody?) {
        listener.activity.mBaseMapUser?.isFollowingThem = false
        listener.success()
    }
}

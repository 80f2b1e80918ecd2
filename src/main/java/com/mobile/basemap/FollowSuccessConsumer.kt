/*
 * After a follow request succeeds, marks the user as followed locally and runs the success
 * callback; the response body is ignored.
 */
package com.mobile.basemap

import com.mobile.basemap.datamodel.BaseMapUser

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

class FollowSuccessConsumer constructor(private val baseMapUser: BaseMapUser, private val success: () -> Unit) : Consumer<ResponseBody> {

    override fun accept(responseBody: ResponseBody?) {
        baseMapUser.isFollowingThem = true
        success()
    }
}

/*
 * RxJava error consumer, a single shared object, that only hands each error's message, possibly
 * null, to LogUtil.d.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object UnlockMarkerErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        LogUtil.d(error.message)
    }
}

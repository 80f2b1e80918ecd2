/*
 * Logs the message of any hunt traps caching error through LogUtil as an error.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object HuntTrapsErrorHandler : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        LogUtil.e("Hunt traps caching error: ${error.localizedMessage}")
    }
}

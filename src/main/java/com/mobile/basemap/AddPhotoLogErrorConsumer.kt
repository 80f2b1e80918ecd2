/*
 * Error handler that logs only the throwable's message through LogUtil.e and drops the stack
 * trace.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object AddPhotoLogErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        LogUtil.e(t.message)
    }
}

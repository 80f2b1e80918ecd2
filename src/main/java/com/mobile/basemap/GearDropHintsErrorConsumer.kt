package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

/**
 * Error handler for the api call used to get gear drop hints
 */
object GearDropHintsErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // Logs just the message, which may be null; no stack trace.
        LogUtil.e(e.message)
    }
}

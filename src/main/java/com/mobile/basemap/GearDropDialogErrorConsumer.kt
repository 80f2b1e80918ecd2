package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

/**
 * Error handler for loading the gear drop shown in the get the gear dialog
 */
object GearDropDialogErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // Only the message is logged; the stack trace is not kept.
        LogUtil.e(e.message)
    }
}

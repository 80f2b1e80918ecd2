package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

/**
 * Error handler for loading the harvest log details
 */
object HarvestLogDetailsErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        // Only the message is logged; the error goes no further.
        LogUtil.e(e.message)
    }
}

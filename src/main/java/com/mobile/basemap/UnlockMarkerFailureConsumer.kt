/*
 * Shared consumer that logs the message of each unlock-marker failure throwable it receives.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

internal object UnlockMarkerFailureConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtil.d(t!!.message)
    }
}

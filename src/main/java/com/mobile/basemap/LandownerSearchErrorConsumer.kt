/*
 * An RxJava error consumer that logs only the throwable's message, with no prefix or stack trace.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

object LandownerSearchErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        LogUtil.e(throwable.message)
    }
}

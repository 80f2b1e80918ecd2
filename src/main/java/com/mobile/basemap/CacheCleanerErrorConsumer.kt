/*
 * An RxJava error consumer that logs the error's message with a cache cleaner timer prefix.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

object CacheCleanerErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        LogUtil.e("Timer CacheCleaner error:" + t.message)
    }
}

/*
 * Logs synchronization timer errors; a null throwable or a null message leaves the suffix empty.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

object SynchronizationErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        LogUtil.e("Timer Synchronization error: " + (t?.message ?: ""))
    }
}

/*
 * Error consumer for reactive streams that passes each Throwable's message to LogUtil.d.
 */
package com.mobile.basemap.map

import com.mobile.basemap.utils.LogUtil
import io.reactivex.functions.Consumer

object LoadVendorErrorConsumer: Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogUtil.d(throwable.message)
    }
}

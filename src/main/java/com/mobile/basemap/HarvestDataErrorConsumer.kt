/*
 * RxJava error consumer that logs the failure's localized message as a hunt types caching error.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object HarvestDataErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        LogUtil.e("Hunt types caching error: ${e.localizedMessage}")
    }
}

/*
 * Stateless error consumer that logs the throwable's message and swallows the error.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

object PhotoLogErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        LogUtil.e(throwable.message)
    }
}

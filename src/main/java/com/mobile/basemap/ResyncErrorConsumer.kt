package com.mobile.basemap

import io.reactivex.functions.Consumer

/**
 * Shared consumer for resync errors that ignores every throwable it receives.
 */
internal object ResyncErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}

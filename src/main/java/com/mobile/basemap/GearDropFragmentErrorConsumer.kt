package com.mobile.basemap

import io.reactivex.functions.Consumer

/**
 * Default Error handler for the api call made when launching the gear drop fragment, ignored
 */
object GearDropFragmentErrorConsumer : Consumer<Throwable> {
    /**
     * This no-op handler stops RxJava reporting the error as unhandled.
     */
    override fun accept(e: Throwable) {}
}

package com.mobile.basemap

import io.reactivex.functions.Consumer

/**
 * Error handler for the journal setup check
 */
object JournalSetupErrorConsumer : Consumer<Throwable> {

    /**
     * Supplying a handler keeps RxJava from treating the error as unhandled.
     */
    override fun accept(e: Throwable) {
        e.message
    }
}

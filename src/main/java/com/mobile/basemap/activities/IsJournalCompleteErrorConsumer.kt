/*
 * Receives a Throwable and does nothing with it.
 */
package com.mobile.basemap.activities

import io.reactivex.functions.Consumer

object IsJournalCompleteErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}

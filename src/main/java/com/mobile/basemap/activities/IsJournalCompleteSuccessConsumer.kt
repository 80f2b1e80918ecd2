/*
 * Receives any value and does nothing with it.
 */
package com.mobile.basemap.activities

import io.reactivex.functions.Consumer

object IsJournalCompleteSuccessConsumer : Consumer<Any> {
    override fun accept(o: Any) {

    }
}

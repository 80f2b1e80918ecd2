/*
 * Receives a Throwable and reads its message without using it further.
 */
package com.mobile.basemap.activities

import io.reactivex.functions.Consumer

object HasCompletedJournalSetupErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.message
    }
}

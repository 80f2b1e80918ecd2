/*
 * Error consumer for reactive streams that discards every Throwable it receives.
 */
package com.mobile.basemap.map

import io.reactivex.functions.Consumer

object ClearMapErrorConsumer: Consumer<Throwable> {
    override fun accept(e: Throwable?) {

        // errors are ignored
    }
}

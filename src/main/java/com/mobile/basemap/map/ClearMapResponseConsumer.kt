/*
 * Response consumer for reactive streams that discards each ResponseBody it receives.
 */
package com.mobile.basemap.map

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

object ClearMapResponseConsumer: Consumer<ResponseBody> {
    override fun accept(response: ResponseBody?) {

        // the response is ignored
    }
}

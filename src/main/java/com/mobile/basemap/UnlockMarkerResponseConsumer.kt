/*
 * Shared consumer that accepts unlock-marker response bodies and takes no action.
 */
package com.mobile.basemap

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

internal object UnlockMarkerResponseConsumer : Consumer<ResponseBody> {
    override fun accept(t: ResponseBody?) {
    }
}

package com.mobile.basemap

import io.reactivex.functions.Consumer
import okhttp3.ResponseBody

/**
 * Shared consumer that accepts resync response bodies and takes no action.
 */
internal object ResyncResponseConsumer : Consumer<ResponseBody> {
    override fun accept(t: ResponseBody?) {
    }
}

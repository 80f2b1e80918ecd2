package com.mobile.basemap

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

/**
 * Default Response handler for the api call made when launching the gear drop fragment, ignored
 */
object GearDropFragmentResponseConsumer : Consumer<ResponseBody> {
    /**
     * Any response body is ignored; no UI change follows this call.
     */
    override fun accept(body: ResponseBody) {}
}

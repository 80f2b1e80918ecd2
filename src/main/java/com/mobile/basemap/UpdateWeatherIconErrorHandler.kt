/*
 * Error consumer for the first weather sidebar request made by UpdateWeatherIconOnMapLocation; it
 * passes a prefixed message to LogUtil.e, then calls updateWeatherCenterActivator with two nulls.
 */
package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil

import io.reactivex.functions.Consumer

class UpdateWeatherIconErrorHandler : Consumer<Throwable> {

    constructor(parent: UpdateWeatherIconOnMapLocation) {
        this.parent = parent
    }

    private val parent: UpdateWeatherIconOnMapLocation

    override fun accept(error: Throwable) {
        LogUtil.e("Download first Weather Sidebar Info was not successful:" + error.message)
        this.parent.activity.updateWeatherCenterActivator(null, null)
    }
}

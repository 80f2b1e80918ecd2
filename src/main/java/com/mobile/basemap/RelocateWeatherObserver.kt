/*
 * Loads weather for an object being relocated, then continues that object's save in the activity.
 * On a value, the weather is set on the object first; on an error, only a message is logged.
 * Either way the save continues, in the error case without weather.
 */
package com.mobile.basemap

import com.mobile.basemap.datamodel.IRelocateServerObject
import com.mobile.basemap.datamodel.ISingleWeatherObject
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.utils.LogUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class RelocateWeatherObserver constructor(private val weatherObject: ISingleWeatherObject, private val activity: MainActivity, private val relocateServerObject: IRelocateServerObject): Observer<WeatherFullInfo> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(weather: WeatherFullInfo) {
        weatherObject.setWeatherObservation(weather)
        activity.continueWithRelocateBaseMapObjectSave(relocateServerObject)
    }

    override fun onError(e: Throwable) {
        LogUtil.e(e.message ?: "Unknown error during loading weather for image")
        activity.continueWithRelocateBaseMapObjectSave(relocateServerObject)
    }

    override fun onComplete() {
    }
}

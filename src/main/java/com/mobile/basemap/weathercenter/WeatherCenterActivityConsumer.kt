/*
 * Adapts an RxJava Consumer to the activity's static handleWeatherObservation, forwarding each
 * emitted value together with the captured flags, object reference and tab.
 */
package com.mobile.basemap.weathercenter

import com.mobile.basemap.datamodel.weather.WeatherObservation
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

class WeatherCenterActivityConsumer(
    val firstFlag: Ref.BooleanRef,
    val objectRef: Ref.ObjectRef<*>,
    val activity: WeatherCenterActivity,
    val secondFlag: Ref.BooleanRef,
    val thirdFlag: Ref.BooleanRef,
    val tab: WeatherCenterActivity.WeatherCenterTab
) : Consumer<Any> {
    /**
     * Any emitted value that is not a WeatherObservation throws ClassCastException here.
     */
    override fun accept(weatherObservation: Any) {
        WeatherCenterActivity.handleWeatherObservation(
            firstFlag, objectRef, activity, secondFlag, thirdFlag, tab, weatherObservation as WeatherObservation
        )
    }
}

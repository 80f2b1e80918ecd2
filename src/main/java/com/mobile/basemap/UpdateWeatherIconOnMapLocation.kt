/*
 * Location callback that requests weather sidebar data for the given coordinates on the IO
 * scheduler and delivers the outcome on the main thread to UpdateWeatherIconSuccessHandler or
 * UpdateWeatherIconErrorHandler, which reach the activity through this object. The subscription is
 * added to the activity's disposables.
 */
package com.mobile.basemap

import android.location.Location

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class UpdateWeatherIconOnMapLocation : Function1<Location,Unit> {
    override fun invoke(location: Location) {
        this.activity.disposables.add(
            this.activity.mDataModel.getWeatherSidebar(
                location.latitude,
                location.longitude
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    UpdateWeatherIconSuccessHandler(this),
                    UpdateWeatherIconErrorHandler(this)
                )
        )
        // The request above is asynchronous, so this check runs before its result arrives; the
        // cache is seeded only while no observation is stored, and receives the activity only
        // through a WeakReference.
        if(this.activity.weatherCacheManager.getWeatherObservation() == null){
            this.activity.weatherCacheManager.ensureWeatherCache(WeakReference(activity), location.toLatLng())
        }
    }

    val activity: MainActivity

    constructor(activity: MainActivity) {
        this.activity = activity
    }

}

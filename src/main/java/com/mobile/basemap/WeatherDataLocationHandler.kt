/*
 * Play services success listener that, given a location, requests weather sidebar data on the IO
 * scheduler and delivers the outcome on the main thread to WeatherDataSuccessHandler or
 * WeatherDataErrorHandler, which reach the activity through this object's activity field.
 */
package com.mobile.basemap

import android.location.Location

import com.google.android.gms.tasks.OnSuccessListener
import com.mobile.basemap.utils.BaseMapToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WeatherDataLocationHandler : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // A null location gets a toast and no request.
        if (location == null)
            BaseMapToast.makeText(this.activity.applicationContext,
                    this.activity.getString(R.string.cannot_find_location),
                    1)
        else {
            // The subscription is kept in the activity's disposables.
            this.activity.disposables.add(
                this.activity.mDataModel.getWeatherSidebar(location.latitude, location.longitude)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(WeatherDataSuccessHandler(this), WeatherDataErrorHandler(this))
            )
        }
    }

    val activity: MainActivity

    constructor(activity: MainActivity) {
        this.activity = activity
    }
}

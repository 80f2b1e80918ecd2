/*
 * Location callback that asks the basemap API for the state at those coordinates. It requests on
 * the IO scheduler and sends the outcome on the main thread to StateLookupSuccess or
 * StateLookupError.
 */
package com.mobile.basemap

import android.location.Location

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LocationStateLookup(val activity: MainActivity) : Function1<Location, Unit> {
    override fun invoke(location: Location) {
        activity.basemapAPI.getStateByLatLng(location.latitude, location.longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StateLookupSuccess(this), StateLookupError(this))
    }
}

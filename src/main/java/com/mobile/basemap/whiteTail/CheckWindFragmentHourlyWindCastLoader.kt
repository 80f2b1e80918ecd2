/*
 * Requests hourly wind casts (count argument 24) for the shared coordinates on an IO thread and
 * handles the outcome on the main thread. It uses the same shared flags and handlers as the daily
 * loader, but it fetches unconditionally rather than checking its own loading flag first.
 */
package com.mobile.basemap.whiteTail

import com.mobile.basemap.datamodel.WindCast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class CheckWindFragmentHourlyWindCastLoader(
    private val fragment: CheckWindFragment,
    private val latitude: Ref.DoubleRef,
    private val longitude: Ref.DoubleRef,
    private val hourlyCastLoading: Ref.BooleanRef,
    private val onLoadFinished: CheckWindFragmentLoadFinishedHandler,
    private val isOnError: Ref.BooleanRef,
    private val onError: CheckWindFragmentLoadErrorHandler,
    private val dailyCastLoading: Ref.BooleanRef
) :
    Function0<Unit> {
    override fun invoke() {

        fragment.disposables.add(
            fragment.getHourlyWindCastFromServer(
                latitude.element,
                longitude.element,
                24
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hourlyCastLoading.element = false
                    // Unlike the daily loader, the list is stored unfiltered.
                    fragment.hourlyWindCasts = it
                    if (fragment.markerModel != null) {
                        fragment.windCache.saveMarkerHourlyWindCache(
                            it as ArrayList<WindCast>,
                            fragment.markerModel!!.remoteId
                        )
                    }
                    onLoadFinished.invoke()
                    // A success still reports an alert with a null throwable when the daily
                    // request has already failed.
                    if (isOnError.element) {
                        onError.invoke(null)
                    }
                }, {
                    // Failing while daily is still loading only records the error, so the daily
                    // callback reports it later.
                    if (isOnError.element || !dailyCastLoading.element) {
                        onError.invoke(it)
                    }
                    isOnError.element = true
                })
        )

    }
}

/*
 * Requests daily wind casts (count argument 7) for the shared coordinates on an IO thread and
 * handles the outcome on the main thread. Its Ref flags are shared with the hourly loader and both
 * handlers, so the request that finishes last decides what the user sees.
 */
package com.mobile.basemap.whiteTail

import com.mobile.basemap.datamodel.WindCast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class CheckWindFragmentDailyWindCastLoader(
    private val fragment: CheckWindFragment,
    private val dailyCastLoading: Ref.BooleanRef,
    private val latitude: Ref.DoubleRef,
    private val longitude: Ref.DoubleRef,
    private val onLoadFinished: CheckWindFragmentLoadFinishedHandler,
    private val isOnError: Ref.BooleanRef,
    private val onError: CheckWindFragmentLoadErrorHandler,
    private val hourlyCastLoading: Ref.BooleanRef
) :
    Function0<Unit> {
    override fun invoke() {
        // The if governs the whole add call, so nothing is requested unless the daily flag is
        // still set.
        if (dailyCastLoading.element)
        fragment.disposables.add(
            fragment.getDailyWindCastFromServer(
                latitude.element,
                longitude.element,
                7
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dailyCastLoading.element = false
                    // Only entries whose isDay is exactly true are kept for display, but the
                    // unfiltered list is what gets cached below.
                    fragment.dailyWindCasts = it.filter  { windCast -> windCast.isDay == true }
                    if (fragment.markerModel != null) {
                        fragment.windCache.saveMarkerDailyWindCache(
                            it as ArrayList<WindCast>,
                            fragment.markerModel!!.remoteId
                        )
                    }
                    onLoadFinished.invoke()
                    if (isOnError.element) {
                        onError.invoke(null)
                    }
                }, {
                    // Example: if hourly is still loading, this failure only sets isOnError, and
                    // the later hourly success then calls onError(null); if hourly already
                    // finished, the alert is shown here.
                    if (isOnError.element || !hourlyCastLoading.element) {
                        onError.invoke(it)
                    }
                    isOnError.element = true
                })
        )
    }

}

/*
 * Emits the seconds elapsed since baseMillis once per second on the computation scheduler,
 * starting immediately and never completing.
 */
package com.mobile.basemap.utils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CountUpFrom(baseMillis: Long) : TimeTicker() {

    private var baseSecs: Long = (System.currentTimeMillis() - baseMillis) / 1000

    init {
        timer = Observable.interval(0,1, TimeUnit.SECONDS, Schedulers.computation())
            .subscribe {
                // The elapsed time is fixed at construction and advanced by the tick count: a base
                // 65 s ago gives 65, 66, 67 and so on.
                val secondsFromStart = baseSecs + it
                LogUtil.d("countup: $secondsFromStart")
                tickTime.onNext(secondsFromStart)
            }
    }

    override fun countsDown(): Boolean {
        return false
    }

    override fun countsUp(): Boolean {
        return true
    }
}

/*
 * Emits the whole seconds left until a target time, one value per second on the computation
 * scheduler, and completes tickTime once none remain.
 */
package com.mobile.basemap.utils

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CountDownTo(targetMillis: Long) : TimeTicker() {

    private val timerCreationMillis = System.currentTimeMillis()
    private var durationSecs: Long = (targetMillis - timerCreationMillis) / 1000

    init {
        timer =
            Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.computation()).subscribe {
                // Tick n emits durationSecs − n, starting at once: a target 10.5 s away gives 10
                // down to 1, then completion on tick 10.
                val secondsFromCreation = durationSecs - it
                if (secondsFromCreation <= 0) {
                    tickTime.onComplete()
                    disposeTimer()
                } else {
                    tickTime.onNext(secondsFromCreation)
                }
            }
    }

    /**
     * Measured from creation time, so ticks already elapsed still count against the new target.
     */
    fun update(targetMillis: Long) {
        durationSecs = (targetMillis - timerCreationMillis) / 1000
    }

    override fun countsDown(): Boolean {
        return true
    }

    override fun countsUp(): Boolean {
        return false
    }
}

/*
 * Shares a tick subject and a timer subscription with subclasses; disposeTimer disposes and clears
 * the subscription, so repeated calls do nothing.
 */
package com.mobile.basemap.utils

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

abstract class TimeTicker {
    val tickTime: PublishSubject<Long> = PublishSubject.create()
    var timer: Disposable? = null

    abstract fun countsUp(): Boolean
    abstract fun countsDown(): Boolean

    fun disposeTimer() {
        timer?.dispose()
        timer = null
    }
}

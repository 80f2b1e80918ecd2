package com.mobile.basemap

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Robolectric keeps the main looper paused: work the app posts (Rx results, timers) runs only when
 * a test lets it. [until] runs the main looper and waits for background threads (OkHttp, Rx io)
 * until the condition holds, for thirty seconds at most (a loaded machine runs several test JVMs).
 */
object Wait {
    fun until(what: String = "condition", timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets [ms] of the app's own timers pass on the main looper. */
    fun idleFor(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
    }
}

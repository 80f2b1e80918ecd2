package com.mobile.basemap

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Bounded waits for work the app hands to other threads (Rx io, OkHttp) and the paused main looper. */
object Wait {
    /** Runs what is due on the main looper now. */
    @JvmStatic
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles the main looper and sleeps until [condition] holds; fails after [seconds]. */
    @JvmStatic
    @JvmOverloads
    fun until(what: String = "condition", seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds)
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}

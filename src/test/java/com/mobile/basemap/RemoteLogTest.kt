package com.mobile.basemap

import com.mobile.basemap.utils.LogUtil
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's remote log lines reach the log server (here the backend stand-in) from the start. */
@RunWith(RobolectricTestRunner::class)
class RemoteLogTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    @Test
    fun logdnaLinesReachTheLogServer() {
        val line = "remote log ${System.nanoTime()}"
        LogUtil.logdna(line)
        Wait.until("the log line on the server") {
            TestBackend.start().logLines.any { it.toString().contains(line) }
        }
        assertTrue(TestBackend.start().logCount > 0)
    }
}

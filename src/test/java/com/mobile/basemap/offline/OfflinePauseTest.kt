package com.mobile.basemap.offline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.adapters.OfflineMapAdapter
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Offline maps: pausing and resuming a map's zip download from saved content's offline-maps list. */
@RunWith(RobolectricTestRunner::class)
class OfflinePauseTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** The row's pause (or play) control, once the map's row shows its download running ([paused] false) or paused. */
    private fun pauseControl(app: OffsetApp, list: RecyclerView, localId: Long, paused: Boolean): View {
        var control: View? = null
        app.until("the row's pause control") {
            val items = (list.adapter as? OfflineMapAdapter)?.items.orEmpty()
            val at = items.indexOfFirst { it is CachedBasemap && it.localId == localId && it.isDownloading && it.isPaused == paused }
            control = list.findViewHolderForAdapterPosition(at)?.itemView?.findViewById<View>(R.id.ivPauseIcon)?.takeIf { it.isShown }
            control != null
        }
        return control!!
    }

    /**
     * The row's pause control stops a running zip download part way (the part kept, its size
     * known); each resume asks the server for the rest only (Range), and the joined zip unpacks into the map.
     */
    @Test
    fun zipDownloadPausesAndResumes() {
        val app = OffsetApp()
        val id = app.builtServerCache("Elk camp", 12..15).localId
        val path = app.main.dataModel.getCachedMapById(id).filename!!.substringAfter("/files/")
        val list = app.mapsList()
        // A slow network: a download stalls after its first bytes until the user has tapped pause.
        val stall = AtomicReference<Pair<CountDownLatch, CountDownLatch>?>()
        val log = ShadowLog.stream
        ShadowLog.stream = object : PrintStream(OutputStream.nullOutputStream()) {
            override fun println(x: String?) {
                val (stalled, tapped) = stall.get() ?: return
                if (x?.contains("file download:") == true && stalled.count > 0) {
                    stalled.countDown()
                    tapped.await(20, TimeUnit.SECONDS)
                }
            }
        }
        // The manager's entry for the map, as the row's controls act on it.
        fun map() = app.main.offlineMapsManager.getCacheByLocalId(id)!!
        /** Pauses the download that [start] sets off once it runs; the bytes the device holds are then spoiled on the server. */
        fun pauseAfter(start: () -> Unit) {
            val stalled = CountDownLatch(1)
            val tapped = CountDownLatch(1)
            stall.set(stalled to tapped)
            try {
                start()
                app.until("the download running") { stalled.count == 0L }
                app.click(pauseControl(app, list, id, paused = false))
            } finally {
                tapped.countDown()
            }
            assertTrue(map().isPaused)
            val part = File(app.app.getExternalFilesDir(null), map().localFilePath!!)
            // the cancelled read ends within a moment; the bytes on disk are the bytes counted
            Wait.until("the download stopped") {
                val size = part.length()
                Thread.sleep(300)
                Wait.idleFor(10)
                size == part.length() && size == map().downloadedBytes
            }
            val zip = app.serverFiles[path]!!
            assertTrue(part.length() in 1 until zip.size)
            assertEquals(zip.size.toLong(), map().zipFileSize)
            // Only a download of the rest joins into a good zip.
            app.serverFiles[path] = zip.copyOf().also { it.fill(0, 0, part.length().toInt()) }
        }
        try {
            pauseAfter {
                app.click(app.mapRow(list, id).findViewById<View>(R.id.ivMore))
                val more = app.dialog<MoreListDialogForCachedMap>()
                app.click(more.requireView().findViewById<View>(R.id.btnReDownload))
            }
            // paused again after a resume: the bytes counted go on from the resumed part
            pauseAfter { app.click(pauseControl(app, list, id, paused = true)) }
        } finally {
            ShadowLog.stream = log
        }

        app.click(pauseControl(app, list, id, paused = true))
        app.until("the map downloaded", 20_000) { app.main.dataModel.getCachedMapById(id).isDownloaded }
        assertTrue(File(FileUtil.getMapsCacheDir(app.app), id.toString()).walk().any { it.isFile })
    }
}

package com.mobile.basemap.offline

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import com.mobile.basemap.Wait
import com.mobile.basemap.libs.FileUtil
import java.io.File
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Offline maps (issue 10): downloading a map and managing it once stored. */
@RunWith(RobolectricTestRunner::class)
class OfflineDownloadTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** Download tapped on a creation screen: the progress dialog shows before the services run. */
    private fun startDownload(app: OffsetApp): CacheDownloadProgressDialog {
        app.startCache("Ridge", app.layer("301"))
        var dialog: CacheDownloadProgressDialog? = null
        Wait.until("the progress dialog") {
            dialog = app.main.supportFragmentManager.findFragmentByTag("CacheNameConfirmationDialog") as? CacheDownloadProgressDialog
            dialog?.dialog?.isShowing == true
        }
        return dialog!!
    }

    /** H5/Q4: a new map's tiles and shapefiles come from the server; the dialog shows the progress, then completion, and the map is stored. */
    @Test
    fun tileDownloadCompletes() {
        val app = OffsetApp()
        val dialog = startDownload(app)
        app.until("the stored map", 30_000) { app.main.dataModel.allCachedMaps.any { it.name == "Ridge" } }
        assertEquals(app.main.getString(R.string.download_complete), dialog.requireView().findViewById<TextView>(R.id.tvTitle).text)
        val map = app.main.dataModel.allCachedMaps.first { it.name == "Ridge" }
        val maps = FileUtil.getMapsCacheDir(app.app)
        assertTrue(File(maps, "shp").walk().any { it.name == "layer_301.shp" })
        SQLiteDatabase.openDatabase(File(maps, "301.mbtiles").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("select count(*) from images", null).use { it.moveToFirst(); assertTrue(it.getInt(0) > 0) }
        }
    }

    /** H5: cancelling in the progress dialog stops the download: no map is stored. */
    @Test
    fun cancelStopsTheDownload() {
        val app = OffsetApp()
        val dialog = startDownload(app)
        app.click(dialog.requireView().findViewById<View>(R.id.btnCancel))
        app.runServices()
        Thread.sleep(1_000)
        app.runServices()
        assertTrue(app.main.dataModel.allCachedMaps.none { it.name == "Ridge" })
    }
}

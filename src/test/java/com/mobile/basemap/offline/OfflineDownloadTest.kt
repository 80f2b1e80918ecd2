package com.mobile.basemap.offline

import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.mobile.basemap.BasemapFirebaseMessagingService
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** Offline maps: downloading a map (tiles, zip), its failure and the server's cache-ready push. */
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

    /** A new map's tiles and shapefiles come from the server; the dialog shows the progress, then completion, and the map is stored. */
    @Test
    fun tileDownloadCompletes() {
        val app = OffsetApp()
        val dialog = startDownload(app)
        app.until("the stored map", 30_000) { app.main.dataModel.allCachedMaps.any { it.name == "Ridge" } }
        // the service stores the map, then broadcasts the completion the dialog shows
        Wait.until("the completion") { dialog.requireView().findViewById<TextView>(R.id.tvTitle).text == app.main.getString(R.string.download_complete) }
        val map = app.main.dataModel.allCachedMaps.first { it.name == "Ridge" }
        val maps = FileUtil.getMapsCacheDir(app.app)
        assertTrue(File(maps, "shp").walk().any { it.name == "layer_301.shp" })
        SQLiteDatabase.openDatabase(File(maps, "301.mbtiles").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("select count(*) from images", null).use { it.moveToFirst(); assertTrue(it.getInt(0) > 0) }
        }
    }

    /** Cancelling in the progress dialog stops the download: no map is stored. */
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

    /** A map made on another device, built by the server and synced here; Download tapped on it in saved content. */
    private fun downloadServerMap(app: OffsetApp, name: String, zip: ((ByteArray) -> ByteArray)? = null): CachedBasemap {
        val map = app.builtServerCache(name)
        if (zip != null) {
            val path = map.filename!!.substringAfter("/files/")
            app.serverFiles[path] = zip(app.serverFiles[path]!!)
        }
        // what the cached maps' Download does (OfflineMapsCarouselFragment.download)
        map.isDownloadEnabled = true
        app.main.savedContentController.onOfflineCacheDownload(map)
        return map
    }

    /** A server-built map's zip is downloaded, unpacked into the maps folder, and the map marked downloaded. */
    @Test
    fun serverMapZipDownloads() {
        val app = OffsetApp()
        val map = downloadServerMap(app, "Elk camp")
        app.until("the map downloaded", 20_000) { app.main.dataModel.allCachedMaps.first { it.localId == map.localId }.isDownloaded }
        assertTrue(File(FileUtil.getMapsCacheDir(app.app), map.localId.toString()).walk().any { it.isFile })
        Wait.until("the completion dialog") { app.main.mOfflineCacheCompleteDialog?.isShowing == true }
    }

    /** A zip cut inside its first entry is reported as the code reports it: the map is marked failed (status 5), the server told. */
    @Test
    fun brokenZipMarksTheMapFailed() {
        val app = OffsetApp()
        val map = downloadServerMap(app, "Elk camp") { it.copyOf(40) }
        // one read: a later sync may give the map the server's status again
        app.until("the failure", 20_000) {
            val failed = app.main.dataModel.allCachedMaps.first { it.localId == map.localId }
            failed.cacheStatus == 5 && failed.isOnError && !failed.isDownloaded
        }
        Wait.until("the failure logged to the server") { app.server.logLines.any { it.get("line").asString.contains("while unzipping") } }
    }

    /** A server map's zip the server no longer has (404): the download ends and the next may start. */
    @Test
    fun missingZipEndsTheDownload() {
        val app = OffsetApp()
        val map = app.builtServerCache("Elk camp")
        app.serverFiles.remove(map.filename!!.substringAfter("/files/"))
        map.isDownloadEnabled = true
        app.main.savedContentController.onOfflineCacheDownload(map)
        app.until("the download ended") { !com.mobile.basemap.BaseMap.isDownloadingCache }
    }

    /** The connection breaks halfway through a server map's zip: the download's call is let go, as when the request itself fails. */
    @Test
    fun brokenConnectionLetsTheCallGo() {
        val app = OffsetApp()
        val map = app.builtServerCache("Elk camp")
        // a server that sends the head and 4 KB of a 100 KB zip, then closes
        val half = java.net.ServerSocket(0)
        kotlin.concurrent.thread {
            half.accept().use { c ->
                c.getInputStream().bufferedReader().let { r -> while (!r.readLine().isNullOrEmpty()) {} }
                c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray() + ByteArray(4096))
            }
        }
        map.filename = "http://127.0.0.1:${half.localPort}/files/half.zip"
        map.isDownloadEnabled = true
        app.main.savedContentController.onOfflineCacheDownload(map)
        app.until("the download's call let go") { com.mobile.basemap.services.DownLoadService.offlineCacheRequest == null && !com.mobile.basemap.BaseMap.isDownloadingCache }
        half.close()
    }

    /** The server's cache-ready push (type 14) tells a map saved while the server still built it: its zip is now known. */
    @Test
    fun cacheReadyPushTellsTheMap() {
        val app = OffsetApp()
        app.layer("301")
        BackendServer.setCacheBuildMillis(60_000)
        val remoteId = org.json.JSONObject(app.serverCache("Elk camp", 301)).getLong("id")
        app.sync("the map from the server") { app.main.dataModel.allCachedMaps.any { it.remoteId == remoteId } }
        val map = app.main.dataModel.allCachedMaps.first { it.remoteId == remoteId }
        assertEquals(null, map.filename)
        // saved content's Save: queued while the server builds it
        app.main.onSaveBasemapCache(map)
        Thread.sleep(1_000)
        BackendServer.setCacheBuildMillis(0)
        // the server has built it: an FCM data message as Firebase hands it to the app's messaging service
        val push = RemoteMessage(android.os.Bundle().apply {
            putString("from", "1234567890")
            mapOf("MessageTypeId" to "14", "FromUserId" to "0", "Id" to remoteId.toString(), "CacheStatus" to "4", "PercentComplete" to "100").forEach { (k, v) -> putString(k, v) }
        })
        Robolectric.buildService(BasemapFirebaseMessagingService::class.java).create().get().onMessageReceived(push)
        try {
            app.until("the map told", 10_000) { app.main.offlineMapsManager.getCacheByLocalId(map.localId)?.filename != null }
        } finally {
            BackendServer.setCacheBuildMillis(3000)
        }
        val told = app.main.offlineMapsManager.getCacheByLocalId(map.localId)!!
        assertEquals(4, told.cacheStatus)
        assertEquals(100, told.serverPercentComplete)
    }
}

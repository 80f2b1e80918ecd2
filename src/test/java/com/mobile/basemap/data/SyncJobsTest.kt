package com.mobile.basemap.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BoundingBox
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.OfflineCacheCorner
import com.mobile.basemap.OfflineCacheRequest
import com.mobile.basemap.TestBackend
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.db.BaseMapDatabaseController
import com.mobile.basemap.db.BasemapDatabaseHelper
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.Wait
import java.io.File
import java.net.URL
import java.util.zip.ZipFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/** The data model, the content provider, the sync service and the network job service, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            TestBackend.start()
        }
    }

    private val app get() = RuntimeEnvironment.getApplication() as BaseMap

    /** Runs the service MainActivity.triggerSync starts, on the worker as the IntentService would. */
    private fun sync() {
        // The service keeps its adapter for the process (bound to its app); each test has a new app.
        BasemapSyncService::class.java.getDeclaredField("syncAdapter").apply { isAccessible = true }.set(null, null)
        app.startService(Intent(app.applicationContext, BasemapSyncService::class.java))
        val started = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(BasemapSyncService::class.java, started).create().handleIntent()
    }

    /** The provider's marker row with this local id as (name, dirty, remote id). */
    private fun markerRow(localId: Long): Triple<String, Int, Long> =
        app.contentResolver.query(BaseMapContract.Marker.CONTENT_URI, null, "_id = ?", arrayOf(localId.toString()), null)!!.use {
            assertTrue("no marker row $localId", it.moveToFirst())
            Triple(it.getString(it.getColumnIndexOrThrow("name")), it.getInt(it.getColumnIndexOrThrow("dirty")),
                it.getLong(it.getColumnIndexOrThrow("remote_id")))
        }

    private fun markerNames(): Set<String> =
        app.contentResolver.query(BaseMapContract.Marker.CONTENT_URI, null, null, null, null)!!.use {
            generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow("name")) else null }.toSet()
        }

    @Test
    fun savedMarkerReachesServerOnSyncAndServerChangesComeBack() {
        logIn()
        val dataModel = AccessTokenManager.getInstance().basemapDataModel

        val marker = MarkerModel("Creek stand", "north bank", null, 45.1, -110.2)
        dataModel.addMarker(marker, true)
        assertEquals(Triple("Creek stand", 1, 0L), markerRow(marker.localId))

        sync()
        val (_, dirty, remoteId) = markerRow(marker.localId)
        assertEquals(0, dirty)
        assertTrue("no server id after sync", remoteId > 0)
        val onServer = api.getChanges("1967/1/1T00:00:00", "1", "small75").serverObjects
            .filterIsInstance<MarkerModel>().single { it.remoteId == remoteId }
        assertEquals("Creek stand", onServer.name)

        // Another device renames it and adds one; both arrive on the next sync.
        Thread.sleep(1100) // the server stamps changes to the second
        onServer.name = "Ridge stand"
        api.updateMarker(onServer).blockingFirst()
        api.createMarker(MarkerModel("Saddle", "", null, 45.2, -110.3)).blockingFirst()
        sync()
        assertEquals("Ridge stand", markerRow(marker.localId).first)
        assertTrue(markerNames().containsAll(setOf("Ridge stand", "Saddle")))
    }

    @Test
    fun markerDeletedOnTheServerIsReportedAsDeletedUnderItsLocalId() {
        logIn()
        val marker = MarkerModel("Old blind", "", null, 45.3, -110.4)
        AccessTokenManager.getInstance().basemapDataModel.addMarker(marker, true)
        sync()
        Thread.sleep(1100) // the server stamps changes to the second
        api.deleteMarker(markerRow(marker.localId).third)
        sync()
        assertTrue(shadowOf(app.contentResolver).notifiedUris.any { it.uri.path == "/marker/deleted/${marker.localId}" })
    }

    @Test
    fun aDatabaseLeftByAVersionBefore6IsBroughtUpToTheCurrentTables() {
        // The database as a version-5 install left it: no layer or marker_group table, nor the columns added since.
        val name = BasemapDatabaseHelper.DATABASE_NAME
        app.deleteDatabase(name)
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null).use { db ->
            BasemapDatabaseHelper(app).onCreate(db)
            db.execSQL("DROP TABLE layer")
            db.execSQL("DROP TABLE marker_group")
            for (column in listOf("tracks.notes", "tracks.ex_data", "photos.name", "photos.latitude", "photos.longitude", "measurement.name",
                    "measurement.latitude", "measurement.longitude", "marker.latitude", "marker.longitude", "marker.markerTypeId",
                    "map_boundary.latitude", "map_boundary.longitude", "cached_map.column_create_date", "cached_map.column_update_date"))
                db.execSQL("ALTER TABLE ${column.substringBefore('.')} DROP COLUMN ${column.substringAfter('.')}")
            db.version = 5
        }
        // The updated app opens it as the data model does at its start.
        val database = BaseMapDatabaseController(app)
        assertEquals(0, database.groupedMarkerTypes.size)
        assertEquals(0, database.getMarkerLocations().size)
    }

    @Test
    fun downLoadServiceDownloadsTheBuiltCacheZip() {
        logIn()
        BackendServer.setCacheBuildMillis(0)
        val cache = try {
            val box = BoundingBox(OfflineCacheCorner(45.01, -110.01), OfflineCacheCorner(45.0, -110.0))
            val request = OfflineCacheRequest(12, 13, 256, 256, arrayListOf(3), box, "small75", null, "Creek", null, null)
            api.getOfflineCache(api.createOfflineCache(request).blockingFirst().remoteId)
        } finally {
            BackendServer.setCacheBuildMillis(3000)
        }
        assertEquals(4, cache.cacheStatus)

        var done: Intent? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { done = intent }
        }, IntentFilter(DownLoadService.ACTION_DOWNLOAD_CACHE_FILE))
        // queued as OfflineMapsManager and SavedContentController queue it
        DownLoadService.downloadCacheFile(app, cache.filename, 7L, "offline_cache1.zip")
        Robolectric.buildIntentService(DownLoadService::class.java, shadowOf(app).nextStartedService).create().handleIntent()

        Wait.until("the completion broadcast") { done != null }
        assertEquals(7L, done!!.getLongExtra(DownLoadService.EXTRA_CACHE_ID, 0))
        val file = File(done!!.getStringExtra(DownLoadService.EXTRA_FILE_NAME)!!)
        assertArrayEquals(URL(cache.filename).readBytes(), file.readBytes())
        assertTrue(ZipFile(file).use { it.size() > 0 })
    }
}

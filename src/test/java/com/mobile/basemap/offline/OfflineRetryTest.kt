package com.mobile.basemap.offline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.libs.datamodel.CachedBasemap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendServer

/** Offline maps: a failed map retried from saved content's offline-maps list. */
@RunWith(RobolectricTestRunner::class)
class OfflineRetryTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** The row's more menu's re-download, once the row shows [state]. */
    private fun reDownload(app: OffsetApp, list: RecyclerView, localId: Long, state: (CachedBasemap) -> Boolean) {
        app.click(app.mapRow(list, localId, state).findViewById<View>(R.id.ivMore))
        val more = app.dialog<MoreListDialogForCachedMap>()
        assertEquals(MoreListDialogForCachedMap.MODE_REMOVED_MAP, more.mode)
        app.click(more.requireView().findViewById<View>(R.id.btnReDownload))
    }

    private fun map(app: OffsetApp, localId: Long) = app.main.dataModel.getCachedMapById(localId)

    /**
     * A map whose zip is broken fails (status 5, on error); its re-download repeats it: a new map
     * of the same area the server builds anew, the failed one deleted here and there (its download
     * is then a first one's, OfflineDownloadTest).
     */
    @Test
    fun failedMapIsRetried() {
        val app = OffsetApp()
        val failed = app.builtServerCache("Elk camp")
        val path = failed.filename!!.substringAfter("/files/")
        app.serverFiles[path] = app.serverFiles[path]!!.copyOf(40)
        val list = app.mapsList()
        // the saved tab's sync ends first: a sync pushing the map mid-download can write back the row it read
        app.until("the saved tab's sync") { !BaseMap.isSyncInProgress }
        reDownload(app, list, failed.localId) { !it.isOnError }
        app.until("the failure", 20_000) { map(app, failed.localId).let { it.cacheStatus == 5 && it.isOnError && !it.isDownloaded } }

        BackendServer.setCacheBuildMillis(0)
        try {
            reDownload(app, list, failed.localId) { it.isOnError }
            // the syncs push the new map and pull it built
            app.synced("the map built anew") { app.main.dataModel.allCachedMaps.any { it.localId != failed.localId && it.filename != null } }
        } finally {
            BackendServer.setCacheBuildMillis(3000)
        }
        val again = app.main.dataModel.allCachedMaps.single { it.action != "deleted" }
        assertNotEquals(failed.localId, again.localId)
        assertEquals(listOf("Elk camp", failed.minZoom, failed.maxZoom, failed.layersIds),
            listOf(again.name, again.minZoom, again.maxZoom, again.layersIds))
        val onServer = app.server.getContent("OfflineCache").map { it.get("id").asLong }
        assertTrue(again.remoteId in onServer && failed.remoteId !in onServer)
    }
}

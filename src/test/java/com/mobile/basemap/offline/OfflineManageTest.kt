package com.mobile.basemap.offline

import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.Wait
import com.mobile.basemap.adapters.OfflineMapAdapter
import com.mobile.basemap.dialogs.DeleteCachedMapConfirmationDialog
import com.mobile.basemap.dialogs.MoreListDialogForCachedMap
import com.mobile.basemap.fragments.OfflineCacheDetailFragment
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.social.SocialApp
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Offline maps: managing a map from saved content's offline-maps list. */
@RunWith(RobolectricTestRunner::class)
class OfflineManageTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** Touches [button] in the row's more menu, which shows in [mode]. */
    private fun menu(app: OffsetApp, list: RecyclerView, localId: Long, mode: Int, button: Int) {
        app.touch(app.mapRow(list, localId).findViewById<View>(R.id.ivMore))
        val more = app.dialog<MoreListDialogForCachedMap>()
        assertEquals(mode, more.mode)
        Wait.idleFor(500) // the sheet settles
        app.touch(more.requireView().findViewById<View>(button))
    }

    private fun map(app: OffsetApp, localId: Long) = app.main.dataModel.getCachedMapById(localId)

    private fun onServer(app: OffsetApp) = app.server.getContent("OfflineCache")

    /**
     * In a fresh app (no layers or offline-map screen opened) a map on the server is downloaded from its menu, its
     * row showing the download and the completion told, renamed on its detail screen (the server's
     * record too), removed from the device (the app's clean-up timer deletes its files once the change
     * is synced, the record stays), then deleted (the server's record too).
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun mapIsDownloadedRenamedRemovedAndDeleted() {
        val app = OffsetApp()
        val id = app.builtServerCache("Elk camp").localId
        // the map centred on the user's fix by the compass
        shadowOf(app.app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.0; longitude = -111.0 })
        app.touch(app.main.findViewById(R.id.bottom_navigation_bar_compass))
        var list = app.mapsList()
        // The saved tab's sync ends first: a sync pushing the map mid-download can write back the row it read before (BasemapSyncAdapter.performServerUpdate).
        app.until("the saved tab's sync") { !BaseMap.isSyncInProgress }

        menu(app, list, id, MoreListDialogForCachedMap.MODE_REMOVED_MAP, R.id.btnReDownload)
        // the map's layers resolved (a raster layer: its zip is fetched), the row shows the download before the services run
        val row = app.mapRow(list, id)
        assertEquals(app.main.getString(R.string.my_content_cache_status_downloading), row.findViewById<TextView?>(R.id.tvOfflineCacheStatus)?.text?.toString())
        assertTrue(row.findViewById<View>(R.id.ivPauseIcon).isShown)
        app.until("the map downloaded", 20_000) { map(app, id).isDownloaded }
        val files = File(FileUtil.getMapsCacheDir(app.app), id.toString())
        assertTrue(files.walk().any { it.isFile })
        Wait.until("the completion dialog") { app.main.mOfflineCacheCompleteDialog?.isShowing == true }
        app.touch(app.main.mOfflineCacheCompleteDialog!!.findViewById<View>(R.id.btnYes))

        // Go offline from its menu, or (centred on the user again) from the tools menu, brings the camera to rest
        // on the map; the offline-mode switch goes back online.
        menu(app, list, id, MoreListDialogForCachedMap.MODE_DOWNLOADED_MAP, R.id.btnGoOffline)
        assertTrue(SocialApp.cameraAt(app.main, 44.55, -110.55))
        app.touch(app.main.findViewById(R.id.ivOfflineMode))
        app.touch(app.main.findViewById(R.id.bottom_navigation_bar_compass))
        app.click(R.id.bottom_navigation_bar_tools)
        app.touch(app.main.findViewById(R.id.fragment_tools_menu_new_go_offline))
        assertTrue(SocialApp.cameraAt(app.main, 44.55, -110.55))
        app.touch(app.main.findViewById(R.id.ivOfflineMode))
        list = app.mapsList()

        menu(app, list, id, MoreListDialogForCachedMap.MODE_DOWNLOADED_MAP, R.id.btnEdit)
        val detail = app.shown<OfflineCacheDetailFragment>()
        // The Edit screen fills the window with its own background; a finger below its Cancel, on Saved's Offline maps row underneath, stays on it.
        val offlineMaps = app.main.findViewById<View>(R.id.clOfflineMaps)
        Touch.assertCovers(detail.requireView(), detail.requireView().findViewById(R.id.btnCancel), offlineMaps)
        app.touch(offlineMaps)
        assertTrue(list.isShown)
        // Each field, emptied, says what it holds.
        assertEquals("Map name", detail.requireView().findViewById<EditText>(R.id.etMapName).apply { setText("") }.hint?.toString())
        assertEquals("Comments", detail.requireView().findViewById<EditText>(R.id.etComments).apply { setText("") }.hint?.toString())
        detail.requireView().findViewById<EditText>(R.id.etMapName).setText("Elk ridge")
        app.click(detail, R.id.btnSave)
        assertEquals("Elk ridge", map(app, id).name)
        app.synced("the name on the server") { onServer(app).single().get("name").asString == "Elk ridge" }
        app.main.supportFragmentManager.popBackStack()

        menu(app, list, id, MoreListDialogForCachedMap.MODE_DOWNLOADED_MAP, R.id.btnRemoveFrom)
        app.click(app.dialog<DeleteCachedMapConfirmationDialog>(), R.id.btnYes)
        assertFalse(map(app, id).isDownloaded)
        app.synced("the removal synced") { map(app, id).isDirty == 0 }
        assertTrue(files.exists())
        app.clock.advanceTimeBy(60, TimeUnit.SECONDS)
        app.until("the files cleaned up") { !files.exists() }
        assertEquals("Elk ridge", map(app, id).name)
        assertEquals("Elk ridge", onServer(app).single().get("name").asString)

        menu(app, list, id, MoreListDialogForCachedMap.MODE_REMOVED_MAP, R.id.btnDeleteFromServer)
        app.click(app.dialog<DeleteCachedMapConfirmationDialog>(), R.id.btnYes)
        app.synced("the map deleted on the server") { onServer(app).isEmpty() }
        app.until("the map gone from the list") { (list.adapter as? OfflineMapAdapter)?.items.orEmpty().none { it is CachedBasemap } }
    }
}

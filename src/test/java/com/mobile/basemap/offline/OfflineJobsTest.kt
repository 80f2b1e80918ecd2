package com.mobile.basemap.offline

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.onScreen
import com.mobile.basemap.Wait
import com.google.gson.Gson
import com.mobile.basemap.adapters.OfflineLayerCategoryAdapter
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.dialogs.CacheDownloadProgressDialog
import com.mobile.basemap.dialogs.MoreInfoStandardOfflineCacheDialog
import com.mobile.basemap.dialogs.ProSubscriptionRequiredDialog
import com.mobile.basemap.fragments.CustomOfflineMapFragment
import com.mobile.basemap.fragments.LegacyOfflineMapsFragment
import com.mobile.basemap.fragments.StandardOfflineMapFragment
import com.mobile.basemap.listeners.OfflineMapsFragmentListener
import com.mobile.basemap.dialogs.NoOfflineMapsDialog
import com.mobile.basemap.fragments.OfflineMapCreationFragment
import com.mobile.basemap.fragments.OfflineMapsFragment
import com.mobile.basemap.fragments.OfflineModeBottomDrawerFragment
import com.mobile.basemap.map.MapController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Offline maps from the map screen's tools menu. */
@RunWith(RobolectricTestRunner::class)
class OfflineJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** The first visit (a tap on the tools menu's button, the first-run tutorial showing) shows the offline-maps splash; its next button opens creation, and later visits skip it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun introLeadsToCreationOnce() {
        val app = OffsetApp()
        assertFalse(app.main.dataModel.wasCacheAnimationSeen())
        app.click(R.id.bottom_navigation_bar_tools)
        assertEquals(View.VISIBLE, app.main.findViewById<View>(R.id.tutorialView).visibility)
        val button = app.main.findViewById<View>(R.id.fragment_tools_menu_offline_map)
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        val x = at[0] + button.width / 2f
        val y = at[1] + button.height / 2f
        app.main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        app.main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        val intro = app.shown<OfflineMapsFragment>()
        // The splash fills the window with its own background; a finger below its Learn more, on the hub's Go offline tile underneath, stays on it.
        val goOffline = app.main.findViewById<View>(R.id.fragment_tools_menu_new_go_offline)
        Touch.assertCovers(intro.requireView(), intro.requireView().findViewById(R.id.fragment_offline_cache_button_learn), goOffline)
        app.touch(goOffline)
        assertFalse(app.isShown<NoOfflineMapsDialog>())
        app.touch(intro.requireView().findViewById(R.id.fragment_offline_cache_button_next))
        app.shown<OfflineMapCreationFragment>()
        assertTrue(app.main.dataModel.wasCacheAnimationSeen())

        app.main.supportFragmentManager.popBackStack()
        Wait.idleFor(200)
        app.click(R.id.fragment_tools_menu_offline_map)
        app.shown<OfflineMapCreationFragment>()
        assertFalse(app.isShown<OfflineMapsFragment>())
    }

    /** The new creation flow offers its resolutions and picks the resolution's basemap (Topo for a basic account): the estimate counts it, the closed drawer's name field takes a tap, and Download, with no layer added by hand, leaves the user with the download's progress. With the default settings (vector tiles) the map downloads and is listed. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun creationPicksTheBasemap() {
        val app = OffsetApp()
        app.main.dataModel.setCacheAnimationSeen(true)
        app.click(R.id.bottom_navigation_bar_tools)
        app.touch(app.main.findViewById(R.id.fragment_tools_menu_offline_map))
        val creation = app.shown<OfflineMapCreationFragment>().requireView()
        assertEquals(3, creation.findViewById<com.google.android.material.tabs.TabLayout>(R.id.fragment_standard_offline_map_tab_layout).tabCount)
        val auto = creation.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.fragment_offline_map_detail_auto_selected_rv)
        Wait.until("the basemap in the auto row") { auto.getChildAt(0)?.findViewById<TextView>(R.id.layerName)?.text == "Topo" }
        val estimate = creation.findViewById<TextView>(R.id.tvEstimatedFileSizeValue)
        Wait.until("an estimate") { Regex("[\\d.,]+ [KM]B").matches(estimate.text.toString()) }
        // the Low resolution keeps the download short
        val high = estimate.text.toString()
        app.touch(creation.findViewById<com.google.android.material.tabs.TabLayout>(R.id.fragment_standard_offline_map_tab_layout).getTabAt(0)!!.view)
        Wait.until("the Low estimate") { estimate.text.toString() != high }
        // The closed drawer's name field takes the tap (the drawer opens for it); no download starts
        val name = creation.findViewById<TextView>(R.id.fragment_offline_map_detail_name)
        app.touch(name)
        assertTrue(name.hasFocus())
        // The expanded sheet is opaque over the hub: drawn, the name field shows none of the hub's weather disc (control_purple, #7B1FA2) beneath its start.
        val sheet = creation.findViewById<View>(R.id.bottom_sheet)
        Wait.until("the sheet expanded") { com.google.android.material.bottomsheet.BottomSheetBehavior.from(sheet).state == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED }
        assertEquals(PixelFormat.OPAQUE, sheet.background?.opacity)
        val under = name.onScreen().apply { assertTrue(intersect(app.main.findViewById<View>(R.id.weatherCenterLauncher).onScreen())) }
        val root = app.main.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        assertFalse((under.left until under.right).any { x -> (under.top until under.bottom).any { y -> shot.getPixel(x, y) == 0xFF7B1FA2.toInt() } })
        // Emptied, the name field says what it holds; the user names the map.
        assertEquals("Offline map name", name.apply { text = "" }.hint?.toString())
        name.text = "Ridge"
        assertFalse(app.isShown<CacheDownloadProgressDialog>())
        app.touch(creation.findViewById(R.id.btnDownload))
        app.dialog<CacheDownloadProgressDialog>()
        Wait.idleFor(1_000)
        assertFalse(app.isShown<NoOfflineMapsDialog>())
        app.until("the stored map", 30_000) { app.main.dataModel.allCachedMaps.any { it.name == name.text.toString() } }
        app.mapRow(app.mapsList(), app.main.dataModel.allCachedMaps.first { it.name == name.text.toString() }.localId)
    }

    /** On a device over 95% full (0.4 of 16 GB free) the creation screen's Download starts nothing, though the estimate fits. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun fullDeviceStartsNoDownload() {
        val app = OffsetApp()
        app.main.dataModel.setCacheAnimationSeen(true)
        org.robolectric.shadows.ShadowStatFs.registerStats(app.app.filesDir, 4_000_000, 100_000, 100_000)
        app.click(R.id.bottom_navigation_bar_tools)
        app.touch(app.main.findViewById(R.id.fragment_tools_menu_offline_map))
        val creation = app.shown<OfflineMapCreationFragment>().requireView()
        val estimate = creation.findViewById<TextView>(R.id.tvEstimatedFileSizeValue)
        Wait.until("an estimate") { Regex("[\\d.,]+ [KM]B").matches(estimate.text.toString()) }
        app.touch(creation.findViewById<com.google.android.material.tabs.TabLayout>(R.id.fragment_standard_offline_map_tab_layout).getTabAt(0)!!.view)
        app.touch(creation.findViewById(R.id.btnDownload))
        assertFalse(app.isShown<CacheDownloadProgressDialog>())
    }

    /** The standard map screen (as the offline-maps listener opens it) explains its tiers and downloads its default basemap. */
    @Test
    fun standardMapDownloadsItsBasemap() {
        val app = OffsetApp()
        app.main.getFragmentListener(LegacyOfflineMapsFragment.TAG, OfflineMapsFragmentListener::class.java).launchStandardOfflineMapFragment()
        val standard = app.shown<StandardOfflineMapFragment>()
        // Emptied, the name field says what it holds; the user names the map.
        assertEquals("Offline cache name", standard.requireView().findViewById<TextView>(R.id.etOfflineCacheName).apply { text = "" }.hint?.toString())
        standard.requireView().findViewById<TextView>(R.id.etOfflineCacheName).text = "Ridge"
        val storage = standard.requireView().findViewById<TextView>(R.id.tvAvailableStorageValue).text.toString()
        assertTrue(storage, Regex("[\\d.,]+ [KMGT]?B of [\\d.,]+ [KMGT]?B").matches(storage))
        app.click(standard, R.id.ivMoreInfo)
        app.dialog<MoreInfoStandardOfflineCacheDialog>().dismiss()
        // Its default basemap is chosen: Download starts the map with no layer added by hand.
        app.click(standard, R.id.btnDownload)
        app.dialog<CacheDownloadProgressDialog>()
    }

    /** The custom map (hi-res, wide topo) is a Pro feature: a basic account is asked to upgrade. */
    @Test
    fun customMapNeedsPro() {
        val app = OffsetApp()
        app.main.getFragmentListener(LegacyOfflineMapsFragment.TAG, OfflineMapsFragmentListener::class.java).launchCustomOfflineMapFragment()
        val custom = app.shown<CustomOfflineMapFragment>()
        // Emptied, the name field says what it holds.
        assertEquals("Offline cache name", custom.requireView().findViewById<TextView>(R.id.etOfflineCacheName).apply { text = "" }.hint?.toString())
        app.click(custom, R.id.btnDownload)
        app.dialog<ProSubscriptionRequiredDialog>()
    }

    /** With no cached map, go offline tells the user so; with one, the map goes offline and the drawer lists it; the offline-mode switch, shown while offline, goes back online. */
    @Test
    fun goOffline() {
        val app = OffsetApp()
        app.click(R.id.bottom_navigation_bar_tools)
        app.touch(app.main.findViewById(R.id.fragment_tools_menu_new_go_offline))
        val none = app.dialog<NoOfflineMapsDialog>()
        assertEquals(listOf("Offline maps", "No offline maps yet.", "Create an offline map", "Not now"),
            listOf(R.id.tvTitle, R.id.tvDescription, R.id.btnYes, R.id.btnNo).map { none.requireView().findViewById<TextView>(it).text.toString() })
        none.dismiss()
        assertEquals(MapController.Mode.ONLINE, MapController.mode)

        app.serverCache("Elk camp")
        app.sync("the map from the server") { app.main.dataModel.allCachedMaps.any { it.name == "Elk camp" } }
        app.click(R.id.bottom_navigation_bar_tools)
        assertTrue(app.main.findViewById<android.view.View>(R.id.fragment_tools_menu_new_go_offline).isShown)
        app.click(R.id.fragment_tools_menu_new_go_offline)
        app.shown<OfflineModeBottomDrawerFragment>()
        assertEquals(listOf("Elk camp"), app.main.mCachedMaps!!.map { it.name })
        assertTrue(app.main.mWasInOffline)
        // The app is offline: the map's mode and the session's offline maps say so.
        assertEquals(MapController.Mode.CACHE, MapController.mode)
        assertFalse(app.main.isOnlineMapMode)
        assertEquals(listOf("Elk camp"), app.main.dataModel.offlineCaches!!.map { it.name })
        // The offline-mode switch is on screen in the search bar's place.
        assertTrue(app.main.findViewById<android.view.View>(R.id.ivOfflineMode).isShown)
        assertEquals(android.view.View.INVISIBLE, app.main.findViewById<android.view.View>(R.id.baseMapSearchView).visibility)

        // The offline-mode switch brings the app back online and closes the drawer; the search bar returns.
        app.click(R.id.ivOfflineMode)
        assertEquals(MapController.Mode.ONLINE, MapController.mode)
        assertTrue(app.main.isOnlineMapMode)
        assertFalse(app.isShown<OfflineModeBottomDrawerFragment>())
        assertFalse(app.main.findViewById<android.view.View>(R.id.ivOfflineMode).isShown)
        assertFalse(app.main.findViewById<android.view.View>(R.id.bottomOfflineCacheContainer).isShown)
        assertTrue(app.main.findViewById<android.view.View>(R.id.baseMapSearchView).isShown)
    }

    /** A cached map's overlay layer (named by its basemap) is not listed as a cached layer of its own, whatever the order the layers are met in. */
    @Test
    fun anOverlayLayerIsNotListedAsACachedLayer() {
        val layer = { json: String, type: Int -> Gson().fromJson(json, Layer::class.java).apply { setType(type) } }
        val map = CachedBasemap().apply {
            layers = arrayListOf(layer("""{"id":"9","overlayLayerId":7}""", 5), layer("""{"id":"7","enabled":true}""", 1))
        }
        assertEquals(0, OfflineLayerCategoryAdapter(arrayOf(map), null, 0, null, false, false).itemCount)
    }
}

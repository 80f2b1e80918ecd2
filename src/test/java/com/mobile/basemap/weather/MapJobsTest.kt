package com.mobile.basemap.weather

import android.app.AlertDialog
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch.tap
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LayersActivity
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.dialogs.ActivitySelectorListDialog
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData
import com.mobile.basemap.dialogs.VendorInfoDialog
import com.mobile.basemap.fragments.HuntResearchFragment
import com.mobile.basemap.fragments.LayerFragmentHolder
import com.mobile.basemap.fragments.LayersFragment
import com.mobile.basemap.libs.api.FeaturesNearbyRequest
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.BaseMapHuntGraph
import com.mobile.basemap.whiteTail.CheckWindFragment
import com.mobile.basemap.whiteTail.CheckWindWeekCastAdapter
import com.mobile.basemap.whiteTail.SetIdealWindFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Map side: ideal wind, check wind, layers, hunt research, vendors. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** A stand (of the stand type) kept on the phone and already synced (it has its server id), with ideal winds. */
    private fun stand(main: MainActivity, vararg idealWinds: String): MarkerModel {
        val stand = MarkerModel("Ridge stand", "", null, 40.1, -107.6)
        stand.remoteId = 4242L
        stand.setMarkerType(MarkerType("", "Stand").apply { setUsageFlag(MarkerType.HUNT_STAND_USAGE_FLAG) })
        if (idealWinds.isNotEmpty()) {
            stand.extendedData = MarkerExtendedData(HuntStand().apply { preferredWindDirections = arrayListOf(*idealWinds) })
            stand.refreshExtendedDataJSON()
        }
        main.dataModel.addMarker(stand, true)
        return stand
    }

    private fun stored(main: MainActivity, stand: MarkerModel): MarkerModel =
        main.dataModel.getMarkerModel(Uri.parse("content://com.mobile.basemap/marker/${stand.localId}"))

    /** Lays the list out tall enough for every row, so rows are real bound holders with positions. */
    private fun rows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 30000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
    }

    private fun rowWithText(list: RecyclerView, text: String): View =
        rows(list).map { it.itemView }.first { row -> texts(row).contains(text) }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    // ---------------------------------------------------------------- ideal wind

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: on the default 470 px one Save lies under Cancel once the arrow shows
    fun idealWindChosenForAStandIsSavedOnIt() {
        val main = AppStart.mainScreen()
        val stand = stand(main)
        main.onSetIdealWindPressed(stand)
        AppStart.idle()
        Wait.idleFor(1_000)
        val sheet = main.supportFragmentManager.findFragmentByTag(SetIdealWindFragment.TAG) as SetIdealWindFragment
        val view = sheet.requireView()
        tap(view.findViewById(R.id.fragment_marker_wind_check_N))
        // The tapped direction shows its tick and its arrow.
        val tick = view.findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_N)
        assertTrue("N ticked", tick.isShown && tick.height > 0 && tick.drawable != null)
        assertNotNull(view.findViewById<ImageView>(R.id.fragment_marker_ideal_wind_n).drawable)
        view.findViewById<View>(R.id.fragment_marker_wind_check_NE).performClick()
        view.findViewById<View>(R.id.fragment_marker_wind_check_W).performClick()
        view.findViewById<View>(R.id.fragment_marker_wind_check_N).performClick()
        tap(view.findViewById(R.id.btnSave))
        AppStart.idle()

        assertNull(main.supportFragmentManager.findFragmentByTag(SetIdealWindFragment.TAG))
        val saved = stored(main, stand)
        assertEquals(listOf("ne", "w"), saved.extendedData!!.huntStandData!!.preferredWindDirections)
        assertEquals("the change waits for the sync", 1, saved.dirty)
    }

    @Test
    fun idealWindSheetShowsTheStandsWindsAndCancelKeepsThem() {
        val main = AppStart.mainScreen()
        val stand = stand(main, "s", "sw")
        main.onSetIdealWindPressed(stand)
        AppStart.idle()
        val view = (main.supportFragmentManager.findFragmentByTag(SetIdealWindFragment.TAG) as SetIdealWindFragment).requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fragment_marker_wind_check_mark_S).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fragment_marker_wind_check_mark_SW).visibility)
        assertNotEquals(View.VISIBLE, view.findViewById<View>(R.id.fragment_marker_wind_check_mark_N).visibility)
        view.findViewById<View>(R.id.fragment_marker_wind_check_N).performClick()
        tap(view.findViewById(R.id.btnCancel))
        AppStart.idle()

        assertEquals(listOf("s", "sw"), stored(main, stand).extendedData!!.huntStandData!!.preferredWindDirections)
    }

    // ---------------------------------------------------------------- check wind

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun checkWindAtTheMapCentreShowsTheForecastWind() {
        val main = AppStart.mainScreen()
        main.showCheckWind(false)
        AppStart.idle()
        val check = main.supportFragmentManager.findFragmentByTag(CheckWindFragment.TAG) as CheckWindFragment
        val view = check.requireView()
        view.findViewById<View>(R.id.fragment_check_wind_place_wind_cone_button).performClick()
        AppStart.until("wind detail") { view.findViewById<View>(R.id.fragment_check_wind_detail_lyt).visibility == View.VISIBLE }
        assertNotEquals("--", view.findViewById<TextView>(R.id.fragment_check_wind_direction_label).text.toString())
        assertNotEquals("--", view.findViewById<TextView>(R.id.fragment_check_wind_speed_label).text.toString())
        // The hub's tab bar is hidden while the wind check shows, and back on the map once it is closed.
        val tools = main.findViewById<View>(R.id.bottom_navigation_bar_tools)
        assertFalse(tools.isShown)
        tap(view.findViewById(R.id.fragment_check_wind_close))
        AppStart.until("the wind check closed") { main.supportFragmentManager.findFragmentByTag(CheckWindFragment.TAG) == null }
        assertTrue(tools.isShown && tools.getGlobalVisibleRect(android.graphics.Rect()))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun checkWindForAStandCachesItsWeekAndGatesDaysAfterTodayForFreeUsers() {
        val main = AppStart.mainScreen()
        val stand = stand(main, "n", "ne", "e", "sw")
        // A finger on the stand's pin opens its details, and one on their CHECK WIND opens the wind check.
        MapController.addMarkerToMap(stand)
        main.mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(stand.latitude, stand.longitude)))
        val pins = { GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(main.mGoogleMap) as List<*> }
        AppStart.until("the stand's pin") { pins().any { (it as Marker).position.latitude == stand.latitude } }
        fun onScreen(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
        val map = onScreen(main.findViewById(R.id.flMapHolder))
        val pin = main.mGoogleMap!!.projection.toScreenLocation(LatLng(stand.latitude, stand.longitude)).apply { offset(map.left, map.top) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            main.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, pin.x.toFloat(), pin.y.toFloat(), 0))
        AppStart.until("the stand's details") { main.findViewById<View>(R.id.ideal_wind_direction_view_check_button) != null }
        Wait.idleFor(1_000)
        tap(main.findViewById(R.id.ideal_wind_direction_view_check_button))
        AppStart.until("the wind check") { main.supportFragmentManager.findFragmentByTag(CheckWindFragment.TAG) != null }
        val view = main.supportFragmentManager.findFragmentByTag(CheckWindFragment.TAG)!!.requireView()
        AppStart.until("wind detail") { view.findViewById<View>(R.id.fragment_check_wind_detail_lyt).visibility == View.VISIBLE }
        // The stand's icon is drawn over the map at the stand's point.
        val frame = view.findViewById<android.view.ViewGroup>(R.id.fragment_check_wind_frame)
        fun icon() = (0 until frame.childCount).map(frame::getChildAt).firstOrNull { it.elevation == 5f }
        AppStart.until("the stand's icon") { Wait.idleFor(250); icon() != null }
        val icon = icon()!!
        assertEquals(pin, onScreen(icon).let { Point(it.centerX(), it.bottom) })
        // In both tabs the stand's ideal winds show their arrows, and only those, over the wind circle on the screen, each turned its way.
        for (tab in listOf(R.id.fragment_check_wind_hourly_tab, R.id.fragment_check_wind_week_tab)) {
            tap(view.findViewById(tab))
            val circle = onScreen(view.findViewById(R.id.fragment_check_wind_circle))
            assertTrue("circle at $circle", !circle.isEmpty && Rect(0, 0, main.window.decorView.width, main.window.decorView.height).contains(circle))
            for ((arrow, way) in mapOf(R.id.fragment_check_wind_ideal_wind_direction_n to 0f, R.id.fragment_check_wind_ideal_wind_direction_ne to 45f,
                    R.id.fragment_check_wind_ideal_wind_direction_e to 90f, R.id.fragment_check_wind_ideal_wind_direction_sw to 225f))
                view.findViewById<ImageView>(arrow).let {
                    val box = onScreen(it.parent as View).apply { set(left + it.left, top + it.top, left + it.right, top + it.bottom) }
                    assertTrue(it.resources.getResourceEntryName(arrow) + " at $box", it.isShown && it.drawable != null && !box.isEmpty
                            && circle.contains(box) && it.rotation == way)
                }
            for (arrow in listOf(R.id.fragment_check_wind_ideal_wind_direction_s, R.id.fragment_check_wind_ideal_wind_direction_w,
                    R.id.fragment_check_wind_ideal_wind_direction_se, R.id.fragment_check_wind_ideal_wind_direction_nw))
                assertFalse(main.resources.getResourceEntryName(arrow), view.findViewById<View>(arrow).isShown)
        }
        assertNotNull(main.weatherCacheManager.getMarkerHourlyWindCache(4242L))
        assertNotNull(main.weatherCacheManager.getMarkerDailyWindCache(4242L))

        val week = view.findViewById<RecyclerView>(R.id.fragment_check_wind_week_cast_recycler_view)
        val adapter = week.adapter as CheckWindWeekCastAdapter
        assertEquals(7, adapter.itemCount)
        assertEquals(CheckWindWeekCastAdapter.VIEW_TYPE_ITEM, adapter.getItemViewType(0))
        assertEquals(CheckWindWeekCastAdapter.VIEW_TYPE_SUBSCRIBE, adapter.getItemViewType(1))
        // Still in the week tab: its days lie in a panel on the window below the circle, today's wind is the one shown,
        // a finger dragging the panel brings each of the seven days onto it, and one on the last day asks a free user to subscribe.
        val panel = onScreen(week)
        assertTrue("week at $panel", panel.height() > 0 && Rect(0, 0, main.window.decorView.width, main.window.decorView.height).contains(panel)
                && panel.top >= onScreen(view.findViewById(R.id.fragment_check_wind_circle)).bottom)
        assertEquals(week.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_direction_label).text.toString(),
            view.findViewById<TextView>(R.id.fragment_check_wind_direction_label).text.toString())
        val seen = sortedSetOf<Int>()
        repeat(12) {
            for (i in 0 until week.childCount) onScreen(week.getChildAt(i)).let { if (!it.isEmpty && panel.contains(it)) seen += week.getChildAdapterPosition(week.getChildAt(i)) }
            drag(week, 70)
        }
        assertEquals((0 until 7).toSortedSet(), seen)
        tap(week.findViewHolderForAdapterPosition(6)!!.itemView)
        val pro = main.supportFragmentManager.findFragmentByTag("ProSubscriptionRequiredDialog") as DialogFragment
        assertEquals(main.getString(R.string.whitetail_pro_subscription_required),
            pro.requireView().findViewById<TextView>(R.id.tvDescription).text.toString())
    }

    @Test
    fun checkWindOfflineWithoutAStandSaysSoAndCloses() {
        val main = AppStart.mainScreen()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.showCheckWind(true)
        AppStart.idle()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last()
        assertEquals(main.getString(R.string.no_internet), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.until("the wind check closed") { main.supportFragmentManager.findFragmentByTag(CheckWindFragment.TAG) == null }
    }

    // ---------------------------------------------------------------- layers, vendors

    private fun openLayers(main: MainActivity): LayersActivity {
        tap(main.findViewById(R.id.bottom_navigation_bar_layers))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LayersActivity::class.java.name, started.component!!.className)
        val layers = Robolectric.buildActivity(LayersActivity::class.java, started).setup().get()
        AppStart.idle()
        return layers
    }

    private fun layerList(layers: LayersActivity, nodeId: Int): RecyclerView {
        val holder = layers.supportFragmentManager.fragments.filterIsInstance<LayerFragmentHolder>().first()
        var list: RecyclerView? = null
        AppStart.until("layers of node $nodeId") {
            val fragment = holder.childFragmentManager.findFragmentByTag(nodeId.toString()) as LayersFragment?
            list = fragment?.view?.findViewById(R.id.rvLayerNodes)
            (list?.adapter?.itemCount ?: 0) > 0
        }
        return list!!
    }

    @Test
    fun layersFromTheBottomBarToggleAndFavouriteALayer() {
        val main = AppStart.mainScreen()
        val layers = openLayers(main)
        val list = layerList(layers, 1)
        // At the phone's own size, before rows() lays the list out tall: the first row is on screen.
        Wait.until("the first layer row on screen with a size") { Wait.idleFor(20); list.getChildAt(0)?.run { isShown && height > 0 && getGlobalVisibleRect(android.graphics.Rect()) } == true }
        rowWithText(list, "Land Ownership").performClick()
        AppStart.idle()
        val landRow = rowWithText(list, "Public and Private Land")
        landRow.performClick()
        AppStart.idle()
        assertTrue(main.dataModel.activeLayers!!.any { it.id == "201" })
        rowWithText(list, "Public and Private Land").findViewById<View>(R.id.btnFavorite).performClick()
        assertTrue(main.dataModel.favoriteLayers!!.any { it.id == "201" })

        rowWithText(list, "Public and Private Land").performClick()
        AppStart.idle()
        assertTrue(main.dataModel.activeLayers!!.none { it.id == "201" })
    }

    /** An activity passed through a Parcel (a dialog's arguments when re-created) keeps its group, icon and colour. */
    @Test
    fun anActivityKeepsItsGroupIconAndColourThroughAParcel() {
        val main = AppStart.mainScreen()
        openLayers(main)
        AppStart.until("the activities") { SessionManager(main).allActivities.isNotEmpty() }
        val hiking = SessionManager(main).allActivities.first { it.name == "Hiking" }
        val parcel = android.os.Parcel.obtain().apply { hiking.writeToParcel(this, 0); setDataPosition(0) }
        val back = BasemapActivity.CREATOR.createFromParcel(parcel)
        assertEquals(listOf<Any?>(2, hiking.iconUrl, hiking.color), listOf<Any?>(back.groupId, back.iconUrl, back.color))
    }

    @Test
    fun filterByActivityKeepsOnlyThatActivitysSections() {
        val main = AppStart.mainScreen()
        val layers = openLayers(main)
        val list = layerList(layers, 1)
        assertTrue(rows(list).any { texts(it.itemView).contains("Hunt Units") })
        AppStart.until("the activities") { SessionManager(main).allActivities.isNotEmpty() }
        layers.findViewById<View>(R.id.ivFilter).performClick()
        AppStart.idle()
        val selector = layers.supportFragmentManager.findFragmentByTag("MoreListDialog") as ActivitySelectorListDialog
        // Hunting and Hiking filter the layers, both on at first: hunting is turned off.
        val choices = selector.requireView().findViewById<RecyclerView>(R.id.rvActivitySelector)
        rowWithText(choices, "Hunting").findViewById<View>(R.id.cbActivity).performClick()
        selector.dismiss()
        AppStart.until("hunting sections gone") { rows(list).none { texts(it.itemView).contains("Hunt Units") } }
        assertTrue(rows(list).any { texts(it.itemView).contains("Land Ownership") })
        assertEquals(4, layers.activityFlags)
    }

    /** Opens Layers and taps Hunt Units, then its Colorado Elk Units layer. */
    private fun tapElkUnits(main: MainActivity): LayersActivity {
        val layers = openLayers(main)
        val list = layerList(layers, 1)
        rowWithText(list, "Hunt Units").performClick()
        AppStart.idle()
        rowWithText(list, "Colorado Elk Units").performClick()
        AppStart.idle()
        return layers
    }

    @Test
    fun huntUnitLayersAreLockedForFreeUsersAndLeadToThePlans() {
        val main = AppStart.mainScreen()
        val layers = tapElkUnits(main)
        assertTrue(main.dataModel.activeLayers!!.none { it.id == "301" })
        val next = shadowOf(layers).nextStartedActivity
        assertEquals("com.mobile.basemap.activities.SubscriptionActivity", next.component!!.className)
        assertEquals(8, next.getIntExtra("extra_scroll_to_id", 0))
    }

    @Test
    fun vendorRowOpensTheVendorsInfo() {
        val main = AppStart.mainScreen()
        val layers = openLayers(main)
        val list = layerList(layers, 1)
        rowWithText(list, "Outfitters and Guides").performClick()
        AppStart.idle()
        rowWithText(list, "Montana Outfitters").performClick()
        AppStart.until("vendors of the node") { layers.mVendorCacheManager.getVendorById(1) != null }
        rowWithText(list, "Bridger Peaks Outfitters").performClick()
        AppStart.idle()
        val dialog = ShadowDialog.getLatestDialog() as VendorInfoDialog
        assertEquals("Bridger Peaks Outfitters", dialog.findViewById<TextView>(R.id.tvVendorName).text.toString())
        assertEquals("+1-555-010-0101", dialog.findViewById<TextView>(R.id.tvVendorPhone).text.toString())
    }

    // The map's switch steps from satellite to hybrid to the topo imagery, whose option Base Maps in Layers then picks.
    @Test
    fun baseMapsInLayersSwitchTheTopoImagery() {
        val main = AppStart.mainScreen()
        val switch = main.findViewById<TextView>(R.id.tvLayerSwitch)
        assertTrue(switch.isShown)
        assertEquals("Sat", switch.text.toString())
        // Hyb and Topo each draw their own tiles in place of the map's imagery
        val map = main.mGoogleMap!!
        val overlays = { GoogleMap::class.java.getDeclaredField("tileOverlays").apply { isAccessible = true }.get(map) as List<*> }
        var before = overlays().toList()
        switch.performClick()
        assertEquals("Hyb", switch.text.toString())
        assertEquals(android.graphics.Color.parseColor("#ffa200"), switch.currentTextColor)
        AppStart.until("the Hyb tiles") { map.mapType == GoogleMap.MAP_TYPE_NONE && (overlays() - before).isNotEmpty() }
        before = overlays().toList()
        switch.performClick()
        assertEquals("Topo", switch.text.toString())
        AppStart.until("the Topo tiles") { map.mapType == GoogleMap.MAP_TYPE_NONE && (overlays() - before).isNotEmpty() }
        assertEquals(main.dataModel.currentTopoOptionId, main.dataModel.currentBasemapTypeId)
        val layers = openLayers(main)
        val list = layerList(layers, 1)
        assertTrue(rows(list).any { texts(it.itemView).contains("Base Maps") })
        val options = rows(list).firstNotNullOf { it.itemView.findViewById<RecyclerView?>(R.id.rvMaptypes) }
        rowWithText(options, "Hybrid").performClick()
        assertEquals(103, main.dataModel.currentTopoOptionId)
        assertEquals(103, main.dataModel.currentBasemapTypeId)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aUserInATrialTurnsOnAHuntUnitLayerAndTapsItForItsResearch() {
        val main = AppStart.mainScreen(trial = true)
        AppStart.until("the trial synced to the phone") {
            com.mobile.basemap.social.SocialApp.sync(main)
            main.dataModel.userSubscriptionPlans.isSubscribedForFlag(16)
        }
        val layers = tapElkUnits(main)
        assertTrue(main.dataModel.activeLayers!!.any { it.id == "301" })
        layers.onBackPressed()
        // GMU 12 tapped, its sheet closed, then GMU 23: each sheet lists its own unit's seasons
        for ((longitude, unit) in listOf(-107.6 to "Unit 12", -108.3 to "Unit 23")) {
            main.onZoomToLocation(40.1, longitude)
            Wait.idleFor(1_000)
            val mapView = main.supportFragmentManager.findFragmentById(R.id.map)!!.requireView()
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mapView.width / 2f, mapView.height / 2f, 0))
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, mapView.width / 2f, mapView.height / 2f, 0))
            var research: HuntResearchFragment? = null
            AppStart.until("the unit's hunt research") {
                research = main.supportFragmentManager.findFragmentByTag(HuntResearchFragment.TAG) as HuntResearchFragment?
                research?.view?.let { texts(it).contains(unit) } == true
            }
            // Harvest success tapped, the sheet dragged up to its full height, then the list dragged up to its end: each
            // row's graph has its height, and the last graph and its legend lie whole on the screen.
            tap(research!!.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view)
            val pager = research!!.requireView().findViewById<ViewPager>(R.id.viewpager)
            val sheet = research!!.requireDialog().window!!.decorView
            // The pager slides only as the sheet is drawn, frame by frame.
            AppStart.until("the harvest page") {
                sheet.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(sheet.width, sheet.height, android.graphics.Bitmap.Config.ARGB_8888)))
                pager.scrollX == pager.width
            }
            val list = research!!.requireView().findViewById<RecyclerView>(R.id.rvHunterSuccess)
            drag(list, 150)
            drag(list, 300)
            val rows = list.adapter!!.itemCount
            val screen = Rect(0, 0, main.window.decorView.width, main.window.decorView.height)
            val last = list.findViewHolderForAdapterPosition(rows - 1)!!.itemView
            for (view in listOf<View>(last.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData), last.findViewById<RecyclerView>(R.id.rvExternalLegend))) {
                val seen = Rect().also { view.getGlobalVisibleRect(it) }
                val at = IntArray(2).also { view.getLocationOnScreen(it) }
                assertTrue("$unit last row's ${view.resources.getResourceEntryName(view.id)} seen at $seen, ${view.width}x${view.height}, list scrolled ${list.computeVerticalScrollOffset()}",
                    view.isShown && view.height > 0 && seen.height() == view.height && seen.width() == view.width
                        && screen.contains(Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)))
            }
            for (row in 0 until rows) {
                list.scrollToPosition(row)
                AppStart.idle()
                assertTrue("$unit graph $row", list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<BaseMapHuntGraph>(R.id.gvHarvestData).height > 0)
            }
            research!!.dismiss()
            AppStart.idle()
        }
    }

    // ---------------------------------------------------------------- hunt research

    /** A finger laid on the seen part of [view] moves [dy] px up, slowly, and is lifted after a pause (no fling). */
    private fun drag(view: View, dy: Int) {
        val seen = Rect().also { view.getGlobalVisibleRect(it) }
        val x = seen.exactCenterX()
        val from = seen.bottom - 20f
        var time = 0L
        fun send(action: Int, y: Float) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0))
            time += 20
        }
        send(MotionEvent.ACTION_DOWN, from)
        for (step in 1..10) send(MotionEvent.ACTION_MOVE, from - dy * step / 10f)
        time += 300
        send(MotionEvent.ACTION_MOVE, from - dy)
        send(MotionEvent.ACTION_UP, from - dy)
        Wait.idleFor(500)
    }

    /** What the map's feature tap hands to MainActivity: the server's features of [layerId] at the point. */
    private fun tapFeatures(layerId: String, point: LatLng): ArrayList<*> {
        val api = (RuntimeEnvironment.getApplication() as com.mobile.basemap.BaseMap).netComponent.provideBasemapService()
        val layer = api.getLayer(layerId)
        val request = FeaturesNearbyRequest.newInstance(point, LatLng(point.latitude - 0.05, point.longitude - 0.05),
            LatLng(point.latitude + 0.05, point.longitude + 0.05), 101, 101, Point(50, 50))
        return api.getLayerFeaturesNearby(request, arrayListOf(layer), 12)
    }

    @Test
    fun featureTapOnAHuntUnitOpensItsSeasonDatesAndHarvest() {
        val main = AppStart.mainScreen()
        main.mLatLng = LatLng(40.1, -107.6)
        main.onLayerClickFeatureResponse(tapFeatures("301", LatLng(40.1, -107.6)))
        AppStart.idle()
        val research = main.supportFragmentManager.findFragmentByTag(HuntResearchFragment.TAG) as HuntResearchFragment
        val pager = research.requireView().findViewById<ViewPager>(R.id.viewpager)
        AppStart.until("hunt research pages") { pager.adapter != null }
        assertEquals(2, pager.adapter!!.count)
        assertEquals(main.getString(R.string.season_dates), pager.adapter!!.getPageTitle(0))
        assertEquals(main.getString(R.string.harvest_success), pager.adapter!!.getPageTitle(1))
    }

    @Test
    fun featureTapOnLandWithoutSeasonsListsItsDetails() {
        val main = AppStart.mainScreen()
        main.mLatLng = LatLng(45.6, -111.0)
        main.onLayerClickFeatureResponse(tapFeatures("201", LatLng(45.6, -111.0)))
        AppStart.idle()
        assertNull(main.supportFragmentManager.findFragmentByTag(HuntResearchFragment.TAG))
        assertNotNull(main.supportFragmentManager.findFragmentByTag("LayerFeatureDetailsListDialog"))
    }
}

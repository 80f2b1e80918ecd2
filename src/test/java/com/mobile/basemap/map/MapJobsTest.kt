package com.mobile.basemap.map

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.drawn
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LayersActivity
import com.mobile.basemap.adapters.LandownerSearchResultAdapter
import com.mobile.basemap.datamodel.BasemapLandowner
import com.mobile.basemap.datamodel.LandownerCenter
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.SettingsActivity
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.AppMessage
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.dialogs.AppMessageFragmentDialog
import com.mobile.basemap.dialogs.CompassCalibrationDialog
import com.mobile.basemap.dialogs.EditCoordinatesDialog
import com.mobile.basemap.dialogs.ExitConfirmationDialog
import com.mobile.basemap.dialogs.LayerFeatureDetailsListDialog
import com.mobile.basemap.interfaces.IBaseMapTypeOptionLoader
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.fragments.CompassCalibrationFragment
import com.mobile.basemap.fragments.SettingsFragment
import com.mobile.basemap.services.DownLoadService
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.backend.BackendServer

/** The map screen's jobs, from the login screen on, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    companion object {
        lateinit var backend: BackendServer

        @JvmStatic
        @BeforeClass
        fun backend() {
            backend = TestBackend.start()
        }
    }

    private lateinit var screen: ActivityController<MainActivity>

    /** Logs a new user in on the login screen and opens the map screen it hands on to, the location service holding [fix]. */
    private fun openMap(fix: Location? = null): MainActivity {
        BaseMapLocationService.lastKnownLocation = fix
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        login.onSuccessfulLogin(Session.newUser(login.basemapAPI))
        val next: Intent = shadowOf(login).nextStartedActivity
        screen = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = screen.get()
        Wait.until("the map") { main.mapWrapper != null }
        return main
    }

    /** A fix as the location service broadcasts it. */
    private fun locate(main: MainActivity, lat: Double, lng: Double) {
        val location = Location("fused").apply { latitude = lat; longitude = lng; accuracy = 10f }
        LocalBroadcastManager.getInstance(main).sendBroadcast(
            Intent("action_location_update").putExtra("arg_location", location).putExtra("arg_altitude", 1500.0)
        )
        Wait.idleFor(100)
    }

    /** The next screen this one started of the given kind. */
    private fun started(main: MainActivity, screen: Class<*>): Intent {
        while (true) {
            val next = shadowOf(main).nextStartedActivity ?: throw AssertionError("${screen.simpleName} not started")
            if (next.component?.className == screen.name) return next
        }
    }

    private fun click(main: MainActivity, id: Int) {
        assertTrue(main.findViewById<View>(id)!!.performClick())
        Wait.idleFor(2_100)
    }

    /** Draws one frame of the screen, as the display would (the drawer slides only as it is drawn). */
    private fun drawFrame(main: MainActivity) {
        val root = main.window.decorView
        root.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)))
        Wait.idleFor(100)
    }

    /** Where the view is in the window. */
    private fun bounds(view: View): Rect {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return Rect(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

    /** The view, shown with a size and wholly on the screen. */
    private fun onScreen(main: MainActivity, id: Int): View {
        val view = main.findViewById<View>(id)
        val screen = main.window.decorView
        assertTrue(view.resources.getResourceEntryName(id) + " on screen at " + bounds(view),
            view.isShown && !bounds(view).isEmpty && Rect(0, 0, screen.width, screen.height).contains(bounds(view)))
        return view
    }

    /** A finger's tap at the view's centre, given to the window as the screen gives it. */
    private fun touch(view: View) {
        Touch.tap(view)
        Wait.idleFor(2_100)
    }

    private inline fun <reified T : DialogFragment> shown(main: MainActivity): T? =
        main.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    // The saved basemap, the location dot with its accuracy ring, and the scale bar; opened on a known fix, the hub shows
    // the compass with its location button and the scale's distance on screen.
    @Test
    fun mapShowsBasemapLocationDotAndScale() {
        val main = openMap(Location("fused").apply { latitude = 45.4; longitude = -110.4 })
        // The scale's label gives the span of the bar (320 px, 0.67 mi here at zoom 15), from the first hub on.
        assertEquals("1 mi", main.findViewById<TextView>(R.id.bottom_navigation_bar_distance_tv).text.toString())
        for (id in listOf(R.id.bottom_navigation_bar_compass, R.id.bottom_navigation_bar_location_button, R.id.bottom_navigation_bar_compass_button_for_center)) onScreen(main, id)
        val map = main.mGoogleMap!!
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType)
        locate(main, 45.5, -110.5)
        locate(main, 45.5, -110.5)
        Wait.until("the location dot") {
            drawn<Marker>(map, "markers").any { it.position.latitude == 45.5 && it.position.longitude == -110.5 }
        }
        assertEquals(1, drawn<Any>(map, "circles").size)
        val label = onScreen(main, R.id.bottom_navigation_bar_distance_tv) as TextView
        assertEquals("1 mi", label.text.toString())
        // It follows each zoom: 5.3 mi at zoom 12, 146 yd at zoom 18.
        for ((zoom, span) in listOf(12f to "5 mi", 18f to "146 yds")) {
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
            Wait.idleFor(100)
            assertEquals(span, label.text.toString())
        }
    }

    // The tools tab opens the tools menu beside the first-run tutorial's words; the layers tab opens the layers screen, the saved tab its panel,
    // which hides the bar until a touch on its header closes it.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun bottomBarTabs() {
        val main = openMap()
        touch(onScreen(main, R.id.bottom_navigation_bar_tools))
        val tools = main.findViewById<ViewGroup>(R.id.rlMainFabs)
        val words = bounds(onScreen(main, R.id.tvTutorialBody))
        assertTrue(tools.isShown)
        for (i in 0 until tools.childCount) if (tools.getChildAt(i).isShown) assertFalse(Rect.intersects(words, bounds(tools.getChildAt(i))))
        click(main, R.id.bottom_navigation_bar_layers)
        started(main, LayersActivity::class.java)
        click(main, R.id.bottom_navigation_bar_saved)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.flSavedContentHolder).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.bottomNavTabLayout).visibility)
        assertFalse(main.findViewById<View>(R.id.bottom_navigation_bar_tools).isShown)
        touch(main.findViewById(R.id.saved_content_header))
        onScreen(main, R.id.bottom_navigation_bar_tools)
    }

    // The burger, on screen in map mode, opens the drawer; an item's tap closes it; settings hands back a logout, which returns to the login screen.
    @Test
    fun sideDrawerSettingsLogout() {
        val main = openMap()
        assertTrue(main.findViewById<View>(R.id.ivBurger).isShown)
        click(main, R.id.ivBurger)
        drawFrame(main)
        val drawer = main.findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.navDrawer)
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START))
        click(main, R.id.nav_settings)
        drawFrame(main)
        assertFalse(drawer.isDrawerVisible(android.view.Gravity.START))
        val settings = started(main, SettingsActivity::class.java)
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, Intent().putExtra("action", "action_logout"))
        assertTrue(main.isFinishing)
        started(main, LoginActivity::class.java)
        assertNull(main.sessionManager.userProfile)
    }

    // The compass, whole on the screen, centres on the user at a touch on it, a second touch enters compass mode (the
    // scale's distance still on screen), back leaves it.
    @Test
    fun compassMode() {
        val main = openMap()
        locate(main, 45.5, -110.5)
        locate(main, 45.5, -110.5)
        onScreen(main, R.id.bottom_navigation_bar_compass_button_for_center)
        touch(onScreen(main, R.id.bottom_navigation_bar_compass))
        Wait.idleFor(1_000)
        assertFalse(main.bottomNavigationController.isInCompassMode())
        touch(onScreen(main, R.id.bottom_navigation_bar_compass))
        Wait.idleFor(1_000)
        assertTrue(main.bottomNavigationController.isInCompassMode())
        assertNotEquals("", (onScreen(main, R.id.bottom_navigation_bar_distance_tv) as TextView).text.toString())
        click(main, R.id.bottom_navigation_bar_back_arrow)
        Wait.idleFor(1_000)
        assertFalse(main.bottomNavigationController.isInCompassMode())
    }

    // "calibrate compass" in the settings brings up the prompt on return, both its buttons of their full size on a phone's
    // screen; calibrate closes it and opens the screen.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun compassCalibrationAskedFromSettings() {
        val main = openMap()
        click(main, R.id.nav_settings)
        screen.pause()
        val asked = started(main, SettingsActivity::class.java)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, asked).setup().get()
        val list = (settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment).listView
        Touch.tap((0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(android.R.id.title) }
            .first { it.text == settings.getString(R.string.settings_title_calibrate_compass) })
        assertTrue(settings.isFinishing)
        shadowOf(main).receiveResult(asked, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        screen.resume()
        Wait.idleFor(500)
        val prompt = shown<CompassCalibrationDialog>(main)!!
        for (id in listOf(R.id.btnLater, R.id.btnCalibrate)) {
            val button = prompt.requireView().findViewById<TextView>(id)
            val at = IntArray(2).also { button.getLocationOnScreen(it) }
            val box = Rect(at[0], at[1], at[0] + button.width, at[1] + button.height)
            assertTrue(button.text.toString() + " at " + box, button.isShown && button.width >= button.minWidth && button.height >= button.minHeight
                    && Rect(0, 0, main.window.decorView.width, main.window.decorView.height).contains(box))
        }
        touch(prompt.requireView().findViewById(R.id.btnCalibrate))
        assertNull(shown<CompassCalibrationDialog>(main))
        assertNotNull(main.supportFragmentManager.findFragmentByTag("CompassCalibrationFragment") as? CompassCalibrationFragment)
        assertFalse(main.mDataModel.showCompassCalibration())
    }

    // A marker's details -> Go to shows its name, a line from the user to it, and at once how far and which way it
    // lies from the last fix, which each new fix updates; exit ends it, and a second go-to shows its own marker's figures.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun goToMarker() {
        val main = openMap()
        locate(main, 45.5, -110.5)
        locate(main, 45.5, -110.5)
        // The user's marker [name], kept at the map's centre (as adding a marker keeps it); a finger on its pin opens its
        // details, and their menu's Go to starts the go-to.
        fun goTo(name: String, lat: Double, lng: Double) {
            main.mGoogleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 15f))
            MapController.addMarker(MarkerModel(name, ""), true)
            Wait.until("$name's pin") { drawn<Marker>(main.mGoogleMap!!, "markers").any { it.position == LatLng(lat, lng) } }
            val pin = main.mGoogleMap!!.projection.toScreenLocation(LatLng(lat, lng))
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                main.findViewById<View>(R.id.flMapHolder).dispatchTouchEvent(MotionEvent.obtain(0, 50, action, pin.x.toFloat(), pin.y.toFloat(), 0))
            Wait.idleFor(1_000)
            touch(main.findViewById(R.id.btnMenu))
            fun item(v: View): View? = if (v is TextView && v.text == main.getString(R.string.content_menu_go_to)) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { item(g.getChildAt(it)) } }
            touch(WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf { item(it) })
            assertTrue(main.isGoToActive())
            Wait.idleFor(1_000)
            assertEquals(View.GONE, main.findViewById<View>(R.id.lytObjectDetails).visibility)
            assertEquals(name, (onScreen(main, R.id.goto_marker_name_label) as TextView).text.toString())
        }
        // "Camp", 0.1 degree north of the fix: at once the distance in the user's miles and the bearing with its cardinal.
        goTo("Camp", 45.6, -110.5)
        assertEquals("6.9 mi", (onScreen(main, R.id.goto_distance) as TextView).text.toString())
        assertEquals("0\u00b0 N", (onScreen(main, R.id.goto_heading) as TextView).text.toString())
        locate(main, 45.55, -110.45)
        assertEquals("4.2 mi", (onScreen(main, R.id.goto_distance) as TextView).text.toString())
        assertEquals("325\u00b0 NW", (onScreen(main, R.id.goto_heading) as TextView).text.toString())
        touch(onScreen(main, R.id.goto_exit))
        assertFalse(main.isGoToActive())
        // "Lake", 0.2 degree due south of the last fix: its own figures at once, not Camp's, the bearing 180 (not -180).
        goTo("Lake", 45.35, -110.45)
        assertEquals("13.8 mi", (onScreen(main, R.id.goto_distance) as TextView).text.toString())
        assertEquals("180\u00b0 S", (onScreen(main, R.id.goto_heading) as TextView).text.toString())
    }

    // Coordinates typed in the search bar give a place; tapping it pins it on the map and shows its details.
    @Test
    fun searchPlaces() {
        val main = openMap()
        val search = main.findViewById<View>(R.id.baseMapSearchView)!!
        assertTrue(search.findViewById<View>(R.id.ivSearch)!!.performClick())
        Wait.idleFor(500)
        search.findViewById<EditText>(R.id.etSearch)!!.setText("45.6, -111.05")
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)!!
        Wait.until("the place in the results") { results.adapter!!.itemCount == 1 && results.findViewHolderForAdapterPosition(0) != null }
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Wait.until("the place's details") { main.supportFragmentManager.findFragmentByTag("GoogleSearchResultFragment") != null }
        assertTrue(drawn<Marker>(main.mGoogleMap!!, "markers").any { it.position.latitude == 45.6 && it.position.longitude == -111.05 })
        assertEquals(45.6, main.mGoogleMap!!.cameraPosition.target.latitude, 1e-6)
    }

    // A finger on the search bar opens its options; Landowners shows the state the map shows, and an owner searched
    // by name, touched in the results, has its parcel outlined.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun landownerSearch() {
        val main = openMap()
        main.onZoomToLocation(45.7, -111.05)
        Wait.idleFor(1_000)
        val search = onScreen(main, R.id.baseMapSearchView)
        touch(search)
        touch(onScreen(main, R.id.tvSearchLandowners))
        Wait.until("the state of the map") { main.findViewById<TextView>(R.id.tvSelectedState)!!.text.isNotEmpty() }
        onScreen(main, R.id.tvSelectedState)
        val field = search.findViewById<EditText>(R.id.etSearch)!!
        field.setText("smith")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = main.findViewById<RecyclerView>(R.id.rvSearchResults)!!
        Wait.until("the owners") { results.adapter!!.itemCount == 1 && results.findViewHolderForAdapterPosition(0) != null }
        touch(results.findViewHolderForAdapterPosition(0)!!.itemView)
        Wait.until("the parcel outline") { drawn<Any>(main.mGoogleMap!!, "polygons").isNotEmpty() }

        // a single letter is not searched: the list stays as it is
        field.setText("s")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Wait.idleFor(1_000)
        assertEquals(1, results.adapter!!.itemCount)
    }

    /** Types 44.25, -109.75 into the edit-coordinates dialog and saves it. */
    private fun typeCoordinates(main: MainActivity) {
        click(main, R.id.btnEditCoordinates)
        val dialog = shown<EditCoordinatesDialog>(main)!!
        dialog.requireView().findViewById<EditText>(R.id.etLatitude).setText("44.25")
        dialog.requireView().findViewById<EditText>(R.id.etLongitude).setText("-109.75")
        dialog.requireView().findViewById<View>(R.id.btnSave).performClick()
        Wait.idleFor(1_000)
    }

    // Typed coordinates move the camera there; an empty field leaves it.
    @Test
    fun jumpToCoordinates() {
        val main = openMap()
        typeCoordinates(main)
        val target = main.mGoogleMap!!.cameraPosition.target
        assertEquals(44.25, target.latitude, 1e-6)
        assertEquals(-109.75, target.longitude, 1e-6)

        click(main, R.id.btnEditCoordinates)
        val again = shown<EditCoordinatesDialog>(main)!!
        again.requireView().findViewById<EditText>(R.id.etLatitude).setText("")
        again.requireView().findViewById<View>(R.id.btnSave).performClick()
        Wait.idleFor(1_000)
        assertEquals(44.25, main.mGoogleMap!!.cameraPosition.target.latitude, 1e-6)

        // The app started again with no location fix opens where the camera last stood.
        screen.pause().stop().destroy()
        BaseMapLocationService.lastKnownLocation = null
        val restarted = Robolectric.buildActivity(MainActivity::class.java, main.intent).setup().get()
        Wait.until("the map") { restarted.mapWrapper != null }
        assertEquals(-109.75, restarted.mGoogleMap!!.cameraPosition.target.longitude, 1e-6)
    }

    // The coordinates readout shows the map's centre in the stored format from the start (decimal degrees),
    // then, as soon as the settings close, in the one chosen there (here degrees, minutes, seconds).
    @Test
    fun coordinatesReadoutFollowsTheMapInTheChosenFormat() {
        val main = openMap()
        typeCoordinates(main)
        assertEquals("N 44.250000 W 109.750000", main.findViewById<TextView>(R.id.tvLatLng).text.toString())
        click(main, R.id.nav_settings)
        val asked = started(main, SettingsActivity::class.java)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, asked).setup().get()
        (settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment)
            .findPreference<ListPreference>(settings.getString(R.string.settings_key_coords))!!.value = "2"
        settings.onBackPressed()
        shadowOf(main).receiveResult(asked, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        Wait.idleFor(200)
        assertEquals("N 44°15'0\" W 109°45'0\"", main.findViewById<TextView>(R.id.tvLatLng).text.toString())
    }

    // A basemap of the server's list (topo) replaces Google's imagery with its tiles.
    @Test
    fun switchBasemapImagery() {
        val main = openMap()
        val map = main.mGoogleMap!!
        MapController.setBaseMapOptionType(102)
        Wait.until("the topo tiles") { map.mapType == GoogleMap.MAP_TYPE_NONE && drawn<TileOverlay>(map, "tileOverlays").isNotEmpty() }
    }

    // With a land layer turned on (as the layers screen does), a finger on a parcel lists its attributes, its name
    // and owner among them, on the screen.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun tapFeatureShowsAttributes() {
        val main = openMap()
        var land: Layer? = null
        main.mDataModel.getLayer("201", object : IBaseMapTypeOptionLoader {
            override fun OnBasemapOptionTypeLoaded(selectedLayer: Layer?) { land = selectedLayer }
            override fun OnBaseMapOptionTypeLoadError() {}
        })
        Wait.until("the land layer") { land != null }
        // what the layers screen does for a tap on the layer's row
        MapController.turnOnLayer(land!!)
        main.mDataModel.addtoActiveLayers(land!!)
        // Android runs the download the hub asked for at its start: the rules the details format the attributes by.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .filter { it.action == DownLoadService.ACTION_GET_FEATURE_INFO_FORMATTING }
            .forEach { Robolectric.buildIntentService(DownLoadService::class.java, it).create().handleIntent() }
        main.onZoomToLocation(45.6, -111.05)
        Wait.idleFor(1_000)
        touch(main.supportFragmentManager.findFragmentById(R.id.map)!!.requireView())
        Wait.until("the feature list") { shown<LayerFeatureDetailsListDialog>(main) != null }
        val features = shown<LayerFeatureDetailsListDialog>(main)!!.requireView().findViewById<RecyclerView>(R.id.rvLayerFeature)
        Wait.until("the feature's details") { features.findViewHolderForAdapterPosition(0) != null }
        val details = features.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ViewGroup>(R.id.rvFeatureDetails)
        val values = (0 until details.childCount).map { details.getChildAt(it).findViewById<TextView>(R.id.tvValue) }
        val screen = main.window.decorView
        for (value in listOf("Gallatin National Forest", "USFS")) {
            val row = values.first { it.text.toString() == value }
            assertTrue(value, Rect().let { row.getGlobalVisibleRect(it) && it.height() == row.height && Rect(0, 0, screen.width, screen.height).contains(it) })
        }
    }

    // A fix fetches the weather there, and the weather centre's icon appears on the map, big enough to tap.
    @Test
    fun weatherIconFollowsLocation() {
        val main = openMap()
        assertNull(main.weatherCacheManager.getWeatherSidebarInfo())
        locate(main, 45.5, -110.5)
        Wait.until("the weather for the fix") { main.weatherCacheManager.getWeatherSidebarInfo() != null }
        val launcher = main.findViewById<View>(R.id.weatherCenterLauncher)!!
        assertEquals(View.VISIBLE, launcher.visibility)
        Wait.idleFor(100)
        assertTrue("the launcher has a size to tap", launcher.width > 0 && launcher.height > 0)
    }

    // A server message's button reports the click to the server.
    @Test
    fun inAppMessageClick() {
        val main = openMap()
        main.fragmentController.showAppMessageDialog(AppMessage(77, null, "Look", null, false))
        Wait.idleFor(500)
        val dialog = shown<AppMessageFragmentDialog>(main)!!
        dialog.requireView().findViewById<View>(R.id.app_message_button_confirm).performClick()
        Wait.until("the click at the server") { backend.appMessageClicks.contains(77L) }
    }

    // Back on the plain map asks before leaving; yes closes the app.
    @Test
    fun backAsksBeforeExit() {
        val main = openMap()
        main.onBackPressed()
        Wait.idleFor(500)
        assertFalse(main.isFinishing)
        val dialog = shown<ExitConfirmationDialog>(main)!!
        dialog.requireView().findViewById<View>(R.id.btnYes).performClick()
        assertTrue(main.isFinishing)
    }

    // A parcel chosen from the landowner results, then reset, lists again with none of them chosen.
    @Test
    fun landownersListedAgainAfterAResetShowNoneChosen() {
        val owners = (1..2).map { BasemapLandowner(it, "Owner $it", null, null, null, null, LandownerCenter(45.0, -110.0)) }
        val adapter = LandownerSearchResultAdapter().apply { setResults(owners.toMutableList(), null) }
        adapter.onItemSelected(owners[0])
        adapter.onResetLandowners(owners[0])
        assertEquals(2, adapter.itemCount)
        assertTrue(adapter.items.none { it.isSelected })
    }
}

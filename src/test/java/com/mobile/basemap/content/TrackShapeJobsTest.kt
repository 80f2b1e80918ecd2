package com.mobile.basemap.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.location.Location
import android.os.Parcel
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.ColorUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.Wait
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.backgroundprocess.TrackingController
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.dialogs.ColorSelectorListDialog
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.dialogs.MapReNameConfirmationDialog
import com.mobile.basemap.dialogs.MeasurementEditFragment
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.ShapeBuilderFragment
import com.mobile.basemap.fragments.TrackDetailFragment
import com.mobile.basemap.fragments.TrackWeatherInfoFragment
import com.mobile.basemap.fragments.TrackingFragment
import com.mobile.basemap.libs.gpx.GpxUtil
import com.mobile.basemap.libs.gpx.MapFileUtil
import com.mobile.basemap.map.TrackWrapper
import com.mobile.basemap.social.SocialApp
import com.mobile.basemap.ui.BaseMapSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Tracks recorded from location fixes, shapes, measurements, GPX, the location service. */
@RunWith(RobolectricTestRunner::class)
class TrackShapeJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    private lateinit var c: ContentApp

    @Before
    fun start() {
        c = ContentApp()
    }

    /** Fixes walking north-east from the start, one a second. */
    private fun walk(steps: Int, fromLat: Double = 45.0, fromLng: Double = -110.0) {
        for (i in 0 until steps) {
            c.fix(fromLat + i * 0.0005, fromLng + i * 0.0005, 1500.0 + i)
            c.runServices()
            Wait.idleFor(1_000)
        }
    }

    /** Tools menu -> record a track, then [steps] fixes. */
    private fun startRecording(steps: Int) {
        c.click(c.main.findViewById(R.id.fragment_tools_menu_record_track))
        c.runServices()
        Wait.until("recording") { TrackingController.isTrackingRoute && TrackingController.track != null }
        walk(steps)
    }

    /** A track recording with [steps] fixes, then the search bar's tracking button opens its screen. */
    private fun recordTrack(steps: Int = 4): TrackingFragment {
        startRecording(steps)
        val bar = c.main.findViewById<View>(R.id.lytTracking)
        assertTrue(bar.isShown)
        c.click(bar)
        return c.shown()
    }

    /** Stop, "yes": the app zooms to the track and snapshots it (200 ms + 1 s) before its details. */
    private fun stopAndSave(tracking: TrackingFragment): TrackDetailFragment {
        Touch.tap(tracking.requireView().findViewById(R.id.lytStopTracking))
        c.stopTrack()
        Wait.idleFor(2_000)
        c.runServices()
        return c.shown()
    }

    /** A finger on the map (its holder, which hands touches on an open info window to it) at that screen point. */
    private fun tap(x: Int, y: Int) {
        val holder = c.main.findViewById<View>(R.id.flMapHolder)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) holder.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, x.toFloat(), y.toFloat(), 0))
        Wait.idleFor(500)
    }

    /** This user's Measurements on the server (tracks go there as Measurements too). */
    private fun mine() = c.content("Measurement").filter { it.get("userId")?.asLong == c.main.mDataModel.profile.id.toLong() }

    private fun tap(lat: Double, lng: Double) = c.main.mGoogleMap!!.projection.toScreenLocation(LatLng(lat, lng)).let { tap(it.x, it.y) }

    /** The search bar holds its text field, not a track's readout. */
    private fun assertSearchField() {
        assertTrue(c.main.findViewById<View>(R.id.etSearch).isShown)
        assertFalse(c.main.findViewById<View>(R.id.lytTracking).isShown)
    }

    /** Pause and Stop show whole on a phone's screen as the live track opens (no swipe), and a finger works them; no dead menu button. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun recordedTrackIsPausedResumedStoppedAndSavedWithItsPoints() {
        val tracking = recordTrack()
        val pauseStop = tracking.requireView().findViewById<View>(R.id.lytPauseStop)
        assertEquals(pauseStop.height, Rect().also { assertTrue(pauseStop.getGlobalVisibleRect(it)) }.height())
        // The live track has no menu button (a menu there acted on nothing)
        assertFalse(tracking.requireView().findViewById<View>(R.id.btnMenu).isShown)
        Touch.tap(tracking.requireView().findViewById(R.id.lytPauseTracking))
        c.runServices()
        assertTrue(TrackingController.isTrackingRouteOnPause)
        walk(2, 46.0, -111.0)
        Touch.tap(tracking.requireView().findViewById(R.id.lytPauseTracking))
        c.runServices()
        assertFalse(TrackingController.isTrackingRouteOnPause)
        walk(3, 45.01, -109.99)

        val details = stopAndSave(tracking)
        assertFalse(TrackingController.isTrackingRoute)
        val saved = c.main.mDataModel.tracks.single()
        c.main.mDataModel.loadTrack(saved)
        // Points while paused (near 46, -111) are not part of the track; it ends at the last fix.
        assertTrue(saved.locations.size >= 5)
        assertTrue(saved.locations.none { it[1] > 45.9 })
        assertEquals(-109.989, saved.locations.last()[0], 1e-9)
        assertEquals(45.011, saved.locations.last()[1], 1e-9)
        assertTrue(details.isResumed)
        // A second track saved, the first one's line stays on the map.
        c.click(c.main.findViewById(R.id.btnEditLog))
        Wait.until("the details closed") { !details.isAdded }
        stopAndSave(recordTrack())
        assertTrue(held<List<Polyline>>("polylines")!!.any { (it.tag as? TrackWrapper)?.track?.localId == saved.localId })
    }

    /** A finger dragged along the live track's elevation graph draws its green cursor line there. */
    @Test
    fun draggingAlongTheTrackGraphDrawsItsCursor() {
        val tracking = recordTrack()
        val view = tracking.requireView()
        val graph = view.findViewById<com.jjoe64.graphview.GraphView>(R.id.graph)
        val x = graph.graphContentLeft + graph.graphContentWidth / 2f
        assertTrue(graph.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, graph.graphContentTop + graph.graphContentHeight / 2f, 0)))
        val green = androidx.core.content.ContextCompat.getColor(c.main, R.color.basemapGreen)
        val drawnAt = ArrayList<Float>()
        val screen = view.findViewById<View>(R.id.lytGraphHolder).parent as View
        screen.draw(object : android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.width, screen.height, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun drawLine(startX: Float, startY: Float, stopX: Float, stopY: Float, paint: android.graphics.Paint) {
                if (paint.color == green) drawnAt.add(startX)
            }
        })
        assertTrue(drawnAt.contains(x))
        stopAndSave(tracking)
    }

    /** A new user's units are Imperial from the start: fixes at 1500-1503 m moving 1.4 m/s show in feet and mph. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aNewUsersLiveTrackShowsFeetAndMph() {
        val tracking = recordTrack()
        val view = tracking.requireView()
        fun text(id: Int) = view.findViewById<android.widget.TextView>(id).text.toString()
        // Lowest 1500 m and highest 1501 m (altitudes averaged over 30 s) are 4,921 and 4,924 ft.
        assertEquals("4,921", text(R.id.tvElevation))
        assertEquals("4,924", text(R.id.tvElevationHigh))
        assertEquals("ft", text(R.id.tvUomCurrentElevation))
        // 1.4 m/s is 3.13 mph.
        assertEquals("3.13", text(R.id.tvTopSpeed))
        assertEquals("mph", text(R.id.tvAverageSpeedUom))
        // The search bar's distance walked is in miles too.
        val bar = c.main.findViewById<View>(R.id.baseMapSearchView)
        assertEquals("mi", bar.findViewById<TextView>(R.id.tvUOM).text.toString())
        // Its distance, unit and time stand apart on the screen, readable on the tracking fill.
        val fill = (bar.findViewById<View>(R.id.lytSearch).background as GradientDrawable).color!!.defaultColor
        listOf(R.id.tvDistance, R.id.tvUOM, R.id.tvElapsedTime).map { bar.findViewById<TextView>(it) }
            .onEach { assertTrue(it.text.toString(), ColorUtils.calculateContrast(it.currentTextColor, fill) >= 4.5) }
            .map { Rect().also { r -> assertTrue(it.getGlobalVisibleRect(r)) } }.zipWithNext { a, b -> assertTrue("$a $b", a.right < b.left) }
        // Back on the stopped track's details brings back the search bar with its field; later fixes leave it.
        stopAndSave(tracking)
        c.main.onBackPressed()
        assertTrue(c.main.findViewById<View>(R.id.baseMapSearchView).isShown)
        walk(1)
        assertSearchField()
    }

    /** A place searched by touch while a track records: fixes while typing leave the field whole; closed, the readout is back. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun placeIsSearchedWhileATrackRecords() {
        startRecording(2)
        val search = c.main.findViewById<BaseMapSearchView>(R.id.baseMapSearchView)
        val distance = search.findViewById<TextView>(R.id.tvDistance).text.toString()
        Touch.tap(search.findViewById(R.id.ivSearch))
        Wait.idleFor(500)
        val field = search.findViewById<EditText>(R.id.etSearch).apply { setText("45.6, -111.05") }
        for (i in 1..2) { c.fix(45.001 + i * 0.001, -109.999); c.runServices(); Wait.idleFor(5_000) }
        assertSearchField()
        assertEquals("45.6, -111.05", field.text.toString())
        val results = c.main.findViewById<RecyclerView>(R.id.rvSearchResults)
        Wait.until("the place in the results") { results.adapter!!.itemCount == 1 && results.findViewHolderForAdapterPosition(0) != null }
        Touch.tap(results.findViewHolderForAdapterPosition(0)!!.itemView)
        Wait.idleFor(1_000)
        assertTrue(SocialApp.cameraAt(c.main, 45.6, -111.05))
        // The touched place closed the bar; the next fix (where the last one was) brings the readout back.
        assertFalse(search.isShowing)
        walk(1, 45.003, -109.999)
        assertTrue(search.findViewById<View>(R.id.lytTracking).isShown)
        assertEquals(TrackingController.getTotalDistance(), search.findViewById<TextView>(R.id.tvDistance).text.toString())
        assertTrue(distance != TrackingController.getTotalDistance())
    }

    @Test
    fun trackWithOnePointIsDiscardedOnStop() {
        val details = stopAndSave(recordTrack())
        c.click(c.main.findViewById(R.id.btnEditLog))
        Wait.until("the details closed") { !details.isAdded }
        val saved = c.main.mDataModel.tracks.single()
        // A second track, stopped where the first one ended: the service's last fix is its only point.
        val tracking = recordTrack(0)
        c.click(tracking, R.id.lytStopTracking)
        c.stopTrack()
        assertEquals(c.main.getString(R.string.no_points_error), ShadowToast.getTextOfLatestToast())
        assertFalse(TrackingController.isTrackingRoute)
        assertEquals(listOf(saved.localId), c.main.mDataModel.tracks.map { it.localId })
        // The saved track's line stays; the tracking screen closes and the search field is back.
        assertTrue(held<List<Polyline>>("polylines")!!.any { (it.tag as? TrackWrapper)?.track?.localId == saved.localId })
        assertFalse(c.isShown<TrackingFragment>())
        assertSearchField()
    }

    @Test
    fun trackDetailsShowWeatherAndTakeANewName() {
        val tracking = recordTrack()
        // The service asked for the weather at the track's start; "more info" lists it.
        Wait.until("the start weather") { TrackingController.track!!.startWeatherObservation != null }
        c.click(tracking, R.id.ivMoreInfo)
        val weather = c.shown<TrackWeatherInfoFragment>()
        assertTrue(weather.requireView().findViewById<RecyclerView>(R.id.rvTrackWeatherInfo).adapter!!.itemCount > 0)
        c.click(weather, R.id.ivCloseTrackWeather)

        // The saved track's details open for editing: a new name, saved with the weather at its end.
        val details = stopAndSave(c.shown())
        c.type(details, R.id.etObjectName, "Morning loop")
        c.click(c.main.findViewById(R.id.btnEditLog))
        Wait.until("the track renamed") {
            c.main.mDataModel.tracks.any { it.name == "Morning loop" && it.endWeatherObservation != null }
        }
        Wait.until("the details closed") { !details.isAdded }
        // The Tracks list shows it with the distance walked.
        val row = c.savedRow(R.id.clTracks, R.id.clTracksHolder)
        assertEquals("Morning loop", row.findViewById<TextView>(R.id.tvItemName).text.toString())
        assertEquals(c.main.mDataModel.tracks.single().totalDistanceText, row.findViewById<TextView>(R.id.tvDistance).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.tvDistance).text.isNotEmpty())
        // With saved content closed, map taps work: a tap on the track opens its screen, whose menu renames it, then deletes it.
        c.main.onBackPressed()
        c.sync("the track on the server") { c.content("Measurement").any { it.get("name")?.asString == "Morning loop" } && c.main.mDataModel.tracks.single().isDirty == 0 }
        tap(45.00025, -109.99975)
        val tapped = c.shown<TrackingFragment>()
        assertTrue(tapped !== tracking)
        c.menu(R.id.edit_item, tapped.requireView().findViewById(R.id.btnMenu))
        val rename = c.dialog(MapReNameConfirmationDialog::class.java)
        c.type(rename, R.id.etMapName, "Ridge loop")
        c.click(rename, R.id.btnSaveMap)
        assertEquals("Ridge loop", c.main.mDataModel.tracks.single().name)
        // The server's copy is renamed; no second one is made.
        c.sync("the rename on the server") { c.content("Measurement").any { it.get("name")?.asString == "Ridge loop" } }
        assertEquals(listOf("Ridge loop"), mine().map { it.get("name").asString })
        c.menu(R.id.delete_item, tapped.requireView().findViewById(R.id.btnMenu))
        val delete = c.dialog(DeleteConfirmationDialog::class.java)
        assertEquals("Delete Ridge loop?", delete.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        c.click(delete, R.id.btnYes)
        Wait.until("the track deleted") { c.main.mDataModel.tracks.isEmpty() }
    }

    /** A saved track given an activity in its details keeps it where it is stored. */
    @Test
    fun trackDetailsTakeAnActivity() {
        val details = stopAndSave(recordTrack())
        c.click(details, R.id.txActivityChosen)
        val chooser = c.dialog(ActivityTypeSelectorListDialog::class.java)
        c.click(SocialApp.rowWith({ chooser.view?.findViewById(R.id.rvActivitySelector) }, "Hunting"))
        c.click(c.main.findViewById(R.id.btnEditLog))
        Wait.until("the track's activity stored") { c.main.mDataModel.tracks.single().activityId != 0 }
    }

    private fun drawPolygon(points: Int, colour: Int? = null): ShapeBuilderFragment {
        c.click(c.main.findViewById(R.id.fragment_tools_menu_add_shape))
        val builder = c.shown<ShapeBuilderFragment>()
        for (i in 0 until points) {
            c.panTo(45.0 + (i % 2) * 0.01, -110.0 + (i / 2) * 0.01)
            c.click(builder, R.id.btnAdd)
        }
        if (colour != null) {
            // The colour button opens the picker; the swatch at [colour] is tapped.
            c.click(builder, R.id.lytShapeColor)
            val list = c.dialog(ColorSelectorListDialog::class.java).requireView().findViewById<RecyclerView>(R.id.rvColorSelector)
            Wait.until("the swatches") { list.findViewHolderForAdapterPosition(colour) != null }
            c.click(list.findViewHolderForAdapterPosition(colour)!!.itemView.findViewById(R.id.lytColorItem))
        }
        c.click(builder, R.id.btnSave)
        return builder
    }

    @Test
    fun drawnPolygonIsNamedAndSavedAsAMeasurement() {
        val builder = drawPolygon(3, colour = 2).requireView()
        assertTrue(Regex("[\\d.,]+ \\S+").matches(builder.findViewById<TextView>(R.id.tvArea).text))
        assertTrue(Regex("[\\d.,]+ \\S+").matches(builder.findViewById<TextView>(R.id.tvPerimeter).text))
        // The picked orange shows on the colour button.
        assertEquals(Color.parseColor("#FF6800"), (builder.findViewById<View>(R.id.lytColorButton).background as ColorDrawable).color)
        val name = c.dialog(MapNameConfirmationDialog::class.java)
        name.requireView().findViewById<EditText>(R.id.etMapName).setText("Bedding area")
        c.click(name.requireView().findViewById(R.id.btnSaveMap))
        Wait.until("the shape stored") { c.main.mDataModel.allMeasurements.any { it.name == "Bedding area" } }
        // It keeps the zoom the map was drawn at (panTo's 15), not the wrapper's start value.
        assertTrue(c.main.mDataModel.allMeasurements.single().geoJson.contains("\"zoomLevel\":15.0"))
        // The builder gone, the coordinates readout follows the camera again.
        c.panTo(45.1, -110.2)
        assertEquals("N 45.100000 W 110.200000", c.main.findViewById<TextView>(R.id.tvLatLng).text.toString())
        c.sync("the shape on the server") { c.content("Measurement").any { it.get("name")?.asString == "Bedding area" } }
    }

    @Test
    fun polygonWithTwoPointsIsRefused() {
        drawPolygon(2)
        assertEquals(c.main.getString(R.string.polygon_point_warning), ShadowToast.getTextOfLatestToast())
        assertFalse(c.isShown<MapNameConfirmationDialog>())
        assertTrue(c.main.mDataModel.allMeasurements.isEmpty())
    }

    /** What the map stand-in keeps privately (the open info window, its marker). */
    private fun <T> held(name: String): T? =
        @Suppress("UNCHECKED_CAST") (GoogleMap::class.java.getDeclaredField(name).apply { isAccessible = true }.get(c.main.mGoogleMap) as T?)

    /** A tap inside the shape at 45.003,-109.997 opens its info window (centred above its marker); a finger then taps its [button]. */
    private fun tapInShapesInfoWindow(button: Int) {
        c.panTo(45.003, -109.997)
        tap(45.003, -109.997)
        Wait.until("the info window") { held<Marker>("infoWindowMarker")?.tag is Measurement }
        val window = held<ViewGroup>("infoWindowView")!!
        val rect = Rect().also { window.findViewById<View>(button).getDrawingRect(it); window.offsetDescendantRectToMyCoords(window.findViewById(button), it) }
        val anchor = c.main.mGoogleMap!!.projection.toScreenLocation(held<Marker>("infoWindowMarker")!!.position)
        tap(anchor.x - window.width / 2 + rect.centerX(), anchor.y - window.height + rect.centerY())
    }

    /** The editor fills the window with its own background; a finger below its fields, on the hub's add-marker button underneath, stays on it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun measurementRenamedFromItsInfoWindowKeepsItsNewNameAndNotesOnTheServer() {
        drawPolygon(3)
        val name = c.dialog(MapNameConfirmationDialog::class.java)
        c.click(name.requireView().findViewById(R.id.btnSaveMap))
        Wait.until("the shape stored") { c.main.mDataModel.allMeasurements.isNotEmpty() }
        c.sync("the shape on the server") { c.content("Measurement").isNotEmpty() && c.main.mDataModel.allMeasurements.first().isDirty == 0 }
        // A tap inside the shape opens its info window; its Rename button opens the editor.
        tapInShapesInfoWindow(R.id.btnRename)
        val edit = c.shown<MeasurementEditFragment>()
        val addMarker = c.main.findViewById<View>(R.id.fabAddToLogs)
        Touch.assertCovers(edit.requireView(), edit.requireView().findViewById(R.id.etObjectNotes), addMarker)
        Touch.tap(addMarker)
        assertFalse(c.isShown<AddMarkerFragment>())
        // Each field, emptied, says what it holds.
        assertEquals("Name", edit.requireView().findViewById<EditText>(R.id.etName).apply { setText("") }.hint?.toString())
        assertEquals("Notes", edit.requireView().findViewById<EditText>(R.id.etObjectNotes).apply { setText("") }.hint?.toString())
        c.type(edit, R.id.etName, "Creek line")
        c.type(edit, R.id.etObjectNotes, "crossing at the bend")
        c.click(edit.requireView().findViewById<Button>(R.id.btnSave))
        Wait.until("the edit stored") {
            c.main.mDataModel.allMeasurements.any { it.name == "Creek line" && it.notes == "crossing at the bend" }
        }
        c.centreOnFix(46.0, -111.0)
        // The Shapes list shows the new name; the shape tapped, the map comes to rest on it.
        val row = c.savedRow(R.id.clShapes, R.id.clShapesHolder)
        assertEquals("Creek line", row.findViewById<TextView>(R.id.tvItemName).text.toString())
        Touch.tap(row)
        Wait.idleFor(2_000)
        assertTrue(SocialApp.cameraAt(c.main, 45.005, -109.995))
        c.sync("the edit on the server") { c.content("Measurement").any { it.get("name")?.asString == "Creek line" } }
        assertEquals(1, mine().size)
    }

    /** The screen turned while a shape's delete question shows: the question, which could no longer delete, does not stay up. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun shapeDeleteQuestionClosesWhenTheScreenTurns() {
        drawPolygon(3)
        c.click(c.dialog(MapNameConfirmationDialog::class.java).requireView().findViewById(R.id.btnSaveMap))
        Wait.until("the shape stored") { c.main.mDataModel.allMeasurements.isNotEmpty() }
        tapInShapesInfoWindow(R.id.btnDelete)
        c.dialog(DeleteConfirmationDialog::class.java)
        c.controller.recreate()
        Wait.until("the map back") { c.controller.get().mapWrapper != null }
        val turned = c.controller.get().supportFragmentManager.findFragmentByTag(DeleteConfirmationDialog.TAG)
        assertTrue(turned == null || !turned.isAdded)
        // The info window open at the turn is still noted in MapController (static); a next app starts with none.
        com.mobile.basemap.map.MapController.setInfoWindowShown(false)
    }

    @Test
    fun gpxTracksAndWaypointsAreRead() {
        val gpx = """<?xml version="1.0"?><gpx version="1.1"><wpt lat="45.5" lon="-110.5"><name>Camp</name></wpt>
            <trk><name>t</name><trkseg><trkpt lat="45.0" lon="-110.0"><ele>1500</ele></trkpt>
            <trkpt lat="45.001" lon="-110.001"><ele>1510.5</ele></trkpt></trkseg></trk></gpx>"""
        val parsed = MapFileUtil.parseGpx(gpx.byteInputStream())
        val segment = parsed.segments.single()
        assertEquals(listOf(45.0, 45.001), segment.points.map { it.latitude })
        assertEquals(listOf(1500.0, 1510.5), segment.elevation)
        assertEquals(1510.5, segment.androidLocations[1].altitude, 1e-9)
        val read = GpxUtil.read(gpx.byteInputStream())
        assertEquals(45.5, read.wayPoints.single().latLng.latitude, 1e-9)
        assertEquals(-110.5, read.wayPoints.single().latLng.longitude, 1e-9)
    }

    @Test
    fun locationServiceBroadcastsEachFixToTheMapScreen() {
        val received = ArrayList<Location>()
        LocalBroadcastManager.getInstance(c.app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent.getParcelableExtra<Location>(BaseMapLocationService.ARG_LOCATION)?.let { received.add(it) }
            }
        }, IntentFilter(BaseMapLocationService.ACTION_LOCATION_UPDATE))
        c.main.startService(Intent(c.main, BaseMapLocationService::class.java))
        c.runServices()
        c.fix(45.25, -110.75, provider = c.app.getSystemService(android.location.LocationManager::class.java)
            .allProviders.firstOrNull { it == "fused" } ?: "gps")
        Wait.until("the fix broadcast") { received.isNotEmpty() }
        // With nothing recording, the fix leaves the search field typeable.
        assertSearchField()
        assertEquals(45.25, received.last().latitude, 1e-9)
        assertEquals(45.25, BaseMapLocationService.lastKnownLocation!!.latitude, 1e-9)
        c.main.centerOnMyLocation(false)
        assertEquals(45.25, c.main.mGoogleMap!!.cameraPosition.target.latitude, 1e-6)
    }

    /** A synced shape handed to its editor in a Parcel keeps its ids and notes, so its save updates it, not a new one. */
    @Test
    fun measurementKeepsItsIdsAndNotesThroughAParcel() {
        val shape = Measurement().apply { remoteId = 57L; localId = 3L; notes = "crossing at the bend" }
        val copy = Measurement.CREATOR.createFromParcel(Parcel.obtain().apply { shape.writeToParcel(this, 0); setDataPosition(0) })
        assertEquals(listOf<Any?>(57L, 3L, "crossing at the bend"), listOf(copy.remoteId, copy.localId, copy.notes))
    }
}

package com.mobile.basemap.content

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.fragments.MarkerDetailFragment
import com.mobile.basemap.fragments.RelocateServerObjectFragment
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.SettingsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import stubs.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Markers and stands, from the tools menu and the marker's detail screen. */
@RunWith(RobolectricTestRunner::class)
class MarkerJobsTest {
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

    private fun server(name: String) = c.content("Marker").firstOrNull { it.get("name")?.asString == name }

    private fun openDetail(marker: MarkerModel): MarkerDetailFragment {
        c.main.onMarkerClick(MarkerWrapper(marker))
        return c.shown()
    }

    @Test
    fun addMarkerAtMapCentreIsSavedAndSynced() {
        val marker = c.addMarker("Ridge spring", 45.51, -110.52)
        assertEquals(45.51, marker.latitude, 1e-6)
        assertEquals(-110.52, marker.longitude, 1e-6)
        assertTrue(!c.isShown<AddMarkerFragment>())
        // the hub shows again the search bar and the coordinates, which the form's Place hid
        assertTrue(c.main.findViewById<View>(R.id.baseMapSearchView).isShown)
        assertTrue(c.main.findViewById<View>(R.id.locationLatLong).isShown)
        c.sync("the marker on the server") { server("Ridge spring") != null }
        assertEquals(45.51, server("Ridge spring")!!.get("latitude").asDouble, 1e-6)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun markerSavedByTouchLeavesTheSearchBarOnePlainFillUnderAReadableHint() {
        c.panTo(45.4, -110.6)
        Touch.tap(c.main.findViewById(R.id.bottom_navigation_bar_tools))
        Touch.tap(c.main.findViewById(R.id.fragment_tools_menu_add_stand_square))
        val form = c.shown<AddMarkerFragment>()
        Touch.tap(form.requireView().findViewById(R.id.btnAddMarker))
        c.type(form, R.id.etName, "Aspen stand")
        Touch.tap(form.requireView().findViewById(R.id.btnStandNext))
        Touch.tap(form.requireView().findViewById(R.id.btnSave))
        Wait.until("the stand saved") { c.main.mDataModel.allMarkers!!.any { it.name == "Aspen stand" } }
        // The bar's rectangle, drawn on the window, is one opaque fill corner to corner (no stretched disc), the hint readable on it.
        val bar = c.main.findViewById<View>(R.id.lytSearch)
        val field = c.main.findViewById<EditText>(R.id.etSearch)
        assertTrue(field.isShown && field.text.isEmpty())
        val root = c.main.window.decorView
        val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        val at = IntArray(2).also { bar.getLocationInWindow(it) }
        val fills = listOf(1 to 1, bar.width / 2 to 1, bar.width - 2 to 1, 1 to bar.height - 2, bar.width / 2 to bar.height - 2, bar.width - 2 to bar.height - 2)
            .map { (x, y) -> frame.getPixel(at[0] + x, at[1] + y) }.distinct()
        assertEquals(fills.joinToString { Integer.toHexString(it) }, 1, fills.size)
        assertEquals(255, Color.alpha(fills[0]))
        assertTrue(ColorUtils.calculateContrast(field.currentHintTextColor, fills[0]) >= 4.5)
        assertTrue(ColorUtils.calculateContrast(field.currentTextColor, fills[0]) >= 4.5)
    }

    @Test
    fun addStandGoesThroughTheWindStepAndKeepsItsHuntStandType() {
        c.panTo(44.2, -109.3)
        assertTrue(c.main.findViewById<android.view.View>(R.id.bottom_navigation_bar_tools).isShown)
        assertFalse(c.main.findViewById<android.view.View>(R.id.fragment_tools_menu_add_stand_square).isShown)
        c.click(c.main.findViewById(R.id.bottom_navigation_bar_tools))
        assertTrue(c.main.findViewById<android.view.View>(R.id.fragment_tools_menu_add_stand_square).isShown)
        c.click(c.main.findViewById(R.id.fragment_tools_menu_add_stand_square))
        val form = c.shown<AddMarkerFragment>()
        assertTrue(MapController.getActiveMarkerType()!!.isHuntStand)
        c.click(form, R.id.btnAddMarker)
        c.type(form, R.id.etName, "North stand")
        c.click(form, R.id.btnStandNext)
        c.click(form, R.id.btnSave)
        Wait.until("the stand saved") { c.main.mDataModel.allMarkers!!.any { it.name == "North stand" } }
        assertTrue(c.main.mDataModel.allMarkers!!.first { it.name == "North stand" }.isHuntStand)
    }

    @Test
    fun cancelOnTheWindStepGivesBackTheFirstScreen() {
        c.panTo(44.3, -109.4)
        c.click(c.main.findViewById(R.id.bottom_navigation_bar_tools))
        c.click(c.main.findViewById(R.id.fragment_tools_menu_add_stand_square))
        val form = c.shown<AddMarkerFragment>()
        c.click(form, R.id.btnAddMarker)
        c.click(form, R.id.btnStandNext)
        c.click(form, R.id.btnCancel)
        assertFalse(form.requireView().findViewById<View>(R.id.fragment_marker_ideal_wind_direction).isShown)
        assertTrue(form.requireView().findViewById<View>(R.id.imgButtonActiveMarkerType).isShown)
    }

    @Test
    fun pickedMarkerTypeBecomesTheActiveType() {
        c.click(c.main.findViewById(R.id.fabAddToLogs))
        val form = c.shown<AddMarkerFragment>()
        c.click(form, R.id.imgButtonActiveMarkerType)
        val dialog = c.dialog(MarkerSelectorGroupListDialog::class.java)
        val groups = dialog.requireView().findViewById<RecyclerView>(R.id.rvMarkerGroupSelector)
        var types: RecyclerView? = null
        Wait.until("marker type rows") {
            types = groups.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.rvMarkerTypes)
            (types?.adapter?.itemCount ?: 0) > 1 && types!!.findViewHolderForAdapterPosition(1) != null
        }
        val before = MapController.getActiveMarkerType()
        c.click(types!!.findViewHolderForAdapterPosition(1)!!.itemView)
        val picked = MapController.getActiveMarkerType()
        assertNotEquals(before?.remoteId, picked?.remoteId)
        assertTrue(dialog.dialog == null || !dialog.dialog!!.isShowing)
    }

    @Test
    fun editedMarkerIsSavedAndDeletedMarkerLeavesMapAndServer() {
        c.addMarker("Old name", 45.0, -110.0)
        c.sync("the marker on the server") { server("Old name") != null }
        val detail = openDetail(c.main.mDataModel.allMarkers!!.first { it.name == "Old name" })
        // the marker's elevation in the user's feet (the server answers metres)
        val elevation = c.main.findViewById<TextView>(R.id.tvElevation)
        Wait.until("the marker's elevation") { elevation.text.endsWith(" ft") }
        assertEquals(BackendServer.terrainFeet(45.0, -110.0).toDouble(), elevation.text.split(" ")[0].toDouble(), 3.0)
        c.click(c.main.findViewById(R.id.btnEditLog))
        // on Robolectric's small default screen the header leaves the form room: its name field wholly on screen
        val form = c.main.findViewById<View>(R.id.flModalFragmentContainer)
        val name = detail.requireView().findViewById<View>(R.id.etObjectName)
        val seen = android.graphics.Rect()
        assertTrue(form.height > c.main.findViewById<View>(R.id.lytObjectDetails).height / 2)
        assertTrue(name.getGlobalVisibleRect(seen) && seen.height() == name.height)
        c.type(detail, R.id.etObjectName, "New name")
        c.click(c.main.findViewById(R.id.btnEditLog))
        Wait.until("the rename stored") { c.main.mDataModel.allMarkers!!.any { it.name == "New name" } }
        c.sync("the rename on the server") { server("New name") != null }

        detail.onDelete()
        Wait.until("the marker gone") { c.main.mDataModel.allMarkers!!.none { it.name == "New name" } }
        c.sync("the delete on the server") { server("New name") == null }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun movedMarkerTakesTheNewMapCentre() {
        c.addMarker("Salt lick", 45.0, -110.0)
        val detail = openDetail(c.main.mDataModel.allMarkers!!.first { it.name == "Salt lick" })
        // A finger on the details' blank part beside CLOSE/EDIT/MOVE stays on the details, not on the tab bar beneath.
        val buttons = c.main.findViewById<View>(R.id.lytObjectDetailsButtons)
        val at = IntArray(2).also { buttons.getLocationInWindow(it) }
        val x = at[0] + buttons.width - 4f
        val y = at[1] + buttons.height / 2f
        assertTrue("blank at $x,$y", x > IntArray(2).also { c.main.findViewById<View>(R.id.ltBtnMove).getLocationInWindow(it) }[0]
                + c.main.findViewById<View>(R.id.ltBtnMove).width && y < c.main.window.decorView.height)
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            c.main.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, action, x, y, 0))
        Wait.idleFor(50)
        assertTrue(c.main.findViewById<View>(R.id.lytObjectDetails).isShown && detail.isResumed)
        assertFalse(c.main.findViewById<View>(R.id.fragment_tools_menu_add_stand_square).isShown)
        Touch.tap(c.main.findViewById(R.id.btnMove))
        val relocate = c.shown<RelocateServerObjectFragment>()
        c.panTo(45.3, -110.4)
        c.click(relocate, R.id.btnSave)
        Wait.until("the marker moved") {
            c.main.mDataModel.allMarkers!!.first { it.name == "Salt lick" }.latitude.let { Math.abs(it - 45.3) < 1e-6 }
        }
        assertEquals(-110.4, c.main.mDataModel.allMarkers!!.first { it.name == "Salt lick" }.longitude, 1e-6)
    }

    @Test
    fun googleEarthGetsAKmlTourOrThePlayStorePage() {
        val marker = c.addMarker("Glassing knob", 46.25, -111.75)
        c.main.onGoogleEarthButtonClick(MarkerWrapper(marker))
        assertEquals("https://play.google.com/store/apps/details?id=com.google.earth",
            shadowOf(c.main).nextStartedActivity.data.toString())

        shadowOf(c.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.earth" })
        c.main.onGoogleEarthButtonClick(MarkerWrapper(marker))
        val intent = shadowOf(c.main).nextStartedActivity
        assertEquals("application/vnd.google-earth.kml+xml", intent.type)
        val kml = File(FileUtil.getKmlDir(c.main), "tour.kml").readText()
        assertTrue(kml, kml.contains("Glassing knob") && kml.contains("-111.75,46.25"))
    }

    @Test
    fun markerSharedFromItsDetailsGoesByEmailWithItsLink() {
        val marker = c.addMarker("Bugle draw", 45.6, -110.7)
        shadowOf(c.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Mail" } })
        openDetail(marker)
        c.menu(R.id.share_item)
        c.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL))
        val chooser = generateSequence { shadowOf(c.main).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", email.dataString)
        val text = email.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Check out this marker: https://") && text.contains("latitude=45.6&longitude=-110.7&t=") && text.contains("&n=Bugle"))
    }

    @Test
    fun sharedMarkerLinkAddsTheMarkerForTheReceiver() {
        val marker = c.addMarker("Elk wallow", 45.75, -110.25)
        shadowOf(c.app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("sms:")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "sms.app"; name = "Sms" } })
        SocialSharingManager.shareMarker(MarkerWrapper(marker), c.main)
        c.click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val sms = shadowOf(c.main).nextStartedActivity.getStringExtra("sms_body")!!
        val link = Regex("https://\\S+").find(sms)!!.value
        assertTrue(link, link.contains("n=Elk"))

        // The receiver taps the link: the launcher takes it and hands it on to the map screen.
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        Wait.idleFor(4_000)
        val forwarded = generateSequence { shadowOf(login).nextStartedActivity }.first { it.data != null }
        c.controller.newIntent(forwarded)
        Wait.idleFor(600)
        Wait.until("the shared marker added") { c.main.mDataModel.allMarkers!!.count { it.name == "Elk wallow" } == 2 }
        assertTrue(c.main.mDataModel.allMarkers!!.filter { it.name == "Elk wallow" }.all { Math.abs(it.latitude - 45.75) < 1e-6 })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun editedTemperatureIsStoredOnTheMarkerAndTheServer() {
        val marker = c.addMarker("Weather post", 45.2, -110.2)
        val detail = openDetail(marker)
        val list = detail.requireView().findViewById<RecyclerView>(R.id.rvWeather)
        Wait.until("weather rows") { (list.adapter?.itemCount ?: 0) > 0 }
        val label = c.main.getString(R.string.weather_temperature_id_label)
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvWeatherType).text.toString() == label }
        Touch.tap(row.findViewById(R.id.tvWeatherValue))
        // The user turns the degrees picker to 77 (°F, the units picker's first entry).
        val dialog = ShadowDialog.getLatestDialog()
        val degrees = dialog.findViewById<NumberPicker>(R.id.firstPicker)
        val before = degrees.value
        degrees.value = degrees.displayedValues?.indexOf("77") ?: (77 - degrees.minValue)
        shadowOf(degrees).onValueChangeListener.onValueChange(degrees, before, degrees.value)
        // The dialog's Save lies whole on its window (no clock over it), and a finger reaches it.
        val save = dialog.findViewById<View>(R.id.weather_save)
        val seen = android.graphics.Rect()
        assertTrue("Save ${save.width}x${save.height}", save.height > 0 && save.getGlobalVisibleRect(seen) && seen.height() == save.height)
        Touch.tap(save)
        assertFalse(dialog.isShowing)
        assertTrue(row.findViewById<TextView>(R.id.tvWeatherValue).text.toString(), row.findViewById<TextView>(R.id.tvWeatherValue).text.startsWith("77"))
        c.sync("the temperature on the server") {
            server("Weather post")?.getAsJsonObject("weatherObservation")?.toString()?.contains("\"tempF\":77.0") == true
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aNegativeTemperatureIsPickedAgainWhenItsDialogReopens() {
        val detail = openDetail(c.addMarker("Cold post", 45.3, -110.3))
        val list = detail.requireView().findViewById<RecyclerView>(R.id.rvWeather)
        Wait.until("weather rows") { (list.adapter?.itemCount ?: 0) > 0 }
        val label = c.main.getString(R.string.weather_temperature_id_label)
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvWeatherType).text.toString() == label }
        val degrees = { Touch.tap(row.findViewById(R.id.tvWeatherValue)); ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.firstPicker) }
        val picker = degrees()
        val before = picker.value
        picker.value = picker.displayedValues.indexOf("-12")
        shadowOf(picker).onValueChangeListener.onValueChange(picker, before, picker.value)
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.weather_save))
        val again = degrees()
        assertEquals("-12", again.displayedValues[again.value])
    }

    /** With millibars set for the barometer, an edited pressure is shown in millibars. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun anEditedPressureIsShownInTheChosenMillibars() {
        SettingsUtils.saveBarometerUnits(c.main, BarometerUnitsSetting.MBAR)
        val list = openDetail(c.addMarker("Pressure post", 45.4, -110.4)).requireView().findViewById<RecyclerView>(R.id.rvWeather)
        Wait.until("weather rows") { (list.adapter?.itemCount ?: 0) > 0 }
        val label = c.main.getString(R.string.weather_pressure_id_label)
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.tvWeatherType).text.toString() == label }
        Touch.tap(row.findViewById(R.id.tvWeatherValue))
        val picker = ShadowDialog.getLatestDialog().findViewById<NumberPicker>(R.id.firstPicker)
        val before = picker.value
        picker.value = picker.displayedValues.indexOf("1013")
        shadowOf(picker).onValueChangeListener.onValueChange(picker, before, picker.value)
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.weather_save))
        val shown = row.findViewById<TextView>(R.id.tvWeatherValue).text.toString()
        assertTrue(shown, shown.endsWith(" mBar"))
    }
}

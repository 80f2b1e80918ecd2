package com.mobile.basemap.weather

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch.tap
import com.mobile.basemap.Wait
import com.mobile.basemap.formatShortTime
import com.mobile.basemap.content.ContentApp
import com.mobile.basemap.fragments.AddMarkerFragment
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.DefaultMapButtonSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.fragments.weatherSidebarFragments.MoonFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.WeatherCenterSettingsFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset.SunriseSunsetFragment
import com.mobile.basemap.ui.LocationSwitch
import com.mobile.basemap.ui.WeatherSearchView
import com.mobile.basemap.weathercenter.WeatherCenterActivity
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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

/** Weather centre side: weather centre (its stands), moon calendar, sunrise/sunset calendar, settings. */
@RunWith(RobolectricTestRunner::class)
class WeatherJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }

        /** A point the Places stand-in resolves, and the weather the stand-in computes for it. */
        const val PLACE = "40.10000, -177.60000"
    }

    private val phoneZone = DateTimeZone.getDefault() to TimeZone.getDefault()

    @After
    fun phoneZoneBack() {
        DateTimeZone.setDefault(phoneZone.first)
        TimeZone.setDefault(phoneZone.second)
    }

    /** The map's weather launcher opens the weather centre for a result, as the app does. */
    private fun openWeatherCentre(main: MainActivity): WeatherCenterActivity {
        main.findViewById<View>(R.id.weatherCenterLauncher).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(WeatherCenterActivity.REQUEST_CODE_WEATHER_CENTER_ACTIVITY, started.requestCode)
        assertEquals(WeatherCenterActivity::class.java.name, started.intent.component!!.className)
        val centre = Robolectric.buildActivity(WeatherCenterActivity::class.java, started.intent).setup().get()
        AppStart.idle()
        return centre
    }

    /** Types the place into the search bar and taps the first prediction under it; waits for the NOW list. */
    private fun searchPlace(centre: WeatherCenterActivity, query: String) {
        val bar = centre.findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar)
        val field = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<EditText>().first()
        field.setText(query)
        val results = centre.findViewById<RecyclerView>(R.id.activity_weather_center_search_results)
        AppStart.until("predictions") { results.childCount > 0 }
        val picked = results.getChildAt(0).findViewById<TextView>(R.id.tvPrimaryText).text.toString()
        tap(results.getChildAt(0))
        AppStart.until("weather of the searched place") {
            centre.mWeatherCache.getWeatherObservation() != null && centre.mElevationString != null &&
                centre.mWeatherCache.getHourlyWeatherObservation() != null
        }
        // The picked place shows in the search bar, the results closed.
        assertEquals(picked, field.text.toString())
        assertFalse(results.isShown)
    }

    /** Builds and binds the row at [position] with the list's own adapter. */
    @Suppress("UNCHECKED_CAST")
    private fun row(list: RecyclerView, position: Int): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    private fun lastDay(calendar: RecyclerView): String =
        row(calendar, calendar.adapter!!.itemCount - 1).findViewById<TextView>(R.id.tvDayNumber).text.toString()

    private fun texts(view: View): List<TextView> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOfNotNull(view as? TextView)

    /** Every text on the calendar page and in each day of the month reads on the page's colour; today's cell is a ring, the page showing through it and its texts inside it. */
    private fun daysReadable(page: View) {
        val calendar = page.findViewById<RecyclerView>(R.id.rvCalendarView)
        val background = (page.background as ColorDrawable).color
        val first = calendar.adapter!!.itemCount - DateTime.now().dayOfMonth().maximumValue
        for (text in texts(page) + (first until calendar.adapter!!.itemCount).flatMap { texts(row(calendar, it)) })
            assertTrue("${text.javaClass.simpleName} ${text.text}", ColorUtils.calculateContrast(text.currentTextColor, background) >= 3)
        val today = { calendar.findViewHolderForAdapterPosition(first + DateTime.now().dayOfMonth - 1)?.itemView as ViewGroup? }
        AppStart.until("today's cell laid out") { today()?.isLaidOut == true }
        val cell = today()!!
        val ring = Bitmap.createBitmap(cell.width, cell.height, Bitmap.Config.ARGB_8888).also { cell.background.apply { setBounds(0, 0, cell.width, cell.height) }.draw(Canvas(it)) }
        fun inked(x: IntRange, y: IntRange) = x.any { i -> y.any { j -> Color.alpha(ring.getPixel(i, j)) > 0 } }
        for (text in texts(cell).filter { it.visibility == View.VISIBLE }) {
            assertTrue("today's ${text.text}", ColorUtils.calculateContrast(text.currentTextColor, background) >= 3)
            // The text's whole box is clear of the ring's line, and the ring lies on each side of it.
            val box = Rect().also { text.getDrawingRect(it); cell.offsetDescendantRectToMyCoords(text, it) }
            assertFalse("the ring on today's ${text.text} $box", inked(box.left until box.right, box.top until box.bottom))
            val (x, y) = box.centerX() to box.centerY()
            assertTrue("the ring round today's ${text.text} $box", inked(0 until box.left, y..y) && inked(box.right until cell.width, y..y) &&
                inked(x..x, 0 until box.top) && inked(x..x, box.bottom until cell.height))
        }
    }

    private fun types(list: RecyclerView): List<Int> =
        (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) }

    /** The calendar's date button tapped, then February 2025 turned to in the dialog's month and year pickers. */
    private fun pickFebruary2025(calendarScreen: View) {
        tap(calendarScreen.findViewById(R.id.ivDateSelector))
        AppStart.idle()
        val dialog = ShadowDialog.getLatestDialog()
        val month = dialog.findViewById<NumberPicker>(R.id.firstPicker)
        month.value = 2
        // The wheel draws each month's name as the picker's formatter gives it.
        @Suppress("UNCHECKED_CAST")
        val names = NumberPicker::class.java.getDeclaredField("mSelectorIndexToStringCache").apply { isAccessible = true }.get(month) as SparseArray<String>
        assertEquals("February", names[2])
        dialog.findViewById<NumberPicker>(R.id.secondPicker).value = 2025
        dialog.findViewById<View>(R.id.selectDate).performClick()
        AppStart.idle()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun eachStandIsListedOnceOnTheDailyTab() {
        val c = ContentApp()
        c.panTo(40.1, -107.6)
        c.click(c.main.findViewById(R.id.fragment_tools_menu_add_stand_square))
        val form = c.shown<AddMarkerFragment>()
        c.click(form, R.id.btnAddMarker)
        c.type(form, R.id.etName, "Ridge stand")
        c.click(form, R.id.btnStandNext)
        // Every wind is ideal for it, so it is listed whichever way the wind blows.
        for (wind in listOf(R.id.fragment_marker_wind_check_N, R.id.fragment_marker_wind_check_NE, R.id.fragment_marker_wind_check_E, R.id.fragment_marker_wind_check_SE,
                R.id.fragment_marker_wind_check_S, R.id.fragment_marker_wind_check_SW, R.id.fragment_marker_wind_check_W, R.id.fragment_marker_wind_check_NW)) c.click(form, wind)
        c.click(form, R.id.btnSave)
        c.sync("the stand on the server") { c.main.mDataModel.allMarkers!!.any { it.name == "Ridge stand" && it.remoteId != null } }

        val centre = openWeatherCentre(c.main)
        searchPlace(centre, "40.2, -107.6")
        // The NOW tab fetches the stand's winds first.
        val stand = c.main.mDataModel.allMarkers!!.first { it.name == "Ridge stand" }.remoteId!!
        AppStart.until("the stand's winds") {
            centre.mWeatherCache.getMarkerHourlyWindCache(stand) != null && centre.mWeatherCache.getMarkerDailyWindCache(stand) != null
        }
        centre.findViewById<View>(R.id.activity_weather_center_daily_tab).performClick()
        val list = centre.findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view)
        val headers = { types(list).count { it == WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER.ordinal } }
        AppStart.until("the stand sections") { headers() > 0 && WeatherCenterItemType.LOADING_HUNT_STAND_CACHE.ordinal !in types(list) }
        // Tomorrow, then today again, picked in the day strip: each lists the stands afresh.
        val days = centre.findViewById<RecyclerView>(R.id.activity_weather_center_daily_recycler_view)
        for (day in listOf(1, 0)) {
            row(days, day).performClick()
            Wait.idleFor(1_100)
            AppStart.until("the stand sections") { WeatherCenterItemType.LOADING_HUNT_STAND_CACHE.ordinal !in types(list) }
        }
        assertEquals("an ideal and a risky section", 2, headers())
        // The lone stand, added at the map's centre where the weather centre opened, is 0.1 degree south of the searched place: 6.9 mi.
        val standRow = row(list, types(list).indexOf(WeatherCenterItemType.ITEM_TYPE_HUNT_STAND.ordinal))
        assertEquals("6.9", standRow.findViewById<TextView>(R.id.recyclerview_weather_center_hunt_stand_distance_label).text.split(" ")[0])
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone's screen: on the default 470 px one the tabs, units switch and search bar leave the lists no height
    fun weatherCentreFromTheMapShowsNowHourlyAndDailyForASearchedPlace() {
        // The phone's zone (UTC+14) is a day or two ahead of the place's (UTC-12) at every hour.
        DateTimeZone.setDefault(DateTimeZone.forID("Pacific/Kiritimati"))
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
        val centre = openWeatherCentre(AppStart.mainScreen())
        searchPlace(centre, "40.1, -177.6")

        val observation = centre.mWeatherCache.getWeatherObservation()!!
        assertEquals(40.1, observation.location.latitude, 1e-6)
        assertEquals(-177.6, observation.location.longitude, 1e-6)
        assertEquals(PLACE, centre.mWeatherCache.getSearchedPlaceName())
        // the place's elevation in the user's feet (the server answers metres)
        val (feet, unit) = centre.mElevationString!!.split(" ")
        assertEquals("ft", unit)
        assertEquals(BackendServer.terrainFeet(40.1, -177.6).toDouble(), feet.toDouble(), 3.0)
        val list = centre.findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view)
        val now = list.adapter!!
        assertTrue("NOW rows", now.itemCount >= 5)
        // The NOW list is laid out on screen with its first row showing (not pushed to 0 px by the tab indicator).
        AppStart.idle()
        val firstRow = list.getChildAt(0)
        assertTrue("NOW list on screen", list.height > 0 && firstRow != null && firstRow.height > 0 && firstRow.getGlobalVisibleRect(Rect()))
        val temperature = (0 until now.itemCount).map { row(list, it) }
            .first { it.findViewById<TextView>(R.id.recyclerview_weather_center_temp_forecast) != null }
        fun shown(id: Int) = temperature.findViewById<TextView>(id).text.toString()
        assertEquals(observation.weatherPrimary, shown(R.id.recyclerview_weather_center_temp_forecast))
        assertEquals("${observation.feelsLikeF}°F", shown(R.id.recyclerview_weather_center_temp_feels_like_label))
        assertEquals("${observation.precipIn} in", shown(R.id.recyclerview_weather_center_temp_precip_amount_label))

        centre.findViewById<View>(R.id.activity_weather_center_hourly_tab).performClick()
        AppStart.until("hourly list") { list.adapter !== now && list.adapter!!.itemCount > 0 }
        val hourly = types(list)
        assertEquals(WeatherCenterItemType.WEATHER_HOURLY_HEADER.ordinal, hourly.first())
        assertTrue("hourly rows", hourly.count { it == WeatherCenterItemType.WEATHER_HOURLY_ITEM.ordinal } >= 20)

        // The day strip shows the cached daily forecast, which the hourly tab's refresh fetches.
        AppStart.until("the daily forecast cached") { centre.mWeatherCache.getDailyWeatherObservation() != null }
        centre.findViewById<View>(R.id.activity_weather_center_daily_tab).performClick()
        val days = centre.findViewById<RecyclerView>(R.id.activity_weather_center_daily_recycler_view)
        AppStart.until("daily strip") { (days.adapter?.itemCount ?: 0) > 0 }
        // The place's seven days, its today first.
        assertEquals(7, days.adapter!!.itemCount)
        assertEquals(centre.getString(R.string.weather_center_today),
            row(days, 0).findViewById<TextView>(R.id.recycle_view_weather_center_daily_item_day).text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the ring drawn, to find its line
    fun moonCalendarShowsTodaysPhaseAndAnotherMonth() {
        val centre = openWeatherCentre(AppStart.mainScreen())
        searchPlace(centre, "40.1, -107.6")
        val list = centre.findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view)
        val at = (0 until list.adapter!!.itemCount).first { row(list, it).findViewById<View>(R.id.recyclerview_weather_center_moon_view) != null }
        val moonButton = { list.scrollToPosition(at); AppStart.idle(); list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.recyclerview_weather_center_moon_view) }
        tap(moonButton())
        AppStart.idle()

        val moon = centre.supportFragmentManager.findFragmentByTag("MoonFragment") as MoonFragment
        val today = centre.mWeatherCache.getSavedCelestial()!!.celestialData[DateTime.now().dayOfMonth - 1]
        assertEquals(today.moonPhaseName, moon.requireView().findViewById<TextView>(R.id.tvMoonPhase).text.toString())
        // Moonrise and moonset, each in its own field.
        assertEquals(today.moonRise?.dateTime?.formatShortTime().orEmpty(), moon.requireView().findViewById<TextView>(R.id.tvMoonRiseTime).text.toString())
        assertEquals(today.moonSet?.dateTime?.formatShortTime().orEmpty(), moon.requireView().findViewById<TextView>(R.id.tvMoonsetTime).text.toString())
        // The calendar ends on the month's last day.
        val calendar = moon.requireView().findViewById<RecyclerView>(R.id.rvCalendarView)
        assertEquals(DateTime.now().dayOfMonth().maximumValue.toString(), lastDay(calendar))
        daysReadable(moon.requireView())

        // The calendar takes the screen, its date selector on it (not pushed under the list).
        AppStart.until("the date selector on screen") { moon.requireView().findViewById<View>(R.id.ivDateSelector).getGlobalVisibleRect(Rect()) }
        // Another month is fetched for the calendar: February 2025 ends on the 28th.
        pickFebruary2025(moon.requireView())
        AppStart.until("February's moon") { lastDay(calendar) == "28" }

        // Back returns to the list, whose moon button a finger reaches again.
        centre.onBackPressed()
        Wait.idleFor(2_100)
        assertEquals(null, centre.supportFragmentManager.findFragmentByTag("MoonFragment"))
        tap(moonButton())
        AppStart.idle()
        assertNotNull(centre.supportFragmentManager.findFragmentByTag("MoonFragment"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the ring drawn, to find its line
    fun sunriseSunsetCalendarShowsTodaysDaylight() {
        val centre = openWeatherCentre(AppStart.mainScreen())
        searchPlace(centre, "40.1, -107.6")
        val list = centre.findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view)
        val sunMoon = (0 until list.adapter!!.itemCount).map { row(list, it) }
            .first { it.findViewById<View>(R.id.recyclerview_weather_center_sunriseset_view) != null }
        sunMoon.findViewById<View>(R.id.recyclerview_weather_center_sunriseset_view).performClick()
        AppStart.idle()

        val sun = centre.supportFragmentManager.findFragmentByTag("SunriseSunsetFragment") as SunriseSunsetFragment
        val today = centre.mWeatherCache.getSavedCelestial()!!.celestialData[DateTime.now().dayOfMonth - 1]
        val minutes = (today.sunSet!!.dateTime.millis - today.sunRise!!.dateTime.millis) / 60000
        val root = sun.requireView()
        assertEquals((minutes / 60).toString(), root.findViewById<TextView>(R.id.tvHoursValue).text.toString())
        assertEquals((minutes % 60).toString(), root.findViewById<TextView>(R.id.tvMinuteValue).text.toString())
        daysReadable(root)
        pickFebruary2025(root)
        AppStart.until("February's daylight") { lastDay(root.findViewById(R.id.rvCalendarView)) == "28" }

        // The close button returns to the NOW list.
        tap(centre.findViewById(R.id.activity_weather_center_close_fragment))
        AppStart.idle()
        assertEquals(null, centre.supportFragmentManager.findFragmentByTag("SunriseSunsetFragment"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun settingsChangeUnitsAndBarometerAndCloseReturnsToTheTab() {
        val centre = openWeatherCentre(AppStart.mainScreen())
        searchPlace(centre, "40.1, -107.6")
        tap(centre.findViewById(R.id.activity_weather_center_settings_tab))
        AppStart.idle()
        val settings = centre.supportFragmentManager.findFragmentByTag("WeatherCenterSettingsFragment") as WeatherCenterSettingsFragment
        val root = settings.requireView()
        assertEquals(R.id.btnInhg, root.findViewById<RadioGroup>(R.id.rgBarometerButtons).checkedRadioButtonId)
        // Beside the small map icon preview, once loaded, every choice lies whole on the phone's screen.
        val preview = root.findViewById<ImageView>(R.id.ivDefaultMapIcon)
        AppStart.until("the map icon preview") { preview.drawable != null }
        for (id in listOf(R.id.ivDefaultMapIcon, R.id.btnForecast, R.id.btnWind, R.id.btnMoon, R.id.btnSunrise, R.id.btnSunset, R.id.btnBarometer,
                R.id.btnImperial, R.id.btnMetric, R.id.btnInhg, R.id.btnMbar)) {
            val choice = root.findViewById<View>(id)
            val seen = Rect()
            assertTrue(choice.resources.getResourceEntryName(id), choice.getGlobalVisibleRect(seen) && seen.width() == choice.width && seen.height() == choice.height)
        }
        val forecastIcon = preview.drawable
        tap(root.findViewById(R.id.btnMoon))
        AppStart.until("the moon icon previewed") { preview.drawable !== forecastIcon }
        tap(root.findViewById(R.id.btnMbar))
        tap(root.findViewById(R.id.btnMetric))
        assertEquals(DefaultMapButtonSetting.MOON, centre.mWeatherCache.getDefaultMapButton())
        assertEquals(BarometerUnitsSetting.MBAR, centre.mWeatherCache.getBarometerUnits())
        assertEquals(UnitsSetting.METRIC, centre.mWeatherCache.getUnits())

        // The close button above settings returns to the NOW tab, whose list shows the barometer row.
        tap(centre.findViewById(R.id.activity_weather_center_close_fragment))
        AppStart.idle()
        assertEquals(null, centre.supportFragmentManager.findFragmentByTag("WeatherCenterSettingsFragment"))
        assertEquals(WeatherCenterActivity.WeatherCenterTab.NOW, centre.mode)
        val list = centre.findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view)
        val barometer = (0 until list.adapter!!.itemCount).map { row(list, it) }
            .mapNotNull { it.findViewById<View>(R.id.recyclerview_weather_center_barometer_switch) }
        assertEquals(1, barometer.size)
        // The settings tab opens settings again.
        Wait.idleFor(2_100)
        tap(centre.findViewById(R.id.activity_weather_center_settings_tab))
        AppStart.idle()
        assertNotNull(centre.supportFragmentManager.findFragmentByTag("WeatherCenterSettingsFragment"))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun barometerSwitchFlipsBeforeAnyWeatherHasCome() {
        // No location granted and no place searched: the NOW list shows its rows with no weather in them.
        val centre = openWeatherCentre(AppStart.mainScreen())
        val list = centre.findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view)
        val at = (0 until list.adapter!!.itemCount).first { list.adapter!!.getItemViewType(it) == WeatherCenterItemType.ITEM_TYPE_BAROMETER.ordinal }
        list.scrollToPosition(at)
        AppStart.idle()
        val units = list.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<LocationSwitch>(R.id.recyclerview_weather_center_barometer_switch)
        tap(units.getSwitch())
        assertTrue(units.getSwitch().isChecked)
    }

    @Test
    fun weatherCentreResultsAreHandledByTheMap() {
        val main = AppStart.mainScreen()
        val centre = openWeatherCentre(main)
        centre.onViewPlansPressed()
        assertTrue(centre.isFinishing)
        val request = Intent(main, WeatherCenterActivity::class.java)
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(centre).resultIntent)
        assertEquals("com.mobile.basemap.activities.SubscriptionActivity",
            shadowOf(main).nextStartedActivity.component!!.className)
    }
}

/*
 * Shows current, hourly and daily weather for a searched place or the device location, with wind
 * ratings for nearby hunt stands. Fetches go through BasemapDataModel into WeatherCacheManager,
 * and every list is rebuilt from that cache, so loading (cacheWeatherData) and display
 * (setNowTabAdapter, setHourlyAdapter, setDailyAdapter) meet only through it. Assigning mLatLng
 * re-sorts the stands. addStandsToAdapter then splices stand rows into the shared list and starts
 * per-stand wind fetches whose completion calls it again. A 15-minute timer and a network callback
 * trigger refetches, and onDestroy disposes every subscription.
 */
package com.mobile.basemap.weathercenter

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.maps.android.SphericalUtil
import com.instabug.library.network.NetworkManager
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.AutoCompleteSearchResultsAdapter
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.common.GearDropCacheManager
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.BasemapLandowner
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.WeatherDateTime
import com.mobile.basemap.datamodel.WindCast
import com.mobile.basemap.datamodel.WindCastCache
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.dialogs.SwitchToCurrentLocationDialog
import com.mobile.basemap.fragments.weatherSidebarFragments.MoonFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.WeatherCenterSettingsFragment
import com.mobile.basemap.fragments.weatherSidebarFragments.sunriseSunset.SunriseSunsetFragment
import com.mobile.basemap.gone
import com.mobile.basemap.isSameDay
import com.mobile.basemap.map.MapController
import com.mobile.basemap.openLink
import com.mobile.basemap.parseIsoDateTimeWithZone
import com.mobile.basemap.round
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.toLatLng
import com.mobile.basemap.toUtc
import com.mobile.basemap.ui.LocationSwitch
import com.mobile.basemap.ui.SearchResultRecyclerView
import com.mobile.basemap.ui.WeatherSearchView
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.GpsUtils
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.WindDirectionUtil
import com.mobile.basemap.weathercenter.WeatherCenterActivity.WeatherCenterTab.DAILY
import com.mobile.basemap.weathercenter.WeatherCenterActivity.WeatherCenterTab.HOURLY
import com.mobile.basemap.weathercenter.WeatherCenterActivity.WeatherCenterTab.NOW
import com.mobile.basemap.weathercenter.WeatherCenterActivity.WeatherCenterTab.SETTINGS
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.GEAR_DROP_ADVERTISEMENT
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.GEAR_DROP_BANNER
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_BAROMETER
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_WIND
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.WEATHER_DAILY_ITEM
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.WEATHER_HOURLY_HEADER
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.WEATHER_HOURLY_ITEM
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The Activity that displays current, hourly and daily weather together with the wind state of nearby hunt stands.
 *
 * Results are returned through the extras [EXTRA_MARKER_MODEL], [EXTRA_ADD_STAND] and [EXTRA_VIEW_PLANS]
 * or the result code [RESULT_GO_TO_GEAR_DROP].
 */
class WeatherCenterActivity : BaseActivity(), SwitchToCurrentLocationDialog.Listener,
        WeatherCenterViewHolder.Listener, WeatherCenterHourlyViewHolder.Listener, WeatherCenterDailyViewHolder.Listener {
    /**
     * Feeds the Places autocomplete results list. It is created in setupSearchBar, so it is null
     * before that, and every later use goes through a null-safe call.
     */
    var mAutoCompleteAdapter: AutoCompleteSearchResultsAdapter? = null
    /**
     * Holds the weather, elevation, gear drop and 15-minute timer subscriptions. It is cleared in
     * onDestroy so no result reaches views after the activity is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * The current 15-minute timer subscription, held in disposables and replaced on each
     * weatherCachingTimer call.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Kept apart from disposables so the per-stand wind-cast requests made by
     * WeatherMarkerCacheRequest form their own group. It is also cleared in onDestroy.
     */
    private val weatherCacheDisposables = CompositeDisposable()

    /**
     * The horizontal day strip adapter. It is non-null only while the DAILY tab is shown, because
     * onTabSelected sets it to null for any other tab. addStandsToAdapter and onDaySelected read
     * the selected day from it.
     */
    private var mWeatherCenterDailyAdapter: AbstractWeatherCenterAdapter? = null

    /**
     * The adapter of the main vertical list for NOW, HOURLY and DAILY. addStandsToAdapter casts
     * its items to a MutableList and edits them in place, so it must hold a mutable list for stand
     * rows to appear.
     */
    private var mWeatherCenterAdapter: AbstractWeatherCenterAdapter? = null

    /**
     * Read in onCreate only to set the starting state of the units switch. The list builders read
     * the switch itself, not this field.
     */
    private lateinit var mUnits: UnitsSetting
    /**
     * Limits the stand wind-cast error alert to one per tab visit. displayAlert sets it and
     * resetMarkerCacheRequests clears it.
     */
    private var mLoadErrorShown = false

    /**
     * Cached elevation text for the barometer row. Null means it must be fetched again, so every
     * location change resets it to null.
     */
    var mElevationString: String? = null

    /**
     * Hunt stands wrapped with their distance from mLatLng, kept nearest first by
     * loadHuntStandsSort. It is filled once and afterwards only re-sorted.
     */
    val mHuntStandMarkers = ArrayList<WeatherMarkerWrapper>()
    /**
     * True while loadHuntStandsSort rebuilds mHuntStandMarkers. During that window
     * addStandsToAdapter returns at once instead of reading a half-rebuilt list.
     */
    var mSortingStands = false

    /**
     * Number of stand wind-cast requests still running in the current refresh round. Each response
     * or error decrements it, and the one that brings it to zero triggers onLoadFinished.
     */
    var mPendingRefreshRequests = 0

    /**
     * Registered once in onResume and unregistered in onDestroy. It forces a refetch whenever a
     * network becomes available.
     */
    private var connectivityCallback: ConnectivityCallback? = null
    /**
     * Built lazily in onResume. With both cellular and Wi-Fi transports, the request matches a
     * network that offers either.
     */
    private var networkRequest: NetworkRequest? = null

    /**
     * the currently selected tab.
     */
    var mode = WeatherCenterTab.HOURLY

    /**
     * The tab that was showing when SETTINGS was opened, so onBackPressed can return to it. It is
     * null whenever any other tab is selected.
     */
    private var lastSelectedMode: WeatherCenterTab? = null

    /**
     * observable that fires every 15 mins to cache weather data.
     */
    private val observableCachingWeather = Observable.timer(15, TimeUnit.MINUTES)
            .subscribeOn(Schedulers.newThread())
            .repeat()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Every assignment, null included, runs loadHuntStands so stand distances follow the new
     * location. loadHuntStands returns at once for null.
     */
    var mLatLng: LatLng? = null
        set(value) {
            field = value
            loadHuntStands()
        }

    /**
     * Injected fields stay uninitialized until the inject call in onCreate. Reading a lateinit
     * field earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var gearDropCacheManager: GearDropCacheManager

    /**
     * Supplies the last known device location whenever no searched place is stored.
     */
    private lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Created in onCreate after Places is initialized. It serves both autocomplete and
     * place-detail requests.
     */
    lateinit var mPlacesClient: PlacesClient

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * The single store of weather, celestial, stand wind-cast and searched-location data that
     * every list builder reads.
     */
    @Inject
    internal lateinit var mWeatherCache: WeatherCacheManager

    /**
     * Used directly for elevation and stand wind casts. The other weather calls go through
     * mDataModel.
     */
    @Inject
    lateinit var mApi: BasemapAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below. Injection must come before the
        // first use of mWeatherCache and mDataModel in onTabSelected.
        setContentView(R.layout.activity_weather_center)
        (applicationContext as BaseMap).netComponent.inject(this)
        // Initialize the SDK
        if (!Places.isInitialized()) {
            // Places is a process-wide singleton, so it is initialized only the first time any
            // screen needs it.
            Places.initialize(applicationContext, "PLACES_API_KEY_PLACEHOLDER")
        }
        // Create a new Places client instance
        mPlacesClient = Places.createClient(applicationContext)
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Computed before setupClickListeners, which uses it to set the units switch.
        mUnits = DistanceUtil.getUnitSettingOrDefault()
        //handles hourly caching
        onTabSelected(WeatherCenterTab.NOW)
        // Runs after onTabSelected. The list for NOW is therefore first built before the units
        // switch gets its starting state.
        setupClickListeners()
        setupSearchBar()
        // Fetches the gear drop model in the background, so hourly ad rows can be built from its
        // cached image links.
        tryLoadGearDrop()
        // onTabSelected already ran this for NOW. This call repeats the location lookup and
        // background caching, and replaces the timer subscription in disposables.
        weatherCachingTimer()
    }

    override fun onResume() {
        super.onResume()
        // Built only on the first resume; later resumes reuse it.
        if (networkRequest == null) {
            networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
        }

        // register the callback only once, it is unregistered in onDestroy
        if (connectivityCallback == null) {
            // Created and registered only on the first resume, so pause and resume cycles don't
            // stack callbacks.
            connectivityCallback = ConnectivityCallback()

            // The safe cast gives null if the service is unavailable, and then no callback is
            // registered.
            val connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as? ConnectivityManager

            connectivityManager?.registerNetworkCallback(networkRequest!!, connectivityCallback!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes every weather, elevation, gear drop and timer subscription, so no result lands
        // on a destroyed activity.
        disposables.clear()
        weatherCacheDisposables.clear()
        val connectivityManager = applicationContext.getSystemService(CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Pairs with the single registration made in onResume.
        connectivityManager?.unregisterNetworkCallback(connectivityCallback!!)
    }

    override fun onBackPressed() {
        // The super call pops the top fragment. The fragment control bar is then hidden and, if
        // SETTINGS had been opened from another tab, that tab is restored.
        super.onBackPressed()
        findViewById<ConstraintLayout>(R.id.activity_weather_center_fragment_controls).gone()
        lastSelectedMode?.let {
            // mode is SETTINGS while the settings fragment shows, so this normally reselects the
            // remembered tab. Clearing lastSelectedMode afterwards makes a later back press skip
            // the restore.
            onTabSelected(if (mode != SETTINGS) mode else it)
            lastSelectedMode = null
        }
    }

    /**
     * Wires the close button, the four tab buttons, the units switch and the fragment close
     * button. Each tab button routes through onTabSelected, which ignores a tap on the tab already
     * showing.
     */
    private fun setupClickListeners() {
        // setup the header action bar
        findViewById<ImageButton>(R.id.activity_weather_center_close).setSafeOnClickListener { finish() }

        // setup the tabs
        findViewById<ConstraintLayout>(R.id.activity_weather_center_now_tab).setSafeOnClickListener {
            onTabSelected(NOW)
        }
        findViewById<ConstraintLayout>(R.id.activity_weather_center_hourly_tab).setSafeOnClickListener {
            onTabSelected(HOURLY)
        }
        findViewById<ConstraintLayout>(R.id.activity_weather_center_daily_tab).setSafeOnClickListener {
            onTabSelected(DAILY)
        }
        findViewById<ConstraintLayout>(R.id.activity_weather_center_settings_tab).setSafeOnClickListener {
            onTabSelected(SETTINGS)
        }

        // setup the units switch
        findViewById<LocationSwitch>(R.id.activity_weather_center_units_switch).setChecked(mUnits == UnitsSetting.METRIC)
        findViewById<LocationSwitch>(R.id.activity_weather_center_units_switch).setListener {
            // Flipping units only rebuilds the current list from cached data and refetches
            // nothing, because the builders read the switch state directly.
            refreshAdapter()
        }

        findViewById<ImageView>(R.id.activity_weather_center_close_fragment).setSafeOnClickListener {
            // Hides the fragment controls and pops the moon, sunrise/sunset or settings fragment,
            // like onBackPressed; leaving settings reselects the tab it was opened from.
            findViewById<ConstraintLayout>(R.id.activity_weather_center_fragment_controls).gone()
            supportFragmentManager.popBackStack()
            lastSelectedMode?.let { onTabSelected(it) }
        }
    }

    /**
     * Change the currently displayed tab with the given tab.
     */
    private fun onTabSelected(tab: WeatherCenterTab) {
        // if we're already in this mode, then bail on it.
        if (mode == tab) return
        // Reached only when the tab actually changes. Because mode starts as HOURLY, the
        // onTabSelected(NOW) call in onCreate passes the early return and builds the NOW list.
        findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).clearFocus()
        // Any open prediction list is closed so it doesn't cover the new tab.
        closeSearchResults()
        //daily view has it own swipe layout
        if (tab != DAILY) {
            // The daily-only views are hidden and the day strip adapter dropped, so
            // addStandsToAdapter never reads a stale selected day on other tabs.
            findViewById<ConstraintLayout>(R.id.activity_weather_center_daily_content).gone()
            findViewById<ConstraintLayout>(R.id.activity_weather_center_hunt_wind).gone()
            mWeatherCenterDailyAdapter = null
        }

        // Remembers the tab being left only when moving into SETTINGS. For example, NOW then
        // SETTINGS stores NOW, while SETTINGS then HOURLY stores null.
        lastSelectedMode = if (tab == SETTINGS) mode else null

        mode = tab
        // update the color of the selected tab
        val indicators = ArrayList(listOf(findViewById<View>(R.id.activity_weather_center_now_indicator),
                findViewById<View>(R.id.activity_weather_center_hourly_indicator),
                findViewById<View>(R.id.activity_weather_center_daily_indicator),
                findViewById<View>(R.id.activity_weather_center_settings_indicator)))
        // show the selected indicator after remove() returns it here.
        indicators.removeAt(tab.ordinal)?.show()
        // The indicators are listed in enum order NOW, HOURLY, DAILY, SETTINGS, so
        // removeAt(tab.ordinal) pulls out the chosen one. For example, DAILY has ordinal 2, so its
        // indicator is shown and the other three are hidden here.
        indicators.forEach { // gone() all the others
            it?.gone()
        }
        //remove any open fragments
        supportFragmentManager.popBackStack()
        // we have a fragment open and have clicked something other than the settings tab
        if (lastSelectedMode != null && tab != SETTINGS) return

        // Each tab visit gets a fresh round of stand wind fetches and may show the error alert
        // again.
        resetMarkerCacheRequests()

        // setup the list for the selected tab
        when (mode) {
            // NOW and HOURLY each show the cached list right away, then call weatherCachingTimer.
            // That fetches HOURLY in the background, or NOW when HOURLY is showing, and starts a
            // refresh timer.
            NOW -> {
                findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).layoutManager =
                        LinearLayoutManager(this)
                setNowTabAdapter()
                weatherCachingTimer()
            }
            HOURLY -> {
                findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).layoutManager =
                        LinearLayoutManager(this)
                setHourlyAdapter()
                weatherCachingTimer()
            }
            DAILY -> {
                findViewById<RecyclerView>(R.id.activity_weather_center_daily_recycler_view).layoutManager =
                        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                // The day strip above scrolls horizontally, while the main list keeps a vertical
                // layout for the stand rows under it.
                findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).layoutManager =
                        LinearLayoutManager(this)
                setDailyAdapter()
                weatherCachingTimer()
            }
            // The settings fragment replaces the content area below the fragment controls, whose
            // close button (or onBackPressed) removes it and returns to the tab it was opened from.
            SETTINGS -> {
                findViewById<ConstraintLayout>(R.id.activity_weather_center_fragment_controls).show()
                findViewById<TextView>(R.id.activity_weather_center_fragment_title).text = getString(R.string.settings)
                supportFragmentManager.beginTransaction()
                        .replace(R.id.activity_weather_center_content, WeatherCenterSettingsFragment.newInstance(),
                                WeatherCenterSettingsFragment.TAG)
                        .addToBackStack("WeatherCenterSettingsFragment")
                        .commit()
            }
        }
    }

    /**
     * Initializes the hourly adapter with the cached data.
     */
    private fun setHourlyAdapter() {
        // launchWhenCreated suspends the block until the lifecycle is at least CREATED and cancels
        // it on destroy. This matters when a late network callback asks for the list.
        lifecycleScope.launchWhenCreated {
            // Units are read from the switch, so a flip followed by refreshAdapter yields the new
            // units.
            val unitsMetric = findViewById<LocationSwitch>(R.id.activity_weather_center_units_switch).getSwitch()
                    .isChecked
            // A missing hourly cache yields an empty list rather than an error.
            val items = buildHourlyItems(mWeatherCache.getHourlyWeatherObservation(), unitsMetric)
            mWeatherCenterAdapter = WeatherCenterHourlyAdapter(this@WeatherCenterActivity, items, this@WeatherCenterActivity)
            findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).adapter = mWeatherCenterAdapter
        }
    }

    /**
     * Turns the cached hourly periods into list rows. It adds a date header whenever the local day
     * changes and one row per hour with a barometer trend. Gear drop rows follow the 23:00 and
     * 12:00 hours unless BaseMap.isIgaapBuild is set.
     */
    private fun buildHourlyItems(hourlyWeatherObservation: WeatherObservation?, unitsMetric: Boolean): MutableList<WeatherCenterItem> {
        hourlyWeatherObservation ?: return ArrayList<WeatherCenterItem>()

        val items = ArrayList<WeatherCenterItem>()

        var lastHeaderTimeStamp: WeatherDateTime? = null
        for (observation in hourlyWeatherObservation.periods) {
            // The cap counts every row, headers and ads included. For example, starting at 21:00
            // with ads on, header, 21:00, 22:00, 23:00, ad, header, 00:00 already fill 7 of the 28
            // slots, so fewer than 28 hours appear.
            if (items.size >= 28) break

            // Day boundaries are judged in the device's default zone, the zone of a freshly
            // created DateTime.
            val zone = DateTime().zone
            // On the first period lastHeaderTimeStamp is null, so the left side is null and
            // never equals the Int on the right. A header is therefore always added first.
            val isSameDay = lastHeaderTimeStamp?.dateTime?.withZone(zone)?.dayOfMonth ==
                    observation.timeStamp.dateTime.withZone(zone).dayOfMonth
            if (!isSameDay) {
                lastHeaderTimeStamp = observation.timeStamp
                items.add(WeatherCenterItem(observation, WEATHER_HOURLY_HEADER))
            }

            // Null means no trend arrow. The first period has no previous hour, and equal
            // displayed values mean no change.
            var isRising: Boolean? = null
            //  determine whether the barometer is rising or falling
            if (hourlyWeatherObservation.periods.indexOf(observation) > 0) {
                //  if using millibars, generate rounded integer values
                isRising = if (getBarometerUnits() == BarometerUnitsSetting.MBAR) {
                    // Millibars are compared as displayed, rounded with round(0) to whole numbers.
                    // For example, 1013.4 after 1012.6 both give 1013, so the trend is null, while
                    // 1013.6 after 1012.4 gives 1014 > 1012 and true.
                    val displayedPressure = observation.pressureMb.round(0)
                    // The previous hour is located with indexOf on the same periods list, then one
                    // step back.
                    val displayedPressureLastHour = hourlyWeatherObservation.periods[hourlyWeatherObservation.periods.indexOf(
                            observation
                    ) - 1].pressureMb.round(0)
                    if (displayedPressure != displayedPressureLastHour) displayedPressure > displayedPressureLastHour else null
                } else {
                    // Inches of mercury are compared at two places. For example, 29.921 after
                    // 29.918 both show 29.92 and give null, while 29.95 after 29.92 gives true.
                    val displayedPressure = observation.pressureIn.round(2)
                    val displayedPressureLastHour = hourlyWeatherObservation.periods[hourlyWeatherObservation.periods.indexOf(
                            observation
                    ) - 1].pressureIn.round(2)
                    if (displayedPressure != displayedPressureLastHour) displayedPressure > displayedPressureLastHour else null
                }
            }

            items.add(WeatherCenterItem(observation, WEATHER_HOURLY_ITEM, unitsMetric, barometerState = isRising))

            // All gear drop rows are skipped when BaseMap.isIgaapBuild is set.
            if (!BaseMap.isIgaapBuild) {
                //if 11pm show ad to hourly list
                if (observation.timeStamp.dateTime.withZone(DateTime().zone).hourOfDay == 23) {
                    // The 23:00 row uses the marketing image. No row is added when the cache or
                    // its image is missing, while a missing gearPageUrl still yields a row with a
                    // null link.
                    val gearDropCache = gearDropCacheManager.getGearDropCache()
                    val marketingImage = gearDropCache?.marketingImageUrl
                    val bannerLink = gearDropCache?.gearPageUrl
                    marketingImage?.let { items.add(WeatherCenterItem(Advertisement(it, bannerLink), GEAR_DROP_ADVERTISEMENT)) }
                }

                // The noon row uses the banner image instead and is typed as a GEAR_DROP_BANNER.
                if (observation.timeStamp.dateTime.withZone(DateTime().zone).hourOfDay == 12) {
                    val gearDropCache = gearDropCacheManager.getGearDropCache()
                    val bannerImage = gearDropCache?.bannerImageUrl
                    val bannerLink = gearDropCache?.gearPageUrl
                    bannerImage?.let { items.add(WeatherCenterItem(Advertisement(it, bannerLink), GEAR_DROP_BANNER)) }
                }
            }
        }
        return items
    }

    /**
     * Generates daily forecast UI
     */
    fun setDailyAdapter() {
        // Shows the daily panels and fills the day strip from the cached daily forecast. The main
        // list then gets a single placeholder row, to which addStandsToAdapter appends the stand
        // sections for the selected day.
        lifecycleScope.launchWhenCreated {
            findViewById<ConstraintLayout>(R.id.activity_weather_center_daily_content).show()
            findViewById<ConstraintLayout>(R.id.activity_weather_center_hunt_wind).show()
            findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).adapter = null

            var unitsMetric = findViewById<LocationSwitch>(R.id.activity_weather_center_units_switch).getSwitch()
                    .isChecked

            // Each daily row also carries the current observation, and only the first period
            // starts selected.
            val items = buildDailyItems(mWeatherCache.getDailyWeatherObservation(), unitsMetric)

            mWeatherCenterDailyAdapter = WeatherCenterDailyAdapter(
                    this@WeatherCenterActivity, items,
                    this@WeatherCenterActivity
            )
            findViewById<RecyclerView>(R.id.activity_weather_center_daily_recycler_view).adapter = mWeatherCenterDailyAdapter

            val weatherCenterItem = WeatherCenterItem(
                    WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_PLACEHOLDER, isDaily = true
            )
            // A mutable list, because addStandsToAdapter appends to it in place.
            val itemsOverrideDefaults: MutableList<WeatherCenterItem> = arrayListOf(weatherCenterItem)
            mWeatherCenterAdapter = WeatherCenterNowAdapter(itemsOverrideDefaults, this@WeatherCenterActivity)
            findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).adapter = mWeatherCenterAdapter
            // Runs after both adapters exist, so the selected day can be read from
            // mWeatherCenterDailyAdapter.
            addStandsToAdapter()
        }
    }

    private fun buildDailyItems(dailyWeatherObservation: WeatherObservation?, unitsMetric: Boolean): MutableList<WeatherCenterItem> {
        dailyWeatherObservation ?: return ArrayList<WeatherCenterItem>()

        val items = ArrayList<WeatherCenterItem>()
        for (observation in dailyWeatherObservation.periods) {
            // The selection test uses equality with periods.first(), so the strip opens on the
            // first cached day.
            items.add(WeatherCenterItem(observation, WEATHER_DAILY_ITEM, unitsMetric,
                    selected = observation == dailyWeatherObservation.periods.first(),
                    fullObservation = mWeatherCache.getWeatherObservation()))
        }
        return items
    }

    /**
     * Connects the search bar to Places autocomplete. Text changes request predictions into
     * mAutoCompleteAdapter, a tapped prediction is resolved by getGooglePlaceById, and clearing
     * asks before returning to the device location.
     */
    private fun setupSearchBar() {
        // A stored searched location means a place is active, so the clear button is shown at
        // once.
        if (mWeatherCache.getSearchedLocation() != null) {
            findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).showCloseX()
        }

        findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results).layoutManager =
                LinearLayoutManager(
                        this
                )
        findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results).addItemDecoration(
                DividerItemDecoration(
                        this,
                        LinearLayoutManager.VERTICAL
                )
        )
        mAutoCompleteAdapter = AutoCompleteSearchResultsAdapter()
        // Starts with an empty list, so the results view has an adapter before any query.
        mAutoCompleteAdapter!!.setResults(ArrayList())

        findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results).adapter = mAutoCompleteAdapter

        mAutoCompleteAdapter?.setItemClickListener(object :
                AutoCompleteSearchResultsAdapter.OnAutoCompletePredictionClickListener {

            override fun onClick(autocompletePrediction: AutocompletePrediction) {
                val placeId = autocompletePrediction.getPlaceId()
                // Resolving the place id yields the coordinates the weather fetch needs.
                getGooglePlaceById(placeId)
            }

            // Landowner rows are not used on this screen, so their callbacks do nothing.
            override fun onClick(basemapLandowner: BasemapLandowner) {}
            override fun onResetClick(basemapLandowner: BasemapLandowner) {}

        })
        findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).setOnWeatherSearchListner(object :
                WeatherSearchView.OnWeatherSearchListener {
            override fun performDone() {
                // Done on the keyboard picks the first bound result. If no row is bound at
                // position 0, it falls back to the clear confirmation.
                findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results).findViewHolderForAdapterPosition(
                    0
                )?.itemView?.callOnClick() ?: clearSearchedLocation()
            }

            override fun isOffline(): Boolean {
                return mDataModel.isOffline
            }

            override fun clearSearchedLocation() {
                // ask the user before switching back to the current location
                confirmLocationChange()
            }

            override fun onTextChanged(text: String) {
                LogUtil.d("Autocomplete: $text")
                val length = text.length
                // The results list is shown only for two or more characters and not for the
                // Current location label the screen sets itself. The prediction request below is
                // sent for every change regardless.
                if (length > 1 && text != "Current location") {
                    showSearchResults()
                }

                val token = AutocompleteSessionToken.newInstance()
                // Predictions are biased toward the map's search bounds when they exist. With null
                // bounds no bias is set and only the US country filter applies.
                val searchableBounds = MapController.getLatLngBndsForSearching()
                val bounds: RectangularBounds? =
                        if (searchableBounds != null) RectangularBounds.newInstance(searchableBounds) else null

                // Use the builder to create a FindAutocompletePredictionsRequest.
                val request = FindAutocompletePredictionsRequest.builder()
                    // Call either setLocationBias() OR setLocationRestriction().
                    .setCountry("US")
                    .setLocationBias(bounds)
                    .setSessionToken(token)
                    .setQuery(text)
                    .build()

                // The request runs asynchronously, and Task listeners added without an executor
                // run on the main thread, so the adapter can be updated directly.
                val placesResponse = mPlacesClient
                        .findAutocompletePredictions(request)

                placesResponse.addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
                    val results = java.util.ArrayList<AutocompletePrediction>(
                        response
                            .getAutocompletePredictions().size
                    )
                    for (prediction in response.getAutocompletePredictions()) {
                        LogUtil.d(
                            "autocomplete:" + prediction.getPrimaryText(null) + " " + prediction.getSecondaryText(
                                null
                            )
                        )
                        results.add(prediction)
                    }
                    // Replaces the whole result list with this response's predictions.
                    mAutoCompleteAdapter?.setResults(results)
                }.addOnFailureListener { exception: Exception? ->
                    exception?.printStackTrace()
                    // Only API failures log a status code. Other exceptions only print their stack
                    // trace.
                    if (exception is ApiException) {
                        Log.e(Companion.TAG, "Place not found: " + exception.getStatusCode())
                    }
                }
                // Empty text also clears the hint.
                if (text.isEmpty()) {
                    findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).setHintText("")
                }
            }
        })
        // The keyboard is closed once setup ends, so the screen opens without it.
        BaseMapUtils.hideKeyboard(this)
        val searchedPlaceName = mWeatherCache.getSearchedPlaceName()
        // Restores the stored place name into the search bar and keeps the results list closed.
        if (searchedPlaceName != null) {
            findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).setSearchedText(searchedPlaceName)
            closeSearchResults()
        }
    }

    private fun closeSearchResults() {
        // Hides the prediction list and resets the autocomplete adapter. It is called on every tab
        // change, after a place is chosen and when switching back to the device location.
        findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results).gone()
        mAutoCompleteAdapter?.reset()
    }

    fun showSearchResults() {
        findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results).show()
    }

    /**
     * Fetches the chosen place's details. When the place has both coordinates and a name, it
     * becomes the weather location.
     */
    private fun getGooglePlaceById(placeId: String) {
        // Specify the fields to return.
        val placeFields =
                listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.VIEWPORT)

        // Construct a request object, passing the place ID and fields array.
        val request = FetchPlaceRequest.builder(placeId, placeFields).build()

        // Add a listener to handle the response.
        mPlacesClient.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse ->
            val place = response.getPlace()
            // Nothing changes for a place without coordinates. With coordinates but no name, the
            // list and keyboard still close but the location stays as it was.
            place.latLng?.let { latLng ->
                place.name?.let { primaryText ->
                    findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).setSearchedText(primaryText)
                    // The old location's weather is dropped before mLatLng changes, so
                    // cacheWeatherData below finds no cache and fetches for the new place.
                    mWeatherCache.clearCache()

                    // Assigning mLatLng also re-sorts the stands by distance from the new place.
                    mLatLng = LatLng(latLng.latitude, latLng.longitude)
                    // Forces the new place's elevation to be fetched when the NOW list is next
                    // built.
                    mElevationString = null
                    // Loads and shows the tab on screen with progress. The branch below then fills
                    // NOW, or HOURLY, in the background.
                    cacheWeatherData()
                    if (mode == HOURLY) {
                        cacheWeatherData(NOW)
                    } else {
                        cacheWeatherData(HOURLY)
                    }

                    // Stores the name and coordinates, so weatherCachingTimer and later visits
                    // reuse this place.
                    mWeatherCache.storeSearchedResults(primaryText, latLng)
                    findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).showCloseX()
                }
                // closing the results list view
                closeSearchResults()
                BaseMapUtils.hideKeyboard(this)
            }
        }.addOnFailureListener { exception: Exception ->
            if (exception is ApiException) {
                // Only API failures are logged, and the search bar keeps its text.
                Log.e(Companion.TAG, "Place not found: " + exception.message)
            }
        }
    }

    /**
     * Caches the weather for the searched location, or the current location if none is searched,
     * and starts a timer that caches the weather again every 15 minutes.
     */
    private fun weatherCachingTimer() {
        //see if network is good or not
        val online = NetworkManager.isOnline(applicationContext)
        //set the location to the searched location and if none set current location
        mLatLng = mWeatherCache.getSearchedLocation()
        // if we dont have a location, set to current and remove the old location cache
        if (mLatLng == null) {
            // With no stored place, the screen falls back to the device: it labels the bar Current
            // location and drops any earlier place's elevation.
            findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).setSearchedText("Current location")
            mWeatherCache.clearSearchedLocation()
            mElevationString = null
            // Both fine and coarse permission must be granted. Without them no location is set and
            // nothing is fetched, and timer ticks return early in cacheWeatherData because mLatLng
            // stays null.
            if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
            ) {

                // requesting the last known location, falling back to the map camera
                mFusedLocationClient.lastLocation.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        // This assignment also loads and sorts the stands.
                        mLatLng = task.result!!.toLatLng()
                    } else {
                        // A failed or empty last-location lookup falls back to the map camera
                        // position. If that is null too, mLatLng keeps its previous value.
                        MapController.getCameraLocation()?.let { mLatLng = it.toLatLng() }
                    }
                    // The tab on screen is loaded for the new location, then this fetches HOURLY
                    // in the background, or NOW when HOURLY is showing, forced only if the device
                    // was online at the start.
                    cacheWeatherData()
                    if (mode == HOURLY) {
                        cacheWeatherData(cacheMode = NOW, force = online)
                    } else {
                        cacheWeatherData(cacheMode = HOURLY, force = online)
                    }

                }
            }
        } else {
            // re cache the other view
            if (mode == HOURLY) {
                // The same background fetch, used when a searched place is stored.
                cacheWeatherData(cacheMode = NOW, force = online)
            } else {
                cacheWeatherData(cacheMode = HOURLY, force = online)
            }
        }

        // Each call replaces the previous subscription. timer(15 min).repeat() fires 15 minutes after
        // subscribing and every 15 minutes after that, and each tick refreshes the tab on screen,
        // forced when online.
        timerDisposable?.let { disposables.remove(it) }
        timerDisposable = observableCachingWeather.subscribe({
            LogUtil.d("Timer Weather cache")
            cacheWeatherData(cacheMode = null, force = NetworkManager.isOnline(applicationContext))
        },
                {
                    // An error is only logged, and in RxJava it also ends that timer subscription.
                    LogUtil.e("Timer Weather cache error:" + it.message)
                })
        disposables.add(timerDisposable!!)
    }

    fun confirmLocationChange() {
        // Asks before dropping the searched place. The dialog is not cancelable and reports back
        // through this activity's SwitchToCurrentLocationDialog.Listener methods.
        SwitchToCurrentLocationDialog.newInstance(4102,
                getString(R.string.switch_to_current_location),
                getString(R.string.removing_this_location),
                getString(R.string.CANCEL), getString(R.string.YES)).apply {
            isCancelable = false
            setListener(this@WeatherCenterActivity)
            show(supportFragmentManager, SwitchToCurrentLocationDialog.TAG)
        }
    }

    /**
     * Answers through the callback once, unless disposables is cleared first. It passes the
     * formatted elevation, or -- when there is no location, the call errors or 5 seconds pass.
     */
    fun getElevation(callback: (String) -> Unit) {
        if (mLatLng == null) {
            callback("--")
            return
        }

        disposables.add(mApi
                .getElevation(mLatLng!!.latitude, mLatLng!!.longitude)
                .subscribeOn(Schedulers.io())
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                               callback(GpsUtils.getElevationString(it))
                           }, {
                               LogUtil.d(it.message)
                               callback("--")
                           }))
    }
    /**
     * Will cache weather by calling valid API endpoints.
     *
     * @param cacheMode the mode to cache for. If null, caches for the current mode and updates the screen. Possible values are [NOW], [HOURLY], [DAILY]
     * @param force force a submit to the server to request data
     */
    fun cacheWeatherData(
            cacheMode: WeatherCenterTab? = null,
            force: Boolean = false
    ) {
        // Without a location nothing is fetched or shown. A later mLatLng assignment must be
        // followed by another call.
        if (mLatLng == null) return

        //switch on tab options and cache things appropriatly
        val effectTab = cacheMode ?: mode
        // A null cacheMode means a foreground load for the tab on screen, which shows progress and
        // rebuilds the list, while a non-null one only fills the cache. SETTINGS matches no
        // branch, so nothing happens while settings is open.
        when (effectTab) {
            //cache weather.  current observation + daily forecast + celestial stuff.
            NOW, DAILY -> {
                // The three requests below run in parallel, and their callbacks capture these
                // locals. oneDayForecast holds the 7-day forecast if it arrives before the current
                // observation.
                var oneDayForecast: WeatherObservation? = null
                // Each flag turns false when its request succeeds or fails.
                // cacheWeatherDataOnLoadFinished acts only after all three are false.
                var loadingCurrentObservation = true
                var loadingForecastObservation = true
                var loadingCelestial = true

                //only show progress when not caching in the background.
                cacheMode ?: showBusyProgress("Loading weather data...")

                // setup an if not null for all of the caches so we dont try to cache if cache alive and not force
                if (mWeatherCache.getWeatherObservation() == null || mWeatherCache.getSavedCelestial() == null || mWeatherCache.getDailyWeatherObservation() == null || force) {
                    // One missing piece, or force, refetches all three. For example, a cached
                    // observation without celestial data still triggers the observation and
                    // forecast requests. Passing 0 days asks for the current observation.
                    disposables.add(mDataModel.getWeatherForLocation(mLatLng!!.latitude, mLatLng!!.longitude, 0, "")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                           loadingCurrentObservation = false
                                           if (it != null) {
                                               // If the forecast arrived first, its periods are
                                               // copied into this observation before saving. When
                                               // both succeed, the cached observation ends up
                                               // carrying the forecast periods either way.
                                               oneDayForecast?.periods?.let { periods ->
                                                   it.periods = periods
                                               }

                                               mWeatherCache.saveWeatherObservation(it)
                                           }
                                           cacheWeatherDataOnLoadFinished(
                                                   loadingCurrentObservation, loadingForecastObservation,
                                                   loadingCelestial,
                                                   cacheMode,
                                                   this@WeatherCenterActivity
                                           )
                                       },
                                       {
                                           // A failure still clears its flag, so progress is
                                           // hidden once the others finish, and a toast then
                                           // reports the error.
                                           loadingCurrentObservation = false
                                           cacheWeatherDataOnLoadFinished(
                                                   loadingCurrentObservation, loadingForecastObservation,
                                                   loadingCelestial,
                                                   cacheMode,
                                                   this@WeatherCenterActivity
                                           )
                                           BaseMapToast.makeText(
                                                   applicationContext,
                                                   R.string.weather_center_error,
                                                   Toast.LENGTH_SHORT
                                           )
                                   })
                    )

                    // The 7-day forecast request, using the same location as the one above.
                    disposables.add(mDataModel.getWeatherForLocation(mLatLng!!.latitude, mLatLng!!.longitude, 7, "")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                           loadingForecastObservation = false

                                           if (it != null) {
                                               // If the observation is already cached, its periods
                                               // are replaced by the forecast's. Otherwise the
                                               // forecast waits in oneDayForecast for it. Either
                                               // way the forecast is saved as the daily observation.
                                               if (!loadingCurrentObservation) {
                                                   val weatherObservation = mWeatherCache.getWeatherObservation()
                                                   weatherObservation?.periods = it.periods
                                                   mWeatherCache.saveWeatherObservation(weatherObservation)
                                               } else {
                                                   oneDayForecast = it
                                               }
                                               mWeatherCache.saveDailyWeatherObservation(it)
                                           }

                                           cacheWeatherDataOnLoadFinished(
                                                   loadingCurrentObservation, loadingForecastObservation,
                                                   loadingCelestial,
                                                   cacheMode,
                                                   this@WeatherCenterActivity
                                           )
                                       },
                                       {
                                           loadingForecastObservation = false
                                           cacheWeatherDataOnLoadFinished(
                                                   loadingCurrentObservation, loadingForecastObservation,
                                                   loadingCelestial,
                                                   cacheMode,
                                                   this@WeatherCenterActivity
                                           )
                                           BaseMapToast.makeText(
                                                   applicationContext,
                                                   R.string.weather_center_error,
                                                   Toast.LENGTH_SHORT
                                           )
                                   }))

                    // Celestial data covers the whole current month, starting on the 1st at local
                    // midnight, converted to UTC.
                    val startDate = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
                    val endOfMonth = DateTime.now().dayOfMonth().withMaximumValue()

                    // endOfMonth is a date on the last day of this month, so its day-of-month
                    // maximum is the month length, for example 31 in a 31-day month.
                    disposables.add(mDataModel.getCelestialForLocation(
                            mLatLng!!.latitude, mLatLng!!.longitude, endOfMonth.dayOfMonth()
                                    .maximumValue, startDate.millis.toUtc()
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                           // Celestial results are saved on their own; they never
                                           // merge with the weather observations.
                                           loadingCelestial = false
                                           if (it != null) {
                                               mWeatherCache.saveCelestial(it)
                                           }

                                           cacheWeatherDataOnLoadFinished(
                                                   loadingCurrentObservation, loadingForecastObservation,
                                                   loadingCelestial,
                                                   cacheMode,
                                                   this@WeatherCenterActivity
                                           )
                                       },
                                       {
                                           loadingCelestial = false
                                           cacheWeatherDataOnLoadFinished(
                                                   loadingCurrentObservation, loadingForecastObservation,
                                                   loadingCelestial,
                                                   cacheMode,
                                                   this@WeatherCenterActivity
                                           )
                                           BaseMapToast.makeText(
                                                   applicationContext,
                                                   R.string.weather_center_error,
                                                   Toast.LENGTH_SHORT
                                           )
                                   }))
                } else {
                    // everything is cached, show it right away
                    loadingCurrentObservation = false
                    loadingForecastObservation = false
                    loadingCelestial = false
                    // With all three pieces cached and no force, the list is built at once from
                    // cache without any network call.
                    cacheWeatherDataOnLoadFinished(
                            loadingCurrentObservation, loadingForecastObservation,
                            loadingCelestial,
                            cacheMode,
                            this@WeatherCenterActivity
                    )
                }
            }
            //cache hourly observation for 72 hours
            HOURLY -> {
                // Hourly data is fetched only when absent or forced, and the request asks for 72
                // hours.
                if (mWeatherCache.getHourlyWeatherObservation() == null || force) {
                    //only show progress when not caching in the background.
                    cacheMode ?: showBusyProgress("Loading weather data...")

                    disposables.add(mDataModel.getHourlyWeatherForLocation(mLatLng!!.latitude, mLatLng!!.longitude, 72)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        if (it != null) {
                                            mWeatherCache.saveHourlyWeatherObservation(it)
                                        }
                                        // Only a foreground load rebuilds the hourly list and
                                        // hides progress. A background fill stays silent apart
                                        // from the error toast.
                                        cacheMode ?: let {
                                            setHourlyAdapter()
                                            hideBusyProgress()
                                        }
                                    }, {
                                        cacheMode ?: let {
                                            setHourlyAdapter()
                                            hideBusyProgress()
                                        }
                                        BaseMapToast.makeText(
                                                applicationContext,
                                                R.string.weather_center_error,
                                                Toast.LENGTH_SHORT
                                        )
                                    }
                            ))
                } else {
                    if (cacheMode == null) {//only set when not in background, if it is user is sitting on page and will refresh manually
                        // A cache hit on a foreground load just rebuilds the hourly list from what
                        // is stored.
                        setHourlyAdapter()
                    }
                }
            }
            SETTINGS -> {}
        }
    }

    /**
     * Called after each of the three parallel requests, plus once directly on a full cache hit.
     * Once every flag is false, a foreground load rebuilds DAILY or NOW, fetching elevation first
     * when none is cached. Progress is hidden in every case.
     */
    private fun cacheWeatherDataOnLoadFinished(
            loadingCurrentObservation: Boolean,
            loadingForecastObservation: Boolean,
            loadingCelestial: Boolean,
            cacheMode: WeatherCenterTab?,
            weatherCenterActivity: WeatherCenterActivity
    ) {
        if (!loadingCurrentObservation && !loadingForecastObservation && !loadingCelestial) {
            cacheMode ?: let {
                if (weatherCenterActivity.mode == DAILY) {
                    weatherCenterActivity.setDailyAdapter()
                } else {
                    if (weatherCenterActivity.mElevationString != null) {
                        weatherCenterActivity.setNowTabAdapter()
                    } else {
                        // The NOW list waits for the elevation lookup. That lookup calls back with
                        // -- on failure, so the list is built either way.
                        weatherCenterActivity.getElevation {
                            weatherCenterActivity.mElevationString = it
                            weatherCenterActivity.setNowTabAdapter()
                        }
                    }
                }
            }

            // Also runs for background fills, which never showed progress.
            hideBusyProgress()
        }
    }

    /**
     * Rebuilds the current tab's list from cache, for example after a units switch. SETTINGS
     * matches no branch and is left alone.
     */
    private fun refreshAdapter() {
        when (mode) {
            NOW -> setNowTabAdapter()
            HOURLY -> setHourlyAdapter()
            DAILY -> setDailyAdapter()
            SETTINGS -> {}
        }
    }

    /**
     * Sets up the NOW tab adapter from the cached weather data and adds the hunt stands to it.
     */
    internal fun setNowTabAdapter() {
        // Returns when isActivityLive is false, because this also runs from network and elevation
        // callbacks.
        if (!isActivityLive) return // just leave
        val unitsMetric = findViewById<LocationSwitch>(R.id.activity_weather_center_units_switch).getSwitch().isChecked
        // Row order matters: the hunt wind row is fourth, and addStandsToAdapter removes it and
        // inserts the stand sections at index 2, between the observation and wind rows. The
        // barometer row uses inches unless MBAR is saved.
        val items: MutableList<WeatherCenterItem> = mutableListOf(
                WeatherCenterItem(
                        celestial = mWeatherCache.getSavedCelestial(),
                        observation = mWeatherCache.getWeatherObservation()
                ),
                WeatherCenterItem(weatherObservation = mWeatherCache.getWeatherObservation(), metricTempUnits = unitsMetric),
                WeatherCenterItem(
                        type = ITEM_TYPE_WIND, metricTempUnits = unitsMetric,
                        weatherObservation = mWeatherCache.getWeatherObservation()
                ),
                WeatherCenterItem(WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_HUNT_WIND, isDaily = false),
                WeatherCenterItem(
                        weatherObservation = mWeatherCache.getWeatherObservation(),
                        type = ITEM_TYPE_BAROMETER,
                        inHg = mWeatherCache.getBarometerUnits() != BarometerUnitsSetting.MBAR,
                        elevationString = mElevationString ?: "--"
                )
        )

        // The adapter gets a mutable list, so stand rows can be spliced into it.
        mWeatherCenterAdapter = WeatherCenterNowAdapter(items, this)
        findViewById<RecyclerView>(R.id.activity_weather_center_recycler_view).adapter = mWeatherCenterAdapter
        // Pass the cached stands
        addStandsToAdapter()

        //update any open moon or sunrise/sunset fragment
        supportFragmentManager.findFragmentByTag(MoonFragment.TAG)?.apply {
            (this as MoonFragment).updateUI()
        }
        // Open moon and sunrise/sunset fragments are found by the same tags used when adding them
        // and told to redraw from the new cache.
        supportFragmentManager.findFragmentByTag(SunriseSunsetFragment.TAG)?.apply {
            (this as SunriseSunsetFragment).updateUI()
        }
    }

    /**
     * Splices hunt stand rows into the main list for NOW and DAILY. Each stand's wind is rated
     * from its cached wind casts. A missing, expired or directionless cache starts fetches and a
     * loading row, and the method runs again when they finish. viewMoreClicked lifts the
     * five-stand limit per section.
     */
    fun addStandsToAdapter(viewMoreClicked: Boolean = false) {

        // Skipped during a sort and on the hourly tab, whose list has no stand rows.
        if (mSortingStands) return
        if (mWeatherCenterAdapter is WeatherCenterHourlyAdapter) return

        val mutableItems = mWeatherCenterAdapter?.items
        mutableItems?.run {
            // Any hunt wind row and the stand rows of an earlier pass are removed before the stands
            // are rebuilt, and the adapter is notified right away.
            removeAll { it.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_HUNT_WIND || StandsItemFilter(it) }

            mWeatherCenterAdapter?.notifyDataSetChanged()
        }
        // No adapter stops here. After the removal above, the find
        // below never matches, so startOfstands is 1 + 1 = 2.
        val items = mWeatherCenterAdapter?.items ?: return

        // the wind cast requests needed to refresh the stands
        val refreshNeeded: ArrayList<WeatherMarkerCacheRequest> = ArrayList()
        // the position of the new things after the header
        var startOfstands =
                (items.find { it.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_HUNT_WIND }
                        ?.let { items.indexOf(it) } ?: 1) + 1
        //flag to catch whether this is a daily refresh;
        val isDaily = mode == DAILY
        //find the day selected in the daily list
        var selectedDay: DateTime? = null
        // The selected day is the timestamp of the strip row marked selected. If several were
        // marked, the last one wins.
        if (isDaily) {
            mWeatherCenterDailyAdapter?.items?.apply {
                for (data in this) {
                    if (data.isSelected) {
                        selectedDay = data.weatherObservationData?.timeStamp?.dateTime
                    }
                }
            }
        }

        //offline daily view without a selected day: fill the next 7 days with empty forecasts
        if (isDaily && selectedDay == null && !NetworkManager.isOnline(applicationContext)) {
            // Offline with no selection, seven placeholder days are inserted for today plus 6 down
            // to 0 days, with today selected. Today then becomes the selected day for the stand
            // ratings.
            var count = 6
            while (count >= 0) {
                val weatherObservation = WeatherObservation().apply {
                    timeStamp = WeatherDateTime(DateTime.now().plusDays(count))
                }
                mWeatherCenterDailyAdapter?.insert(
                        WeatherCenterItem(
                                weatherObservation = weatherObservation,
                                type = WeatherCenterItem.WeatherCenterItemType.WEATHER_DAILY_ITEM,
                                selected = count == 0, metricTempUnits = findViewById<LocationSwitch>(
                                R.id.activity_weather_center_units_switch
                        ).getSwitch().isChecked, fullObservation = mWeatherCache.getWeatherObservation()
                        )
                )
                count--
            }
            selectedDay = DateTime.now()
        }


        // With no stands at all, the else branch at the end adds a single no-stands row instead.
        if (mHuntStandMarkers.isNotEmpty()) {

            //check if this is basic/freemum user and daily view. if so then only allow 1 day from today to show up
            if (isDaily && !mDataModel.hasPro() && selectedDay?.isSameDay(DateTime.now()) == false) {
                // Without pro, a daily day other than today shows only an ideal header and a
                // basic-user row. A null selectedDay gives null == false, which is false, so it is
                // not restricted.
                items.add(WeatherCenterItem(WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER,
                                                   false, getString(R.string.whitetail_wind_state_ideal)).setHasPro(false))
                //add basic user item
                items.add(WeatherCenterItem(WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_BASIC_USER, false, isDaily))
                // Returns before any wind-cast fetch, so no requests are made for locked days.
                return
            }


            // Build out view wrapper of hunt stands and it's wind cast cache
            val content = ArrayList<WeatherCenterItem>()
            // For each stand the hourly cache is read first, then replaced by the daily cache on
            // the daily tab.
            for (weatherMarkerWrapper in mHuntStandMarkers) {

                //see if there is winds for the location and if there is wind direction values for the day
                var windCache: WindCastCache? = mWeatherCache.getMarkerHourlyWindCache(
                        weatherMarkerWrapper
                                .markerModel.remoteId!!.toLong()
                )
                if (isDaily) {
                    windCache = mWeatherCache.getMarkerDailyWindCache(weatherMarkerWrapper.markerModel.remoteId!!.toLong())
                }
                // 0 means unrated, 1 ideal and 2 risky, matching the filters that build the
                // sections below.
                var windState: Int = 0
                // Check if we have valid cache data to show
                if (windCache == null || windCache.isExpired(if (isDaily) DAILY_CACHE_EXPIRATION else HOURLY_CACHE_EXPIRATION) || windCache.windCasts.isEmpty()) {
                    // A missing cache, one expired against HOURLY_CACHE_EXPIRATION or
                    // DAILY_CACHE_EXPIRATION, or an empty one queues a refetch and leaves the
                    // stand unrated.
                    createCacheRequest(refreshNeeded, weatherMarkerWrapper)
                } else {
                    //check wind cache to see if it has a direction value
                    //is its a daily view, cycle through the wind casts and find the first day match to the selected day
                    var firstWindCast: WindCast? = null
                    if (isDaily) {
                        // Daily ratings use the first cast on the selected day that has a
                        // direction. If no cast matches that day, firstWindCast stays null and a
                        // refetch is queued.
                        for (data in windCache.windCasts) {
                            if (selectedDay != null && selectedDay!!.isSameDay(data.timeStamp.parseIsoDateTimeWithZone()) && data.direction != null) {
                                firstWindCast = data
                                break
                            }
                        }

                    } else {//use the first one because it is the hourly
                        // Hourly ratings use the first cast in the cache.
                        firstWindCast = windCache.windCasts.firstOrNull()
                    }
                    //make sure it has a datapoint
                    if (firstWindCast != null) {
                        //make sure it has a value
                        if (firstWindCast.direction != null) {
                            // The status text from WindDirectionUtil is compared with the
                            // localized risky and ideal strings to get 2 or 1. Any other status
                            // gives 0, and the stand shows in neither section.
                            windState = WindDirectionUtil.getWindStatus(
                                    this, firstWindCast.direction!!,
                                    weatherMarkerWrapper.markerModel
                            ).first.let {
                                when (it) {
                                    getString(R.string.whitetail_wind_state_risky) -> {
                                        2
                                    }
                                    getString(R.string.whitetail_wind_state_ideal) -> {
                                        1
                                    }
                                    else -> {
                                        0
                                    }
                                }
                            }
                        } else {
                            createCacheRequest(refreshNeeded, weatherMarkerWrapper)
                        }
                    } else {
                        // A missing matching cast, like a cast without a direction, also queues a
                        // refetch.
                        createCacheRequest(refreshNeeded, weatherMarkerWrapper)
                    }
                }

                // Every stand gets a row object, rated or not. The direction comes from the cast
                // the rating uses (the first cast when hourly), or 0.0 when there is none.
                content.add(
                        WeatherCenterItem(
                                markerModel = weatherMarkerWrapper.markerModel,
                                distance = weatherMarkerWrapper.distance,
                                windState = windState,
                                direction = windCache?.windCasts?.firstOrNull {
                                    !isDaily || (it.direction != null && selectedDay?.isSameDay(it.timeStamp.parseIsoDateTimeWithZone()) == true)
                                }?.direction
                                        ?: 0.0

                        )
                )
            }
            // If we have content to refresh, add a refresh item
            if (refreshNeeded.isNotEmpty()) {
                // On the daily tab the loading row goes at the end. Elsewhere it goes at
                // startOfstands, only when the list is longer than that index. The stand sections
                // wait until the refetch round ends.
                if (isDaily) {
                    items += WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.LOADING_HUNT_STAND_CACHE,
                            isDaily = isDaily
                    )
                } else {
                    //add the refresh item after the hunt wind item if the list reaches past it
                    if (items.size > startOfstands) {
                        items.add(
                                startOfstands,
                                WeatherCenterItem(WeatherCenterItem.WeatherCenterItemType.LOADING_HUNT_STAND_CACHE, isDaily = isDaily)
                        )
                    }
                }

                // once all requests are done the stands are added again with the cached data
                mPendingRefreshRequests = refreshNeeded.size
                // The pending count is set before any request starts, so an early response cannot
                // reach zero too soon. Each stand contributes an hourly and a daily request.
                for (request in refreshNeeded) {
                    request.execute(object : CacheRequestCallback {
                        override fun onLoadFinished() {
                            // When the last request of the round ends, the stands are rebuilt from
                            // the refreshed cache. The request counter set in createCacheRequest
                            // keeps that rebuild from fetching again for the same stands.
                            addStandsToAdapter()
                        }

                        override fun onLoadError() {
                            // Errors show at most one alert per tab visit.
                            if (!mLoadErrorShown) {
                                displayAlert(getString(R.string.fragment_check_wind_server_error))
                            }
                        }

                    })
                }
            } else {
                // The daily layout appends a header, up to five stands and a footer for each
                // rating. For example, 8 ideal stands show 5 with a view-more footer, and after
                // onViewMorePressed all 8 with no view-more.
                if (isDaily) {
                    //add header, then data and footer for the ideal and the risky stands
                    items.add(
                            WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER,
                            false, getString(R.string.whitetail_wind_state_ideal)
                    )
                    )

                    val idealStands = content.filter { it.windState == 1 }
                    items.addAll(if (viewMoreClicked) idealStands else idealStands.take(5))
                    //figure out if the view more should be adding the footer
                    val showFooterViewMore =
                            if (idealStands.size > 5 && !viewMoreClicked) true else false

                    // The footer carries the no-ideal-stands text when there are none.
                    items.add(
                            WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER,
                            showFooterViewMore, if (idealStands.isEmpty()) getString(R.string.weather_center_no_ideal_stands) else null
                    )
                    )

                    items.add(
                            WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER,
                            false, getString(R.string.whitetail_wind_state_risky)
                    )
                    )

                    // The risky section repeats the same header, five-stand limit and footer
                    // rules.
                    val riskyStands = content.filter { it.windState == 2 }
                    items.addAll(if (viewMoreClicked) riskyStands else riskyStands.take(5))
                    //figure out if the view more should be adding the footer
                    val showFooterViewMoreRisky = if (riskyStands.size > 5 && !viewMoreClicked) true else false

                    items.add(
                            WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER, showFooterViewMoreRisky, if (riskyStands.isEmpty()) getString(R.string.weather_center_no_risky_stands) else null
                    )
                    )
                } else {
                    // The list needs at least startOfstands rows before inserting. The usual four
                    // NOW rows left after the removal qualify, so the sections start at index 2.
                    if (items.size < startOfstands) return
                    // Worked layout with two ideal stands: header at 2, stands at 3 and 4, footer
                    // at 5. startOfstands tracks the next free index as each piece is inserted.
                    items.add(
                            startOfstands, WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER,
                            false, getString(R.string.whitetail_wind_state_ideal)
                    )
                    )
                    startOfstands += 1
                    //figure out if the view more should be adding the footer
                    val idealStands = content.filter { it.windState == 1 }
                    val showFooterViewMore =
                            if (idealStands.size > 5 && !viewMoreClicked) true else false
                    val shownIdealStands = if (viewMoreClicked) idealStands else idealStands.take(5)
                    items.addAll(startOfstands, shownIdealStands)
                    startOfstands += shownIdealStands.size

                    items.add(
                            startOfstands, WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER,
                            showFooterViewMore, if (shownIdealStands.isEmpty()) getString(R.string.weather_center_no_ideal_stands) else null
                    )
                    )

                    // the risky stands follow the first footer
                    startOfstands = (items.find { it.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER }
                            ?.let { items.indexOf(it) } ?: 1) + 1
                    // The risky header goes right after the first stands footer in the list. On a
                    // fresh NOW list that is the ideal footer just added, so index 6 in the
                    // example above.
                    items.add(
                            startOfstands, WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER,
                            false, getString(R.string.whitetail_wind_state_risky)
                    )
                    )
                    startOfstands += 1
                    //figure out if the view more should be adding the footer
                    val riskyStands = content.filter { it.windState == 2 }
                    val showFooterViewMoreRisky = if (riskyStands.size > 5 && !viewMoreClicked) true else false
                    val shownRiskyStands = if (viewMoreClicked) riskyStands else riskyStands.take(5)
                    items.addAll(startOfstands, shownRiskyStands)
                    startOfstands += shownRiskyStands.size

                    items.add(
                            startOfstands, WeatherCenterItem(
                            WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER,
                            showFooterViewMoreRisky, if (shownRiskyStands.isEmpty()) getString(R.string.weather_center_no_risky_stands) else null
                    )
                    )
                }


            }
        } else {
            // Without any hunt stands, one no-stands row is appended on the daily tab or inserted
            // at startOfstands otherwise.
            if (isDaily) {
                items.add(
                        WeatherCenterItem(
                        WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_NO_STANDS, isDaily = isDaily
                )
                )
            } else {
                items.add(
                        startOfstands, WeatherCenterItem(
                        WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_NO_STANDS, isDaily = isDaily
                )
                )
            }
        }
    }

    /**
     * Queues an hourly and a daily wind-cast request for one stand, both carrying its current
     * request count, then increments that count. A stand with a count of 1 or more gets no
     * requests, so each stand is fetched once until resetMarkerCacheRequests sets the
     * counts back to 0.
     */
    private fun createCacheRequest(
            refreshNeeded: ArrayList<WeatherMarkerCacheRequest>,
            weatherMarkerWrapper: WeatherMarkerWrapper
    ) {
        if (weatherMarkerWrapper.cacheRequests >= 1) return
        refreshNeeded += WeatherMarkerCacheRequest(
                weatherMarkerWrapper.markerModel.latitude, weatherMarkerWrapper.markerModel.longitude,
                weatherMarkerWrapper.markerModel.remoteId!!.toLong(),
                true, weatherMarkerWrapper.cacheRequests
        )
        refreshNeeded += WeatherMarkerCacheRequest(
                weatherMarkerWrapper.markerModel.latitude, weatherMarkerWrapper.markerModel.longitude,
                weatherMarkerWrapper.markerModel.remoteId!!.toLong(),
                false, weatherMarkerWrapper.cacheRequests
        )
        weatherMarkerWrapper.cacheRequests += 1
    }

    private fun displayAlert(alertMessage: String) {
        // Returns when the activity is not live, the fragment manager's state is saved or
        // destroyed, or an alert was already shown. Popping the back stack after state is saved
        // would throw.
        if (!isActivityLive || supportFragmentManager.isStateSaved || supportFragmentManager.isDestroyed || mLoadErrorShown) return
        val alertDialog: AlertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(getString(R.string.weather_center_title))
        alertDialog.setMessage(alertMessage)
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                "OK"
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            // OK also pops any open fragment.
            supportFragmentManager.popBackStack()
        }
        alertDialog.setCancelable(false)
        alertDialog.show()
        // Set after showing, so further errors in this tab visit stay silent.
        mLoadErrorShown = true
    }

    /**
     * Pairs a hunt stand marker with its distance in meters from mLatLng, which the sort
     * comparator refreshes. It also counts the refresh rounds already queued for the stand.
     */
    class WeatherMarkerWrapper(
            val markerModel: MarkerModel,
            var distance: Double,
            var cacheRequests: Int = 0
    )

    /**
     * One wind-cast fetch for a stand, hourly (24 hours) or daily (7 days), saved to that stand's
     * cache under remoteId. As an inner class it updates the activity's shared pending count and
     * disposables.
     */
    inner class WeatherMarkerCacheRequest(
            val latitude: Double,
            val longitude: Double,
            val remoteId: Long,
            private val hourly: Boolean,
            private val cacheRequests: Int
    ) {
        val activity get() = this@WeatherCenterActivity

        fun execute(callback: CacheRequestCallback) {
            // cacheRequests is the value captured at creation. A request made after the first
            // round returns without fetching and without touching mPendingRefreshRequests.
            when (hourly) {
                true -> {
                    // abandon on too many requests for refresh
                    if (cacheRequests >= 1) return
                    // The 10-second timeout sends a slow response down the error path.
                    weatherCacheDisposables.add(
                            mApi.getWindCastHourly(latitude, longitude, 24)
                                    .subscribeOn(Schedulers.io())
                                    .timeout(10, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            {
                                                // close out the count
                                                mPendingRefreshRequests -= 1
                                                // handle the cache request
                                                mWeatherCache.saveMarkerHourlyWindCache(it as ArrayList<WindCast>, remoteId)
                                                // once we catch up, run the update process
                                                if (mPendingRefreshRequests == 0) {
                                                    // Only the response that brings the shared count to
                                                    // zero notifies. For example, with 4 queued, the
                                                    // fourth response triggers the rebuild.
                                                    callback.onLoadFinished()
                                                }
                                            }, {
                                        // close out the count
                                        mPendingRefreshRequests -= 1
                                        // once we catch up, run the update process
                                        if (mPendingRefreshRequests == 0) {
                                            // A failure still counts toward the round, so the
                                            // rebuild runs even when some stands fail. The error
                                            // callback follows it.
                                            callback.onLoadFinished()
                                        }
                                        // call the error to update the user
                                        callback.onLoadError()
                                    }
                                    )
                    )
                }
                false -> {
                    // abandon on too many requests for refresh
                    if (cacheRequests >= 1) return

                    // The same flow for the 7-day cast, saved as the stand's daily cache.
                    weatherCacheDisposables.add(
                            mApi.getWindCastDaily(latitude, longitude, 7)
                                    .subscribeOn(Schedulers.io())
                                    .timeout(10, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            {
                                                // close out the count
                                                mPendingRefreshRequests -= 1
                                                // handle the cache request
                                                mWeatherCache.saveMarkerDailyWindCache(it as ArrayList<WindCast>, remoteId)
                                                // once we catch up, run the update process
                                                if (mPendingRefreshRequests == 0) {
                                                    callback.onLoadFinished()
                                                }
                                            }, {
                                        // close out the count
                                        mPendingRefreshRequests -= 1
                                        // once we catch up, run the update process
                                        if (mPendingRefreshRequests == 0) {
                                            callback.onLoadFinished()
                                        }
                                        // call the error to update the user
                                        callback.onLoadError()
                                    }
                                    )
                    )
                }
            }
        }

    }

    /**
     * Completion hooks for WeatherMarkerCacheRequest: onLoadFinished when a refresh round ends,
     * onLoadError after each failed request.
     */
    interface CacheRequestCallback {
        fun onLoadFinished()
        fun onLoadError()
    }

    /**
     * Ends the screen with RESULT_OK and EXTRA_ADD_STAND set to true.
     */
    override fun onAddStandPressed() {
        val intent = android.content.Intent().apply {
            putExtra(EXTRA_ADD_STAND, true)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Ends the screen with RESULT_OK and EXTRA_VIEW_PLANS set to true.
     */
    override fun onViewPlansPressed() {
        val intent = android.content.Intent().apply {
            putExtra(EXTRA_VIEW_PLANS, true)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Switches back to the device location. It clears the stored place and cached weather, then
     * resets the search bar and elevation. With both location permissions, it loads the last known
     * location.
     */
    override fun onConfirmationYesSwitchToCurrentLocation() {
        BaseMapUtils.hideKeyboard(this)
        findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).setSearchedText("Current location")

        mWeatherCache.clearSearchedLocation()
        mWeatherCache.clearCache()
        closeSearchResults()
        findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar).hideCloseX()
        mElevationString = null
        if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
        ) {

            // requesting the last known location
            mFusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
                location?.let {
                    // Got last known location. In some rare situations this can be null.
                    mLatLng = location.toLatLng()
                    // The cache was just cleared, so this fetches and rebuilds the visible tab. A
                    // null last location loads nothing until another trigger.
                    cacheWeatherData()
                }
            }
        }
    }

    /**
     * Cancel keeps the searched place as it is.
     */
    override fun onConfirmationCancelSwitchToCurrentLocation() {
        //Do Nothing
    }

    /**
     * Represents the possible weather center tabs.
     */
    enum class WeatherCenterTab {
        /**
         * The tab that shows current weather conditions for the location
         */
        NOW,

        /**
         * The tab that shows hourly weather data
         */
        HOURLY,

        /**
         * The tab that shows daily weather data
         */
        DAILY,

        /**
         * The tab that shows settings
         */
        SETTINGS
    }

    /**
     * Persists the chosen unit, which then drives the hourly trend rounding and the NOW barometer
     * row.
     */
    override fun onPressureUnitsChanged(inHG: Boolean) {
        mWeatherCache.saveBarometerUnits(if (inHG) BarometerUnitsSetting.INHG else BarometerUnitsSetting.MBAR)
    }

    /**
     * Read by buildHourlyItems to choose millibar or inch rounding for the trend.
     */
    override fun getBarometerUnits(): BarometerUnitsSetting {
        return mWeatherCache.getBarometerUnits()
    }

    /**
     * Rebuilding with true lifts the five-stand cap in both the ideal and risky sections.
     */
    override fun onViewMorePressed() {
        //they want to see more.
        addStandsToAdapter(true)
    }

    /**
     * A null marker is ignored. Otherwise the marker goes back in EXTRA_MARKER_MODEL, and this
     * putExtra only compiles if MarkerModel is Parcelable or Serializable.
     */
    override fun onViewTreeStandPressed(markerModel: MarkerModel?) {
        markerModel?.let { marker ->
            val intent = android.content.Intent().apply {
                putExtra(EXTRA_MARKER_MODEL, marker)
            }
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Shows the fragment controls with the calendar title, then opens the sunrise/sunset fragment
     * for the current mLatLng. Its tag is the one setNowTabAdapter looks up to refresh it.
     */
    override fun onViewSunRiseSetPressed() {
        findViewById<ConstraintLayout>(R.id.activity_weather_center_fragment_controls).show()
        findViewById<TextView>(R.id.activity_weather_center_fragment_title).text =
                getString(R.string.weather_center_sunrise_sunset_calendar)
        supportFragmentManager.beginTransaction()
                .replace(
                        R.id.activity_weather_center_content,
                        SunriseSunsetFragment.newInstance(mLatLng), SunriseSunsetFragment.TAG
                )
                .addToBackStack(null)
                .commit()
    }

    /**
     * Same as the sunrise/sunset view, but with the moon calendar title and the MoonFragment tag.
     */
    override fun onViewMoonPressed() {
        findViewById<ConstraintLayout>(R.id.activity_weather_center_fragment_controls).show()
        findViewById<TextView>(R.id.activity_weather_center_fragment_title).text =
                getString(R.string.weather_center_moon_phase_calendar)
        supportFragmentManager.beginTransaction()
                .replace(R.id.activity_weather_center_content, MoonFragment.newInstance(mLatLng), MoonFragment.TAG)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Moves the single selection to position, which must be a valid index into the day strip. It
     * then rebuilds the stand sections for that day and scrolls the strip to it.
     */
    override fun onDaySelected(position: Int) {
        val items = mWeatherCenterDailyAdapter?.items

        items?.let {
            it.forEach { item ->
                if (item.isSelected) {
                    item.isSelected = false
                }
            }
            it[position].isSelected = true

            //this re-adds the stand on screen and re-caches them if they need them based on selected day.
            addStandsToAdapter()
        }

        mWeatherCenterDailyAdapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.activity_weather_center_daily_recycler_view).layoutManager?.scrollToPosition(position)
    }

    /**
     * Ends with RESULT_GO_TO_GEAR_DROP and no data intent.
     */
    override fun onAdvertisementClicked(advertisement: Advertisement) {
        setResult(RESULT_GO_TO_GEAR_DROP)
        finish()
    }

    /**
     * A banner without a page link does nothing.
     */
    override fun onBannerClicked(advertisement: Advertisement) {
        advertisement.pageUrl?.let {
            openLink(it)
        }
    }

    /**
     * Collects the hunt stands from all markers.
     * If the current [mLatLng] is not null,
     * wraps the hunt stands with their distance to it and sorts them.
     */
    private fun loadHuntStands() {
        if (mLatLng == null) return

        // Once filled, the list is only re-sorted against the new mLatLng. Markers are read from
        // mDataModel only the first time.
        if (mHuntStandMarkers.isNotEmpty()) {
            loadHuntStandsSort(this)
        } else {
            // No marker list means no stands.
            val markers = mDataModel.getAllMarkers() ?: return
            val usableMarkers = ArrayList<MarkerModel>()
            usableMarkers.addAll(markers.filter { it.isHuntStand })

            for (markerModel in usableMarkers) {
                // Distance is in meters from the current location, so a stand 1.2 km away gets
                // about 1200.0.
                mHuntStandMarkers += WeatherMarkerWrapper(
                        markerModel,
                        SphericalUtil.computeDistanceBetween(mLatLng, markerModel.latLng)
                )
            }

            loadHuntStandsSort(this)
        }
    }

    /**
     * Re-sorts mHuntStandMarkers by distance from mLatLng and, on NOW or DAILY, re-adds the stand
     * rows. The activity parameter is this same activity.
     */
    private fun loadHuntStandsSort(activity: WeatherCenterActivity) {
        // Blocks addStandsToAdapter until the sorted list is back in place.
        mSortingStands = true
        // Each wrapper's distance to the new location is stored before the sort, so a lone stand
        // (never compared) gets it too.
        for (o in activity.mHuntStandMarkers) o.distance = SphericalUtil.computeDistanceBetween(mLatLng, o.markerModel.latLng)
        val sorted = activity.mHuntStandMarkers.sortedWith(Comparator { o1, o2 ->
            return@Comparator o1.distance.compareTo(o2.distance)
        })
        // The sorted copy replaces the contents of the same list object.
        activity.mHuntStandMarkers.clear()
        activity.mHuntStandMarkers.addAll(sorted)
        mSortingStands = false
        // HOURLY shows no stands, so nothing is re-added there.
        when (activity.mode) {
            NOW -> activity.addStandsToAdapter()
            DAILY -> activity.addStandsToAdapter()
            else -> {
                //nothing
            }
        }
    }

    /**
     * Load the [GearDropModel] and
     * cache it locally in the [GearDropCacheManager]
     */
    private fun tryLoadGearDrop() {
        // Skipped when BaseMap.isIgaapBuild is set, which also suppresses the gear drop rows in
        // the hourly list.
        if (BaseMap.isIgaapBuild) return
        disposables.add(mDataModel.getGearDropModelObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                               // Saved for buildHourlyItems to read the image and page links.
                               // Failures are only logged.
                               gearDropCacheManager.saveGearDropModel(it)
                           }, {
                               LogUtil.e(it.message)
                           }))
    }

    /**
     * Called on every tab change, so each stand can be fetched once more and a new error alert may
     * appear.
     */
    private fun resetMarkerCacheRequests() {
        mHuntStandMarkers.forEach { it.cacheRequests = 0 }
        mLoadErrorShown = false
    }

    /**
     * Network callbacks arrive off the main thread, hence runOnUiThread before touching views.
     * Each available network forces a refetch and rebuild of the tab on screen, and nothing on
     * SETTINGS.
     */
    inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        val activity get() = this@WeatherCenterActivity
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            runOnUiThread { // call refresh on network reconnect
                cacheWeatherData(force = true)
            }
        }
    }

    companion object {
        const val TAG = "WeatherCenterActivity"

        const val RESULT_GO_TO_GEAR_DROP = 5

        const val REQUEST_CODE_WEATHER_CENTER_ACTIVITY = 9100

        /**
         * Result extras for the caller: EXTRA_VIEW_PLANS and EXTRA_ADD_STAND carry true, and
         * EXTRA_MARKER_MODEL carries the chosen stand.
         */
        const val EXTRA_VIEW_PLANS = "extra_view_plans"

        const val EXTRA_MARKER_MODEL = "extra_marker_model"

        const val EXTRA_ADD_STAND = "extra_add_stand"

        /**
         * Expiration of the hourly stand wind cache, 2 hours
         */
        const val HOURLY_CACHE_EXPIRATION = 60 * 60 * 2

        /**
         * Expiration of the daily stand wind cache, 6 hours
         */
        const val DAILY_CACHE_EXPIRATION = 60 * 60 * 6
    }
}

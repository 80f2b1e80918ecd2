/*
 * Shows a wind check for either a chosen map marker or the map's camera centre, in a bottom sheet
 * over the map. It loads 24 hourly and 7 daily wind forecasts, from the server or from the
 * per-marker weather cache, and starts in a "place cone" UI. Once every requested forecast is in,
 * it switches to a detail UI with a wind animation, a map direction marker and an hour seek bar.
 * In place mode, location callbacks update a coordinate label and a throttled elevation lookup. In
 * detail mode, map movement repositions the animation and marker icon. On detach, the host
 * listener receives the marker, the activity log and the ideal-wind flag, and all subscriptions
 * are cleared.
 */
package com.mobile.basemap.whiteTail

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.show
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.parseIsoDateTimeWithZone
import com.mobile.basemap.LocationUtil
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.ILocationChangeListener
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.common.Units
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.common.WindAnimationController
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.WindCast
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.dialogs.EditCoordinatesDialog
import com.mobile.basemap.fragments.BaseBottomSheetFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.IFragmentListenerProvider
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.SeekBarWithHint
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.GpsUtils
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.UiUtil
import com.mobile.basemap.utils.WindDirectionUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import javax.inject.Inject

/**
 * The fragment is also registered as a location listener: onLocationChanged and onMapIdle drive
 * the coordinate, elevation and animation updates, with behaviour chosen by the current mode.
 */
class CheckWindFragment : BaseBottomSheetFragment(), ILocationChangeListener {

    /**
     * Becomes true only when the ideal-wind button is pressed with no activity log present. It is
     * handed to the host in onTearDownCheckWindFragment.
     */
    private var willBeSetIdealWind: Boolean = false

    /**
     * Starts as PLACE and is switched to DETAIL by onLoadFinished once every requested forecast
     * has arrived. No code here sets it back to PLACE.
     */
    var mode: FragmentMode = FragmentMode.PLACE

    private var listener: IListener? = null

    /**
     * Hourly casts from the server (24 requested) or from the marker cache. Seek bar positions
     * index this list, and its first entry is labelled "Now".
     */
    var hourlyWindCasts: List<WindCast>? = null
    private var markerIconImageView: ImageView? = null
    private var chillTitleText: CharSequence? = null
    private var gustTitleText: CharSequence? = null

    /**
     * Holds only the casts whose isDay is true, so its size can be smaller than the 7 requested.
     */
    var dailyWindCasts: List<WindCast>? = null

    // place the wind cone right away even when no marker was passed in
    private var mForcePlace = false

    /**
     * The resolved point the forecasts are requested for. It anchors the direction marker, the
     * animation and the marker icon; until placeWindCone runs it is null and moveAnimation does
     * nothing.
     */
    private var windConeLocation: LatLng? = null

    /**
     * The cast last passed to setWindCast. moveAnimation reuses its direction when the map moves,
     * so it must be set before any repositioning happens.
     */
    private var animatedWindCast: WindCast? = null

    /**
     * Holds the elevation and forecast subscriptions. Clearing it in onDetach disposes them, so
     * their callbacks no longer run against a detached view.
     */
    val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * At most one elevation request is in flight, held in currentElevationRequest.
     * nextElevationRequest is overwritten on every location update, so only the newest position
     * waits to be sent. lastSuccessfulElevationRequest feeds the 30 m skip check.
     */
    private var currentElevationRequest: ElevationRequest? = null
    private var nextElevationRequest: ElevationRequest? = null
    private var lastSuccessfulElevationRequest: ElevationRequest? = null

    /**
     * When non-null, the ideal-wind button clears the marker without notifying the host.
     */
    private var activityLog: ActivityLog? = null
    /**
     * Read once in onCreate; used only to convert the Fahrenheit temperature in setWindCast.
     */
    private lateinit var units : UnitsSetting
    /**
     * Readable from outside but set only here. It is cleared by an offline cache miss, by the
     * ideal-wind button or by clearMarkerModel. A null value makes the fragment work from the
     * camera centre and skip marker-specific UI.
     */
    var markerModel: MarkerModel? = null
        private set

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    lateinit var basemapAPI: BasemapAPI

    @Inject
    lateinit var windCache: WeatherCacheManager

    /**
     * Created in onViewCreated. Because it is lateinit, touching it earlier throws, which is why
     * animateWind and stopAnimation wrap their calls in try/catch.
     */
    private lateinit var animationController: WindAnimationController

    /**
     * Callbacks the host must implement; the fragment finds the instance through
     * IFragmentListenerProvider in onCreate.
     */
    interface IListener : IFragmentListener {
        /**
         * Called from every onResume, so it can run more than once per fragment instance.
         */
        fun onSetupCheckWindFragment(fragment: CheckWindFragment)
        /**
         * Called once from onDetach, after the fragment's own work is finished but before
         * subscriptions are cleared.
         */
        fun onTearDownCheckWindFragment(
            fragment: CheckWindFragment,
            markerModel: MarkerModel?,
            activityLog: ActivityLog?,
            willBeSetIdealWind: Boolean
        )

        fun onSetIdealWindPressed(marker: MarkerModel?)

        fun launchProSubscriptionRequiredDialog(message: String?, rightButtonText: String?)
    }

    companion object {
        const val TAG = "checkWindFragment"
        private const val EXTRA_FORCE_PLACE = "extra_force_place"
        private const val EXTRA_DISPLAY_UPGRADE = "extra_display_upgrade"
        private const val EXTRA_DISPLAY_DONE = "extra_display_done"

        private const val EXTRA_MARKER_MODEL = "extra_marker_model"
        private const val EXTRA_ACTIVITY_LOG = "extra_activity_log"

        /**
         * The marker and activity log are written to the bundle only when non-null, so onCreate
         * reads null for either one when it was not supplied. The upgrade and done flags are
         * stored here but never read back in this class.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            markerModel: MarkerModel?,
            activityLog: ActivityLog? = null,
            shouldDisplayUpgradeButton: Boolean = false,
            shouldDisplayDoneButton: Boolean = true,
            forcePlace: Boolean
        ) : CheckWindFragment {
            val fragment = CheckWindFragment()
            val args = Bundle()
            args.putBoolean(EXTRA_FORCE_PLACE, forcePlace)
            args.putBoolean(EXTRA_DISPLAY_UPGRADE, shouldDisplayUpgradeButton)
            args.putBoolean(EXTRA_DISPLAY_DONE, shouldDisplayDoneButton)
            markerModel?.let {
                args.putParcelable(EXTRA_MARKER_MODEL, it)
            }
            activityLog?.let {
                args.putParcelable(EXTRA_ACTIVITY_LOG, it)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Injection must run before anything reads basemapAPI, windCache or
     * basemapDataModel. The context cast throws ClassCastException if the host does not implement
     * IFragmentListenerProvider.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inject this object to get @Inject fields
        (requireActivity().application as BaseMap).netComponent.inject(this)

        units = DistanceUtil.getUnitSettingOrDefault()
        listener = (context as IFragmentListenerProvider).getFragmentListener(
            TAG,
            CheckWindFragmentListener::class.java
        )

        // Restores the marker, activity log and force-place flag from newInstance's bundle;
        // missing arguments leave the field defaults (null, null, false).
        arguments?.let {
            markerModel = it.getParcelable(EXTRA_MARKER_MODEL)
            activityLog = it.getParcelable(EXTRA_ACTIVITY_LOG)
            mForcePlace = it.getBoolean(EXTRA_FORCE_PLACE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_check_wind, container, false)
    }

    /**
     * Sets up the place-cone UI, creates the animation controller over the frame, wires the
     * buttons, then either loads forecasts immediately (marker given or forced) or waits for the
     * user to press place.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // set the UI to the place state
        showPlaceConeUI()

        // A 14 dp radius converted to pixels for the animation controller, so its drawing scales
        // with screen density.
        val radiiDp = UiUtil.convertDpToPixel(14f, requireContext())
        animationController =
                WindAnimationController(requireContext(), requireView().findViewById<FrameLayout>(R.id.fragment_check_wind_frame), radiiDp)


        requireView().findViewById<Button>(R.id.fragment_check_wind_cancel_button).setOnClickListener {
            onCancelClicked()
        }
        requireView().findViewById<Button>(R.id.fragment_check_wind_place_wind_cone_button).setOnClickListener {
            placeWindCone()
        }
        requireView().findViewById<ImageView>(R.id.btnEditCoordinates).setOnClickListener { onEditCoordinates() }
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_hourly_tab).setOnClickListener { onTabPressed(it) }
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_week_tab).setOnClickListener { onTabPressed(it) }
        requireView().findViewById<ImageButton>(R.id.fragment_check_wind_close).setOnClickListener { onCancelClicked() }
        // These empty listeners make the layouts clickable, so taps stop there instead of reaching
        // the views underneath. setIdealWindDirection later replaces the fab's listener.
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_detail_lyt).setOnClickListener { }
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_ideal_wind_fab).setOnClickListener { }


        chillTitleText = requireView().findViewById<TextView>(R.id.fragment_check_wind_chill_title).text
        gustTitleText = requireView().findViewById<TextView>(R.id.fragment_check_wind_gust_title).text

        MapController.lockOnMyLocation(false)

        // With a marker, forecasts load for the marker's own position and the marker's preferred
        // wind directions are shown.
        if (markerModel != null) {
            //Tap on map with marker
            placeWindCone()
            setIdealWindDirection()
        } else {
            if (mForcePlace) {
                placeWindCone()
            }
            // Without a marker the daily/weekly tabs stay hidden; they keep their layout space
            // because they are invisible, not gone.
            requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_hourly_tab).invisible()
            requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_week_tab).invisible()
        }
    }

    /**
     * On system re-creation the fragment pops itself, so a restored instance never runs a wind
     * check from stale state; the user has to open it again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If we are being re-created by the system
        if (savedInstanceState != null) {
            // Pop the wind fragment off the stack (user will have to tap the button again)
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun showBottomSheetParalaxView(): Boolean {
        return false
    }

    /**
     * Re-announces the fragment to the host on every resume, including after a dialog or another
     * screen returns.
     */
    override fun onResume() {
        super.onResume()
        listener?.onSetupCheckWindFragment(this)
    }

    override fun onDestroy() {
        MapController.isWindCheckShown = false
        super.onDestroy()
    }

    /**
     * Order matters: the host is notified while markerModel and the flags still hold their final
     * values, then requests are disposed and the map marker and icon overlay are removed.
     */
    override fun onDetach() {
        super.onDetach()

        listener?.onTearDownCheckWindFragment(this, markerModel, activityLog, willBeSetIdealWind)
        disposables.clear()
        removeWindMarker()
        markerIconImageView?.let {
            // If the view is already gone, the method returns here without touching the frame.
            val frame = view?.findViewById<FrameLayout>(R.id.fragment_check_wind_frame) ?: return
            frame.removeView(it)
        }
        markerIconImageView = null
    }

    /**
     * In PLACE mode the coordinates feed the label and the elevation queue. In DETAIL mode a
     * camera move only hides the animation and the icon, and onMapIdle redraws them once the map
     * settles.
     */
    override fun onLocationChanged(
        latitude: Double,
        longitude: Double,
        altitude: Float?,
    ) {
        if (mode == FragmentMode.PLACE) {
            // Returns early when the label cannot be found in the view.
            requireView().findViewById<TextView>(R.id.tvLocationLabel) ?: return
            // Only update data if we are in place cone mode
            val latString = GpsUtils.coordsToString(latitude)
            val lonString = GpsUtils.coordsToString(longitude)
            requireView().findViewById<TextView>(R.id.tvLocationLabel).text =
                    getString(R.string.fragment_check_wind_lat_lon, latString, lonString)

            // Replaces any queued position, so fast camera moves collapse into a single pending
            // request for the latest point.
            nextElevationRequest = ElevationRequest(latitude, longitude)
            getElevationFromServer()
        } else {
            animationController.stopAnimation()
            if (markerIconImageView != null) {
                requireView().findViewById<FrameLayout>(R.id.fragment_check_wind_frame)?.removeView(markerIconImageView)
            }
        }
    }

    /**
     * Redraws the animation and marker icon at the cone's new screen position after the map stops
     * moving, but only in detail mode.
     */
    override fun onMapIdle(latitude: Double, longitude: Double) {
        if (mode != FragmentMode.PLACE) {
            moveAnimation()
        }
    }

    /**
     * Runs a one-at-a-time elevation queue. It starts a request only when none is in flight and a
     * position is waiting. Each completion calls back into this method to pick up a position that
     * was queued meanwhile.
     */
    private fun getElevationFromServer() {
        val lastSuccess = lastSuccessfulElevationRequest
        val current = currentElevationRequest
        val next = nextElevationRequest

        if (current == null && next != null) {
            // For example, if the last successful lookup was at point A and the new camera centre
            // is 20 m away, the pending request is dropped and the label keeps its value. At 45 m
            // away a new request is sent.
            if (lastSuccess != null &&
                SphericalUtil.computeDistanceBetween(
                                LatLng(
                                    lastSuccess.lat,
                                    lastSuccess.lon
                                ), LatLng(
                                    next.lat,
                                    next.lon
                                )
                        ) < 30.0
            ) {
                // Moved by less than 30m don't do a new request
                nextElevationRequest = null
                return
            }

            // The pending request moves to in-flight before subscribing, so calls made while it
            // runs only refill nextElevationRequest.
            this.currentElevationRequest = this.nextElevationRequest
            nextElevationRequest = null

            disposables.add(getElevationFromServer(next.lat, next.lon)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ elevation ->
                    setElevation(elevation)
                    // Only a success updates the reference point for the 30 m check.
                    lastSuccessfulElevationRequest = currentElevationRequest
                    currentElevationRequest = null
                    // Make sure we didn't miss any updates while request was executing
                    getElevationFromServer()
                }) { throwable ->
                    LogUtil.d(throwable.message)
                    // On failure the label is cleared and the last successful point is forgotten,
                    // so the next position is always looked up again.
                    setElevation(null)
                    lastSuccessfulElevationRequest = null
                    currentElevationRequest = null
                    getElevationFromServer()
                })
        }
    }

    private fun onCancelClicked() {
        fragmentManager?.popBackStack()
    }

    /**
     * Resolves the target point, centres the camera on it, and loads forecasts. Offline it uses
     * the marker's caches or shows an alert that closes the fragment. Online it uses the caches
     * only when both exist and are unexpired, and otherwise fetches from the server. With no
     * marker, only hourly data is loaded.
     */
    private fun placeWindCone() {
        context?.let {
            FacebookEventsUtil.logEvent(it, "CheckWind")
        }

        // With no camera position available, the point falls back to latitude 0.0 and longitude
        // 0.0.
        val lat = MapController.getCameraPosition()?.latitude ?: 0.0
        val lon = MapController.getCameraPosition()?.longitude ?: 0.0

        // If the marker is not null (user tapped on map marker) use marker's lat/lon instead of map camera's center
        val latitude: Double = if (markerModel != null) markerModel!!.latitude else lat
        val longitude: Double = if (markerModel != null) markerModel!!.longitude else lon

        // These flags mean "still pending": true while a load is outstanding, false once its data
        // is stored. onLoadFinished proceeds only when both are false. Local functions capture
        // them, so success callbacks see each other's updates.
        var didLoadDailyForecast = true
        var didLoadHourlyForecast = true

        // Shared by both error handlers, so the second outcome to arrive decides whether the error
        // alert is shown.
        var didError = false

        windConeLocation = LatLng(latitude, longitude)

        // The cone location and the camera target are the same resolved point; markerModel, when
        // present, has already supplied it above.
        val centerLatLng = LatLng(markerModel?.latitude ?: latitude, markerModel?.longitude ?: longitude)
        MapController.centerCameraOnLocationDefaultZoom(centerLatLng, false)
        windConeLocation = centerLatLng

        // Offline with a marker, both caches must exist; they are used even if expired. A missing
        // cache switches to the detail layout, forgets the marker and shows an alert whose OK pops
        // the fragment.
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {
            if (markerModel != null) {
                markerModel?.let {
                    val hourlyForecastCache = windCache.getMarkerHourlyWindCache(it.remoteId)
                    val dailyForecastCache = windCache.getMarkerDailyWindCache(it.remoteId)
                    if (hourlyForecastCache == null || dailyForecastCache == null) {
                        showDetailUI()
                        markerModel = null

                        val msg = getString(R.string.no_internet)
                        displayAlert(msg)
                        return
                    } else {
                        hourlyWindCasts = hourlyForecastCache.windCasts
                        // Cached daily data is filtered to day entries just like server data.
                        dailyWindCasts = dailyForecastCache.windCasts.filter { it.isDay == true }
                        didLoadDailyForecast = false
                        didLoadHourlyForecast = false
                        // Both flags are false here, so onLoadFinished enters detail mode
                        // immediately with the cached data.
                        onLoadFinished(didLoadDailyForecast, didLoadHourlyForecast)
                    }
                }
            } else {
                val msg = getString(R.string.no_internet)
                displayAlert(msg)
                return
            }
        } else {
            showBusyProgress()

            // Requests 24 hourly casts. On success the list is stored, cached per marker when
            // there is one, and onLoadFinished is tried.
            fun loadHourlyForecast() {
                disposables.add(getHourlyWindCastFromServer(latitude, longitude, 24)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ windCasts ->
                        didLoadHourlyForecast = false
                        hourlyWindCasts = windCasts
                        markerModel?.let {
                            windCache.saveMarkerHourlyWindCache(windCasts as ArrayList<WindCast>, it.remoteId)
                        }
                        onLoadFinished(didLoadDailyForecast, didLoadHourlyForecast)
                        // This branch runs when the daily load failed earlier and the hourly load
                        // succeeds afterwards; the alert is shown now that both outcomes are
                        // known.
                        if (didError) {
                            onError()
                        }
                    }) { throwable ->
                        if (didError || !didLoadDailyForecast) {
                            onError(throwable)
                        }
                        didError = true
                    })
            }

            // Requests 7 daily casts, but only while the daily flag is still pending. The
            // no-marker branch clears the flag so this never runs there.
            fun loadDailyForecast() {
                if (didLoadDailyForecast) {
                    disposables.add(getDailyWindCastFromServer(latitude, longitude, 7)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ windCasts ->
                            didLoadDailyForecast = false
                            dailyWindCasts = windCasts.filter { it.isDay == true }
                            markerModel?.let {
                                windCache.saveMarkerDailyWindCache(windCasts as ArrayList<WindCast>, it.remoteId)
                            }
                            onLoadFinished(didLoadDailyForecast, didLoadHourlyForecast)
                            if (didError) {
                                onError()
                            }
                        }) { throwable ->
                            if (didError || !didLoadHourlyForecast) {
                                onError(throwable)
                            }
                            didError = true
                        })
                }
            }
            if (markerModel != null) {
                val hourlyForecastCache = markerModel?.let { windCache.getMarkerHourlyWindCache(it.remoteId) }
                val dailyFocastCache = markerModel?.let { windCache.getMarkerDailyWindCache(it.remoteId) }
                // The cache is used only when both lists exist and neither is expired; one stale
                // list makes both loads go to the server.
                if (dailyFocastCache != null && hourlyForecastCache != null && !dailyFocastCache.isExpired() && !hourlyForecastCache.isExpired()) {
                    didLoadHourlyForecast = false
                    didLoadDailyForecast = false
                    hourlyWindCasts = hourlyForecastCache.windCasts
                    dailyWindCasts = dailyFocastCache.windCasts.filter { it.isDay == true }
                    onLoadFinished(didLoadDailyForecast, didLoadHourlyForecast)
                } else {
                    loadHourlyForecast()
                    loadDailyForecast()
                }
            } else {
                // Without a marker, no daily data is needed, so the flag is cleared first and
                // onLoadFinished waits on the hourly load alone.
                didLoadDailyForecast = false
                loadHourlyForecast()
            }

        }
    }

    /**
     * Runs on every load outcome but acts only when neither flag is pending. It switches to detail
     * mode, adjusts the first hourly cast with the current observation, fills the seek bar and
     * places the animation.
     */
    private fun onLoadFinished(
        didLoadDailyForecast: Boolean,
        didLoadHourlyForecast: Boolean,
    ) {
        if (!didLoadDailyForecast && !didLoadHourlyForecast) {
            mode = FragmentMode.DETAIL
            hideBusyProgress()
            showDetailUI()

            //use current weather to adjust first item for hourly forecast
            val weatherObservation = windCache.getWeatherObservation()
            val currentForecast = hourlyWindCasts?.getOrNull(0)
            if (weatherObservation != null && currentForecast != null) {
                // Both timestamps are in milliseconds, so timeDiff is the forecast's lead over the
                // observation.
                val timeDiff = currentForecast.date.millis - weatherObservation.timeStamp.dateTime.millis
                // 3,600,000 ms is one hour. For example, if the forecast is 20 minutes after the
                // observation, the first cast takes the observed wind direction in place of the
                // forecast one; at 90 minutes it keeps its own.
                if (timeDiff < 3600000) { //less then hour

                    currentForecast.direction = weatherObservation.windDirDeg
                }
            }

            // With no hourly list, the detail UI stays empty and no animation starts.
            hourlyWindCasts?.let {
                attachWindCastValues(it)
                moveAnimation()
            }
        }
    }

    /**
     * Logs the message (or "Error" when there is no throwable), stops the spinner and shows the
     * server-error alert. Its OK button pops the fragment.
     */
    private fun onError(throwable: Throwable? = null) {
        val msg = throwable?.message ?: "Error"
        LogUtil.d(msg)
        hideBusyProgress()
        val alertMsg = getString(R.string.fragment_check_wind_server_error)
        displayAlert(alertMsg)
    }

    /**
     * Thin wrapper; MapController owns the single wind-direction marker that removeWindMarker
     * takes down.
     */
    private fun placeWindMarker(location: LatLng, direction: Double) {
        MapController.addWindDirectionMarker(location, direction)
    }

    private fun removeWindMarker() {
        MapController.removeWindDirectionMarker()
    }

    /**
     * The direction is made relative to the map: for example, wind at 90° with the map bearing at
     * 30° is drawn at 60°. A null direction counts as 0°.
     */
    private fun animateWind(
        degrees: Double?,
        windSpeed: Int?,
    ) {
        try {
            val dir = degrees?.toInt() ?: 0
            animationController.animateWind(dir - (MapController.getMapBearing()?.toInt() ?: 0), windSpeed, MapController.currentZoomLevel.toDouble())
        } catch (e: Exception) {
            Log.e(TAG, "Error while displaying animation", e)
        }
    }

    private fun stopAnimation() {
        try {
            animationController.stopAnimation()
        } catch (e: Exception) {
            Log.e(TAG, "Error while displaying animation", e)
        }
    }

    /**
     * Repositions the running animation on the cone's current screen point. With a marker, it also
     * places the marker's icon there. It does nothing until a location, a seek bar, a cast and a
     * screen point are all available.
     */
    fun moveAnimation() {
        val geoLocation = windConeLocation ?: return
        requireView().findViewById<SeekBarWithHint>(R.id.fragment_check_wind_hour_seek_bar) ?: return
        val castForMove = animatedWindCast ?: return
        val point = MapController.getPointForLocation(geoLocation.latitude, geoLocation.longitude) ?: return

        animationController.moveAnimation(
                        point,
            (castForMove.direction ?: 0.0).toInt() - (MapController.getMapBearing()?.toInt() ?: 0),
            MapController.currentZoomLevel.toDouble()
                )

        // The icon view is created and loaded only once, then reused across every move.
        if (markerModel != null) {
            val context = this.context ?: return
            if (markerIconImageView == null) {
                markerIconImageView = ImageView(context)
                Glide.with(context)
                    .load(markerModel?.markerType?.iconUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(markerIconImageView!!)
                markerIconImageView?.elevation = 5F
            }
                markerIconImageView?.let { marker ->
                    val layoutParams = FrameLayout.LayoutParams(54, 75)
                    layoutParams.leftMargin = point.x - layoutParams.width / 2
                    layoutParams.topMargin = point.y - layoutParams.height
                    ((marker.parent as? ViewGroup))?.removeView(marker)
                    // It is re-added after 200 ms, and only if still detached, so several queued
                    // posts add it once; the view lookup is null-safe in case the fragment has
                    // gone.
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (marker.parent == null) {
                            view?.findViewById<FrameLayout>(R.id.fragment_check_wind_frame)?.addView(marker, layoutParams)
                        }
                    }, 200)
                }
        }
    }

    /**
     * Shows the first cast, then maps seek bar positions one-to-one onto hourlyWindCasts. Reset to
     * 0 here keeps the bar in step with the first cast.
     */
    fun attachWindCastValues(windCasts: List<WindCast>) {
        setWindCast(windCasts.firstOrNull())
        val seekBar = requireView().findViewById<SeekBarWithHint>(R.id.fragment_check_wind_hour_seek_bar) ?: return
        // For example, 24 hourly casts give seek bar positions 0 through 23.
        seekBar.setMax(windCasts.size - 1)
        seekBar.progress = 0
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean,
            ) {
                // Without Pro, a user drag snaps back to the current hour and shows nothing new.
                // Programmatic changes still pass through.
                if (fromUser && !basemapDataModel.hasPro()) {
                    seekBar?.progress = 0
                    return
                }

                hourlyWindCasts?.let {
                    val windCast = it.getOrNull(progress)
                    if (windCast != null) {
                        setWindCast(windCast)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Without Pro, releasing the bar asks the host to show the subscription prompt.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (!basemapDataModel.hasPro()) {
                    listener?.let {
                        it.launchProSubscriptionRequiredDialog(getString(R.string.whitetail_pro_subscription_required),
                                getString(R.string.whitetail_view_plans))
                    }
                }
            }
        })
    }

    /**
     * Updates the hint, labels, map marker and animation for one cast, hourly or daily. A null
     * cast resets every label to "--" and stops the animation.
     */
    private fun setWindCast(windCast: WindCast?) {
        animatedWindCast = windCast
        var chillString: String? = "--"
        if (windCast == null) {
            requireView().findViewById<SeekBarWithHint>(R.id.fragment_check_wind_hour_seek_bar).hintText = "NA"
            requireView().findViewById<TextView>(R.id.fragment_check_wind_chill_label).text = "--"
            requireView().findViewById<TextView>(R.id.fragment_check_wind_gust_label).text = "--"
            requireView().findViewById<TextView>(R.id.fragment_check_wind_speed_label).text = "--"
            requireView().findViewById<TextView>(R.id.fragment_check_wind_direction_label).text = "--"
            stopAnimation()
        } else {
            // The hint uses a 12-hour format with a US locale, for example "07 AM".
            var hourString = windCast.timeStamp.parseIsoDateTimeWithZone().toString("hh aaa", Locale.US)
            val seekBar = requireView().findViewById<SeekBarWithHint>(R.id.fragment_check_wind_hour_seek_bar)
            val windValuesCount = hourlyWindCasts?.size ?: 0
            // Only the first hourly cast is labelled "Now"; other casts keep their formatted hour.
            if (windValuesCount > 0 && windCast == hourlyWindCasts?.get(0))
                hourString = "Now"
            seekBar.hintText = hourString

            val windDirString = windCast.direction?.let {
                LocationUtil.getCardinalValue(it)
            } ?: ""

            // Speed is formatted as given, while gust is first truncated to a whole number. A
            // missing value shows "--".
            var speedString = windCast.speedMph?.let { GpsUtils.mphSpeedToString(it.toDouble()) } ?: "--"
            var gustString = windCast.gustMph?.let { GpsUtils.mphSpeedToString(it.toInt().toDouble()) } ?: "--"
            if (windCast.temperature != null) {
                // The temperature is truncated to a whole Fahrenheit degree before conversion to
                // the user's units.
                chillString = convertUnits(windCast.temperature!!.toInt().toDouble(), Units.FAHRENHEIT, units)
            }

            requireView().findViewById<TextView>(R.id.fragment_check_wind_chill_label).text = chillString
            requireView().findViewById<TextView>(R.id.fragment_check_wind_gust_label).text = gustString
            requireView().findViewById<TextView>(R.id.fragment_check_wind_speed_label).text = speedString
            requireView().findViewById<TextView>(R.id.fragment_check_wind_direction_label).text = windDirString

            if (markerModel == null) {
                requireView().findViewById<TextView>(R.id.fragment_check_wind_chill_title).text = chillTitleText
                requireView().findViewById<TextView>(R.id.fragment_check_wind_gust_title).text = gustTitleText
                windConeLocation?.let {
                    // The marker is given the direction plus 180°; for example, a 90° wind gives a
                    // marker at 270°. A missing direction counts as 0°.
                    placeWindMarker(it, (windCast.direction ?: 0.0) + 180)
                }
            } else {
                context ?: return
                // With a marker, the wind is rated against that marker. The pair's first value is
                // the status text and its second is a colour string, which tints the circle and
                // the status text.
                val windStatus = WindDirectionUtil.getWindStatus(
                                requireContext(),
                    windCast.direction ?: 0.0,
                    markerModel
                        )

                requireView().findViewById<ImageView>(R.id.fragment_check_wind_circle).setColorFilter(
                                Color.parseColor(windStatus.second),
                    PorterDuff.Mode.SRC_ATOP
                        )
                //render color and text for wind status
                requireView().findViewById<TextView>(R.id.fragment_check_wind_speed_label).apply {
                    text = windStatus.first
                    setTextColor(Color.parseColor(windStatus.second))
                }
                // In marker mode the three labels shift roles: the speed label shows the status,
                // the gust label shows speed, and the chill label shows gust. The titles are
                // relabelled to match, so temperature is not shown.
                requireView().findViewById<TextView>(R.id.fragment_check_wind_gust_label).text = speedString
                requireView().findViewById<TextView>(R.id.fragment_check_wind_chill_label).text = gustString

                requireView().findViewById<TextView>(R.id.fragment_check_wind_chill_title).text = getString(R.string.gust)
                requireView().findViewById<TextView>(R.id.fragment_check_wind_gust_title).text = getString(R.string.speed)
            }

            animateWind(windCast.direction, windCast.speedMph)
        }
    }

    /**
     * Place state: the detail panel is gone, and the place-cone panel and crosshair are shown.
     */
    private fun showPlaceConeUI() {
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_detail_lyt).gone()
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_place_cone_lyt).show()
        requireView().findViewById<ImageView>(R.id.fragment_check_wind_crosshair).show() // Show crosshair
        requireView().findViewById<ImageView>(R.id.fragment_check_wind_crosshair_marker_icon).show()
    }

    /**
     * Detail state: the reverse of showPlaceConeUI, plus the header, which carries the marker's
     * name when there is one.
     */
    fun showDetailUI() {
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_detail_lyt).show()
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_place_cone_lyt).gone()
        requireView().findViewById<ImageView>(R.id.fragment_check_wind_crosshair).gone() // Hide crosshair
        requireView().findViewById<ImageView>(R.id.fragment_check_wind_crosshair_marker_icon).gone()
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_header).show()
        markerModel?.let {
            requireView().findViewById<TextView>(R.id.fragment_check_wind_header_label).text =
                    it.name
        }
    }

    /**
     * Shows the ideal-wind button and the marker's preferred directions. The click notifies the
     * host only when there is no activity log, and in every case forgets the marker.
     */
    private fun setIdealWindDirection() {
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_ideal_wind_fab).show()
        requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_ideal_wind_fab).setSafeOnClickListener {
            if (activityLog == null) { //do not make live in log mode
                listener?.onSetIdealWindPressed(markerModel)
                willBeSetIdealWind = true
            }
            // Cleared on every click, so onTearDownCheckWindFragment later receives a null marker.
            markerModel = null
        }

        // Each recognised code ("n", "ne" and so on) reveals its arrow; unknown codes are ignored
        // and no arrow is hidden here.
        markerModel?.extendedData?.huntStandData?.let { huntStand ->
            huntStand.preferredWindDirections.forEach {
                when (it) {
                    "n" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_n).show()
                    "s" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_s).show()
                    "w" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_w).show()
                    "e" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_e).show()
                    "ne" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_ne).show()
                    "nw" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_nw).show()
                    "se" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_se).show()
                    "sw" -> requireView().findViewById<ImageView>(R.id.fragment_check_wind_ideal_wind_direction_sw).show()
                }
            }
        }
    }

    /**
     * Does nothing when the fragment has no fragment manager.
     */
    private fun onEditCoordinates() {
        val fm = (fragmentManager ?: return)
        EditCoordinatesDialog.newInstance().show(fm, EditCoordinatesDialog.TAG)
    }

    /**
     * Thin wrappers over basemapAPI; the callers choose the threads they subscribe and observe on.
     */
    private fun getElevationFromServer(lat: Double, lon: Double): Observable<Int> {
        return basemapAPI.getElevation(lat, lon)
    }

    fun getHourlyWindCastFromServer(lat: Double, lon: Double, count: Int): Observable<List<WindCast>> {
        return basemapAPI.getWindCastHourly(lat, lon, count)
    }

    fun getDailyWindCastFromServer(lat: Double, lon: Double, count: Int): Observable<List<WindCast>> {
        return basemapAPI.getWindCastDaily(lat, lon, count)
    }

    /**
     * A null value, from a failed lookup, empties the label; otherwise the value is formatted into
     * the elevation string.
     */
    private fun setElevation(elevation: Int?) {
        requireView().findViewById<TextView>(R.id.tvElevationLabel) ?: return
        if (elevation == null) {
            requireView().findViewById<TextView>(R.id.tvElevationLabel).text = ""
        } else {
            val elevationString = GpsUtils.getElevationString(elevation)
            requireView().findViewById<TextView>(R.id.tvElevationLabel).text =
                    getString(R.string.elevation_value, elevationString)
        }
    }

    /**
     * Shows a non-cancelable alert, so the user must press OK, which always pops the fragment off
     * the back stack. It is silently skipped when detached.
     */
    fun displayAlert(alertMessage: String) {
        context?.let {
            val alertDialog = AlertDialog.Builder(it).create()
            alertDialog.setTitle(getString(R.string.fragment_check_wind_title))
            alertDialog.setMessage(alertMessage)
            alertDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                "OK"
            ) { dialog, _ ->
                dialog.dismiss()
                activity?.supportFragmentManager?.popBackStack()
            }
            alertDialog.setCancelable(false)
            alertDialog.show()
        }
    }

    //---CheckWindWeekCastAdapter.Listener

    private fun onRecyclerViewItemChanged(position: Int) {
        // Positions past the end of the daily list are ignored.
        dailyWindCasts?.let {
            if (it.size > position) {
                setWindCast(it[position])
            }
        }
    }

    /**
     * The hourly tab hides the week table and restores the cast at the current seek bar position.
     * The week tab shows the table, builds its adapter once, and displays the selected day.
     */
    private fun onTabPressed(sender: View) {
        if (sender == requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_hourly_tab)) {
            requireView().findViewById<View>(R.id.fragment_check_wind_daily_indicator).show()
            requireView().findViewById<View>(R.id.fragment_check_wind_week_indicator).invisible()

            requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_week_cast_table).gone()

            requireView().findViewById<SeekBarWithHint>(R.id.fragment_check_wind_hour_seek_bar) ?: return
            // getOrNull gives null when there is no hourly list, and setWindCast then shows the
            // "--" state.
            val castForShow = hourlyWindCasts?.getOrNull(requireView().findViewById<SeekBarWithHint>(R.id.fragment_check_wind_hour_seek_bar).progress)
            setWindCast(castForShow)
        } else if (sender == requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_week_tab)) {
            requireView().findViewById<View>(R.id.fragment_check_wind_daily_indicator).invisible()
            requireView().findViewById<View>(R.id.fragment_check_wind_week_indicator).show()

            requireView().findViewById<ConstraintLayout>(R.id.fragment_check_wind_week_cast_table).show()
            // The adapter is built lazily the first time the week tab opens, and only if daily
            // data exists; later presses reuse it.
            if (requireView().findViewById<RecyclerView>(R.id.fragment_check_wind_week_cast_recycler_view).adapter == null) {
                context ?: return
                dailyWindCasts ?: return

                requireView().findViewById<RecyclerView>(R.id.fragment_check_wind_week_cast_recycler_view).layoutManager =
                        LinearLayoutManager(context)
                requireView().findViewById<RecyclerView>(R.id.fragment_check_wind_week_cast_recycler_view).adapter =
                        CheckWindWeekCastAdapter(
                                dailyWindCasts!!.toMutableList(),
                    object : CheckWindWeekCastAdapter.Listener {
                        override fun getWindState(direction: Double?): Pair<String,String> {
                            // When detached, this returns a placeholder pair with red as its
                            // colour.
                            val currentContext = context ?: return Pair("null","FF0000")
                            return WindDirectionUtil.getWindStatus(currentContext, direction ?: 0.0, markerModel)
                        }

                        override fun onItemSelected(position: Int) {
                            onRecyclerViewItemChanged(position)
                        }

                        override fun launchProSubscriptionRequiredDialog() {
                            listener?.let {
                                it.launchProSubscriptionRequiredDialog(getString(R.string.whitetail_pro_subscription_required),
                                        getString(R.string.whitetail_view_plans))
                            }
                        }

                        override fun hasPro(): Boolean {
                            return basemapDataModel.hasPro()
                        }
                    }
                )
            }

            // With no adapter yet, for example when daily data is missing, the position falls back
            // to 0.
            val position = (requireView().findViewById<RecyclerView>(R.id.fragment_check_wind_week_cast_recycler_view).adapter as? CheckWindWeekCastAdapter)?.selectedItem
                ?: 0

            // A null daily list stops the animation. An empty list leaves the previous display as
            // it is.
            dailyWindCasts?.let {
                if (it.isNotEmpty()) {
                    setWindCast(it[position])
                }
            } ?: stopAnimation()
        }
    }

    /**
     * Lets the host drop the marker and log, so the teardown call on detach receives nulls for
     * both.
     */
    fun clearMarkerModel() {
        markerModel = null
        activityLog = null
    }

    /**
     * PLACE shows the cone-placing UI and sends coordinates to the elevation lookup; DETAIL shows
     * forecasts and keeps the animation in step with the map.
     */
    enum class FragmentMode {
        PLACE, DETAIL
    }

    /**
     * A data class, so two requests for the same coordinates compare equal by value.
     */
    private data class ElevationRequest(val lat: Double, val lon: Double)

}

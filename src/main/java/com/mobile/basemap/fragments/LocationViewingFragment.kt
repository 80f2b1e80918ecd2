/*
 * Shows one posted activity-log entry (a marker, a photo or a recorded track) in a detail panel.
 * The panel holds the author's profile, a follow button, a weather list, the distance from the
 * device and an elevation-versus-distance graph. The companion factories pack the log and at most
 * one model into arguments, and onCreate reads them back. onCreateView then builds the panel for
 * whichever model is present, checking marker, then image, then track. The presenter returns
 * elevation and follow results through the contract callbacks. The graph is filled once from the
 * stored track, can grow through updateLocation, and a drag on it moves the map's
 * elevation-profile point and draws a cursor line.
 */
package com.mobile.basemap.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.LineGraphSeries
import com.mobile.basemap.BaseMap
import com.mobile.basemap.GeoJson.Stats
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.WeatherAdapter
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.TrackingBundle
import com.mobile.basemap.datamodel.contracts.LocationViewingContract
import com.mobile.basemap.datamodel.viewModel.TrackingViewModel
import com.mobile.basemap.datamodel.viewPresenter.LocationViewingFragmentPresenter
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.fragments.listeners.MarkerDetailFragmentListener
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.libs.ui.ProBadge
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.TrackWrapper
import com.mobile.basemap.ui.DrawView
import com.mobile.basemap.ui.HarvestDetailsView
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.whiteTail.IdealWindDirectionView
import javax.inject.Inject

/**
 * Fragment that serves as the view side of the location-viewing contract and handles its own
 * button clicks; it reaches the host activity through Listener, obtained in onAttach.
 */
class LocationViewingFragment : Fragment(), View.OnClickListener, LocationViewingContract.View {

    /**
     * Supplied by the app's network component in onCreate and used for activity names, marker
     * types, states, the signed-in profile and favorite saving, so injection must run before
     * onCreateView reads it.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Callbacks to the host: setup when attached and created, teardown on detach with whether
     * check-wind was chosen, the check-wind request from a hunt stand, and a profile click.
     */
    interface Listener {
        fun setupLocationViewingFragment()

        fun tearDownLocationViewingFragment(goToCheckWind: Boolean)

        fun onCheckWindPressed(marker: MarkerModel, activityLog: ActivityLog?)

        fun onBasemapUserProfileClick(baseMapUser: BaseMapUser, openedFromJournal: Boolean)
    }

    /**
     * Remote id of the log author, 0 when the log or its profile is absent; compared with the
     * signed-in profile id in onCreateView and sent with follow and unfollow requests.
     */
    private var baseMapUserId = 0L
    private var mActivityLog: ActivityLog? = null
    /**
     * Set through setPresenter; every call on it is null-safe, so elevation loading and follow
     * actions are skipped while none is set.
     */
    private var mPresenter: LocationViewingContract.Presenter? = null
    private var mMarkerModel: MarkerModel? = null
    private var mImageModel: ImageModel? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    private var mListener: Listener? = null
    private var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    private var weatherAdapter: WeatherAdapter? = null
    /**
     * Passed as the ownership flag to the weather adapter and to the hunt stand wind view.
     */
    private var isMyContent = false
    /**
     * Mirrors userProfile.isFollowingThem and decides whether the follow button sends an unfollow
     * or a follow request.
     */
    private var isFriends = false
    /**
     * Root of the inflated layout; every view lookup goes through it, so methods that touch views
     * need onCreateView to have run.
     */
    private lateinit var mRootView: View
    private var listener: WeatherAdapter.WeatherInfoListener? = null
    private var locationViewingFragmentPresenter: LocationViewingFragmentPresenter? = null
    /**
     * The single series of distance (x) against elevation (y) points, created in onCreateView and
     * filled by the load methods and by updateLocation.
     */
    private var mGraphSeries: LineGraphSeries<DataPointInterface>? = null
    /**
     * Becomes true once a stored track has been loaded into the graph; updateLocation appends
     * nothing until then.
     */
    private var mGraphLoaded = false
    private var mShowDetailsImmediately = false
    private var locationViewingFragment: LocationViewingFragment? = null
    private var mTrackModel: Measurement? = null
    private var mTrackingViewModel: TrackingViewModel? = null
    internal var track: Track? = null
    private var stats: Stats? = null
    /**
     * Running point count: the stored-track loaders add one per item read, skipped items included,
     * and updateLocation passes it as the series' maximum size.
     */
    var pointCount = 0
    /**
     * Last distance plotted by updateLocation in display units; it also picks how many horizontal
     * labels the graph shows.
     */
    private var mLastDistance: Double = 0.0
    /**
     * Before the first live point, a new distance must exceed mLastDistance; once this is true
     * every later non-zero distance passes.
     */
    private var mLastDistanceSet: Boolean = false
    /**
     * Set when the hunt stand's check-wind button is pressed with an ideal wind set, and reported
     * to the host in onDetach.
     */
    private var goToCheckWind = false

    companion object {
        const val TAG = "LocationViewingFragment"
        /**
         * Argument keys; each factory stores the log plus at most one of the marker, image or
         * track models.
         */
        private const val ARG_ACTIVITY_LOG = "param1"
        private const val ARG_MARKER_MODEL = "param2"
        private const val ARG_IMAGE_MODEL = "param3"
        private const val ARG_TRACK_MODEL = "param4"
        private const val ARG_SHOW_DETAILS = "show_details"

        /**
         * Log-only variant with no model and no show-details flag, so onCreate reads the flag back
         * as false.
         */
        fun newInstance(activityLog: ActivityLog?): Fragment {
            val fragment = LocationViewingFragment()
            val args = Bundle()
            args.putParcelable(ARG_ACTIVITY_LOG, activityLog)
            fragment.arguments = args
            return fragment
        }

        /**
         * Marker variant; showDetailsImmediately opens the panel expanded in onCreateView.
         */
        fun newInstance(activityLog: ActivityLog?, markerModel: MarkerModel?, showDetailsImmediately: Boolean): Fragment {
            val fragment = LocationViewingFragment()
            val args = Bundle()
            args.putParcelable(ARG_ACTIVITY_LOG, activityLog)
            args.putParcelable(ARG_MARKER_MODEL, markerModel)
            args.putBoolean(ARG_SHOW_DETAILS, showDetailsImmediately)
            fragment.arguments = args
            return fragment
        }

        /**
         * Image variant; same argument layout as the marker variant under the image key.
         */
        fun newInstance(activityLog: ActivityLog?, imageModel: ImageModel?, showDetailsImmediately: Boolean): Fragment {
            val fragment = LocationViewingFragment()
            val args = Bundle()
            args.putParcelable(ARG_ACTIVITY_LOG, activityLog)
            args.putParcelable(ARG_IMAGE_MODEL, imageModel)
            args.putBoolean(ARG_SHOW_DETAILS, showDetailsImmediately)
            fragment.arguments = args
            return fragment
        }

        /**
         * Track variant; a non-null track model switches the panel to the track stats block.
         */
        fun newInstance(activityLog: ActivityLog?, trackModel: Measurement?, showDetailsImmediately: Boolean): Fragment {
            val fragment = LocationViewingFragment()
            val args = Bundle()
            args.putParcelable(ARG_ACTIVITY_LOG, activityLog)
            args.putParcelable(ARG_TRACK_MODEL, trackModel)
            args.putBoolean(ARG_SHOW_DETAILS, showDetailsImmediately)
            fragment.arguments = args
            return fragment
        }
    }

    @Inject
    internal lateinit var harvestLogCacheManager: HarvestLogCacheManager

    /**
     * Receives the contract presenter; onPause later unsubscribes it.
     */
    override fun setPresenter(presenter: LocationViewingContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Injection comes first because onCreateView reads basemapDataModel and
     * harvestLogCacheManager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity!!.applicationContext as BaseMap).netComponent.inject(this)
        // Keys that were never stored read back as null or false, so only the model placed by the
        // chosen factory is non-null.
        arguments?.let {
            mActivityLog = it.getParcelable(ARG_ACTIVITY_LOG)
            mMarkerModel = it.getParcelable(ARG_MARKER_MODEL)
            mImageModel = it.getParcelable(ARG_IMAGE_MODEL)
            mTrackModel = it.getParcelable(ARG_TRACK_MODEL)
            mShowDetailsImmediately = it.getBoolean(ARG_SHOW_DETAILS)
            // Set baseMapUserId ID variable
            baseMapUserId = mActivityLog?.userProfile?.remoteId ?: 0L
        }
        // Host setup is requested here as well as in onAttach.
        mListener?.setupLocationViewingFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.fragment_location_viewing, container, false)

        locationViewingFragment = this
        // The helper presenter is built here, and the next step creates the location client.
        // setupMarkerUI and setupImageUI need that client for the distance text, so both must come
        // before the model branches below.
        locationViewingFragmentPresenter = LocationViewingFragmentPresenter(basemapDataModel, this)

        // Location Services
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // Layout manager for the weather list; setWeather later supplies its adapter.
        mRecyclerViewLayoutManager = LinearLayoutManager(context)
        val mRecyclerView: RecyclerView = mRootView.findViewById(R.id.rvWeather)
        mRecyclerView.setLayoutManager(mRecyclerViewLayoutManager)

        // Set up other UI
        mRootView.findViewById<Button>(R.id.btnCloseLog).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnBack).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnViewDetails).setOnClickListener(this)
        mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setOnClickListener(this)
        // With the show-details flag the panel opens expanded: the post info block for markers and
        // images, or the track stats block when a track model was passed.
        if (mShowDetailsImmediately) {
            mRootView.findViewById<RelativeLayout>(R.id.rlCloseLog).show()
            mRootView.findViewById<RelativeLayout>(R.id.rlViewDetails).gone()

            if (mTrackModel == null) {
                mRootView.findViewById<RelativeLayout>(R.id.rlParentPostInfo).show()
            } else {
                mRootView.findViewById<RelativeLayout>(R.id.rlParentPostInfo).gone()
                mRootView.findViewById<RelativeLayout>(R.id.rlTrackInfo).show()
            }
        }

        // Only one branch runs, checked in the order marker, image, track; the elevation requested
        // here arrives later in onLocationLoaded.
        if (mMarkerModel != null) {
            mPresenter?.let {
                it.loadElevation(
                    mMarkerModel!!.latLng.latitude,
                    mMarkerModel!!.latLng.longitude
                )
            }
            setupMarkerUI()
            if (mMarkerModel!!.weatherObservation != null) {
                setWeather(mMarkerModel!!.weatherObservation, mMarkerModel!!)
            }
            // The creation time is shown in local time for both markers and images.
            val date = TimeUtil.formattedLocalDateTime(mMarkerModel!!.created)
            mRootView.findViewById<TextView>(R.id.tvDateTimeForDisplayReadOnly).text = date
        } else if (mImageModel != null) {
            mPresenter?.let {
                it.loadElevation(
                    mImageModel!!.latLng.latitude,
                    mImageModel!!.latLng.longitude
                )
            }
            setupImageUI()
            if (mImageModel!!.weatherObservation != null) {
                setWeather(mImageModel!!.weatherObservation, mImageModel!!)
            }
            val date = TimeUtil.formattedLocalDateTime(mImageModel!!.created)
            mRootView.findViewById<TextView>(R.id.tvDateTimeForDisplayReadOnly).text = date
        } else if (mTrackModel != null) {
            // The track branch reads the log's first measurement, not mTrackModel. track and stats
            // must be set before setupTrackUI, which does nothing if either is null. An empty or
            // missing measurement list leaves both null, so no stats or graph points appear.
            mActivityLog?.let { log ->
                log.measurements?.let { elevations ->
                    if (elevations.isNotEmpty()) {
                        val measurement = elevations[0]
                        track = measurement.toTrack()
                        track?.let {
                            stats = Stats.fromTrack(it)
                        }
                        setupTrackUI()
                    }
                }
            }
        }

        // Set activity data
        mActivityLog?.let {
            // Badge visibility follows the author's pro status; the profile photo loads into the
            // badge's circle image only when a URL exists and the fragment is attached.
            mRootView.findViewById<ProBadge>(R.id.proBadge).setBadgeVisibility(it.userProfile.hasPro())
            if (it.userProfile.profileUrl != null && context != null) {
                Glide.with(context!!)
                    .load(it.userProfile.profileUrl)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                    )
                    .into(mRootView.findViewById<ProBadge>(R.id.proBadge).civProfile)
            }

            // Set activity name if the activity is cached
            val activity = basemapDataModel.getActivityById(it.activityId)
            // The activity name is shown only when getActivityById finds it locally; otherwise the
            // label keeps its layout text.
            activity?.let { act ->
                mRootView.findViewById<TextView>(R.id.tvActivityChosen).text = act.name
            }

            mRootView.findViewById<TextView>(R.id.tvFirstLastName).text = it.userProfile.fullName
            // City and state line: "City, State" when a city exists, the state name alone
            // otherwise, and left untouched when the profile has no state id.
            val stateId = it.userProfile.stateId
            if (stateId != null) {
                val city = it.userProfile.city
                city?.let { cityText ->
                    mRootView.findViewById<TextView>(R.id.tvCityState).text = "$cityText, ${getStateName(stateId.toInt())}"
                } ?: run {
                    mRootView.findViewById<TextView>(R.id.tvCityState).text = getStateName(stateId.toInt())
                }
            }

            // Set follow button depending on user isFriends
            context?.let { ctx ->
                if (it.userProfile.isFollowingThem) {
                    // Already following: gray "following" style. Otherwise green "follow".
                    // isFriends is set to match for onClick; when detached the whole block is
                    // skipped and isFriends stays false.
                    mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setBackgroundResource(R.drawable.unfollow_light_gray_round)
                    mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setTextColor(ContextCompat.getColor(ctx, R.color.gray3))
                    mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setText(R.string.following)
                    isFriends = true
                }
                else {
                    mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setBackgroundResource(R.drawable.follow_round_green)
                    mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setTextColor(ContextCompat.getColor(ctx, R.color.basemapGreen))
                    mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setText(R.string.follow)
                    isFriends = false
                }
            }
        }
        // The series is created even without an activity, so updateLocation always has a target;
        // styling, loading and touch handling happen only while an activity exists.
        mGraphSeries = LineGraphSeries()
        activity?.let {
            mGraphSeries?.isDrawBackground = true
            mGraphSeries?.color = ContextCompat.getColor(it, R.color.basemapGreen)
            mGraphSeries?.backgroundColor = ContextCompat.getColor(it, R.color.basemapGreenTransparent)
            mGraphSeries?.setAnimated(true)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMinX(0.0)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.setLabelVerticalWidth(150)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).addSeries(mGraphSeries)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setDrawBorder(true)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setBorderColor(ContextCompat.getColor(it, R.color.basemapGreen))
            // Manual x bounds let the loaders and updateLocation set the range themselves, from 0
            // to the total distance.
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.isXAxisBoundsManual = true
            mGraphSeries?.dataPointsRadius = 10F
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.gridColor = ContextCompat.getColor(it, R.color.basemapGray)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.isHighlightZeroLines = false
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.horizontalLabelsColor = ContextCompat.getColor(it, R.color.light_gray)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.verticalLabelsColor = ContextCompat.getColor(it, R.color.light_gray)
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.verticalLabelsVAlign = GridLabelRenderer.VerticalLabelsVAlign.MID
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.verticalLabelsAlign = Paint.Align.LEFT
            // Three horizontal labels by default; updateLocation switches to two while the plotted
            // distance is under 1.
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.numHorizontalLabels = 3
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.labelFormatter = GridLabelFormatter()
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.BOTH
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.reloadStyles()

            // Loading runs after addSeries, so the points go into a series the graph already
            // draws.
            loadGraph()

            // Only drags (ACTION_MOVE) over a track with location points are consumed; other
            // events return false so the view's own handling proceeds.
            mRootView.findViewById<GraphView>(R.id.overallTrackGraph).setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_MOVE && track != null && track!!.locations != null) {
                    touchGraphBasedOnLocations(v, event)
                    return@setOnTouchListener true
                }
                return@setOnTouchListener false
            }
        }

        // If the author id, turned into a string, differs from the signed-in profile id, the
        // details open at once without a tap on view details.
        val currentOwner = basemapDataModel.profile
        val ownerId = currentOwner.id
        if(baseMapUserId.toString() != ownerId)
        {
            openViewDetails()
        }

        return mRootView
    }

    /**
     * Appends live tracking points to the graph after a stored track has been drawn, and adjusts
     * the label count to the last plotted distance.
     */
    fun updateLocation(trackingBundle: TrackingBundle) {
		
		// Under 1 display unit, two labels are used instead of three.
		if (mLastDistance < 1) {
			mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.numHorizontalLabels = 2;
		}else {
			mRootView.findViewById<GraphView>(R.id.overallTrackGraph).gridLabelRenderer.numHorizontalLabels = 3;
		}
        // Nothing is plotted unless a tracking view model exists and a stored track has already
        // filled the graph; the view model gets the bundle first.
        if (mTrackingViewModel != null) {

            if (mGraphLoaded) {
                mTrackingViewModel!!.onLocationUpdate(trackingBundle)

                val newLocation = trackingBundle.location

                // A point needs a non-zero distance and a location. Example: live distances 0, 35,
                // 80 give points for 35 and 80 only, since 0 fails the first test.
                if ((trackingBundle.distance != 0.0) && (mLastDistanceSet || mLastDistance < trackingBundle.distance) && newLocation != null) {
                    // Distance goes to the user's long-distance unit and altitude to the small
                    // unit, the same conversions the stored-track points use.
                    val newDistance = UomManager.getInstance().calculateDistance(
                        trackingBundle.distance.toFloat()
                    )
                    val newElevation = UomManager.getInstance().calculateDistanceSmall(
                        newLocation.altitude.toFloat()
                    )

                    mLastDistance = newDistance
                    mLastDistanceSet = true

                    pointCount++
                    LogUtil.d("trackingfragment.distance: $newDistance")
                    // pointCount was just incremented and serves as the max-points argument, so
                    // the series keeps every point instead of dropping the oldest; the viewport
                    // then spans 0 to the newest distance.
                    mGraphSeries?.appendData(
                        DataPoint(newDistance, newElevation),
                        true,
                        pointCount
                    )
                    mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMinX(0.0)
                    mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMaxX(
                        newDistance
                    )
                }
            }
        }
    }

    /**
     * Fills the post info block for a marker: name, notes, coordinates, distance and marker type.
     */
    fun setupMarkerUI() {
        mMarkerModel?.let {
            // Populate data
            mRootView.findViewById<TextView>(R.id.tvObjectPostedName).text = it.name
            // Empty notes hide both the comment text and its label rather than showing a blank.
            if (it.notes.isNotEmpty())
                mRootView.findViewById<TextView>(R.id.tvComments).text = it.notes
            else {
                mRootView.findViewById<TextView>(R.id.tvComments).gone()
                mRootView.findViewById<TextView>(R.id.tvCommentsLabel).gone()
            }
            mRootView.findViewById<TextView>(R.id.tvLatLng).text = it.latLngText
            // The distance text is filled asynchronously by the location client's callback.
            computeAndSetMarkerDistance()

            // Set marker type to locally stored world data model
            val markerTypeId = it.markerTypeId
            // The model's marker type is replaced by the locally stored one for its id. Its local
            // image is then loaded into both the large details image and the small type icon.
            it.markerType = basemapDataModel.getMarkerType(markerTypeId)
            it.markerType.let {
                mRootView.findViewById<ImageView>(R.id.ivDetailsImage).scaleType =
                    ImageView.ScaleType.FIT_CENTER
                context?.let {ctx ->
                    Glide.with(ctx)
                        .load(it.getLocalImageUri(ctx))
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        )
                        .into(mRootView.findViewById<ImageView>(R.id.ivDetailsImage))
                    mRootView.findViewById<ImageView>(R.id.ivMarkerTypeIcon).scaleType =
                        ImageView.ScaleType.FIT_CENTER
                    Glide.with(ctx)
                        .load(it.getLocalImageUri(ctx))
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        )
                        .into(mRootView.findViewById<ImageView>(R.id.ivMarkerTypeIcon))
                }
                mRootView.findViewById<TextView>(R.id.tvMarkerTypeChosen).text = it.name
            }
        }
    }

    /**
     * Unlike markers, notes are shown even when empty, the photo fills the details image edge to
     * edge with no padding, and the marker-type views are hidden.
     */
    fun setupImageUI() {
        mImageModel?.let {
            // Populate data
            mRootView.findViewById<TextView>(R.id.tvObjectPostedName).text = it.name
            mRootView.findViewById<TextView>(R.id.tvComments).text = it.notes
            mRootView.findViewById<TextView>(R.id.tvLatLng).text = it.latLngText
            computeAndSetImageDistance()

            mRootView.findViewById<ImageView>(R.id.ivDetailsImage).scaleType =
                ImageView.ScaleType.CENTER_CROP
            mRootView.findViewById<ImageView>(R.id.ivDetailsImage).setPadding(0,0,0,0)
            context?.let { ctx ->
                Glide.with(ctx)
                    .load(it.getLocalImageUri(ctx))
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(mRootView.findViewById<ImageView>(R.id.ivDetailsImage))
            }

            mRootView.findViewById<TextView>(R.id.tvMarkerTypeChosen).gone()
            mRootView.findViewById<TextView>(R.id.tvMarkerType).gone()
            mRootView.findViewById<ImageView>(R.id.ivMarkerTypeIcon).gone()

        }
    }

    /**
     * Fills the track stats block only when the track model, stats and converted track are all
     * present. The name comes from the model and elapsed time from the track; distance, speeds and
     * elevations come from stats, with unit labels from UomManager.
     */
    fun setupTrackUI() {
        mTrackModel?.let {
            stats?.let { stat ->
                track?.let {
                    trackItem ->
                    mRootView.findViewById<TextView>(R.id.tvTrackName).text = it.name
                    // Set distance
                    mRootView.findViewById<TextView>(R.id.tvTrackDistance).text =
                        UomManager.getInstance().getDistance(stat.distance)
                    mRootView.findViewById<TextView>(R.id.tvUomDistance).text =
                        UomManager.getInstance().distanceUnitText
                    // Set duration
                    mRootView.findViewById<TextView>(R.id.tvDuration).text = trackItem.elapsedTimeText
                    // Set speed
                    mRootView.findViewById<TextView>(R.id.tvUomCurrentSpeed).text = UomManager.getInstance().speedUnit
                    mRootView.findViewById<TextView>(R.id.tvAverageSpeed).text =
                        DistanceUtil.getSpeedText(stat.averageSpeed)
                    mRootView.findViewById<TextView>(R.id.tvAverageSpeedUom).text = UomManager.getInstance().speedUnit
                    mRootView.findViewById<TextView>(R.id.tvTopSpeed).text =
                        DistanceUtil.getSpeedText(stat.maxSpeed)
                    mRootView.findViewById<TextView>(R.id.tvUomSpeed).text = UomManager.getInstance().speedUnit
                    // Set elevation
                    mRootView.findViewById<TextView>(R.id.tvElevationLowest).text =
                        DistanceUtil.getElevation(stat.minAltitude)
                    mRootView.findViewById<TextView>(R.id.tvUomCurrentElevation).text =
                        UomManager.getInstance().elevationUnit
                    mRootView.findViewById<TextView>(R.id.tvElevationGain).text =
                        DistanceUtil.getElevation(stat.elevationGain)
                    mRootView.findViewById<TextView>(R.id.tvUomCurrentElevationGain).text =
                        UomManager.getInstance().elevationUnit
                    mRootView.findViewById<TextView>(R.id.tvElevationHigh).text =
                        DistanceUtil.getElevation(stat.maxAltitude)
                    mRootView.findViewById<TextView>(R.id.tvUomElevationHigh).text =
                        UomManager.getInstance().elevationUnit
                }
            }
        }
    }

    /**
     * Maps a drag to a location index, scaled by the number of location points.
     */
    internal fun touchGraphBasedOnLocations(v: View, event: MotionEvent) {
        track?.let {
            touchGraph(v, event, it.locations.size)
        }
    }

    /**
     * Same mapping, scaled by the number of elevation points.
     */
    @Suppress("unused")
    private fun touchGraphBasedOnElevations(v: View, event: MotionEvent) {
        track?.let {
            touchGraph(v, event, it.elevations.size)
        }
    }

    /**
     * Turns the touch x into a fraction of the plot width, then into a point index; the touch
     * offset and the width both drop the content left edge plus 10. Example: event.x 310, v.left
     * 0, graphContentLeft 100, width 1110 give X 200, end 1000, percent 0.2. With 50 points that
     * is position 10, whose location goes to MapController. Indexes below 0 or at or past the
     * location count are ignored.
     */
    private fun touchGraph(v: View, event: MotionEvent, count: Int) {
        track?.let { oTrack ->
            val X: Float =
                (event.x - v.left - mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentLeft - 10).toFloat()
            val end: Float = (v.width - mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentLeft - 10).toFloat()
            val percent = X / end
            val position = (count * percent).toInt()
            println("X: " + X + " Y:  Percent = " + percent + " count: " + count)
            println("position : $position")
            if (oTrack.locations != null) {
                if (oTrack.locations.size > position) {
                    if (position >= 0) {
                        MapController.setElevationProfileLocation(oTrack.locations[position])
                    }
                }
            }
            // The cursor line is drawn only when the touch is strictly inside the plot's content
            // rectangle; it spans the content's full height at the touch x.
            if (event.x > mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentLeft && event.x < mRootView.findViewById<GraphView>(
                    R.id.overallTrackGraph
                ).graphContentLeft + mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentWidth &&
                event.y < mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentTop + mRootView.findViewById<GraphView>(
                    R.id.overallTrackGraph
                ).graphContentHeight && event.y > mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentTop
            ) {
                mRootView.findViewById<DrawView>(R.id.lytTrackGraphHolder)
                    .drawLine(
                        event.x,
                        event.x,
                        mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentTop.toFloat(),
                        (mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentTop + mRootView.findViewById<GraphView>(
                            R.id.overallTrackGraph
                        ).graphContentHeight).toFloat(),
                        event.y,
                        mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentLeft.toFloat(),
                        mRootView.findViewById<GraphView>(R.id.overallTrackGraph).graphContentWidth.toFloat()
                    )
            }
        }
    }

    /**
     * Prefers the stored elevation pairs and falls back to raw locations; with neither, the graph
     * stays empty and mGraphLoaded stays false.
     */
    private fun loadGraph() {
        track?.let {
            if (it.elevations != null) {
                loadGraphBasedOnElevations()
            } else if (it.locations != null) {
                loadGraphBasedOnLocations()
            }
        }
    }

    /**
     * Plots stored [distance, altitude] pairs, one point per distinct rising distance, and sets
     * the x range to the last distance.
     */
    private fun loadGraphBasedOnElevations() {
        track?.let {
            // This local count gives the final index below; the field of the same name is bumped
            // through this.pointCount.
            val pointCount = it.elevations.size
            if (it.elevations.size > 0) {
                // Sort by distance, ascending
                val elevations = it.elevations
                // Sorting in place by element 0, the distance, puts x values in ascending order
                // for the append loop.
                elevations.sortWith(Comparator {lhs, rhs ->
                    // -1 - less than, 1 - greater than, 0 - equal
                    if (lhs[0] < rhs[0]) -1 else if (lhs[0] > rhs[0]) 1 else 0
                })

                // Add a point only where the distance increases
                var lastDistance = 0.0
                var totalDistance = 0.0
                var item: IntArray
                var i = 0
                // Example with converted distances 0, 120, 120, 300: only 120 and 300 are plotted.
                // The first item fails lastDistance < totalDistance since both are 0, and the
                // repeated 120 fails it too.
                while (i < it.elevations.size) {
                    item = it.elevations[i]
                    this.pointCount++
                    totalDistance = UomManager.getInstance().calculateDistance(item[0].toFloat())
                    // Need to check if distance is greater than last (avoids crash)
                    if (lastDistance < totalDistance) {
                        val altitude = UomManager.getInstance().calculateDistanceSmall(item[1].toFloat())
                        // The max-points argument is the item count, and no more than that many
                        // points are appended, so none is dropped.
                        mGraphSeries?.appendData(
                            DataPoint(totalDistance, altitude),
                            true,
                            it.elevations.size
                        )
                        lastDistance = totalDistance
                    }
                    i++
                }

                mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMinX(0.0)
                // After sorting, the last item holds the largest distance, converted the same way,
                // so the x range ends at the largest plotted x.
                val lastLocation = it.elevations[pointCount - 1]
                totalDistance = lastLocation[0].toDouble()
                totalDistance = UomManager.getInstance().calculateDistance(totalDistance.toFloat())
                mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMaxX(totalDistance)
                mGraphLoaded = true
            }
        }
    }

    /**
     * Builds the profile from raw points stored as [longitude, latitude, altitude], summing
     * straight-line meters between consecutive points. Every point is plotted, the first at
     * distance 0. Example: three points 50 m and 70 m apart give x values for 0, 50 and 120
     * meters, converted to the user's unit. The viewport then ends at the converted 120.
     */
    private fun loadGraphBasedOnLocations() {
        track?.let {
            var totalDistance = 0f
            var locA: Location
            var currentLocation: Location? = null
            if (it.locations.size > 0) {
                var item: DoubleArray
                var i = 0
                while (i < it.locations.size) {
                    item = it.locations[i]
                    pointCount++
                    locA = Location("dummyProvider")
                    locA.longitude = item[0]
                    locA.latitude = item[1]
                    locA.altitude = item[2]
                    if (currentLocation != null) {
                        totalDistance += currentLocation.distanceTo(locA)
                    }

                    // Convert the total distance and elevation to the user's desired units
                    val convertedDistance = UomManager.getInstance().calculateDistance(totalDistance)
                    val altitude = UomManager.getInstance().calculateDistanceSmall(locA.altitude.toFloat())
                    mGraphSeries?.appendData(
                        DataPoint(convertedDistance, altitude),
                        true,
                        it.locations.size
                    )
                    currentLocation = locA
                    i++
                }
                mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMinX(0.0)
                val convertedTotalDistance = UomManager.getInstance().calculateDistance(totalDistance)
                mRootView.findViewById<GraphView>(R.id.overallTrackGraph).viewport.setMaxX(convertedTotalDistance)
                mGraphLoaded = true
            }
        }
    }

    /**
     * Presenter callback for loadElevation: meters are converted to the user's small unit and
     * shown with its unit label.
     */
    override fun onLocationLoaded(elevationMeters: Int) {
        mRootView.findViewById<TextView>(R.id.tvElevation).setText("" +
                UomManager.getInstance().calculateDistanceSmall(elevationMeters.toFloat()) + " " +
                UomManager.getInstance().elevationUnit)
    }

    /**
     * Builds a new weather adapter for the given observation and object on each call; skipped when
     * detached.
     */
    override fun setWeather(weatherFullInfo: WeatherFullInfo, basemapObject: IBasemapObject) {
        context?.let {
            weatherAdapter = WeatherAdapter(weatherFullInfo, it, isMyContent, listener, basemapObject)
            mRootView.findViewById<RecyclerView>(R.id.rvWeather).adapter = weatherAdapter
        }
    }

    /**
     * Shows the distance from the device to the marker. Returns without touching the text when
     * detached or when neither fine nor coarse location permission is granted.
     */
    private fun computeAndSetMarkerDistance() {
        if (context == null) {
            return
        }

        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Uses the client's last location, falling back to the location service's last known one.
        // No fix, or a latitude or longitude of exactly 0, shows the unknown-location text. A
        // distance of exactly 0 shows "0" plus the unit.
        mFusedLocationClient?.let { client ->
            client.lastLocation.addOnSuccessListener {location ->
                mRootView.findViewById<TextView>(R.id.tvDistance).show()
                var currLocation: Location? = location

                if (currLocation == null)
                    currLocation = BaseMapLocationService.lastKnownLocation
                val markerLocation = getMarkerLocation()

                if (currLocation == null
                    || currLocation.latitude == 0.0
                    || currLocation.longitude == 0.0) {
                    mRootView.findViewById<TextView>(R.id.tvDistance).setText(R.string.unknown_location)
                } else {
                    val distance = markerLocation.distanceTo(currLocation)
                    if (distance != 0.0f)
                        mRootView.findViewById<TextView>(R.id.tvDistance).text =
                            UomManager.getInstance().getDistance(
                                distance.toDouble()
                            ) + " " +
                                        UomManager.getInstance().distanceUnitText
                    else
                        mRootView.findViewById<TextView>(R.id.tvDistance).text =
                            "0 ${UomManager.getInstance().distanceUnitText}"
                }
            }
        }
    }

    /**
     * Same flow as the marker version, measured to the image's position.
     */
    private fun computeAndSetImageDistance() {
        if (context == null) {
            return
        }

        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        mFusedLocationClient?.let { client ->
            client.lastLocation.addOnSuccessListener {location ->
                mRootView.findViewById<TextView>(R.id.tvDistance).show()
                var currLocation: Location? = location

                if (currLocation == null)
                    currLocation = BaseMapLocationService.lastKnownLocation
                val markerLocation = getImageLocation()

                if (currLocation == null
                    || currLocation.latitude == 0.0
                    || currLocation.longitude == 0.0) {
                    mRootView.findViewById<TextView>(R.id.tvDistance).setText(R.string.unknown_location)
                } else {
                    val distance = markerLocation.distanceTo(currLocation)
                    if (distance != 0.0f)
                        mRootView.findViewById<TextView>(R.id.tvDistance).text =
                            UomManager.getInstance().getDistance(
                                distance.toDouble()
                            ) + " " +
                                        UomManager.getInstance().distanceUnitText
                    else
                        mRootView.findViewById<TextView>(R.id.tvDistance).text =
                            "0 ${UomManager.getInstance().distanceUnitText}"
                }
            }
        }
    }

    /**
     * Location built from the marker's coordinates, with 0.0 for any part that is absent.
     */
    fun getMarkerLocation(): Location {
        val mMarkerLocation = Location("")
        mMarkerLocation.latitude = mMarkerModel?.latLng?.latitude ?: 0.0
        mMarkerLocation.longitude = mMarkerModel?.latLng?.longitude ?: 0.0
        return mMarkerLocation
    }

    /**
     * Location built from the image's coordinates, with 0.0 for any part that is absent.
     */
    fun getImageLocation(): Location {
        val mMarkerLocation = Location("")
        mMarkerLocation.latitude = mImageModel?.latLng?.latitude ?: 0.0
        mMarkerLocation.longitude = mImageModel?.latLng?.longitude ?: 0.0
        return mMarkerLocation
    }

    /**
     * Linear search of the cached states by id; returns null when the list is null or no state
     * matches.
     */
    fun getStateName(stateId: Int): String? {
        val states: List<State>? = basemapDataModel.statesList
        states?.let {
            for (item in states) {
                if (item.id == stateId) {
                    return item.name
                }
            }
        }

        return null
    }


    /**
     * The host activity must implement IFragmentListenerProvider or the cast throws; the listener
     * is fetched by key and class, then asked to set up.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = (context as IFragmentListenerProvider).getFragmentListener("MarkerDetailFragment", MarkerDetailFragmentListener::class.java)
        mListener?.apply {
            setupLocationViewingFragment()
        }
    }

    /**
     * When recreated from saved state, the fragment pops the activity's back stack instead of
     * rebuilding the panel.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        savedInstanceState?.let {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Stops the presenter's subscriptions when the fragment leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        mPresenter?.unsubscribe()
    }

    /**
     * Tells the host to tear down, passing whether check-wind was chosen, then saves the favorite
     * state with false.
     */
    override fun onDetach() {
        super.onDetach()
        mListener?.tearDownLocationViewingFragment(goToCheckWind)
        basemapDataModel.saveFavoriteFromLocationViewing(false)
    }

    /**
     * True only when the clicked wrapper holds a track and its remoteId equals this fragment's
     * track model remoteId; false otherwise, including when no track model was passed.
     */
    fun isItSameTrack(clickedTrackOnTheMap: TrackWrapper?): Boolean {
        if (clickedTrackOnTheMap?.track != null) {
            this.mTrackModel?.let { trackModel ->
                return trackModel.remoteId == clickedTrackOnTheMap.remoteId
            }
        }
        return false
    }

    /**
     * Expands the panel. Markers and images get the post info, and harvest logs (non-zero
     * huntTypeId) also get species and weapon names, from the log or else the harvest cache by id,
     * empty if neither has them. Hunt-stand markers add the ideal-wind view; tracks show only the
     * stats block.
     */
    fun openViewDetails() {
        mRootView.findViewById<RelativeLayout>(R.id.rlCloseLog).show()
        mRootView.findViewById<RelativeLayout>(R.id.rlViewDetails).gone()

        if (mTrackModel == null) {
            mRootView.findViewById<RelativeLayout>(R.id.rlParentPostInfo).show()
            mActivityLog?.let { log ->
                if (log.huntTypeId != 0) {
                    // Sets data for harvest details
                    mRootView.findViewById<RelativeLayout>(R.id.lytHarvestDetails).show()

                    // Gets species name
                    var speciesName = ""
                    log.species?.let {
                        speciesName = it.name
                    } ?: run {
                        harvestLogCacheManager.getHarvestSpeciesById(log.speciesId)?.let {
                            speciesName = it.name
                        }
                    }

                    // Gets weaponName
                    var weaponName = ""
                    log.weapon?.let {
                        weaponName = it.name
                    } ?: run {
                        harvestLogCacheManager.getHarvestWeaponById(log.weaponId)?.let {
                            weaponName = it.name
                        }
                    }

                    // Setting the harvest details data
                    mRootView.findViewById<HarvestDetailsView>(R.id.harvestLogContent).setupUI(
                        log,
                        speciesName,
                        weaponName,
                        log.state
                    )
                }
            }
            mMarkerModel?.let {
                if (it.isHuntStand)
                {
                    val huntStand = it.extendedData?.huntStandData

                    // Sets data for hunt stand
                    mRootView.findViewById<RelativeLayout>(R.id.location_viewing_content_layout_hunt_stand).show()
                    // The check-wind callback acts only when an ideal wind is set; it records
                    // goToCheckWind for onDetach before asking the host to open the wind check.
                    mRootView.findViewById<IdealWindDirectionView>(R.id.location_viewing_content_layout_hunt_stand_content).setupUI(huntStand, isMyContent, object: IdealWindDirectionView.Listener{
                        override fun onCheckWindPressed(hasIdealWindSet: Boolean) {
                            if (hasIdealWindSet) {
                                goToCheckWind = true
                                mListener?.onCheckWindPressed(mMarkerModel!!, mActivityLog)
                            }
                        }

                    })

                }
            }

        } else {
            mRootView.findViewById<RelativeLayout>(R.id.rlParentPostInfo).gone()
            mRootView.findViewById<RelativeLayout>(R.id.rlTrackInfo).show()
        }
    }

    /**
     * Back removes this track from the map before popping; Close collapses the panel to the
     * view-details row. Follow toggles on isFriends, and the button changes only when the
     * presenter reports success.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> {
                track?.let { MapController.removeTrack(it) }
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.btnCloseLog -> {
                mRootView.findViewById<RelativeLayout>(R.id.rlCloseLog).gone()
                mRootView.findViewById<RelativeLayout>(R.id.rlViewDetails).show()
                mRootView.findViewById<RelativeLayout>(R.id.rlParentPostInfo).gone()
                mRootView.findViewById<RelativeLayout>(R.id.rlTrackInfo).gone()
            }
            R.id.btnViewDetails -> {
                openViewDetails()
            }
            R.id.btnFollowUnfollowPerson -> {
                if (isFriends)
                    mPresenter?.unfollow(baseMapUserId)
                else
                    mPresenter?.getNewUserToFollow(baseMapUserId)
            }
        }
    }

    /**
     * Follow succeeded: updates the log's profile flag and isFriends and restyles the button as
     * following; the text color changes only while attached.
     */
    override fun onFollowSuccess() {
        mActivityLog?.userProfile?.isFollowingThem = true
        mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setBackgroundResource(R.drawable.unfollow_light_gray_round)
        context?.let {
            mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.gray3
                )
            )
        }
        mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setText(R.string.following)
        isFriends = true
    }

    /**
     * Unfollow succeeded: mirrors onFollowSuccess, restoring the green follow style and clearing
     * isFriends.
     */
    override fun onUnfollowSuccess() {
        mActivityLog?.userProfile?.isFollowingThem = false
        mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setBackgroundResource(R.drawable.follow_round_green)
        context?.let {
            mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setTextColor(
                ContextCompat.getColor(
                    it,
                    R.color.basemapGreen
                )
            )
        }
        mRootView.findViewById<Button>(R.id.btnFollowUnfollowPerson).setText(R.string.follow)
        isFriends = false
    }

    /**
     * No message is shown, so a failed follow or unfollow leaves the button and isFriends as they
     * were.
     */
    override fun onNetworkError(throwable: Throwable) {
        // Network errors are ignored here
    }

}

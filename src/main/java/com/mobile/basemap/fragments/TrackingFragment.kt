/*
 * Shows a bottom sheet for one track with its stats, a distance-over-elevation graph, and controls
 * to pause, stop, save, log, rename, delete or discard it. onCreate reads the track and flags from
 * the arguments, and onCreateView builds the view once, picking a condensed layout for a stored
 * track or a live layout while tracking, then plots the stored points. While tracking, local
 * broadcasts received between onResume and onPause reach updateLocation, which extends the same
 * series. Actions go out through the host's Listener and TrackListener callbacks, and the dialogs
 * call back into this fragment.
 */
package com.mobile.basemap.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.LineGraphSeries
import com.mobile.basemap.BaseMap
import com.mobile.basemap.GeoJson.Stats
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.databinding.TrackingFragmentBinding
import com.mobile.basemap.databinding.TrackingFragmentCondencedBinding
import com.mobile.basemap.datamodel.TrackingBundle
import com.mobile.basemap.datamodel.viewModel.TrackingViewModel
import com.mobile.basemap.dialogs.BaseMapConfirmationDialog
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.dialogs.MapNameConfirmationDialog
import com.mobile.basemap.dialogs.MapReNameConfirmationDialog
import com.mobile.basemap.dialogs.StopTrackingConfirmationDialog
import com.mobile.basemap.gone
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.listeners.TrackingFragmentListener
import com.mobile.basemap.map.BaseMapClusterItem
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.DrawView
import com.mobile.basemap.utils.LogUtil

import javax.inject.Inject

class TrackingFragment : BaseBottomSheetFragment(), View.OnClickListener,
    MapNameConfirmationDialog.Listener, DeleteConfirmationDialog.Listener, BaseMapConfirmationDialog.Listener, MapReNameConfirmationDialog.Listener,
    StopTrackingConfirmationDialog.Listener {
    /**
     * Host callbacks for tracking and navigation, looked up in onAttach through the activity's
     * IFragmentListenerProvider; it may be null, so calls on it are optional.
     */
    private var mListener: Listener? = null
    /**
     * Track read from the arguments in onCreate; most actions do nothing when it is null.
     */
    private var mTrack: Track? = null
    /**
     * The attaching context cast to TrackListener; it receives rename, delete, save and discard
     * results.
     */
    private var mTrackListener: TrackListener? = null
    private var mLogExists = false
    private var mShowDone = false
    /**
     * Starts from the arguments, is set to true when the log button is tapped, and is handed to
     * tearDownTrackingFragment in onDestroy.
     */
    private var mContinueToAddLog = false
    private var mTrackingViewModel: TrackingViewModel? = null
    private var graph: GraphView? = null
    /**
     * Single series shared by the initial load and by live updates, so x values must keep growing
     * across both.
     */
    private var mGraphSeries: LineGraphSeries<DataPointInterface>? = null
    /**
     * Boundary kept from onDiscardSaveMap until the user confirms the discard in
     * onConfirmationYes.
     */
    private var mMapBoundary: IMap? = null
    /**
     * Last plotted distance, already converted by UomManager; it also picks 2 or 3 horizontal
     * labels in updateLocation.
     */
    private var mLastDistance = 0.0
    /**
     * Counts the points walked by the loaders and the live updates; it drives thinning and the
     * series' max point count, and it is never reset.
     */
    var pointCount: Int = 0

    var willBeReplaced: Boolean = false

    /**
     * Stays false until loadGraph has plotted any stored points, and updateLocation adds no graph
     * points until then.
     */
    private var mGraphLoaded = false

    private var mLastDistanceSet = false

    /**
     * Cached root view; onCreateView returns it again instead of inflating a second time.
     */
    private var mView: View? = null;

    /**
     * Altitude carried forward for locations that have only longitude and latitude.
     */
    private var lastKnownAltitude = 0.0

    @Inject
    internal lateinit var mSessionManager: SessionManager

    /**
     * Registered only in onResume while the track is being tracked; it handles position updates
     * and elapsed-time updates.
     */
    private val mLocationBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "action_location_update") {
                // The safe cast drops an extra that is missing or not a TrackingBundle, so the
                // update is skipped without an exception.
                val locationBundle =
                    intent.getParcelableExtra<Parcelable>("arg_track_location") as? TrackingBundle
                locationBundle?.let {
                    updateLocation(it)
                }
            } else if (intent.action == "action_time_update") {
                // The time arrives already formatted and goes straight to the view model.
                mTrackingViewModel?.setTime(intent.getStringExtra("arg_elapsed_time_formatted"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are written by newInstance; if there are none, every flag stays false and
        // mTrack stays null.
        arguments?.let {
            mTrack = it.getParcelable(ARG_TRACK)
            mLogExists = it.getBoolean(ARG_ACTIVITY_LOG_EXISTS)
            mShowDone = it.getBoolean(ARG_SHOW_DONE)
            mContinueToAddLog = it.getBoolean(ARG_CONTINUE_TO_ADD_LOG)
        }
    }

    @SuppressLint("SetTextI18n", "Range")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity?.applicationContext as BaseMap).netComponent.inject(this)
        // The view is built only once per instance, so when the fragment is shown again it keeps
        // its graph and series.
        if (mView == null) {
            mTrackingViewModel = TrackingViewModel()
            // With a null track, no layout is inflated and mView stays null, so the method returns
            // null.
            mTrack?.let { track ->
                val dataBinding: ViewDataBinding
                // Stored tracks get the condensed layout with menu, cancel, done and log buttons,
                // while a track being tracked gets the full layout without them.
                if (!track.isTracking) {
                    dataBinding = DataBindingUtil.inflate(
                        inflater,
                        R.layout.tracking_fragment_condenced, container, false
                    )
                    mView = dataBinding.root
                    (dataBinding as TrackingFragmentCondencedBinding).dataModel = mTrackingViewModel

                    dataBinding.root.findViewById<EditText>(R.id.etTrackName)?.run {
                        setText(nameOfObject)
                    }

                    dataBinding.root.findViewById<ImageButton>(R.id.btnMenu)?.run {
                        setOnClickListener(this@TrackingFragment)
                    }
                    dataBinding.root.findViewById<Button>(R.id.btnCancel)?.run {
                        setOnClickListener(this@TrackingFragment)
                    }
                    dataBinding.root.findViewById<Button>(R.id.btnDone)?.run {
                        setOnClickListener(this@TrackingFragment)
                    }
                    // The log button is hidden in the isIgaapBuild variant, so the btnLog branch
                    // of onClick cannot be reached there.
                    if (BaseMap.isIgaapBuild) {
                        dataBinding.root.findViewById<Button>(R.id.btnLog)?.run {
                            gone()
                        }
                    } else {
                        dataBinding.root.findViewById<Button>(R.id.btnLog)?.run {
                            setOnClickListener(this@TrackingFragment)
                        }
                    }

                    dataBinding.root.findViewById<ImageView>(R.id.ivMoreInfo)?.setOnClickListener(this)
                } else {
                    dataBinding = DataBindingUtil.inflate(
                        inflater,
                        R.layout.tracking_fragment, container, false
                    )
                    mView = dataBinding.root
                    (dataBinding as TrackingFragmentBinding).dataModel = mTrackingViewModel
                    dataBinding.root.findViewById<EditText>(R.id.etTrackName)?.run {
                        setText(nameOfObject)
                    }

                    dataBinding.root.findViewById<ImageView>(R.id.ivMoreInfo)?.setOnClickListener(this)
                }
            }

            mView?.let { view ->
                graph = view.findViewById<View>(R.id.graph) as GraphView

                val mainFloatingActionButtonLocate: FloatingActionButton? = view.findViewById(R.id.mainFabMyLocation)
                mainFloatingActionButtonLocate?.setSafeOnClickListener {

                    mListener?.onCenterOnMyLocationClick()
                }

                activity?.let {
                    // Series styling: green line over a filled translucent background, drawn with
                    // animation.
                    mGraphSeries = LineGraphSeries()
                    mGraphSeries?.apply {
                        isDrawBackground = true
                        color = ContextCompat.getColor(it, R.color.basemapGreen)
                        backgroundColor = ContextCompat.getColor(it, R.color.basemapGreenTransparent)
                        setAnimated(true)
                        setDataPointsRadius(10f)
                    }
                    graph?.apply {
                        viewport.setMinX(0.0)
                        gridLabelRenderer.labelVerticalWidth = 150
                        addSeries(mGraphSeries)
                        viewport.setDrawBorder(true)
                        viewport.borderColor = ContextCompat.getColor(it, R.color.basemapGreen)
                        // X bounds are set by hand after each load or update, from 0 to the last
                        // converted distance.
                        viewport.setXAxisBoundsManual(true)
                        gridLabelRenderer.gridColor = ContextCompat.getColor(it, R.color.basemapGray)
                        gridLabelRenderer.setHighlightZeroLines(false)
                        gridLabelRenderer.setHorizontalLabelsColor(ContextCompat.getColor(it, R.color.light_gray))
                        gridLabelRenderer.setVerticalLabelsColor(ContextCompat.getColor(it, R.color.light_gray))
                        gridLabelRenderer.setVerticalLabelsVAlign(GridLabelRenderer.VerticalLabelsVAlign.MID)
                        gridLabelRenderer.setVerticalLabelsAlign(Paint.Align.LEFT)
                        gridLabelRenderer.apply {
                            numHorizontalLabels = 3
                            gridStyle = GridLabelRenderer.GridStyle.BOTH
                            reloadStyles()
                            // Adds the distance and elevation unit names to the axis labels.
                            setLabelFormatter(TrackingFragmentLabelFormatter())
                        }

                        // Only drag moves are consumed; they move the profile marker and draw a
                        // cursor line. Other touch events fall through to the graph.
                        setOnTouchListener(View.OnTouchListener { graphView, event ->
                            if (event.action == MotionEvent.ACTION_MOVE) {
                                val track = mTrack ?: return@OnTouchListener false

                                // Uses the same source as loadGraph: locations when the first one
                                // carries a third value for altitude, otherwise the elevations
                                // list.
                                if (track.locations != null && track.locations.isNotEmpty() && track.locations[0].size >= 3) {
                                    touchGraphBasedOnLocations(graphView, event)
                                } else if (track.elevations != null) {
                                    touchGraphBasedOnElevations(graphView, event)
                                } else {
                                    return@OnTouchListener false
                                }
                                return@OnTouchListener true
                            }
                            return@OnTouchListener false
                        })
                    }
                }

                view.findViewById<LinearLayout>(R.id.lytPauseTracking)?.setOnClickListener(this)
                view.findViewById<LinearLayout>(R.id.lytStopTracking)?.setOnClickListener(this)
                // The label shows the action that a tap will perform, not the current state.
                if (mSessionManager.isTrackingOnPause) {
                    view.findViewById<TextView>(R.id.tvPause)?.text = "Resume"
                } else {
                    view.findViewById<TextView>(R.id.tvPause)?.text = "Pause"
                }

                // Defaults for every track; the finished-track branch below may hide Done or
                // relabel Cancel.
                view.findViewById<Button>(R.id.btnDone)?.visibility = View.VISIBLE

                view.findViewById<Button>(R.id.btnCancel)?.text = getString(R.string.CLOSE)

                mTrack?.let { track ->
                    if (track.isInProgress) {
                        view.findViewById<LinearLayout>(R.id.lytPauseStop).visibility = View.VISIBLE

                        val trackingBundle = track.trackingBundle
                        updateLocation(trackingBundle)
                        mTrackingViewModel?.setTime(track.elapsedTimeText)
                        if (track.isTracking) {
                            // While tracking, the bundle is rebuilt from the track before it is
                            // pushed to the view model, so the numbers shown reflect the latest
                            // state.
                            track.setupTrackingBundle()
                            mTrackingViewModel?.onLocationUpdate(track.trackingBundle)
                            mTrackingViewModel?.setTime(track.elapsedTimeText)
                        }
                    } else {
                        view.findViewById<LinearLayout>(R.id.lytPauseStop)?.visibility = View.GONE

                        // A track that is not in progress shows summary stats computed from the
                        // whole track.
                        val stats = Stats.fromTrack(track)
                        mTrackingViewModel?.onLocationUpdate(stats)
                        //In case of finished track
                        if (track.localId > 0) {
                            // With mShowDone, Cancel becomes Discard and routes through
                            // onDiscardSaveMap in onClick.
                            if (mShowDone) {
                                view.findViewById<Button>(R.id.btnDone)?.visibility = View.VISIBLE
                                view.findViewById<Button>(R.id.btnCancel)?.text = getString(R.string.DISCARD)
                            } else {
                                view.findViewById<Button>(R.id.btnDone)?.visibility = View.GONE
                            }
                            // The log button offers Edit when a log already exists and Save
                            // otherwise.
                            if (mLogExists) {
                                val logButton = view.findViewById<Button>(R.id.btnLog)
                                logButton?.text = getString(R.string.edit_log)
                            } else {
                                val logButton = view.findViewById<Button>(R.id.btnLog)
                                logButton?.text = getString(R.string.SAVE_LOG)
                            }
                        }
                    }
                }

                // Hiding also turns off the track zoom offset and re-centres on the user.
                view.findViewById<LinearLayout>(R.id.lytHide)?.setSafeOnClickListener {
                    mListener?.onHideClick()
                    MapController.setZoomToTrackScreenOffset(false)
                    mListener?.onCenterOnMyLocationClick()
                }

                // Runs last, so the series and its axis bounds exist before any broadcast arrives
                // in onResume.
                loadGraph()
            }
        }
        return mView
    }

    private fun onMenuClick(view: View) {
        // A MenuBuilder with MenuPopupHelper is used so that the popup can be forced to show item
        // icons.
        val popup = MenuBuilder(view.context)
        MenuInflater(view.context).inflate(R.menu.track_options_menu, popup)
        val helper = MenuPopupHelper(view.context, popup, view, false, 0, R.style.PopupMenu)
        helper.setForceShowIcon(true)
        helper.show()

        popup.setCallback(object : MenuBuilder.Callback {
            override fun onMenuModeChange(menu: MenuBuilder) {}
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.edit_item -> {
                        showRenameDialog()
                    }
                    R.id.delete_item -> {
                        activity?.let { activity ->
                            DeleteConfirmationDialog.newInstance(this@TrackingFragment, this@TrackingFragment.nameOfObject, -1)
                                .show(activity.supportFragmentManager, "DeleteConfirmationDialog")
                        }
                    }
                }
                // Returning false reports the item as not handled by this callback.
                return false
            }
        })
    }

    private fun showRenameDialog() {
        fragmentManager?.let { fragmentManager ->
            val confirmationDialog = MapReNameConfirmationDialog.newInstance(mTrack)
            // Setting the target fragment is how the dialog delivers onReNameConfirmed back to
            // this instance.
            confirmationDialog.setTargetFragment(this, 0)

            confirmationDialog.show(fragmentManager, "MapNameConfirmationDialog")
        }
    }

    override fun onReNameConfirmed(track: Track) {
        // Marks the track as changed before handing it to the host, then shows the new name in the
        // field.
        track.setDirty(1)
        mTrackListener!!.updateTrack(track, true)

        mView?.findViewById<EditText>(R.id.etTrackName)?.run {
            setText(track.name)
        }
    }

    override fun onLocalDeleteCache() {// Nothing to do
    }

    private val nameOfObject: String
        get() {
            if (mTrack == null) {
                return ""
            }
            var nameOfObject: String = ""
            if (mTrack is IMap) {
                val map = mTrack as IMap
                if (map.name != null) {
                    nameOfObject = map.name
                }
            } else if (mTrack is BaseMapClusterItem) {
                nameOfObject = (mTrack as BaseMapClusterItem).getName() ?: nameOfObject
            }
            return nameOfObject
        }

    private fun touchGraphBasedOnElevations(graphView: View, event: MotionEvent) {
        mTrack?.let {
            touchGraph(graphView, event, it.locations?.size ?: it.elevations.size)
        }
    }

    private fun touchGraphBasedOnLocations(graphView: View, event: MotionEvent) {
        mTrack?.let {
            touchGraph(graphView, event, it.locations.size)
        }
    }

    /**
     * Turns the touch x into an index within size. Example: width 1000, graphContentLeft 100, left
     * 0 and touch x 545 give w 890, offSet 435, percent about 0.489, and with size 200 the
     * position is 97.
     */
    private fun touchGraph(graphView: View, event: MotionEvent, size: Int) {

        val graph = graph ?: return

        val X = (event.x)
        val w = (graphView.width - graph.graphContentLeft - 10f)
        val offSet = X - graphView.left - graph.graphContentLeft - 10
        val percent = offSet / w
        val count = size
        val position = (count * percent).toInt()
        System.out.println("X: $offSet Y:  Percent = $percent count: $count")
        println("position : $position")

        mTrack?.let { track ->
            if (track.locations != null && track.locations.size > position && position >= 0) {
                MapController.setElevationProfileLocation(track.locations[position])
            }
            // The cursor line is drawn only while the touch lies inside the graph's content
            // rectangle.
            if (event.x > graph.graphContentLeft && event.x < graph.graphContentLeft + graph.graphContentWidth &&
                event.y < graph.graphContentTop + graph.graphContentHeight && event.y > graph.graphContentTop
            ) {
                val lytGraph = view!!.findViewById<DrawView>(R.id.lytGraphHolder)
                lytGraph!!.drawLine(
                    X, X,
                    graph.graphContentTop.toFloat(), graph.graphContentTop.toFloat() + graph.graphContentHeight, event.y,
                    graph.graphContentLeft.toFloat(), graph.graphContentWidth.toFloat()
                )
            }
        }
    }

    private fun loadGraph() {
        val track = mTrack
        if (track != null) {
            // Locations whose first entry carries altitude are preferred; otherwise the separate
            // elevations list is used; otherwise no stored points are drawn. Live updates may add
            // points afterwards either way.
            if (track.locations != null &&
                track.locations.isNotEmpty() &&
                track.locations[0].size >= 3) {
                loadGraphBasedOnLocations()
            } else if (track.elevations != null) {
                loadGraphBasedOnElevations()
            }
            mGraphLoaded = true
        }
    }

    private fun loadGraphBasedOnElevations() {
        val track = mTrack
        if (track != null) {
            if (track.elevations != null && track.elevations.isNotEmpty()) {
                // Each entry is read as distance at index 0 and elevation at index 1; sorting by
                // distance keeps the x values in order and changes the track's list in place.
                track.elevations.sortWith { lhs, rhs -> lhs[0].compareTo(rhs[0]) }
                var distance = 0.0
                for (elevation in track.elevations) {
                    pointCount++
                    val converted: Double = UomManager.getInstance().calculateDistance(elevation[0].toFloat())
                    // Only points with a strictly greater converted distance are added, so
                    // repeated distances keep their first elevation.
                    if (distance < converted) {
                        mGraphSeries?.appendData(DataPoint(converted, UomManager.getInstance().calculateDistanceSmall(elevation[1].toFloat())), true, track.elevations.size)
                        distance = converted
                    }
                }

                graph?.viewport?.setMinX(0.0)
                // The x range ends at the converted distance of the last sorted entry.
                val converted: Double = UomManager.getInstance().calculateDistance(track.elevations[track.elevations.size - 1][0].toFloat())
                graph?.viewport?.setMaxX(converted)
                mGraphLoaded = true
            }
        }
    }

    private fun loadGraphBasedOnLocations() {
        val track = mTrack
        if (track != null) {
            if (track.locations != null && track.locations.isNotEmpty()) {
                var previousLocation: Location? = null
                var distance = 0f
                // Integer division by 3000. For example, 9000 locations give a divisor of 3; below
                // 6000 it is 1 or 0.
                val divisor = track.locations.size / 3000
                for (trackLocation in track.locations) {
                    pointCount++
                    // Long tracks are thinned out to about 3000 graph points
                    if (track.locations.size > 3000) {
                        // With a divisor of 3 and pointCount starting at 0, the first point, every
                        // third point and the last point are kept; the others are skipped.
                        if (pointCount % divisor != 0&& pointCount > 1 && pointCount < track.locations.size) {
                            continue
                        }
                    }
                    // Each entry holds longitude at index 0, latitude at index 1 and an optional
                    // altitude at index 2; a Location is built only so distanceTo can be used.
                    val newLocation = Location("dummyProvider")
                    newLocation.longitude = trackLocation[0]
                    newLocation.latitude = trackLocation[1]
                    if (trackLocation.size > 2) newLocation.altitude = trackLocation[2].also { lastKnownAltitude = it }
                    if (previousLocation != null) {
                        // Distance accumulates in metres between the points that are kept, so
                        // skipped points do not add their detours.
                        distance += previousLocation.distanceTo(newLocation)
                    }
                    val converted = UomManager.getInstance().calculateDistance(distance)
                    if (trackLocation.size > 2) {
                        mGraphSeries?.appendData(DataPoint(converted, UomManager.getInstance().calculateDistanceSmall(trackLocation[2].toFloat())), true, track.locations.size)
                    } else {
                        // A point without altitude reuses the last altitude seen, or 0 if none has
                        // been seen yet.
                        mGraphSeries?.appendData(DataPoint(converted, UomManager.getInstance().calculateDistanceSmall(lastKnownAltitude.toFloat())), true, track.locations.size)
                    }
                    previousLocation = newLocation
                }

                graph?.viewport?.setMinX(0.0)
                val converted = UomManager.getInstance().calculateDistance(distance)
                graph?.viewport?.setMaxX(converted)
                mGraphLoaded = true
            }
        }
    }

    override fun showBottomSheetParalaxView(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val track = mTrack
        if (track != null) {
            // When the fragment was opened to continue logging, the journal opens right away,
            // always as a new log.
            if (mContinueToAddLog) {
                if (mListener != null) {
                    mListener!!.onLogTrackJournal(track, false)
                }
            }
        }
    }

    /**
     * Live update from a broadcast or from onCreateView: it refreshes the view model and adds one
     * graph point when the distance has moved on.
     */
    fun updateLocation(trackingBundle: TrackingBundle) {

        val graph: GraphView = graph ?: return

        // Below one converted unit, only two horizontal labels are shown.
        if (mLastDistance < 1) {
            graph.gridLabelRenderer.apply {
                numHorizontalLabels = 2
            }
        } else {
            graph.gridLabelRenderer.apply {
                numHorizontalLabels = 3
            }
        }
        // The view model is always updated, but before the stored points are plotted no graph
        // point is added.
        if (mTrackingViewModel == null) {
            return
        }
        mTrackingViewModel!!.onLocationUpdate(trackingBundle)
        if (!mGraphLoaded) {
            return
        }

        // A zero distance or a missing location adds nothing. After the first plotted point, later
        // updates skip the distance comparison and rely on the highest-x check below.
        if (trackingBundle.distance != 0.0 &&
            (mLastDistanceSet || mLastDistance < trackingBundle.distance) && trackingBundle.location != null
        ) {
            val converted: Double = UomManager.getInstance().calculateDistance(trackingBundle.distance.toFloat())
            val convertedElevation: Double = UomManager.getInstance().calculateDistanceSmall(trackingBundle.location.altitude.toFloat())

            mLastDistance = converted
            mLastDistanceSet = true
            pointCount++

            LogUtil.d("trackingfragment.distance: $converted")
            if (mGraphSeries != null) {
                val highestX: Double = mGraphSeries!!.getHighestValueX()
                // A point behind the highest x already plotted is dropped, which keeps the series
                // ordered and leaves the axis bounds unchanged.
                if (highestX > converted) {
                    return
                }
                // pointCount is passed as the maximum number of points the series keeps, so
                // earlier points are not scrolled out.
                mGraphSeries?.appendData(DataPoint(converted, convertedElevation), true, pointCount)
            }

            graph.viewport.setMinX(0.0)
            graph.viewport.setMaxX(converted)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The context must implement IFragmentListenerProvider and TrackListener; the casts throw
        // ClassCastException otherwise.
        val listener = (context as IFragmentListenerProvider).getFragmentListener(TAG, TrackingFragmentListener::class.java)
        mListener = listener
        listener?.onSetupTrackingFragment()

        mTrackListener = context as TrackListener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivMoreInfo -> {
                onMoreInfoClick(v)
            }
            R.id.btnMenu -> {
                onMenuClick(v)
            }
            R.id.lytPauseTracking -> {
                pauseResumeButtonAction()
            }
            R.id.lytStopTracking -> {
                launchStopTrackingConfirmationDialog()
            }
            R.id.btnLog -> {
                // The flag below is set before the branch, so onDestroy reports that logging
                // should continue.
                val track = mTrack ?: return
                mContinueToAddLog = true
                // A track that still needs a name, or one started from the feed, is named first;
                // otherwise the journal opens directly with the current log state.
                if (mShowDone || mSessionManager.isTrackingStartedFromFeed) {
                    fragmentManager?.let { fragmentManager ->
                        val confirmationDialog = MapNameConfirmationDialog.newInstance(track, true, true)

                        confirmationDialog.setTargetFragment(this, 2222)
                        confirmationDialog.show(fragmentManager, "MapNameConfirmationDialog")
                    }
                } else {
                    if (mListener != null) {
                        mListener!!.onLogTrackJournal(track, mLogExists)
                    }
                }
            }
            R.id.btnCancel -> {
                val track = mTrack
                // When mShowDone is set, Cancel starts the discard confirmation instead of closing
                // the sheet.
                if (track != null && mShowDone) {
                    onDiscardSaveMap(track as IMap)
                } else {
                    fragmentManager?.let { fragmentManager ->
                        fragmentManager.popBackStack()
                    }
                }
            }
            R.id.btnDone -> {
                val track = mTrack ?: return
                fragmentManager?.let { fragmentManager ->
                    val confirmationDialog = MapNameConfirmationDialog.newInstance(track, true, false)

                    confirmationDialog.setTargetFragment(this, 2221)
                    confirmationDialog.show(fragmentManager, "MapNameConfirmationDialog")
                }
            }
        }
    }

    private fun onMoreInfoClick(view: View) {
        mTrack?.let {
            mListener?.onMoreInfoClick()
            val trackWeatherInfoFragment =
                TrackWeatherInfoFragment.newInstance(it, true)
            // Full-screen weather info replaces the container with slide animations and is added
            // to the back stack, so Back returns to this sheet.
            activity!!.supportFragmentManager.beginTransaction().setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
                .replace(
                    R.id.flFullScreenFragmentContainer,
                    trackWeatherInfoFragment,
                    "TrackWeatherInfoFragment"
                ).addToBackStack("TrackWeatherInfoFragment").commit()
        }
    }

    private fun launchStopTrackingConfirmationDialog() {
        val fragmentManager = activity?.supportFragmentManager
        fragmentManager?.let {
            val confirmationDialog = StopTrackingConfirmationDialog.newInstance(
                4102, getString(
                    R.string.stop_track_prompt
                ),
                getString(R.string.no), getString(R.string.yes)
            )
            confirmationDialog.setListener(this)
            confirmationDialog.show(it, "StopTrackingConfirmationDialog")
        }
    }

    private fun pauseResumeButtonAction() {
        // The session flag decides the direction. On resume, the stats are recomputed from the
        // whole track.
        if (mSessionManager.isTrackingOnPause) {
            mListener?.onResumeTrackingClick()
            mView?.findViewById<TextView>(R.id.tvPause)?.let {
                it.text = "Pause"
            }
            refreshTrackViewModel()
        } else {
            mListener?.onPauseTrackingClick()
            mView?.findViewById<TextView>(R.id.tvPause)?.let {
                it.text = "Resume"
            }
        }
    }

    override fun onConfirmationYes() {
        // The boundary comes from the last onDiscardSaveMap call; the feed flag is cleared whether
        // or not one exists.
        if (mMapBoundary != null) {
            mTrackListener?.onDiscardSaveMap(mMapBoundary!!)
        }
        mSessionManager.updateTrackingStartedFromFeed(false)
    }

    override fun onConfirmationNo() {}
    override fun onConfirmationContinueTracking() {}
    override fun onConfirmationStopTrackAndSave() {
        mListener?.onStopTrackingClick()
    }

    override fun onMapUpdateConfirmed(map: IMap, continueToAddLog: Boolean) {
        // The sheet is popped before the host gets the result.
        fragmentManager?.let { fragmentManager ->
            fragmentManager.popBackStack()
        }
        mTrackListener?.onMapUpdateConfirmed(map, continueToAddLog)
    }

    override fun onConfirmSaveMap(name: String) {
        fragmentManager?.let { fragmentManager ->
            fragmentManager.popBackStack()
        }
        mTrackListener?.onConfirmSaveMap(name)
    }

    override fun onDiscardSaveMap(mapBoundary: IMap) {
        // The boundary is kept for onConfirmationYes, which runs only after the user confirms the
        // discard.
        mMapBoundary = mapBoundary
        fragmentManager?.let { fragmentManager ->
            val confirmationDialog = BaseMapConfirmationDialog.newInstance(
                4102, getString(
                    R.string.discard_track_title
                ), getString(R.string.discard_track_description), getString(R.string.discard_track_no),
                getString(R.string.discard_track_yes)
            )

            confirmationDialog.setTargetFragment(this, 2223)
            confirmationDialog.show(fragmentManager, "BaseMapConfirmationDialog")
        }
    }

    override fun onDelete() {
        val track = mTrack
        if (track != null) {
            // The host deletes the track before the sheet is popped from the activity's back
            // stack.
            mTrackListener?.onDeleteTrack(track)

            activity?.let { activity ->
                val fragmentManager = activity.supportFragmentManager
                fragmentManager?.let { fragmentManager ->
                    fragmentManager.popBackStack()
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()

        mTrack?.let {
            // Passes the track to the host each time the fragment becomes visible.
            mListener?.setUpTrackingFragment(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Broadcasts are only received while the track is being tracked, and the stats are
        // refreshed on each resume to cover updates missed while paused.
        if (mTrack?.isTracking == true) {
            val intentFilter = IntentFilter("action_location_update")
            intentFilter.addAction("action_time_update")
            context?.let { context ->
                LocalBroadcastManager.getInstance(context).registerReceiver(mLocationBroadcastReceiver, intentFilter)
            }
            refreshTrackViewModel()
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering runs whenever an activity is attached, even if onResume did not register
        // the receiver.
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(
                mLocationBroadcastReceiver
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports whether logging should continue after this sheet is gone.
        mListener?.tearDownTrackingFragment(this, mContinueToAddLog)
    }

    private fun refreshTrackViewModel() {
        // Recomputes stats from the whole stored track and replaces what the view model shows.
        if (mTrackingViewModel != null) {
            mTrack?.let {
                val stats = Stats.fromTrack(it)
                mTrackingViewModel!!.onLocationUpdate(stats)
            }
        }
    }

    interface Listener {
        fun getMyLocationAndCenter(b: Boolean)
        fun onStopTrackingClick()
        fun setUpTrackingFragment(aMap: Track)
        fun tearDownTrackingFragment(fragment: TrackingFragment, continueToAddLog: Boolean)
        fun onSetupTrackingFragment()
        fun onHideClick()
        fun onLogTrackJournal(mTrack: Track, logExists: Boolean)
        fun onPauseTrackingClick()
        fun onResumeTrackingClick()
        fun onCenterOnMyLocationClick()
        fun onMoreInfoClick()
    }

    interface TrackListener {
        fun updateTrack(mTrack: Track, showInfo: Boolean)
        fun onDeleteTrack(mTrack: Track)
        fun onMapUpdateConfirmed(map: IMap, continueToAddLog: Boolean)
        fun onDiscardSaveMap(mapBoundary: IMap)
        fun onConfirmSaveMap(name: String)
        fun delete(deletionPendingTrashCache: Uri)
    }

    companion object {
        const val TAG = "TrackingFragment"

        private const val ARG_TRACK = "arg_track"
        private const val ARG_ACTIVITY_LOG_EXISTS = "arg_activity_log_exists"
        private const val ARG_SHOW_DONE = "arg_show_done"
        private const val ARG_CONTINUE_TO_ADD_LOG = "arg_continue_to_add_log"

        /**
         * Stores every argument that onCreate reads back; a null track gives a fragment whose
         * onCreateView returns no view.
         */
        fun newInstance(track: Track?, activityLogExists: Boolean, showDone: Boolean, continueToTrackLog: Boolean): TrackingFragment {
            val fragment = TrackingFragment()
            val args = Bundle()
            args.putParcelable(ARG_TRACK, track)
            args.putBoolean(ARG_ACTIVITY_LOG_EXISTS, activityLogExists)
            args.putBoolean(ARG_SHOW_DONE, showDone)
            args.putBoolean(ARG_CONTINUE_TO_ADD_LOG, continueToTrackLog)
            fragment.arguments = args
            return fragment
        }
    }
}

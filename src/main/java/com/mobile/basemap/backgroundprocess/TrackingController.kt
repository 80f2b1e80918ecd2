/*
 * Runs the single recording session: the current Track, its open Segment and a buffer of incoming
 * points. startTracking or resumeTracking opens a segment and sets the flags. updateLocation turns
 * each location into a point through the track, buffers it and commits when the buffer is full.
 * pauseTracking and stopTracking flush the buffer through commit and pass the track to the data
 * model. init must run before any call that uses mDataModel.
 */
package com.mobile.basemap.backgroundprocess

import android.content.Context
import android.location.Location

import com.mobile.basemap.BaseMap
import com.mobile.basemap.Track
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.BasemapTrackPoint
import com.mobile.basemap.datamodel.Segment
import com.mobile.basemap.datamodel.TrackingBundle
import com.mobile.basemap.utils.TimeUtil

import dagger.Lazy

import javax.inject.Inject

object TrackingController {
    var track: Track? = null
        private set
    var startTime: Long = 0
    private var endTime: Long = 0
    private val buffer = ArrayList<BasemapTrackPoint>()
    // the first commit happens after two points, later ones after 19
    private var BUFFER_THRESHOLD = 2
    /**
     * Null right after start, resume, pause or stop, which makes the next update commit at once.
     */
    private var previousPoint: BasemapTrackPoint? = null
    var isTrackingRouteOnPause: Boolean = false
        private set
    private var segment: Segment? = null
    var isTrackingRoute: Boolean = false
        private set
    val location: Location? = null

    const val altitudeMaxDiff = 20.0
    const val altitudeMaxTimeDiff: Long = 5

    /**
     * Same units as latitude and longitude; SimplifyUtil squares it.
     */
    private const val simplifyTolerance = 0.00005

    @set:Inject
    internal lateinit var mDataModel: Lazy<BasemapDataModel>

    /**
     * The context must be a BaseMap; injection fills mDataModel.
     */
    fun init(context: Context) {
        (context as BaseMap).netComponent.inject(this)
    }

    fun resumeTracking(track: Track): TrackingBundle {
        this.track = track
        isTrackingRoute = true
        isTrackingRouteOnPause = false
        previousPoint = null
        BUFFER_THRESHOLD = 2
        // Each resume opens a new Segment, so points from before and after a pause stay in
        // separate segments.
        val newSegment = Segment(this.track!!.localId)
        segment = newSegment
        this.track!!.addSegment(newSegment)
        BaseMapLocationService.setTrackRecordingInProgress(true)
        return this.track!!.trackingBundle
    }

    fun getTotalDistance(): String? {
        return if (track != null) track!!.getTotalDistanceText() else null
    }

    fun startTracking(): Track {
        track = Track()
        track!!.name = mDataModel.get().newTrackName
        track!!.setInProgess(true)
        // Seconds since the epoch, as a Double.
        track!!.setStartTime(System.currentTimeMillis() / 1000.toDouble())
        mDataModel.get().startNewTrack(track)
        segment = Segment(track!!.localId)
        track!!.addSegment(segment)
        isTrackingRoute = true
        isTrackingRouteOnPause = false
        previousPoint = null
        BUFFER_THRESHOLD = 2
        BaseMapLocationService.setTrackRecordingInProgress(true)
        return track!!
    }

    fun stopTracking(): Track {
        BaseMapLocationService.setTrackRecordingInProgress(false)
        if (track != null) {
            track!!.setInProgess(false)
            track!!.setStopTime(System.currentTimeMillis() / 1000.toDouble())
            // Flushes buffered points before the data model finishes the track.
            commit(null)
            isTrackingRoute = false
            isTrackingRouteOnPause = false
            track!!.endTime = System.currentTimeMillis() / 1000
            track!!.setInProgess(false)
            previousPoint = null
            mDataModel.get().stopTrack(track)
            track!!.setCreateDate(TimeUtil.currentTimeUtc())
            return track!!
        }
        return Track()
    }

    fun pauseTracking(): Track? {
        endTime = System.currentTimeMillis()
        // isTrackingRoute stays true while paused, so commit still flushes the buffer.
        isTrackingRoute = true
        isTrackingRouteOnPause = true
        previousPoint = null
        if (track != null) {
            commit(null)
            mDataModel.get().pauseTrack(track)
            return track
        }
        return null
    }

    fun updateLocation(
        location: Location, altitude: Double, callback: ((TrackingBundle, isPointSaved: Boolean) -> Unit)
    ) {
        // Needs a track from start or resume; previousPoint lets the track compute stats against
        // the last point.
        val point = track!!.updateTrackStats(location, altitude, previousPoint)
        buffer.add(point)
        // The first point after start, resume or pause is written at once.
        if (previousPoint == null) {
            commit(point)
        }
        previousPoint = point
        // After a start, point one is committed alone and point two waits. Point three brings the
        // buffer to 2 and commits; from then on, every 19th point does.
        if (buffer.size >= BUFFER_THRESHOLD) {
            // Tells the callback whether simplification kept the newest point.
            val isPointSaved = commit(point)
            BUFFER_THRESHOLD = 19
            val trackingBundle = track!!.trackingBundle
            callback.invoke(trackingBundle, isPointSaved)
        } else {
            // Below the threshold nothing is simplified, so the point is reported as saved.
            val trackingBundle = track!!.trackingBundle
            callback.invoke(trackingBundle, true)
        }
    }

    fun getCurrentTrackingBundle(): TrackingBundle {
        return track!!.trackingBundle
    }

    @JvmStatic
    fun commit(point: BasemapTrackPoint?): Boolean {
        // When not tracking, or with an empty buffer, nothing is written and true is returned.
        if (isTrackingRoute && buffer.isNotEmpty()) {
            val simplifiedPoints = SimplifyUtil.simplify(buffer, simplifyTolerance)
            track?.fillTrackData(simplifiedPoints)
            segment?.points = simplifiedPoints
            mDataModel.get().insertSegment(segment)
            mDataModel.get().updateTrack(track, false)
            segment?.locations?.clear()
            // Emptied after the write so the next batch starts fresh.
            buffer.clear()
            // A null point means there is nothing to check, so it counts as saved.
            return point == null || simplifiedPoints.contains(point)
        }
        return true
    }

    override fun toString(): String {
        // Distance is read from the current track, or null when there is none.
        return "TrackingController{" +
                "totalDistance=" + getTotalDistance() +
                ", location=" + location +
                '}'
    }
}

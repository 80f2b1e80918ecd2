/*
 * Builds the custom info-window view GoogleMap shows when a marker is tapped, choosing the content
 * from the type of marker.tag. getInfoWindow first resets the shared infoWindow layout and then
 * routes the marker. A BaseMapUser tag gets a freshly inflated tracking view. Measurement and
 * MeasurementWrapper tags go through handleMeasurement, and every other tag yields null. For a
 * saved Measurement with a shape, the setters fill in the name, date, size texts and notes, and
 * returnInfoWindow hands the marker to the three button listeners and the MapWrapperLayout before
 * recording the shown state in MapController.
 */
package com.mobile.basemap.map

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.libs.shapes.BasemapLine
import com.mobile.basemap.libs.shapes.IShape
import com.mobile.basemap.show
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Keeps one pre-inflated infoWindow for its whole lifetime and refills it for each marker. When
 * mapWrapperLayout is null, marker binding and offset changes are skipped.
 */
@SuppressLint("InflateParams")
class BasemapMarkerInfoWindowAdapter @JvmOverloads constructor(
        private val context: Context,
        private val infoEditButtonListener: OnInfoWindowElemTouchListener,
        private val infoRemoveButtonListener: OnInfoWindowElemTouchListener,
        private val infoRenameButtonListener: OnInfoWindowElemTouchListener,
        private val mapWrapperLayout: MapWrapperLayout?,
        private val infoWindow: ViewGroup)
    : GoogleMap.InfoWindowAdapter {
    /**
     * Copy of MapController.clickedClusterItem, refreshed on each non-tracking getInfoWindow call.
     * returnInfoWindow publishes it only when it is non-null, so a null copy leaves the previously
     * active item in place.
     */
    private var clickedClusterItem: BaseMapClusterItem? = null

    companion object {
        val TAG = BasemapMarkerInfoWindowAdapter::class.java.name
    }

    init {
        init()
    }

    /**
     * Returns infoWindow to a blank state: the image is cleared and hidden, the measurement rows
     * are hidden, and the date and name are emptied. This stops values from one marker leaking
     * into the next, because the setters only ever reveal rows.
     */
    private fun init() {
        infoWindow.findViewById<ImageView>(R.id.ivImage).run {
            setImageResource(android.R.color.transparent)
            visibility = View.GONE
        }
        infoWindow.findViewById<LinearLayout>(R.id.lytLocation).visibility = View.GONE
        infoWindow.findViewById<LinearLayout>(R.id.lytAreaInfoWindow).visibility = View.GONE
        infoWindow.findViewById<LinearLayout>(R.id.lytTime).visibility = View.GONE
        infoWindow.findViewById<LinearLayout>(R.id.lytDistance).visibility = View.GONE
        infoWindow.findViewById<LinearLayout>(R.id.lytPerimeter).visibility = View.GONE
        infoWindow.findViewById<LinearLayout>(R.id.lytLength).visibility = View.GONE
        infoWindow.findViewById<LinearLayout>(R.id.lytNotesWindow).visibility = View.GONE
        infoWindow.findViewById<TextView>(R.id.tvNotesInfoWindow).text = ""
        infoWindow.findViewById<TextView>(R.id.tvDateInfoWindow).text = ""
        infoWindow.findViewById<TextView>(R.id.nameTxt).text = ""
    }

    private fun setName(item: BaseMapClusterItem) {
        infoWindow.findViewById<TextView>(R.id.nameTxt).text = item.getName()
    }

    private fun setName(measurement: Measurement?) {
        infoWindow.findViewById<TextView>(R.id.nameTxt).text = measurement?.name
    }

    /**
     * A null createdLocal leaves the date empty after the reset. The pattern prints a two-digit
     * month, day and year and a 12-hour clock with an English AM/PM marker, whatever the device
     * locale.
     */
    private fun setDate(item: BaseMapClusterItem) {
        item.getCreatedLocal()?.let {
            val date = SimpleDateFormat("MM/dd/yy hh:mm a", Locale.ENGLISH).format(it)

            infoWindow.findViewById<TextView>(R.id.tvDateInfoWindow).text = date
        }
    }

    private fun setDate(measurement: Measurement?) {
        measurement?.createdLocal?.let {
            val date = SimpleDateFormat("MM/dd/yy hh:mm a", Locale.ENGLISH).format(it)

            infoWindow.findViewById<TextView>(R.id.tvDateInfoWindow).text = date
        }
    }

    /**
     * This and the following row setters fill a text and reveal its row only for a non-null
     * string. A null leaves the row hidden as init() left it.
     */
    private fun setDistance(distance: String?) {
        distance?.let {
            infoWindow.findViewById<TextView>(R.id.tvDistance).text = it
            infoWindow.findViewById<LinearLayout>(R.id.lytDistance).visibility = View.VISIBLE
        }
    }

    private fun setPerimeter(perimeter: String?) {
        perimeter?.let {
            infoWindow.findViewById<TextView>(R.id.tvPerimeter).text = it
            infoWindow.findViewById<LinearLayout>(R.id.lytPerimeter).visibility = View.VISIBLE
        }
    }

    private fun setLength(length: String?) {
        length?.let {
            infoWindow.findViewById<TextView>(R.id.tvLength).text = it
            infoWindow.findViewById<LinearLayout>(R.id.lytLength).visibility = View.VISIBLE
        }
    }

    private fun setSquareArea(squareArea: String?) {
        squareArea?.let {
            infoWindow.findViewById<TextView>(R.id.tvAreaInfoWindow).text = it
            infoWindow.findViewById<LinearLayout>(R.id.lytAreaInfoWindow).visibility = View.VISIBLE
        }
    }

    private fun setNotes(notes: String) {
        infoWindow.findViewById<TextView>(R.id.tvNotesInfoWindow).text = notes
        val lytNotesWindow = infoWindow.findViewById<LinearLayout>(R.id.lytNotesWindow)
        lytNotesWindow.show()
    }

    /**
     * The edit, remove and rename listeners and the wrapper layout all receive the same marker, so
     * button touches act on the window currently shown.
     */
    private fun setInfoWindowMarker(marker: Marker) {
        infoEditButtonListener.setMarker(marker)
        infoRemoveButtonListener.setMarker(marker)
        infoRenameButtonListener.setMarker(marker)

        mapWrapperLayout?.setMarkerWithInfoWindow(marker, infoWindow)
    }

    private fun setVerticalOffset(infoWindowOffset: Int) {
        mapWrapperLayout?.setBottomOffsetPixels(infoWindowOffset)
    }

    /**
     * Common ending for the shape path: binds the marker, marks the window as shown and, if a
     * cluster item was captured, makes it MapController's active one.
     */
    private fun returnInfoWindow(marker: Marker): View {
        setInfoWindowMarker(marker)

        MapController.setInfoWindowShown(true)
        if (clickedClusterItem != null) {
            MapController.activeInfoWindowClusterItem = clickedClusterItem
        }

        return infoWindow
    }

    /**
     * Reached only when marker.tag is a Measurement. A BasemapLine shows its perimeter text as a
     * length, and any other shape shows area plus perimeter. A measurement without a shape falls
     * through to the null default.
     */
    private fun getShapeInfoWindow(marker: Marker): View? {
        (marker.tag as Measurement?)?.let { measurement ->
            measurement.shape?.let { shape ->
                setVerticalOffset(0)
                setName(measurement)
                setDate(measurement)
                if (shape is BasemapLine) {
                    setLength(shape.getPerimeterText(context))
                } else {
                    setSquareArea(shape.getSquareAreaText(context))
                    setPerimeter(shape.getPerimeterText(context))
                }
                val isEmptyNotes = measurement.notes.isNullOrEmpty()
                if (!isEmptyNotes) {
                    setNotes(measurement.notes)
                }

                return returnInfoWindow(marker)
            }
        }
        return getDefaultInfoWindow()
    }

    private fun getMeasurementInfoWindow(marker: Marker): View? {
        return if (marker.tag !is Measurement) {
            getDefaultInfoWindow()
        } else {
            getShapeInfoWindow(marker)
        }
    }

    /**
     * Inflates a new view on each call instead of reusing infoWindow. The marker snippet supplies
     * the progress text, and a String tag also reveals the downloading label.
     */
    private fun getCustomProgressInfoWindow(marker: Marker): View {
        val infoView = LayoutInflater.from(context).inflate(R.layout.custom_progress_info_window, null)
        val download = infoView.findViewById<TextView>(R.id.tvDownloadProgress)
        download.text = marker.snippet
        if (marker.tag is String) {
            infoView.findViewById<View>(R.id.tvDownloading).visibility = View.VISIBLE
        }

        MapController.setInfoWindowShown(true)
        return infoView
    }

    /**
     * Builds a fresh view on each call, so no reset is needed. A null user leaves all three texts
     * null.
     */
    private fun getRealtimeTrackingInfoWindow(baseMapUser: BaseMapUser?): View {
        val infoView = LayoutInflater.from(context).inflate(R.layout.real_time_tracking_info_window, null)
        val tvName = infoView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvName)
        val tvDate = infoView.findViewById<TextView>(com.mobile.basemap.libs.R.id.tvDate)
        val tvLocation = infoView.findViewById<TextView>(R.id.tvLocation)
        tvName.text = baseMapUser?.fullName
        tvDate.text = baseMapUser?.locationUpdateDateTimeText
        tvLocation.text = baseMapUser?.latLngDisplay

        MapController.setInfoWindowShown(true)
        return infoView
    }

    private fun getShape(marker: Marker): IShape? {
        var shape: IShape? = null
        when {
            marker.tag is MeasurementWrapper -> {
                val measurementWrapper = marker.tag as MeasurementWrapper
                shape = measurementWrapper.measurement.shape
            }
            marker.tag is Measurement -> {
                shape = (marker.tag as Measurement).shape
            }
        }
        return shape
    }

    /**
     * A Measurement tag counts as saved and a MeasurementWrapper tag as unsaved. Without a shape
     * nothing is scheduled. Otherwise a no-argument Handler posts the map action to the calling
     * thread's looper about 10 ms later, so it runs after this call has returned. Saved shapes are
     * zoomed to, and unsaved ones go to clickMeasurement, which then gets no custom window.
     */
    private fun handleMeasurement(marker: Marker): View? {
        val isSaved = marker.tag is Measurement
        val shape = getShape(marker)

        shape ?: return getDefaultInfoWindow()

        Handler().postDelayed({
            if (isSaved) {
                MapController.zoomTo(shape, null)
            } else {
                MapController.clickMeasurement(marker.tag as MeasurementWrapper?)
            }
        }, 10)

        return when (isSaved) {
            true -> getMeasurementInfoWindow(marker)
            false -> getDefaultInfoWindow()
        }
    }

    /**
     * A null return makes GoogleMap call getInfoContents, which is also null, so the map falls
     * back to its standard window. Tracking users are checked first and skip the infoWindow reset.
     */
    override fun getInfoWindow(marker: Marker): View? {
        return when {
            marker.tag != null && marker.tag is BaseMapUser -> {
                getRealtimeTrackingInfoWindow(marker.tag as BaseMapUser)
            }
            else -> {
                init()
                clickedClusterItem = MapController.clickedClusterItem
                when {
                    marker.tag is MeasurementWrapper || marker.tag is Measurement -> {
                        handleMeasurement(marker)
                    }
                    marker.tag is Int && marker.tag as Int == 0 -> {
                        getDefaultInfoWindow()
                    }
                    marker.tag is MarkerWrapper ->
                        null
                    clickedClusterItem == null -> {
                        getDefaultInfoWindow()
                    }
                    else -> {
                        getDefaultInfoWindow()
                    }
                }
            }
        }
    }

    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    private fun getDefaultInfoWindow() : View?{
        return null
    }
}

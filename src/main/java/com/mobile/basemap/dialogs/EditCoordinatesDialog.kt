/*
 * Shows a dialog filled with the map camera's current position and, on save, parses the typed
 * values back into latitude and longitude for the host activity. The coordinate setting decides
 * the form. In UTM mode, the latitude and longitude fields are relabelled to hold the grid zone
 * and a hemisphere letter, extra easting and northing fields appear, and saving converts those
 * four values to geodetic ones. Otherwise the two fields hold decimal degrees directly. The host
 * activity must implement EditCoordinatesListener, because onAttach casts its context to it.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.enums.settings.CoordsSetting
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.NoAutoFillEditText
import com.mobile.basemap.utils.GeodeticUTMConverter
import com.mobile.basemap.utils.GpsUtils
import com.mobile.basemap.utils.UTMCoordinates
import com.mobile.basemap.utils.UTMHemisphere

class EditCoordinatesDialog : DialogFragment() {

    private var mListener: EditCoordinatesListener? = null
    /**
     * Set once in onViewCreated, so the save handler parses the same layout that was filled in,
     * even if the setting changes while the dialog is open.
     */
    private var UTMEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lat = MapController.getCameraPosition()?.latitude
        val lng = MapController.getCameraPosition()?.longitude

        UTMEnabled = GpsUtils.coordsSetting == CoordsSetting.UTM

        // With no camera position the fields keep their layout defaults; the user can still type
        // values and save.
        if (lat != null && lng != null) {
            if (UTMEnabled) {
                val utmPosition = GeodeticUTMConverter.toUTM(lat, lng)
                requireView().findViewById<EditText>(R.id.etEasting).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvEasting).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.etEasting).setText(utmPosition.easting.toString())
                requireView().findViewById<EditText>(R.id.etNorthing).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvNorthing).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.etNorthing).setText(utmPosition.northing.toString())
                requireView().findViewById<TextView>(R.id.tvLat).setText(R.string.gridZone)
                requireView().findViewById<TextView>(R.id.tvLongitude).setText(R.string.hemisphere)
                requireView().findViewById<NoAutoFillEditText>(R.id.etLatitude).setText(utmPosition.gridZone.toString())
                // The hemisphere is shown as a single letter, and the save handler accepts only
                // exactly "N" or "S" back.
                requireView().findViewById<NoAutoFillEditText>(R.id.etLongitude).setText(if (utmPosition.hemisphere == UTMHemisphere.hemisphereNorthren) "N" else "S")
            } else {
                requireView().findViewById<NoAutoFillEditText>(R.id.etLatitude).setText(lat.toString())
                requireView().findViewById<NoAutoFillEditText>(R.id.etLongitude).setText(lng.toString())
            }
        }

        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            try {
                var coordsLat: Double? = null
                var coordsLon: Double? = null
                val latitudeText = requireView().findViewById<NoAutoFillEditText>(R.id.etLatitude).text.toString()
                val longitudeText = requireView().findViewById<NoAutoFillEditText>(R.id.etLongitude).text.toString()
                if (UTMEnabled) {
                    val eastingText = requireView().findViewById<EditText>(R.id.etEasting).text.toString()
                    val northingText = requireView().findViewById<EditText>(R.id.etNorthing).text.toString()
                    // Any empty field, or a hemisphere such as "n" or "North", leaves coordsLat
                    // null, so nothing is reported.
                    if (latitudeText.isNotEmpty() &&
                            longitudeText.isNotEmpty() &&
                            eastingText.isNotEmpty() &&
                            northingText.isNotEmpty() &&
                            (longitudeText == "N" || longitudeText == "S")) {
                        val hemisphere = if (longitudeText == "N") UTMHemisphere.hemisphereNorthren else UTMHemisphere.hemisphereSouthern
                        // The argument order is northing, easting, zone, hemisphere. For example,
                        // zone "33", "N", easting "500000" and northing "4649776" build
                        // UTMCoordinates(4649776.0, 500000.0, 33, northern). A zone typed as
                        // "33.5" makes toInt throw NumberFormatException.
                        val utmCoordinates = UTMCoordinates(northingText.toDouble(), eastingText.toDouble(), latitudeText.toInt(), hemisphere)
                        val latLng: Pair<Double, Double> = GeodeticUTMConverter.toGeodetic(utmCoordinates)!!
                        coordsLat = latLng.first
                        coordsLon = latLng.second
                    }
                } else {
                    if (latitudeText.isNotEmpty() && longitudeText.isNotEmpty()) {
                        coordsLat = latitudeText.toDouble()
                        coordsLon = longitudeText.toDouble()
                    }
                }
                // The listener is called only when both coordinates were produced from non-empty
                // input.
                if (coordsLat != null && coordsLon != null && latitudeText.isNotEmpty() && longitudeText.isNotEmpty()) {
                    mListener?.onCoordinatesSaved(coordsLat, coordsLon)
                }
            } catch (e: NumberFormatException) { }

            // Runs on every path, including empty or rejected input.
            dismiss()
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View? =
            layoutInflater.inflate(R.layout.edit_coordinates_dialog, viewGroup, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement EditCoordinatesListener.
        mListener = context as EditCoordinatesListener
    }

    companion object {

        const val TAG = "EditCoordinatesDialog"

        @JvmStatic
        fun newInstance() = EditCoordinatesDialog()
    }

    interface EditCoordinatesListener {
        /**
         * Receives decimal degrees; in UTM mode these come from the converted grid values.
         */
        fun onCoordinatesSaved(lat: Double, lng: Double)
    }
}

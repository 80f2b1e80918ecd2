/*
 * Shows a bottom sheet where the user picks preferred wind directions for one map marker, then
 * hands the result to a host-supplied listener. The marker arrives as a Parcelable argument, and
 * the listener is looked up from the hosting context in onCreate. onViewCreated pads and centres
 * the map on the marker, prefills the direction view and wires the Cancel and Save buttons. Save
 * writes the view's hunt stand data into the marker model before popping the back stack. onResume
 * asks the listener to set up the host screen, and onDetach asks it to tear down, passing the
 * marker only if Save was pressed.
 */
package com.mobile.basemap.whiteTail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData
import com.mobile.basemap.fragments.BaseBottomSheetFragment
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.fragments.IFragmentListenerProvider
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.toPx

class SetIdealWindFragment : BaseBottomSheetFragment() {

    companion object {

        const val TAG = "SetIdealWindFragment"
        private const val EXTRA_MARKER_MODEL = "extra_marker_model"

        // =================================================================================================
        // Public API
        // =================================================================================================
        @JvmStatic
        fun newInstance(markerModel: MarkerModel): SetIdealWindFragment {

            // The marker travels in the fragment arguments under EXTRA_MARKER_MODEL, and onCreate
            // reads it back under the same key.
            return SetIdealWindFragment().apply {
                val args = Bundle()
                args.putParcelable(EXTRA_MARKER_MODEL, markerModel)
                arguments = args
            }
        }
    }

    // =================================================================================================
    // Properties
    // =================================================================================================
    private var listener: IListener? = null
    /**
     * Only the Save button sets this flag. Cancel, back navigation or a restore-time pop all leave
     * it false, so onDetach reports null.
     */
    private var shouldSave: Boolean = false
    /**
     * Mutated in place by updateMarkerModel, and this same instance is the one handed to the
     * listener on detach.
     */
    private var markerModel: MarkerModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The host context must implement IFragmentListenerProvider, or this cast throws. The
        // listener is resolved by TAG and listener class.
        listener = (context as IFragmentListenerProvider)
            .getFragmentListener(TAG, SetIdealWindFragmentListener::class.java)

        arguments?.let {
            markerModel = it.getParcelable(EXTRA_MARKER_MODEL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_set_ideal_wind, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Adjust padding according to parent height.
        val parent = view.parent as FrameLayout? ?: throw NullPointerException()
        // The parent must be a FrameLayout that has already been laid out. For example, a height
        // of 2000 px gives 200 px plus 50.toPx() as the second padding argument; a height of 0
        // leaves only the 50.toPx() part.
        val height = parent.height
        val bottomPadding = (height * 0.1).toInt()
        MapController.setMapPadding(0, bottomPadding + 50.toPx(), 0, 0)

        // Set map to center of the marker.
        markerModel?.run {
            // The camera is centred at the current zoom only when a marker was supplied.
            val latLng = LatLng(latitude, longitude)
            MapController.centerCameraOnLocationCurrentZoom(latLng, false)
        }

        // The controls are set up before any saved directions are applied at the end of this
        // method.
        requireView().findViewById<SetIdealWindDirectionView>(R.id.fragment_marker_ideal_wind_direction_view)
            .setupIdealWindControls()

        // Intercept taps on the root view.
        requireView().setOnClickListener {}

        // Setup Navigation bar buttons
        requireView().findViewById<View>(R.id.btnCancel).setOnClickListener {
            // Cancel pops without setting shouldSave, so the listener receives null and the marker
            // is left unchanged.
            activity?.supportFragmentManager?.popBackStack()
        }

        requireView().findViewById<View>(R.id.btnSave).setOnClickListener {
            context?.run { FacebookEventsUtil.logEvent(this, "SelectedIdealWind") }
            shouldSave = true
            val directionView = requireView().findViewById<SetIdealWindDirectionView>(R.id.fragment_marker_ideal_wind_direction_view)
            // The direction view's data is read at tap time. The pop that follows leads to
            // onDetach, which delivers the updated model.
            updateMarkerModel(directionView.huntStandData)
            activity?.supportFragmentManager?.popBackStack()
        }

        // The view is prefilled only when every step from model to preferredWindDirections is
        // non-null; otherwise it keeps its defaults.
        markerModel?.extendedData?.huntStandData?.preferredWindDirections
            ?.let {
                val windDirectionView = requireView()
                    .findViewById<SetIdealWindDirectionView>(R.id.fragment_marker_ideal_wind_direction_view)
                windDirectionView.setupCurrentIdealWind(it)

            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // When the fragment is re-created from saved state, it removes itself instead of
        // rebuilding the sheet, and shouldSave stays false.
        if (savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the host chrome is hidden again after returning from another
        // screen.
        listener?.onSetupSetIdealWindFragment(this)
    }

    override fun onDetach() {
        super.onDetach()
        // Teardown is paired with the setup call in onResume and carries the model only when Save
        // was pressed.
        listener?.onTearDownSetIdealWindFragment(this, if (shouldSave) markerModel else null)
    }

    // =================================================================================================
    // Private API
    // =================================================================================================
    override fun showBottomSheetParalaxView(): Boolean {
        // Tells the base bottom sheet not to show its parallax view.
        return false
    }

    /**
     * Update markerModel with ideal wind.
     * @param[huntStandData] - the hunt stand data model.
     */
    private fun updateMarkerModel(huntStandData: HuntStand) {

        markerModel?.run {
            // A missing extendedData is created around the stand data; otherwise only
            // huntStandData is replaced and the other extended fields are kept. In both cases
            // refreshExtendedDataJSON runs after the assignment.
            if (extendedData == null) {
                extendedData = MarkerExtendedData(huntStandData)
            } else {
                extendedData!!.huntStandData = huntStandData
            }
            refreshExtendedDataJSON()
        }
    }

    // =================================================================================================
    // Inner Classes
    // =================================================================================================
    interface IListener : IFragmentListener {
        /**
         * Both callbacks receive the fragment itself; teardown also receives the saved marker or
         * null.
         */
        fun onSetupSetIdealWindFragment(fragment: SetIdealWindFragment)
        fun onTearDownSetIdealWindFragment(fragment: SetIdealWindFragment, markerModel: MarkerModel?)
    }
}

/*
 * Drives a marker-adding flow through a small state machine: the `state` field picks which set of
 * views is visible, and `setupScreen` applies it. Every state change first tells the inherited
 * `mListener` which screen is active, then toggles the local views. `onClick` moves between the
 * first screen and the detail screen and shows or hides the host's search bar through
 * `MainActivityListener`. For hunt stand markers, a Next button opens an extra wind-direction
 * step. That step creates a fresh `HuntStand`, shows `SetIdealWindDirectionView`, raises the
 * crosshair and adds top map padding while keeping the camera on the same spot.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.asVisibility
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.toPx
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.map.MapController
import com.mobile.basemap.whiteTail.SetIdealWindDirectionView

import javax.inject.Inject

open class BaseAddMarkerFragment : MarkerFragment(), View.OnClickListener {

    /**
     * Filled in `onCreateView` through `netComponent`, so it must not be read before the view is
     * created.
     */
    @Inject
    lateinit var basemapDataModel: BasemapDataModel

    private var mView: View? = null
    private var saveButtonBackground: Drawable? = null
    /**
     * Set in `onAttach` by casting the context, so the host activity must implement
     * `MainActivityListener` or the cast throws ClassCastException.
     */
    private lateinit var mainActivityListener: MainActivityListener

    /**
     * `ADD_MARKER_FROM_JOURNAL` uses the same layout as `ADD_MARKER_SCREEN` in `setupScreen` and
     * differs only in how `btnAddMarker` reacts.
     */
    protected enum class STATE_ADD_MARKER {
        ADD_MARKER_SCREEN,
        ADD_MARKER_DETAIL_SCREEN,
        ADD_MARKER_FROM_JOURNAL
    }

    /**
     * Open so subclasses can choose the starting screen, for example `ADD_MARKER_FROM_JOURNAL`,
     * which `setupScreen` then lays out.
     */
    protected open var state: STATE_ADD_MARKER = STATE_ADD_MARKER.ADD_MARKER_SCREEN

    /**
     * Empty hook that subclasses can override; `onClick` calls it from the journal state, and also
     * when a photo is being added from the harvest log.
     */
    override fun onActivityLogClick() {

    }

    /**
     * `mView` must be assigned before `setupScreen` runs, because every layout method works on
     * `mView` and does nothing while it is null. On a restore (non-null bundle) `setupScreen` is
     * skipped.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = super.onCreateView(inflater, container, savedInstanceState)
        (activity?.applicationContext as BaseMap).netComponent.inject(this)

        if (savedInstanceState == null) {
            setupScreen()
        }
        return mView
    }

    override fun onClick(v: View) {
        // The superclass handles its own view ids first; the `when` below adds this fragment's
        // state changes.
        super.onClick(v)

        when(v.id) {
            R.id.btnAddMarker -> {
                // On the first screen, a tap moves to the detail screen and, if
                // `isAddingPhotoFromHarvestLog` is set, also fires the hook. From the journal it
                // only fires the hook. On the detail screen it only hides the search bar.
                if (state == STATE_ADD_MARKER.ADD_MARKER_SCREEN) {
                    markerFragmentGoToAddMarkerDetail()
                    if (basemapDataModel.isAddingPhotoFromHarvestLog) {
                        onActivityLogClick()
                    }
                } else if (state == STATE_ADD_MARKER.ADD_MARKER_FROM_JOURNAL) {
                    onActivityLogClick()
                }

                mainActivityListener.hideSearchBarAndLatLng()
            }
            R.id.btnCancel -> {
                // Cancel always returns to the first screen, including from the wind-direction
                // step, because that step never changes `state`.
                resetIdealWindDirectionScreen()
                markerFragmentGoBackToAddMarker()
                mainActivityListener.showSearchBarAndLatLng()
            }
            R.id.btnStandNext -> {
                // Changes only the layout; `state` stays `ADD_MARKER_DETAIL_SCREEN`.
                setupIdealWindDirectionScreen()
            }
            else -> {}
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivityListener = context as MainActivityListener
    }

    override fun onDetach() {
        super.onDetach()
        // Puts `state` back to `ADD_MARKER_SCREEN`, so a reattached fragment starts on the first
        // screen.
        markerFragmentGoBackToAddMarker()
    }

    override fun markerFragmentGoBackToAddMarker() {
        // `state` must be set before `setupScreen`, which reads it to choose the layout.
        state = STATE_ADD_MARKER.ADD_MARKER_SCREEN
        setupScreen()
    }

    override fun markerFragmentGoToAddMarkerDetail() {
        state = STATE_ADD_MARKER.ADD_MARKER_DETAIL_SCREEN
        setupScreen()
    }

    private fun setupScreen() {
        // `mListener` is told about the screen before the local views change, keeping the two in
        // step.
        when (state) {
            STATE_ADD_MARKER.ADD_MARKER_SCREEN, STATE_ADD_MARKER.ADD_MARKER_FROM_JOURNAL -> {
                mListener.markerFragmentGoBackToAddMarker()
                setupAddMarkerScreen()
            }
            STATE_ADD_MARKER.ADD_MARKER_DETAIL_SCREEN -> {
                mListener.markerFragmentGoToAddMarkerDetail()
                setupAddMarkerDetailScreen()
            }
        }
    }

    /**
     * With `mView` null this does nothing. It hides the name and notes fields and leaves only Add
     * Marker and Cancel.
     */
    private fun setupAddMarkerScreen() {
        mView?.apply {
            //Hide Edit Text.
            findViewById<TextView>(R.id.txName).visibility = View.GONE
            findViewById<EditText>(R.id.etName).visibility = View.GONE
            findViewById<TextView>(R.id.txObjectNotes).visibility = View.GONE
            findViewById<EditText>(R.id.etObjectNotes).visibility = View.GONE

            findViewById<Button>(R.id.btnAddMarker).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCancel).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnSave).visibility = View.GONE
            findViewById<Button>(R.id.btnAddLog).visibility = View.GONE
            findViewById<Button>(R.id.btnBack).visibility = View.GONE

            findViewById<Button>(R.id.btnStandNext).apply {
                gone()
            }
        }
    }

    /**
     * `btnAddLog` is assigned twice; both keep the build check, so it shows only for markers that
     * are not hunt stands. For a hunt stand marker, the result is that Save and Add Log are
     * hidden while Next and Back are shown.
     */
    private fun setupAddMarkerDetailScreen() {
        mView?.apply {
            //Show Edit Text.
            findViewById<TextView>(R.id.txName).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txObjectNotes).visibility = View.VISIBLE
            findViewById<EditText>(R.id.etObjectNotes).visibility = View.VISIBLE

            findViewById<Button>(R.id.btnAddMarker).visibility = View.GONE
            findViewById<Button>(R.id.btnCancel).visibility = View.GONE
            // Save follows the inherited `shouldDisplayDoneButton` flag, unless the hunt stand
            // block below hides it.
            findViewById<Button>(R.id.btnSave).visibility = shouldDisplayDoneButton.asVisibility()
            findViewById<Button>(R.id.btnAddLog).visibility = (!BaseMap.isIgaapBuild()).asVisibility()
            findViewById<Button>(R.id.btnBack).visibility = View.VISIBLE

            //Disable Add Log button for Hunt Stand.
            findViewById<Button>(R.id.btnAddLog).visibility = (!isHuntStandMarker && !BaseMap.isIgaapBuild()).asVisibility()
            findViewById<Button>(R.id.btnStandNext).apply {
                visibility = isHuntStandMarker.asVisibility()
            }

            // Runs last, so it overrides the Save and Back visibility set above.
            if (isHuntStandMarker) {
                findViewById<Button>(R.id.btnSave).apply {
                    gone()
                }
                findViewById<Button>(R.id.btnBack).apply {
                    show()
                }
            }
        }
    }

    /**
     * Any earlier `huntStandData` is replaced with a new `HuntStand`, so going through Next again
     * discards wind settings made before.
     */
    private fun setupIdealWindDirectionScreen() {
        mView?.apply {
            /** Initialize new huntStand. */
            huntStandData = HuntStand()

            //Update layout
            findViewById<TextView>(R.id.txName).apply { gone() }
            findViewById<EditText>(R.id.etName).apply { gone() }
            findViewById<TextView>(R.id.txObjectNotes).apply { gone() }
            findViewById<EditText>(R.id.etObjectNotes).apply { gone() }

            findViewById<Button>(R.id.btnCancel).apply {
                show()
            }

            findViewById<Button>(R.id.btnSkip).apply {
                show()
            }

            findViewById<Button>(R.id.btnStandNext).apply {
                gone()
            }

            findViewById<Button>(R.id.btnBack).apply {
                gone()
            }

            //Hide marker Type
            findViewById<ImageButton>(R.id.imgButtonActiveMarkerType).apply {
                gone()
            }

            //Activate SetIdealWindDirectionView.
            findViewById<SetIdealWindDirectionView>(R.id.fragment_marker_ideal_wind_direction).apply {
                show()
            }
            // Called after the view is shown, so its controls are set up on a visible view.
            findViewById<SetIdealWindDirectionView>(R.id.fragment_marker_ideal_wind_direction).setupIdealWindControls()

            // Save is reused as the finish button for this step and gets a green rounded
            // background.
            findViewById<Button>(R.id.btnSave).apply {
                show()
                saveButtonBackground = saveButtonBackground ?: background
                background = ContextCompat.getDrawable(context, R.drawable.background_green_rounded)
            }

            //Update layout.
            findViewById<ImageView>(R.id.crosshair).translationY = -55.toPx().toFloat()
            // Both crosshair images move up by the same `toPx(55)`, so the marker icon stays on
            // the crosshair.
            findViewById<ImageView>(R.id.crosshairMarkerIcon).translationY = -55.toPx().toFloat()

            // The camera is read before the padding changes and then recentred, so the map keeps
            // the same target inside the smaller visible area.
            val camera = MapController.getCameraPosition()
            // The parent must be a FrameLayout or the cast throws. Example: a parent 1000 px high
            // gives 100 plus `toPx(50)` of top padding.
            val mapPadding = ((parent as FrameLayout).height * 0.1).toInt() + 50.toPx()
            MapController.setMapPadding(top = mapPadding)
            MapController.centerCameraOnLocationCurrentZoom(camera, false)
        }
    }

    private fun resetIdealWindDirectionScreen() {
        mView?.apply {
            val windView = findViewById<SetIdealWindDirectionView>(R.id.fragment_marker_ideal_wind_direction)
            if (windView.visibility != View.VISIBLE) return
            windView.gone()
            findViewById<Button>(R.id.btnSkip).gone()
            findViewById<ImageButton>(R.id.imgButtonActiveMarkerType).show()
            findViewById<Button>(R.id.btnSave).background = saveButtonBackground
            findViewById<ImageView>(R.id.crosshair).translationY = 0f
            findViewById<ImageView>(R.id.crosshairMarkerIcon).translationY = 0f
            val camera = MapController.getCameraPosition()
            MapController.setMapPadding(top = 0)
            MapController.centerCameraOnLocationCurrentZoom(camera, false)
        }
    }

    /**
     * Implemented by the host activity, which is cast to this type in `onAttach`.
     */
    interface MainActivityListener {
        fun launchSelectYourHuntTypeFragment(imageModel: ImageModel, isHarvestLog: Boolean, returnToDetails: Boolean)

        fun hideSearchBarAndLatLng()

        fun showSearchBarAndLatLng()
    }

    companion object {
        const val TAG = "addMarkerFragment"
    }
}

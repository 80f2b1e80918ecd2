/*
 * Hosts the gear drop placement screen. An enlarged crosshair sits over the map while the host
 * activity's listener supplies the existing gear drop marker wrappers. When they arrive, the
 * marker for the contest marker id in the arguments is resolved, the crosshair shrinks into place
 * and the Place button is enabled. Place hands the marker to the listener. Cancel animates the
 * crosshair outward and then asks the listener to pop the screen. On detach, pending loads are
 * dropped and the listener learns whether a marker was placed.
 */
package com.mobile.basemap.fragments.geardrop

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.addTo
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropMarkerType
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.fragments.IFragmentListenerProvider
import com.mobile.basemap.gone
import com.mobile.basemap.listeners.GearDropFragmentListener
import com.mobile.basemap.map.GearDropMarkerWrapper
import com.mobile.basemap.map.MapController
import com.mobile.basemap.show
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class GearDropFragment : Fragment(), View.OnClickListener {
    private var gearDropModel: GearDropModel? = null
    /**
     * Set only by the Place button and reported in onDetach through tearDownGearDropFragment.
     */
    private var mMarkerPlaced: Boolean = false
    /**
     * Stays null until loadGearDropLocator resolves it, which is also when the Place button is
     * enabled.
     */
    private var gearDropMarker: GearDropMarkerModel? = null
    private lateinit var root: View
    private lateinit var listener: GearDropFragmentListener
    private val gearDropMarkerWrappers = mutableListOf<GearDropMarkerWrapper>()
    private val compositeDisposables = CompositeDisposable()

    @Inject
    lateinit var basemapDataModel: BasemapDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent?.inject(this)

        arguments?.let {
            // Cached gear drop data from newInstance. It is attached to the bonus marker and
            // supplies the active marker icon.
            gearDropModel = it.getParcelable(EXTRA_CACHED_GEAR_DROP_DATA) as GearDropModel?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_gear_drop, container, false)
        clickListeners()
        // A 1 ms animation starts the crosshair at 1.3 scale. setCrossHairs later shrinks it to
        // 1.0, and Cancel grows it back to 1.3.
        root.findViewById<ImageView>(R.id.crosshair).animate().scaleY(1.3f).scaleX(1.3f).setDuration(1)
        return root
    }
    
    private fun clickListeners() {
        // Disabled until a marker is resolved, so the non-null assertion in onClick only runs once
        // gearDropMarker is set.
        root.findViewById<Button>(R.id.btnPlaceGearDrop).isEnabled = false
        root.findViewById<Button>(R.id.btnPlaceGearDrop).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnCancelGearDropPlacement).setOnClickListener(this)
    }
    
    /**
     * Called from the marker subscription and uses root and the fragment view, so it relies on
     * onCreateView having run by the time results arrive.
     */
    private fun loadGearDropLocator() {
        arguments?.let {
            getById(it.getInt("contest_marker_id"))?.let { contestMarker ->
                gearDropMarker = contestMarker
            }

            gearDropMarker?.let { marker ->
                if (marker.gearDropContestMarkerId == -1) {
                    marker.gearDrop = gearDropModel
                }

                gearDropModel?.let { gearDropModel ->
                    MapController.setActiveMarkerType(GearDropMarkerType(gearDropModel.markerIconUrl))
                }

                setCrossHairs()
                // Copies the remote id of whichever gear drop the marker now holds, cached or
                // existing.
                marker.gearDropId = marker.gearDrop.remoteId
                root.findViewById<Button>(R.id.btnPlaceGearDrop).isEnabled = true
            }
        }
    }
    
    private fun setCrossHairs() {
        view!!.findViewById<ImageView>(R.id.crosshair).animate().scaleY(1.0f).scaleX(1.0f)
                .setDuration(
                        context?.resources?.getInteger(R.integer.animation_time_short)?.toLong()
                                ?: 250
                )
        root.findViewById<FrameLayout>(R.id.crosshairWrapper).show()
    }
    
    //Finds the GearDropMarker from the Markers 
    private fun getById(contestMarkerId: Int): GearDropMarkerModel? {
        // -1 builds a fresh bonus marker with local id -1 instead of searching the wrappers.
        return if (contestMarkerId == -1) {
            // Bonus guess marker, not taken from the existing markers
            val bonusMarker = GearDropMarkerModel("GearDrop® Guess - Bonus")
            bonusMarker.localId = -1L
            bonusMarker.gearDropContestMarkerId = contestMarkerId

            bonusMarker
        }
        else {
            // first throws NoSuchElementException when no wrapper holds a non-deleted marker with
            // this id, so the id must be among the loaded markers.
            gearDropMarkerWrappers.first {
                it.gearDropMarker != null && !it.gearDropMarker!!.isDeleted &&
                        it.gearDropMarker!!.gearDropContestMarkerId == contestMarkerId
            }.gearDropMarker
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        listener = (context as IFragmentListenerProvider).getFragmentListener(TAG, GearDropFragmentListener::class.java)

        // Setup and the marker load happen only when the host reports its activity as loaded.
        // Otherwise no marker is resolved and Place stays disabled.
        if (listener.isActivityLoaded()) {
            listener.setupGearDropFragment()

            // Markers are fetched on the IO scheduler and handled on the main thread, because the
            // callback updates views.
            val existingGearDropMarkersDisposable = listener.getExistingGearDropMarkers().subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe({
                gearDropMarkerWrappers.addAll(it)
                loadGearDropLocator()
            }) {
                // Print exception and leave the placement screen, since no marker can be placed
                LogUtil.d(it.message)
                listener.popGearDrop()
            }

            existingGearDropMarkersDisposable.addTo(compositeDisposables)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the subscriptions stops a late marker result from touching the views of a
        // detached fragment.
        compositeDisposables.clear()
        listener.tearDownGearDropFragment(gearDropModel, mMarkerPlaced)
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A restored instance is removed from the back stack rather than resumed in the middle of
        // placement.
        if (savedInstanceState != null) {
            // drop the gear drop placement view when restored from saved state
            activity?.supportFragmentManager?.popBackStack()
        }
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCancelGearDropPlacement -> {
                root.findViewById<ImageView>(R.id.crosshair).animate().scaleX(1.3f).scaleY(1.3f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}
    
                            // The screen is popped only after the outward animation finishes.
                            override fun onAnimationEnd(animation: Animator) {
                                listener.popGearDrop()
                            }
    
                            override fun onAnimationCancel(animation: Animator) {}
    
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        .setDuration(
                                context?.resources?.getInteger(R.integer.animation_time_short)?.toLong()
                                ?: 250
                        )

            }

            R.id.btnPlaceGearDrop -> {
                val crossHairs = root.findViewById<ImageView>(R.id.crosshair)
                crossHairs.gone()
                // Recorded before notifying the listener so the later teardown reports the
                // placement.
                mMarkerPlaced = true
                listener.onGearDropPlacement(gearDropMarker!!)
            }
        }
    }
    
    companion object {
        const val TAG = "GearDropFragment"

        const val EXTRA_CACHED_GEAR_DROP_DATA = "extra_cached_gear_drop_data"

        /**
         * Creates a new {@link GearDropFragment} instance.
         */
        @JvmStatic
        fun newInstance(contestMarkerId: Int, gearDropCache: GearDropModel): GearDropFragment {
            // A contest marker id of -1 selects the bonus guess marker. Any other id must match an
            // existing, non-deleted marker.
            return GearDropFragment().apply {
                arguments = Bundle().apply {
                    putInt("contest_marker_id", contestMarkerId)
                    putParcelable(EXTRA_CACHED_GEAR_DROP_DATA, gearDropCache)
                }
            }
        }
    }
}

/*
 * Connects the gear drop fragment's callbacks to the host MainActivity, weakly held, so they
 * return early or give a default once it is collected. It shows and hides the gear drop FAB and
 * panels. It builds the list of markers the fragment shows from the data model's cached markers
 * and the current gear drop's contest markers. It sends a placed marker to MapController under a
 * loading overlay. Setup hides the FAB, placement unlocks the matching cached contest marker, and
 * teardown restores the controls or shows the standings.
 */
package com.mobile.basemap.listeners

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.containsMarkerWithId
import com.mobile.basemap.getContestMarkerById
import com.mobile.basemap.isCurrent
import com.mobile.basemap.show
import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.fragments.IFragmentListener
import com.mobile.basemap.map.GearDropMarkerWrapper
import com.mobile.basemap.map.MapController
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.lang.ref.WeakReference

class GearDropFragmentListener(activity: MainActivity) :
    com.mobile.basemap.fragments.geardrop.GearDropFragmentListener, IFragmentListener {

    private val activityRef = WeakReference(activity)

    override fun setupGearDropFragment() {
        val activity= activityRef.get() ?: return

        if (activity.mIsActivityLoaded) {
            activity.hideGearDropFab()
        }
    }

    override fun getExistingGearDropMarkers(): Observable<List<GearDropMarkerWrapper>> {
        val activity= activityRef.get() ?: return Observable.empty()

        // The cached markers are read once, when the method is called. Each new GearDropModel
        // emission runs the combiner again against that same list. Nothing is emitted until the
        // gear drop observable has emitted.
        return Observable.combineLatest(
            Observable.just(activity.dataModel.cachedGearDropMarkers),
            activity.dataModel.getGearDropModelObservable(),
            BiFunction<List<GearDropMarkerModel>, GearDropModel, List<GearDropMarkerWrapper>> { cachedGearDropMarkers, gearDrop ->
                val result = ArrayList<GearDropMarkerWrapper>(cachedGearDropMarkers.size)

                // A gear drop that is not current produces an empty list.
                if (gearDrop.isCurrent()) {
                    // Add our cached gear drop markers
                    for (cachedMarker in cachedGearDropMarkers) {
                        // The cached models are changed in place: each one gets the latest gear
                        // drop.
                        cachedMarker.gearDrop = gearDrop
                        result.add(GearDropMarkerWrapper(cachedMarker))
                    }

                    for (contestMarker in gearDrop.contestMarkers) {
                        // Adds a placeholder only for contest markers that no existing marker
                        // covers. For example, if the cached markers cover contest id 5 and the
                        // gear drop has ids 5 and 7, the result holds the cached marker plus a new
                        // one for 7.
                        if (result.containsMarkerWithId(contestMarker.id) == null) {
                            val placeholderMarker = GearDropMarkerModel("GearDrop\u00ae Guess - ${contestMarker.name}")
                            placeholderMarker.gearDrop = gearDrop
                            placeholderMarker.gearDropContestMarkerId = contestMarker.id
                            placeholderMarker.gearDropId = contestMarker.gearDropId.toLong()
                            result.add(GearDropMarkerWrapper(placeholderMarker))
                        }
                    }
                }

                result
            }
        )
    }

    override fun popGearDrop() {
        val activity= activityRef.get() ?: return

        // The back stack is left alone once mSavedState is set, so nothing is popped after the
        // activity has saved its state.
        if (!activity.mSavedState) activity.fragmentManager?.popBackStack()
    }

    override fun onGearDropPlacement(gearDropMarker: GearDropMarkerModel) {
        val activity= activityRef.get() ?: return

        // If the placed marker belongs to a contest marker, the matching cache entries are
        // unlocked by setting locked to null. The gear drop controller is then refreshed from the
        // cache.
        val gdContestMarker = gearDropMarker.getContestMarkerById(gearDropMarker.gearDropContestMarkerId)
        if (gdContestMarker != null) {
            val gdCache = activity.gearDropCacheManager.getGearDropCache()
            if (gdCache != null) {
                for (contestMarker in gdCache.contestMarkers) {
                    if (contestMarker.id == gdContestMarker.id) {
                        contestMarker.locked = null
                    }
                }
                activity.gearDropController.refreshGearDrop(gdCache)
            }
        }

        // The loading overlay and the adding-marker label are shown before the marker goes to
        // MapController.
        activity.findViewById<ConstraintLayout>(R.id.clLoadingOverlay).show()
        activity.findViewById<TextView>(R.id.tvAddingMarker).show()


        MapController.addGearDropMarker(gearDropMarker,true)
    }

    override fun tearDownGearDropFragment(gearDrop: GearDropModel?, markerPlaced: Boolean) {
        val activity= activityRef.get() ?: return

        // In gear drop mode, the FAB, options and tabs are restored. Otherwise the FAB stays
        // hidden.
        if (activity.isGearDropMode) {
            activity.gearDropController.showGearDropFab()
            activity.findViewById<ConstraintLayout>(R.id.clGearDropOptions).show()
            activity.findViewById<ConstraintLayout>(R.id.clGearDropTabs).show()
        } else {
            activity.hideGearDropFab()
        }

        // The standings appear only when the fragment closed without a marker being placed.
        if (!markerPlaced) {
            activity.gearDropController.showGearDropStandings()
        }
    }

    override fun onMarkerTypeChanged(markerType: MarkerType) {
        val activity= activityRef.get() ?: return

        activity.onMarkerTypeChanged(markerType)
    }

    override fun centerOnMyLocation(animate: Boolean) {
        activityRef.get()?.centerOnMyLocation(animate)
    }

    override fun isActivityLoaded(): Boolean {
        return activityRef.get()?.mIsActivityLoaded ?: false
    }

}

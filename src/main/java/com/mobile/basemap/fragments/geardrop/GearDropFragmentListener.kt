/*
 * Declares what a host must supply for gear drop placement: a loaded-state check, an RxJava stream
 * of existing marker wrappers, setup and teardown calls, map centering, and callbacks for marker
 * type changes and placement.
 */
package com.mobile.basemap.fragments.geardrop

import com.mobile.basemap.datamodel.GearDropMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.map.GearDropMarkerWrapper
import io.reactivex.Observable

interface GearDropFragmentListener {
    fun isActivityLoaded(): Boolean
    fun getExistingGearDropMarkers(): Observable<List<GearDropMarkerWrapper>>
    fun onMarkerTypeChanged(markerType: MarkerType)
    /**
     * The gear drop parameter is nullable, so implementations must handle a teardown call that
     * carries no model.
     */
    fun tearDownGearDropFragment(gearDrop: GearDropModel?, markerPlaced: Boolean)
    fun setupGearDropFragment()
    fun centerOnMyLocation(animate: Boolean)
    fun onGearDropPlacement(gearDropMarker: GearDropMarkerModel)
    fun popGearDrop()
}

/*
 * Handles the rename button in a map info window. A confirmed click routes the marker's tag to an
 * edit or rename handler, then hides the info window and removes the marker whatever the tag was.
 */
package com.mobile.basemap.map

import android.widget.Button

import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.datamodel.Measurement

class RenameInfoWindowListener(button: Button, private val mapWrapper: GoogleMapWrapper) : OnInfoWindowElemTouchListener(button, null, null) {
    override fun onClickConfirmed(marker: Marker?) {
        if (marker != null) {
            marker.also {
                if (it.tag is BaseMapClusterItem) {
                    val baseMapClusterItem = it.tag as BaseMapClusterItem
                    if (baseMapClusterItem is MarkerWrapper) {
                        // Cluster markers take the same onEditMarker path as the edit button does.
                        // Only measurements get a rename-specific handler.
                        mapWrapper.mMapObjectsActionListener?.onEditMarker(baseMapClusterItem)
                    }
                }
                if (it.tag is Measurement) {
                    mapWrapper.handleMeasureInfoWindowRenameClick(it.tag as Measurement)
                }
            }.apply {
                hideInfoWindow()
                remove()
            }
        }
    }
}

/*
 * Handles the edit button in a map info window. A confirmed click sends the marker's tag to the
 * matching edit path, then hides the info window and removes the marker for every non-null marker.
 */
package com.mobile.basemap.map

import android.widget.Button

import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.datamodel.Measurement

class EditInfoWindowListener(button: Button, private val mapWrapper: GoogleMapWrapper) : OnInfoWindowElemTouchListener(button, null, null) {
    override fun onClickConfirmed(marker: Marker?) {
        if (marker != null) {
            marker.also {
                if (it.tag is BaseMapClusterItem) {
                    val baseMapClusterItem = it.tag as BaseMapClusterItem
                    // Only MarkerWrapper items reach onEditMarker. Other cluster items get no edit
                    // call but are still removed below.
                    if (baseMapClusterItem is MarkerWrapper) {
                        mapWrapper.mMapObjectsActionListener?.onEditMarker(baseMapClusterItem)
                    }
                }
                if (it.tag is Measurement) {
                    mapWrapper.handleMeasureInfoWindowEditClick(it.tag as Measurement)
                }
            }.apply {
                hideInfoWindow()
                remove()
            }
        }
    }
}

/*
 * Handles the delete button inside a map info window. A confirmed click stores the marker in the
 * wrapper's mMarker and opens a DeleteConfirmationDialog. The wrapper and the object's display
 * name are passed to that dialog.
 */
package com.mobile.basemap.map

import android.widget.Button

import com.google.android.gms.maps.model.Marker
import com.mobile.basemap.MainActivity
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.dialogs.DeleteConfirmationDialog

/**
 * Click listener called when a user clicks the delete button on an
 * InfoWindow to delete an item from the map.
 */

class DeleteInfoWindowListener(button: Button, private val mapWrapper: GoogleMapWrapper) : OnInfoWindowElemTouchListener(button, null, null) {

    /**
     * Prefers the cluster item's name, then the measurement's name, then the marker title. A null
     * marker or a missing name yields an empty string.
     */
    fun getNameOfObject(marker: Marker?): String =
            when {
                marker?.tag is BaseMapClusterItem -> {
                    (marker.tag as? BaseMapClusterItem)?.getName() ?: ""
                }
                marker?.tag is Measurement -> {
                    (marker.tag as? Measurement)?.name ?: ""
                }
                else -> {
                    marker?.title ?: ""
                }
            }

    override fun onClickConfirmed(marker: Marker?) {
        mapWrapper.mMarker = marker
        val activity = mapWrapper.mActivity
        // The dialog needs MainActivity's supportFragmentManager. For any other activity the
        // marker is still stored, but no dialog appears.
        if (activity is MainActivity) {
            val fragment = DeleteConfirmationDialog.newInstance(mapWrapper, getNameOfObject(marker))
            fragment.show(activity.supportFragmentManager, "DeleteConfirmationDialog")
        }
    }
}

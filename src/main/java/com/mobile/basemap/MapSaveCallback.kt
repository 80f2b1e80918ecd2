/*
 * Final step of map capture. It builds a MapBoundary for the current profile from the saved
 * visible region, stores it in the data model and passes a success message to BaseMapToast. Then,
 * on the UI thread, it makes that boundary the activity's active one. The map name and camera
 * position come from MapCaptureAnimationListener, reached through the snapshot listener.
 */
package com.mobile.basemap

import android.widget.Toast

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.VisibleRegion
import com.mobile.basemap.datamodel.MapBoundary
import com.mobile.basemap.datamodel.MapBoundaryCamera
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast

class MapSaveCallback(val snapShotListener: MapCaptureSnapShotListener, private val result: Pair<String, String>?) : MapController.IMapSaveListener {

    override fun onMapSaveSuccessful(visibleRegion: VisibleRegion, cameraPosition: CameraPosition?) {
        if (visibleRegion == null) {
            return
        }

        val activity = snapShotListener.listener.activity

        val profile = activity.mDataModel.getProfile()

        // The far-left and near-right corners give the boundary's two opposite corners; the full
        // region and the camera position taken before capture are stored as well.
        val boundary = MapBoundary.newInstance(
            profile.getId(),
            1,
            snapShotListener.listener.mapName,
            null,
            null,
            1,
            visibleRegion.farLeft.latitude,
            visibleRegion.farLeft.longitude,
            visibleRegion.nearRight.latitude,
            visibleRegion.nearRight.longitude,
            visibleRegion,
            MapBoundaryCamera(snapShotListener.listener.savedCameraPosition)
        )

        // This stays null when the snapshot produced no result.
        boundary.thumbnailName = result?.first

        activity.mDataModel.addMap(boundary)

        BaseMapToast.makeText(
            activity.applicationContext,
            activity.getString(R.string.map_saved_successfully),
            Toast.LENGTH_SHORT
        )

        // runOnUiThread runs the runnable at once if already on the UI thread, and otherwise posts
        // it.
        activity.runOnUiThread(
            com.mobile.basemap.MapBoundarySaveRunnable(this, boundary)
        )
    }
}

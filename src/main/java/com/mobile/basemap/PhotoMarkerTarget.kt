package com.mobile.basemap

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.Handler
import android.widget.Toast

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.TimeUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Target of a shared photo link (MainActivityIntentListener.onPhotoMarkerShareEvent): saves the
 * downloaded bitmap as a JPEG in the app's pictures folder and adds it to the map as a shared photo
 * at lat/lng, the same way PhotoMarkerShareTarget does for a name held in a Ref.
 */
class PhotoMarkerTarget(
    private val owner: MainActivityIntentListener,
    private val name: String,
    private val lat: Double,
    private val lng: Double,
    private val notes: String,
    width: Int,
    height: Int
) : CustomTarget<Bitmap>(width, height) {

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val activity = owner.activity
        try {
            val photoFile = File(
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "image_${TimeUtil.currentMillisecondsUtc()}.jpg"
            )
            FileOutputStream(photoFile).use { outputStream ->
                resource.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
                outputStream.flush()
            }

            val image = ImageModel(photoFile.path, name, lat, lng, notes)

            Handler().postDelayed(
                {
                    MapController.addSharePhoto(image, true)
                    MapController.lockOnMyLocation(false)
                    MapController.centerCameraOnLocationCurrentZoom(LatLng(lat, lng), true)
                }, 500
            )
        } catch (ex: IOException) {
            ex.printStackTrace()
            BaseMapToast.makeText(
                activity.applicationContext,
                activity.getString(R.string.cannot_load_photo_to_share),
                Toast.LENGTH_SHORT
            )
        }
    }
}

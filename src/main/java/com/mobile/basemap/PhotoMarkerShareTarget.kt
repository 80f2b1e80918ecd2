/*
 * Glide target that handles a photo being shared. It writes the loaded bitmap as a JPEG into the
 * app's external pictures directory and wraps the path, name, coordinates and notes in an
 * ImageModel. After 500 ms it adds the photo to the map and centres on it. An IOException while
 * writing skips the map step and passes an error text to BaseMapToast.
 */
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

import kotlin.jvm.internal.Ref

class PhotoMarkerShareTarget(
    private val owner: MainActivityEventListener,
    private val name: Ref.ObjectRef<String>,
    private val lat: Double,
    private val lng: Double,
    private val notes: String,
    width: Int,
    height: Int
) : CustomTarget<Bitmap>(width, height) {

    /**
     * Nothing to release, because the bitmap is not kept after it is written to the file.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        try {
            // The name is built from the current UTC milliseconds, as image_<millis>.jpg, so two
            // loads in the same millisecond would write to the same file.
            val photoFile = File(
                owner.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "image_${TimeUtil.currentMillisecondsUtc()}.jpg"
            )
            // use closes the stream even if compress or flush throws; 85 is the JPEG quality on a
            // 0 to 100 scale.
            FileOutputStream(photoFile).use { outputStream ->
                resource.compress(Bitmap.CompressFormat.JPEG, 85, outputStream)
                outputStream.flush()
            }

            val image = ImageModel(
                photoFile.path,
                name.element,
                lat,
                lng,
                notes
            )

            // A Handler built without arguments posts to the current thread's looper.
            Handler().postDelayed(
                {
                    MapController.addSharePhoto(image, true)
                    val latLng = LatLng(lat, lng)
                    // Unlike MarkerShareRunnable, this keeps the current zoom and turns the
                    // location lock off after centring.
                    MapController.centerCameraOnLocationCurrentZoom(latLng, true)
                    MapController.lockOnMyLocation(false)
                }, 500
            )
        } catch (ex: IOException) {
            ex.printStackTrace()

            BaseMapToast.makeText(
                owner.activity.applicationContext,
                owner.activity.getString(R.string.cannot_load_photo_to_share),
                Toast.LENGTH_SHORT
            )
        }
    }

}

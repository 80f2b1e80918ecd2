/*
 * Glide target for a marker's static map image. When the map arrives, it draws the default pin at
 * the centre and a watermark at the top right onto a mutable copy, tells the fragment the image
 * has loaded, and then saves the result as a JPEG in the app's external Pictures directory. The
 * FileProvider URI of that file goes into fragment.fileUri, which the share listeners read later.
 * On load failure, the fragment is popped off the back stack and a marker-saved toast is shown
 * instead.
 */
package com.mobile.basemap.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Environment
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.utils.BaseMapToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * @suppress
 */
class StaticMapTarget(
    private val staticMapUrl: String,
    private val markerModel: MarkerModel,
    private val fragment: SaveAndShareFragment
) : CustomTarget<Bitmap?>() {
    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // A failed map load still leaves the marker saved, so the screen is closed and the save is
        // confirmed.
        if (fragment.activity != null && fragment.activity!!.supportFragmentManager != null) {
            fragment.activity!!.supportFragmentManager!!.popBackStack()
        }
        if (fragment.context != null) {
            BaseMapToast.makeText(fragment.context!!, R.string.marker_saved_successfully, Toast
                .LENGTH_LONG)
        }
    }

    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap?>?) {
        val defaultMarker =
            BitmapFactory.decodeResource(fragment.resources, R.drawable.basemap_default_marker)
        // The pin is always 30 by 45 pixels, whatever the size of the map.
        val scaledDefaultMarker = Bitmap.createScaledBitmap(defaultMarker, 30, 45, false)

        // create watermark
        val watermarkWidth = bitmap.width * 0.14f
        // The watermark scales with the map: a 1600 by 1200 map gives 224 by 18 pixels, truncated
        // by toInt.
        val watermarkHeight = bitmap.height * 0.015f
        val watermarkRaw = BitmapFactory.decodeResource(fragment.resources, R.drawable.basemap_watermark)
        val scaledWatermark = Bitmap.createScaledBitmap(watermarkRaw, watermarkWidth.toInt(), watermarkHeight.toInt(),
            false)

        // Drawing goes onto an ARGB_8888 copy because Glide's bitmap may be immutable, and the
        // original stays untouched.
        val mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(mutableBitmap)
        // The pin's bottom edge sits at the map centre. For 1600 by 1200 this gives x = 800 - 15 =
        // 785 and y = 600 - 45 = 555.
        val markerX = (bitmap.width / 2 - scaledDefaultMarker.width / 2).toFloat()
        val markerY = (bitmap.height / 2 - scaledDefaultMarker.height).toFloat()
        // This leaves a gap of a tenth of the watermark width at the right: 1600 - 224 × 1.1 =
        // 1353.6, with the watermark 10 pixels from the top.
        val watermarkX = (bitmap.width - watermarkWidth * 1.1f)

        canvas.drawBitmap(scaledDefaultMarker, markerX, markerY, Paint())
        // The fragment is notified before the watermark is drawn and the file written, so fileUri
        // may not be set yet when onImageLoaded runs.
        fragment.onImageLoaded(staticMapUrl)

        canvas.drawBitmap(scaledWatermark, watermarkX, 10f, Paint())

        //convert bitmap to file
        val context = fragment.context
        // Without a context, nothing is saved and fileUri keeps its previous value.
        if (context != null) {
            val filesDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            // The name depends only on localId, so saving the same marker again overwrites its
            // file.
            val photoFile = File(filesDirectory, "markerImage" + markerModel.localId + ".jpg")
            try {
                // use closes the stream even if compress throws, and the JPEG is written at
                // quality 90.
                FileOutputStream(photoFile).use { stream ->
                    mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                    stream.flush()
                }
            } catch (e: IOException) {
                // On a write error, fileUri is left unchanged, so the share listeners see its
                // earlier value.
                return
            }
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws.
            fragment.fileUri =
                FileProvider.getUriForFile(context, "com.mobile.basemap.fileprovider", photoFile)
        }
    }

    /**
     * No reference to the bitmap is kept after onResourceReady, so there is nothing to release
     * here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}

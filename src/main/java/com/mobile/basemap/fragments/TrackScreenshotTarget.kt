/*
 * Produces a shareable, watermarked JPEG of a track screenshot that Glide has loaded. When the
 * bitmap arrives, the track details layout is made visible right away. One second later a Timer
 * task notifies the fragment, scales the bundled watermark to the screenshot's size and draws it
 * at the top right of a mutable copy. That task also overlays a capture of the details layout
 * centered at the bottom, writes the result under the track's remoteId and stores a FileProvider
 * URI in fragment.fileUri. A failed load pops the back stack and shows a toast.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.alpha
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.BaseMapToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Glide target that watermarks a loaded track screenshot and stores it as a shareable file.
 */
class TrackScreenshotTarget(
    private val context: Context,
    private val trackScreenshot: String,
    private val track: Track,
    width: Int,
    height: Int,
    private val fragment: SaveAndShareFragment
) : CustomTarget<Bitmap>(width, height) {

    /**
     * No reference to the delivered bitmap is kept outside the scheduled task, so clearing needs
     * no cleanup.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // The safe calls skip the pop when the fragment has no activity.
        fragment.activity?.supportFragmentManager?.popBackStack()
        BaseMapToast.makeText(
            context,
            R.string.marker_saved_successfully,
            Toast.LENGTH_LONG
        )
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The layout is made visible before the delayed task captures it and reads its
        // measuredWidth and measuredHeight for placement.
        fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).visibility = (View.VISIBLE)
        Timer().schedule(object : TimerTask() {
            override fun run() {
                // The fragment hears about the load before drawing starts, so it is notified even
                // if writing the file fails.
                fragment.onImageLoaded(trackScreenshot)
                val logo: Bitmap?
                val orientation = FileUtil.getOrientation(trackScreenshot)
                try {
                    var watermarkBmp = BitmapFactory.decodeResource(
                        fragment.resources,
                        R.drawable.basemap_watermark
                    )
                    // For a 1080x1920 screenshot the watermark is scaled to about 302x57 pixels;
                    // toInt truncates the fractions.
                    val newWidth = resource.width * 0.28f
                    val newHeight = resource.height * 0.03f
                    watermarkBmp = Bitmap.createScaledBitmap(
                        watermarkBmp,
                        newWidth.toInt(),
                        newHeight.toInt(),
                        false
                    )
                    logo = FileUtil.convertToMutable(
                        watermarkBmp,
                        orientation,
                        context
                    )
                    // The Glide bitmap may not be mutable, so drawing happens on an ARGB_8888 copy
                    // that Canvas can modify.
                    val bmOverlay =
                        resource.copy(Bitmap.Config.ARGB_8888, true)
                    val canvas = Canvas(bmOverlay)
                    // The watermark's right margin is a tenth of its width and its top offset
                    // equals its height: with width 1000 the scaled width is 280 and x = 1000 −
                    // 308 = 692.
                    canvas.drawBitmap(logo, (resource.width - newWidth * 1.1f), newHeight, Paint())

                    val paint = Paint()
                    // The capture is taken without a target width; if it is null, the JPEG carries
                    // only the watermark.
                    val bitmap = fragment.getBitmapFromView(
                        fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails),
                        null
                    )
                    if (bitmap != null)
                        // The overlay is centered using the view's measured size rather than the
                        // captured bitmap's size. Width 1000 and measuredWidth 600 give x = 500 −
                        // 300 = 200, and y = height − measuredHeight puts it at the bottom.
                        // resource.width / 2 is integer division, so an odd width such as 1001
                        // also gives 500.
                        canvas.drawBitmap(
                            bitmap,
                            resource.width / 2 - fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredWidth.toFloat() / 2,
                            resource.height - fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredHeight.toFloat(),
                            paint.alpha(180)
                        )

                    // Files are named by remoteId, so each track has one file that every save
                    // replaces.
                    val file = File(
                        context.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES
                        ),
                        "trackLog${track.remoteId}.jpg"
                    )
                    // use closes the stream whether or not compress or flush throws.
                    FileOutputStream(file).use { outputStream ->
                        bmOverlay.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                        outputStream.flush()
                    }

                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    // fileUri is set only after the JPEG is fully written. After an IOException it
                    // keeps its previous value.
                    fragment.fileUri = FileProvider.getUriForFile(
                        context,
                        "com.mobile.basemap.fileprovider",
                        file
                    )
                } catch (e: IOException) {
                    // Exceptions other than IOException, such as one from getUriForFile, are not
                    // caught here.
                    e.printStackTrace()
                    BaseMapToast.makeText(
                        context,
                        context.getString(R.string.cannot_load_photo_to_share),
                        Toast.LENGTH_SHORT
                    )
                }
            }
        }, 1000)
    }
}

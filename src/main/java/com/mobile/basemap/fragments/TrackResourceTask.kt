/*
 * Finishes the share image for a remote track screenshot on the Timer thread, 1000 ms after Glide
 * delivered it and the stats panel was made visible. It mirrors ImageResourceTask: a preview
 * through onImageLoaded, then a watermark sized from the resource and passed through FileUtil's
 * orientation handling. The track panel is drawn unscaled at the bottom centre using its measured
 * size. Finally trackLog<remoteId>.jpg is written at quality 90 and its URI stored in
 * fragment.fileUri. An IOException is logged and reported with a toast.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Environment
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.alpha
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.BaseMapToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimerTask

class TrackResourceTask(
    private val fragment: SaveAndShareFragment,
    private val trackScreenshot: String,
    private val resource: Bitmap,
    private val context: Context,
    private val track: Track
) : TimerTask() {

    override fun run() {

        // The screenshot is a URL, so the preview is loaded by Glide into FacebookImageTarget.
        fragment.onImageLoaded(trackScreenshot)

        // Orientation is read from the screenshot path, which for this task is an https URL.
        val orientation = FileUtil.getOrientation(trackScreenshot)

        try {

            // For a 1600x1200 resource the watermark is 448x36, with its left at 1107.2 and its
            // top at 36.
            val watermarkWidth: Float = resource.width * 0.28f
            val watermarkHeight: Float = resource.height * 0.03f
            var watermark: Bitmap? = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                    fragment.resources,
                    R.drawable.basemap_watermark
                ),
                watermarkWidth.toInt(), watermarkHeight.toInt(), false
            )

            watermark = FileUtil.convertToMutable(watermark, orientation, context)

            val shareImage = resource.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(shareImage)
            val watermarkLeft = resource.width - watermarkWidth * 1.1f
            val watermarkTop = watermarkHeight
            canvas.drawBitmap(watermark!!, watermarkLeft, watermarkTop, Paint())

            val mainLayout = fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails)
            // The panel is drawn at its own size: for a 1200 px high image and a 300 px panel, its
            // top lands at y 900.
            fragment.getBitmapFromView(mainLayout, null)
                ?.let { panelBitmap ->
                    canvas.drawBitmap(
                        panelBitmap,
                        (resource.width / 2) - (fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredWidth).toFloat() / 2,
                        (resource.height - (fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredHeight)).toFloat(),
                        Paint().alpha(180)
                    )
                }

            // Write to file for sending to other app.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "trackLog${track.getRemoteId()}.jpg"
            )

            FileOutputStream(file).use { stream ->
                shareImage.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                stream.flush()
            }

            // The same FileProvider authority as the other tasks, so the share handlers treat
            // every log type alike.
            fragment.fileUri = FileProvider.getUriForFile(
                context,
                "com.mobile.basemap.fileprovider",
                file
            )


        } catch (e: IOException) {
            e.printStackTrace()
            context?.let { context ->
                BaseMapToast.makeText(
                    context,
                    context.getString(R.string.cannot_load_photo_to_share),
                    Toast.LENGTH_SHORT
                )
            }
        }
    }
}

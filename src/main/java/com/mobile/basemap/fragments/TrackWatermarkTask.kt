/*
 * Finishes the share image for a local track screenshot on the Timer thread, 1500 ms after
 * setupImageView decoded it and made the stats panel visible. It triggers the preview, then draws
 * the watermark at the top-right and a capture of the panel centred along the bottom. It writes
 * trackLog<localId>.jpg at quality 90 and stores its FileProvider URI in fragment.fileUri. A
 * failed write leaves fileUri unset; it catches no other exceptions.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Environment
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.alpha
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimerTask

class TrackWatermarkTask(
    private val fragment: SaveAndShareFragment,
    private val trackScreenshot: String,
    private val bitmap: Bitmap,
    private val watermarkWidth: Float,
    private val watermark: Bitmap?,
    private val watermarkHeight: Float,
    private val context: Context,
    private val track: Track
) : TimerTask() {
    override fun run() {
        // The fragment hops to the UI thread for the preview.
        fragment.onImageLoaded(trackScreenshot)

        val canvas = Canvas(bitmap)
        // The watermark is placed 1.1 widths in from the right edge, one height down from the top.
        val watermarkLeft = bitmap.width - watermarkWidth * 1.1f
        val watermarkTop = watermarkHeight
        canvas.drawBitmap(watermark!!, watermarkLeft, watermarkTop, Paint())

        val mainLayout = fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails)
        // The panel is captured at its own size and positioned from its measured size, centred
        // horizontally with its bottom on the image's bottom edge. For example, a 1600 px wide
        // image and a 900 px panel give a left of 350.
        fragment.getBitmapFromView(mainLayout, null)
            ?.let { panelBitmap ->
                canvas.drawBitmap(
                    panelBitmap,
                    (bitmap.width / 2) - (fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredWidth).toFloat() / 2,
                    (bitmap.height -  (fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredHeight)).toFloat(),
                    Paint().alpha(180)
                )
            }


        // Write to file for sending to other app.
        val file = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "trackLog${track.localId}.jpg"
        )

        try {
            FileOutputStream(file).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                stream.flush()
            }
        } catch (e: IOException) {
            return
        }

        // fileUri is set last, so the share buttons keep ignoring taps until the file has been
        // written.
        fragment.fileUri = FileProvider.getUriForFile(
            context,
            "com.mobile.basemap.fileprovider",
            file
        )

    }

}

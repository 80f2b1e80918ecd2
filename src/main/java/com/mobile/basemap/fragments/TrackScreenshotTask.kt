/*
 * Does the drawing and saving step for a track screenshot when the bitmaps are already prepared.
 * Both bitmaps are passed in reference holders and read only when run executes, so they can be
 * filled in after the task is built but before it runs. It first notifies the fragment, then
 * stamps the watermark at the top right of a mutable copy and overlays a capture of the track
 * details layout at the bottom. It writes a JPEG named by the track's localId and, only if writing
 * succeeds, stores a FileProvider URI in fragment.fileUri.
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
import kotlin.jvm.internal.Ref

/**
 * Draws the prepared watermark onto an already loaded track screenshot and stores it as a shareable file.
 */
class TrackScreenshotTask(
    private val trackScreenshot: String,
    private val bitmapRef: Ref.ObjectRef<Bitmap>,
    private val watermarkWidth: Float,
    private val watermarkRef: Ref.ObjectRef<Bitmap>,
    private val watermarkHeight: Float,
    private val context: Context,
    private val track: Track,
    private val fragment: SaveAndShareFragment
) : TimerTask() {

    /**
     * Both holder elements must be set before this runs; the screenshot's width and height are
     * read from bitmapRef at draw time.
     */
    override fun run() {
        fragment.onImageLoaded(trackScreenshot)
        val bmOverlay =
            bitmapRef.element.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bmOverlay)
        // The sizes are supplied by the caller rather than taken from the watermark bitmap. With
        // width 1000 and watermarkWidth 280 the x is 692, and the y offset equals watermarkHeight.
        canvas.drawBitmap(
            watermarkRef.element,
            bitmapRef.element.width - watermarkWidth * 1.1f,
            watermarkHeight,
            Paint()
        )

        val paint = Paint()
        // When the capture is null, the saved image carries only the watermark.
        val bitmap: Bitmap? = fragment.getBitmapFromView(
            fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails),
            null
        )
        if (bitmap != null)
            // The overlay is centered and bottom-aligned using the layout's measured size. Width
            // 1000 and measuredWidth 600 give x = 200, and width / 2 is integer division, so 1001
            // also gives 500.
            canvas.drawBitmap(
                bitmap,
                bitmapRef.element.width / 2 - fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredWidth.toFloat() / 2,
                bitmapRef.element.height - fragment.mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails).measuredHeight.toFloat(),
                paint.alpha(180)
            )

        // Unlike the Glide target, the name uses localId, so a track without a remote id still
        // gets its own file.
        val file = File(
            context.getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
            ),
            "trackLog${track.localId}.jpg"
        )
        try {
            FileOutputStream(file).use { outputStream ->
                bmOverlay.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                outputStream.flush()
            }
        } catch (e: IOException) {
            // A failed write returns silently, with no toast and with fileUri left unchanged.
            return
        }

        fragment.fileUri = FileProvider.getUriForFile(
            context,
            "com.mobile.basemap.fileprovider",
            file
        )
    }
}

/*
 * Finishes the share image for a local photo on the Timer thread, 1500 ms after setupImageView
 * scheduled it with an oriented bitmap and watermark. It first asks the fragment to show the
 * photo. It then draws the watermark near the top-right and, for harvest logs, a capture of the
 * harvest panel along the bottom edge. Finally it writes image<localId>.jpg and stores its
 * FileProvider URI in fragment.fileUri. An IOException is logged and reported with a toast.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Environment
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.mobile.basemap.R
import com.mobile.basemap.alpha
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.utils.BaseMapToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimerTask

class ImageWatermarkTask(
    private val fragment: SaveAndShareFragment,
    private val imageModel: ImageModel,
    private val bitmap: Bitmap,
    private val watermarkWidth: Float,
    private val watermark: Bitmap?,
    private val watermarkHeight: Float,
    private val activityLog: ActivityLog,
    private val context: Context
) :
    TimerTask() {
    override fun run() {
        val path = imageModel.getImagePath()
        // The preview is posted to the UI thread first, so it does not wait for the file below.
        fragment.onImageLoaded(path)

        try {
            val canvas = Canvas(bitmap)
            // The right margin is a tenth of the watermark width: a 1120 px watermark on a 4000 px
            // photo starts at x 2768. The top margin equals the watermark height.
            val watermarkLeft = bitmap.width - watermarkWidth * 1.1f
            val watermarkTop = watermarkHeight
            canvas.drawBitmap(watermark!!, watermarkLeft, watermarkTop, Paint())

            if (activityLog.huntTypeId != 0) {
                val mainLayout = fragment.mRoot.findViewById<ConstraintLayout>(R.id.clHarvestLogDetails)
                // The panel is captured at the photo's width and drawn at alpha 180, with its
                // bottom on the image's bottom edge.
                fragment.getBitmapFromView(mainLayout, bitmap.width)
                    ?.let { resultView ->
                        canvas.drawBitmap(
                            resultView,
                            (bitmap.width / 2) - bitmap.width.toFloat() / 2,
                            (bitmap.height - resultView.height).toFloat(),
                            Paint().alpha(180)
                        )
                    }
            }


            // Write to file for sending to other app.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "image${imageModel.localId}.jpg"
            )

            val stream = FileOutputStream(file)
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                stream.flush()
            } finally {
                stream.close()
            }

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

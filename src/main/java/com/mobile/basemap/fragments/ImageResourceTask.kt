/*
 * Finishes the share image for a remote photo on the Timer thread, 1000 ms after Glide delivered
 * it at up to 1600x1200. Unlike ImageWatermarkTask, it builds the watermark itself from the
 * resource size and the orientation passed in. It then follows the same steps: preview, watermark
 * near the top-right, the harvest panel at the bottom for hunt logs, a JPEG write and the
 * FileProvider URI in fragment.fileUri. The file is named by the image's remote id,
 * image<remoteId>.jpg. An IOException is logged and reported with a toast.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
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
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.BaseMapToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.TimerTask

class ImageResourceTask(
    private val fragment: SaveAndShareFragment,
    private val imageModel: ImageModel,
    private val resource: Bitmap,
    private val orientation: Int,
    private val context: Context,
    private val activityLog: ActivityLog
) :
    TimerTask() {

    override fun run() {
        val path = imageModel.getImagePath()

        // The path is an https URL here, so the preview is fetched again by Glide rather than
        // reused from resource.
        fragment.onImageLoaded(path)

        try {

            // The watermark is 28% by 3% of the resource: a 1600x1200 resource gives 448x36,
            // placed at x 1107.2, y 36.
            val watermarkWidth: Float = resource.width * 0.28f
            val watermarkHeight: Float = resource.height * 0.03f
            var watermark: Bitmap? = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(
                    fragment.resources,
                    R.drawable.basemap_watermark
                ),
                watermarkWidth.toInt(), watermarkHeight.toInt(), false
            )

            // The orientation read from the image path in setupImageView is applied to the
            // watermark.
            watermark = FileUtil.convertToMutable(watermark, orientation, context)

            val shareImage = resource.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(shareImage)
            val watermarkLeft = resource.width - watermarkWidth * 1.1f
            val watermarkTop = watermarkHeight
            canvas.drawBitmap(watermark!!, watermarkLeft, watermarkTop, Paint())

            // A huntTypeId other than 0 marks a harvest log, whose panel setupHarvestDetails made
            // visible.
            if (activityLog.huntTypeId != 0) {
                val mainLayout = fragment.mRoot.findViewById<ConstraintLayout>(R.id.clHarvestLogDetails)
                // The panel is scaled to the resource width and drawn at alpha 180, aligned to the
                // bottom edge.
                fragment.getBitmapFromView(mainLayout, resource.width)
                    ?.let { resultView ->
                        canvas.drawBitmap(
                            resultView,
                            (resource.width / 2) - resource.width.toFloat() / 2,
                            (resource.height - resultView.height).toFloat(),
                            Paint().alpha(180)
                        )
                    }
            }




            // Write to file for sending to other app.
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "image${imageModel.getRemoteId()}.jpg"
            )

            val stream = FileOutputStream(file)
            stream.use {
                shareImage.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                stream.flush()
            }

            // fileUri is set only after the stream is closed; until then the share buttons do
            // nothing.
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

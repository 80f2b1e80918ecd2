/*
 * Turns a bitmap that Glide delivers for a marker photo into a watermarked JPEG and gives the
 * fragment a content URI for sharing. On success, the work waits one second and then runs on a
 * Timer thread. That thread notifies the fragment, scales the bundled watermark and stamps it at
 * the top right of a mutable copy. When the activity log has a nonzero huntTypeId, it also
 * overlays a capture of the details layout at the bottom. The JPEG goes to the app's external
 * pictures directory, and fragment.fileUri is set last; a failed load pops the fragment's back
 * stack and shows a toast instead.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Environment
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mobile.basemap.R
import com.mobile.basemap.alpha
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.BaseMapToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * Glide target that watermarks a loaded marker photo and stores it as a shareable file.
 */
class ImageWatermarkTarget(
    private val context: Context,
    private val imageModel: ImageModel,
    private val activityLog: ActivityLog,
    width: Int,
    height: Int,
    private val fragment: SaveAndShareFragment
) : CustomTarget<Bitmap>(width, height) {

    /**
     * Nothing here holds the delivered bitmap beyond the timer task, so there is nothing to
     * release when Glide clears the load.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // Both the activity and its fragment manager may be absent, so the pop is skipped when the
        // fragment is detached.
        fragment.activity?.supportFragmentManager?.popBackStack()
        BaseMapToast.makeText(
            context,
            R.string.marker_saved_successfully,
            Toast.LENGTH_LONG
        )
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // The orientation is read from the original file path on the calling thread, before the
        // delay, and is later passed to FileUtil.convertToMutable with the scaled watermark.
        val orientation = FileUtil.getOrientation(imageModel.imagePath)
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Cancelling inside run ends this one-shot timer's thread once its single task has
                // started.
                timer.cancel()
                // The fragment is notified before any drawing or file writing, so it hears about
                // the load even when saving later fails.
                fragment.onImageLoaded(imageModel.imagePath)
                try {
                    val logo: Bitmap?
                    var watermarkBmp = BitmapFactory.decodeResource(
                        fragment.resources,
                        R.drawable.basemap_watermark
                    )
                    // The watermark size comes from the photo size: a 1000x800 photo gives a
                    // 280x24 watermark.
                    val newWidth = resource.width * 0.28f
                    val newHeight = resource.height * 0.03f
                    watermarkBmp = Bitmap.createScaledBitmap(
                        watermarkBmp,
                        newWidth.toInt(),
                        newHeight.toInt(),
                        false
                    )
                    // The raw watermark decoded from resources is replaced by this mutable,
                    // orientation-aware version, which is what gets drawn.
                    logo = FileUtil.convertToMutable(
                        watermarkBmp,
                        orientation,
                        context
                    )
                    // Canvas needs a mutable bitmap, so drawing goes onto an ARGB_8888 copy and
                    // the bitmap Glide delivered is left unchanged.
                    val bmOverlay =
                        resource.copy(Bitmap.Config.ARGB_8888, true)
                    val canvas = Canvas(bmOverlay)
                    // The x position leaves a gap of a tenth of the watermark's width at the
                    // right, and the y offset equals the watermark's own height: for 1000x800 that
                    // is x = 1000 − 308 = 692 and y = 24.
                    canvas.drawBitmap(
                        logo,
                        (resource.width - newWidth * 1.1f),
                        newHeight,
                        Paint()
                    )

                    // A huntTypeId of 0 skips the details overlay, so the shared image then
                    // carries only the watermark.
                    if (activityLog.huntTypeId != 0) {
                        val paint = Paint()
                        val root: ConstraintLayout = fragment.mRoot.findViewById(
                            R.id.clHarvestLogDetails
                        )
                        // The root of the details layout is captured into a bitmap sized with the
                        // photo's width; a null result just skips the overlay.
                        val bitmap = fragment.getBitmapFromView(root, resource.width)

                        if (bitmap != null)
                            // The x expression evaluates to 0 for even widths (1000 gives 500 −
                            // 500.0) and to −0.5 for odd ones. The y value puts the capture's
                            // bottom edge on the photo's bottom edge.
                            canvas.drawBitmap(
                                bitmap, resource.width / 2 - resource.width.toFloat() / 2,
                                resource.height - bitmap.height.toFloat(),
                                paint.alpha(180)
                            )
                    }

                    // The name depends only on remoteId, so saving the same marker again
                    // overwrites the earlier JPEG.
                    val file = File(
                        context.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES
                        ),
                        "image${imageModel.remoteId}.jpg"
                    )
                    // use closes the stream even when compress or flush throws, and the
                    // IOException then reaches the catch below.
                    FileOutputStream(file).use { outputStream ->
                        bmOverlay.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                        outputStream.flush()
                    }

                    val accessibleUri = FileProvider.getUriForFile(
                        context,
                        "com.mobile.basemap.fileprovider",
                        file
                    )
                    // This is reached only after the JPEG has been written, so an IOException
                    // leaves any earlier fileUri in place.
                    fragment.fileUri = accessibleUri
                } catch (e: IOException) {
                    // Only IOException is caught here; any other exception thrown in run leaves
                    // the task uncaught on the timer thread.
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

package com.mobile.basemap.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mobile.basemap.R
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.utils.BaseMapToast

/**
 * @suppress
 */
class ImageLoadRunnable(private val activity: FragmentActivity, private val fragment: SaveAndShareFragment, private val imagePath: String,
                        private val onLoadingComplete: ImageLoadedAction) : Runnable {

    override fun run() {
        // remote images are loaded through Glide, local ones are decoded from the file
        if (imagePath.contains("https://")) {

            // Glide is asked for a bitmap sized for a 1600 by 1200 target, not the image's full
            // size.
            Glide.with(activity).asBitmap().load(imagePath)
                .into(object : CustomTarget<Bitmap>(1600, 1200) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        // A null context means the fragment is detached, so the toast is skipped
                        // silently.
                        fragment.context?.let {
                            BaseMapToast.makeText(
                                it, R.string
                                    .share_facebook_error_during_loading_image_from_url, Toast.LENGTH_LONG
                            )
                        }
                    }

                    // The image is set before the callback runs, so the share controls appear over
                    // a filled view.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        fragment.mRoot.findViewById<ImageView>(R.id.ivLogImage).setImageBitmap(resource)
                        val pbImageProgress = fragment.mRoot.findViewById<ProgressBar>(R.id.pbImageProgress)
                        pbImageProgress.visibility = View.GONE
                        onLoadingComplete.invoke()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        } else {
            // The orientation is read from the file before decoding, and both go to
            // convertToMutable together.
            val orientation = FileUtil.getOrientation(imagePath)
            val imageBitmap = BitmapFactory.decodeFile(imagePath)

            val mutableBitmap: Bitmap? = FileUtil.convertToMutable(imageBitmap, orientation, fragment.context)
            // A null or still immutable result counts as failure, and the view keeps whatever it
            // showed before.
            if (mutableBitmap == null || !mutableBitmap.isMutable) {
                if (fragment.isAdded) {
                    BaseMapToast.makeText(activity,
                        activity.getString(R.string.cannot_load_photo_to_share), Toast
                            .LENGTH_SHORT)
                }
            } else {
                fragment.mRoot.findViewById<ImageView>(R.id.ivLogImage).setImageBitmap(mutableBitmap)
            }
            // This runs on both the success and failure paths, so the spinner never stays up for
            // local files.
            val pbImageProgress = fragment.mRoot.findViewById<ProgressBar>(R.id.pbImageProgress)
            pbImageProgress.visibility = View.GONE
            onLoadingComplete.invoke()
        }
    }
}

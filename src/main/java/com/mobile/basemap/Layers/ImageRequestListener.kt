/*
 * Glide listener for a row's thumbnail bitmap. On success it hides pbImageProgress in the kept row
 * view; on failure it only logs, so the spinner stays. Both callbacks return false, so Glide still
 * sets the bitmap, or handles the failure, on the target itself.
 */
package com.mobile.basemap.Layers

import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.utils.LogUtil

class ImageRequestListener(private val itemView: View) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?,
                              model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
        LogUtil.d(e?.message)
        return false
    }

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?,
                                 dataSource: DataSource, isFirstResource: Boolean): Boolean {
        itemView.findViewById<ProgressBar>(R.id.pbImageProgress).visibility = View.GONE
        return false
    }
}

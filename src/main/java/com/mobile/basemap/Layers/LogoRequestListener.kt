/*
 * Glide listener for the vendor logo drawable. A successful load hides pbOutfitterLogo and shows
 * ivOutfitterLogo; bind never makes that view visible itself, so a failed load, which is only
 * logged, leaves the logo in whatever visibility it had. Both callbacks return false, so Glide
 * still applies the resource to the target.
 */
package com.mobile.basemap.Layers

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.utils.LogUtil

class LogoRequestListener(private val itemView: View) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?,
                              model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        LogUtil.d(e?.message)
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                                 isFirstResource: Boolean): Boolean {
        itemView.findViewById<ProgressBar>(R.id.pbOutfitterLogo).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.ivOutfitterLogo).visibility = View.VISIBLE
        return false
    }

}

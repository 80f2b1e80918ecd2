/*
 * Shows a gear drop's marketing image and swaps the progress spinner for the image view once Glide
 * delivers the picture. The request listener only reacts to the load outcome; into() still places
 * the image.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.utils.LogUtil

class PastDropViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    fun bind(gearDrop: GearDropModel) {

        Glide.with(view.context).load(gearDrop.marketingImageUrl).listener(object :
                RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Failures are only logged. Returning false lets Glide handle the failure on
                    // the target, and the spinner stays visible.
                    LogUtil.d(e?.message)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Runs whenever the drawable is ready, including from cache, and before Glide
                    // sets it into the image view.
                    view.findViewById<ProgressBar>(R.id.imageProgress).gone()
                    view.findViewById<ImageView>(R.id.ivGearDrop).show()
                    // Returning false lets Glide put the drawable into the target. Returning true
                    // would leave the image view empty.
                    return false
                }
            }).apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            )
            .into(view.findViewById<ImageView>(R.id.ivGearDrop))
    }
}

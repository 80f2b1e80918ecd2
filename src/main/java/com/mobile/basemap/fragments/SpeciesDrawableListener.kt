/*
 * Glide request listener that, once an image loads, places it at the start of the given TextView
 * and a padlock drawable at its end.
 */
package com.mobile.basemap.fragments

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R

internal class SpeciesDrawableListener(
        private val species: TextView?
) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?,
                              model: Any?,
                              target: Target<Drawable>,
                              isFirstResource: Boolean): Boolean {
        // Returning false lets Glide handle the failure in its usual way.
        return false
    }

    override fun onResourceReady(resource: Drawable,
                                 model: Any,
                                 target: Target<Drawable>?,
                                 dataSource: DataSource,
                                 isFirstResource: Boolean): Boolean {
        // With a null TextView nothing is set. Returning false lets Glide still deliver the
        // resource to its target.
        species?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            resource, null, ContextCompat
                .getDrawable(species.context, R.drawable.ic_padlock), null)
        return false
    }
}

/*
 * Glide request listener that, once a weapon image loads, places it at the start of the given
 * TextView with a padlock drawable at its end, as SpeciesDrawableListener does.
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

internal class WeaponDrawableListener(
        private val weapon: TextView?,
        private val fragment: HarvestLogDetailsFragment
) : RequestListener<Drawable> {
    override fun onLoadFailed(e: GlideException?,
                              model: Any?,
                              target: Target<Drawable>,
                              isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Drawable,
                                 model: Any,
                                 target: Target<Drawable>?,
                                 dataSource: DataSource,
                                 isFirstResource: Boolean): Boolean {
        // The padlock's context comes from the tvHarvestLogSpecies view found under the fragment's
        // root. With a null TextView, the safe call skips that lookup entirely.
        weapon?.setCompoundDrawablesRelativeWithIntrinsicBounds(
            resource, null, ContextCompat
                .getDrawable(fragment.root.findViewById<TextView>(R.id.tvHarvestLogSpecies).context, R.drawable.ic_padlock), null)
        // False lets Glide also pass the drawable on to its target.
        return false
    }
}

/*
 * Glide listener for the species icon load. Once the image arrives, it is placed at the start of
 * the species text view, with a padlock icon at the end. A failed load leaves the view unchanged.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.R
import com.mobile.basemap.api.responses.SpeciesType

class SpeciesIconListener(
    private val species: SpeciesType,
    private val fragment: HarvestLogDetailsFragment,
    private val context: Context,
    private val speciesView: TextView?
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide go on with its normal failure handling, such as showing an
        // error placeholder.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // The padlock is loaded through the species view's own context, and the safe call skips
        // everything when the view is null.
        speciesView?.setCompoundDrawablesRelativeWithIntrinsicBounds(resource, null, ContextCompat.getDrawable(speciesView.context, R.drawable.ic_padlock), null)
        // Returning false lets Glide still deliver the image to its target as usual.
        return false
    }

}

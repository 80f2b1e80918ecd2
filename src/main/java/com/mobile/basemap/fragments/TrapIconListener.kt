/*
 * Glide listener for the trap icon load. On success, the image goes at the start of the weapon
 * text view and a padlock at its end. A failure changes nothing.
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
import com.mobile.basemap.api.responses.Trap

class TrapIconListener(
    private val trap: Trap,
    private val fragment: HarvestLogDetailsFragment,
    private val context: Context,
    private val weaponView: TextView?
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false leaves failure handling, such as error placeholders, to Glide.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // The padlock is resolved through the context of the fragment's species text view, so that
        // view must exist in the fragment root or reading its context throws.
        weaponView?.setCompoundDrawablesRelativeWithIntrinsicBounds(resource, null, ContextCompat.getDrawable(fragment.root.findViewById<TextView>(R.id.tvHarvestLogSpecies).context, R.drawable.ic_padlock), null)
        // Returning false lets Glide still set the image on its target.
        return false
    }
}

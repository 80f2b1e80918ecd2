/*
 * Shows a map marker whose icon is an image Glide loads from src into the marker_icon layout.
 * Marker options with a placeholder icon are built at once, but the marker is added only when the
 * image is ready. A remove() that comes before then stops it from being added at all.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator
import com.mobile.basemap.R

class LogItemMarker(private val map: GoogleMap, private val context: Context?, private val latLng: LatLng, private val src: String?) : IMapLogItem {
    /**
     * Set by remove() and read in the Glide callback, so an image that finishes after removal adds
     * no marker.
     */
    private var mRemoved = false
    /**
     * Stays null until the image has loaded, so a remove() before then only sets the flag.
     */
    private var mMarker: Marker? = null

    init {
        addCustomMarker(this.src);
    }

    private fun addCustomMarker(src: String?) {

        val iconGen = IconGenerator(this.context)
        // With no background, the icon is just the inflated view's content.
        iconGen.setBackground(null)
        val view = LayoutInflater.from(this.context).inflate(R.layout.marker_icon, null)
        val imageView = view.findViewById<ImageView>(R.id.markerMapIcon)
        val markerOptions = MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon()))
                .position(this.latLng)
                .anchor(iconGen.anchorU, iconGen.anchorV)

        // Without a context no image is loaded, so no marker is ever added.
        context ?: return
        Glide.with(context).load(src)
                .into(object : CustomTarget<Drawable>(){
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        imageView.setImageDrawable(resource)
                        iconGen.setContentView(view)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon()))
                        if (!mRemoved)
                            mMarker = map.addMarker(markerOptions)
                    }
                })
    }

    override fun remove() {
        mRemoved = true
        this.mMarker?.remove()
    }

    companion object{
        fun newInstance(map: GoogleMap, context: Context?, latLng: LatLng, src: String?) : IMapLogItem {
            return LogItemMarker(map, context, latLng, src)
        }
    }
}

/*
 * Places a marker whose icon is the marker_image layout filled with a picture Glide loads from
 * src. Options with a placeholder icon are prepared first. The marker is added only after the
 * picture arrives, unless remove() was called before that.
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

/**
 * latLng is typed nullable but must be non-null, because building the options asserts it and
 * throws otherwise.
 */
class LogItemPhoto(private val map: GoogleMap, private val context: Context?, private val latLng: LatLng?, private val src: String?) : IMapLogItem {
    private var mRemoved = false
    private var mMarker: Marker? = null

    init {
        addCustomMarker(this.src);
    }

    private fun addCustomMarker(src: String?) {
        // Unlike LogItemMarker, the generator keeps its default background around the picture.
        val iconGen = IconGenerator(this.context)
        val view = LayoutInflater.from(this.context).inflate(R.layout.marker_image, null)
        val imageView = view.findViewById<ImageView>(R.id.image)
        val markerOptions = MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon()))
                .position(this.latLng!!)
                .anchor(iconGen.anchorU, iconGen.anchorV)


        context ?: return
        Glide.with(context).load(src)
                .into(object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        imageView.setImageDrawable(resource)
                        // The view becomes the content only now, once the picture is in it, so
                        // makeIcon renders it with the image.
                        iconGen.setContentView(view)
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon()))
                        // A remove() during loading leaves mRemoved set, so the loaded picture is
                        // dropped instead of shown.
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
        fun newInstance(map: GoogleMap, context: Context?, latLng: LatLng?, src: String?) : IMapLogItem {
            return LogItemPhoto(map, context, latLng, src)
        }
    }
}

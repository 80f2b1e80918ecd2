/*
 * Glide target that turns a user's avatar load into a profile pin. A loaded bitmap goes straight
 * to GoogleMapWrapper.addProfilePinMarker. A failed load decodes the bundled default avatar and
 * adds the pin with that, so the user gets a pin either way.
 */
package com.mobile.basemap.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BaseMapUser

// Custom target for loading the bitmap. If the image cannot be loaded, the pin is added with the default avatar.
class AddProfilePinTarget(
        private val context: Context,
        private val mapWrapper: GoogleMapWrapper,
        private val baseMapUser: BaseMapUser
) : CustomTarget<Bitmap>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)

        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.avatar_profile_default)
        mapWrapper.addProfilePinMarker(baseMapUser, bitmap)
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        mapWrapper.addProfilePinMarker(baseMapUser, resource)
    }

    /**
     * Empty because the bitmap has already been handed to the marker, and this target keeps no
     * reference that needs releasing.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
    }
}

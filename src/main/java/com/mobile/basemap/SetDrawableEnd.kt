package com.mobile.basemap

import android.graphics.drawable.Drawable
import android.widget.TextView

/**
 * Sets only the end drawable (with intrinsic bounds), keeping the start, top and bottom ones.
 */
fun TextView.setDrawableEnd(drawable: Drawable?) {
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
}

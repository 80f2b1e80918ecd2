/*
 * Sets a given Typeface on text paint while keeping bold or italic from the paint's previous
 * typeface, faking whichever of those the new typeface lacks.
 */
package com.mobile.basemap.ui

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String?, type: Typeface) : TypefaceSpan(family) {
    private val newType = type


    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    companion object {
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // A paint with no typeface counts as normal style.
            val oldStyle = paint.typeface?.style ?: 0

            // Style bits the old typeface had that the new one lacks: an old BOLD_ITALIC with a
            // NORMAL new typeface needs both, while an old BOLD with a BOLD new typeface needs
            // neither.
            val missingStyle = oldStyle and tf.style.inv()

            if (missingStyle and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }

            if (missingStyle and Typeface.ITALIC != 0) {
                paint.textSkewX = -0.25f
            }

            paint.typeface = tf
        }
    }
}

/*
 * Draws a circular progress indicator: a full white ring with a colored arc over it that grows
 * clockwise from the top. onSizeChanged computes the geometry once per size change, and onDraw
 * reuses it. Setting progress or changing the color triggers a redraw.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.mobile.basemap.R

class CircleProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f

    /**
     * The fraction of the ring to fill, drawn as a sweep of 360 × progress from 270°, the top. For
     * example, 0.25 gives a 90° arc to the right side, and values of 1 or more cover the whole
     * ring.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
            reset = false
        }

    private var reset = false
    private val backgroundWidth = 10f
    private val progressWidth = 10f
    private val backgroundPaint: Paint
    private var progressPaint: Paint

    private val oval = RectF()

    init {
        backgroundPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = backgroundWidth
            isAntiAlias = true
        }

        progressPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.basemapGreen)
            style = Paint.Style.STROKE
            strokeWidth = progressWidth
            isAntiAlias = true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        centerX = w / 2f
        centerY = h / 2f
        // The radius comes only from the width and is inset by the stroke width, so the 10px
        // stroke stays inside the view. For example, 200×200 gives a center of (100,100), a radius
        // of 90 and oval bounds of 10..190.
        radius = centerX - progressWidth
        oval[centerX - radius, centerY - radius, centerX + radius] = centerY + radius
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawCircle(centerX, centerY, radius, backgroundPaint)
        canvas?.drawArc(oval, 270f, 360f * progress, false, progressPaint)
    }

    fun changeProgressColor(newColor: Int) {
        // Builds a new Paint with the same stroke settings rather than altering the old one, then
        // redraws with it.
        progressPaint = Paint().apply {
            color = newColor
            style = Paint.Style.STROKE
            strokeWidth = progressWidth
            isAntiAlias = true
        }
        invalidate()
    }

    fun reset() {
        reset = true
        progress = 0f
    }
}

/*
 * Compass calibration dial: the device is turned round while the view receives the azimuth
 * (degrees) through setOrientation. The circle is split into SECTORS equal sectors; each sector the
 * azimuth passes through is marked and drawn filled. The share of marked sectors, 0..100, goes to
 * the CalibrationListener each time it grows.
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
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class CustomCalibrationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface CalibrationListener {
        fun onCalibrationComplete(percentage: Int)
    }

    companion object {
        private const val SECTORS = 36
        private const val SECTOR_DEGREES = 360f / SECTORS
    }

    private val covered = BooleanArray(SECTORS)
    private var percentage = 0
    private var azimuth = Float.NaN
    private var listener: CalibrationListener? = null

    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
    }
    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.basemapGreen)
    }
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }
    private val oval = RectF()

    fun setOnCalibrationListener(listener: CalibrationListener) {
        this.listener = listener
    }

    /**
     * Takes the azimuth in degrees (any range; it is normalised to 0..360).
     */
    fun setOrientation(orientation: Float) {
        if (orientation.isNaN()) return
        azimuth = ((orientation % 360f) + 360f) % 360f
        val sector = (azimuth / SECTOR_DEGREES).toInt().coerceIn(0, SECTORS - 1)
        if (!covered[sector]) {
            covered[sector] = true
            val newPercentage = covered.count { it } * 100 / SECTORS
            if (newPercentage != percentage) {
                percentage = newPercentage
                listener?.onCalibrationComplete(percentage)
            }
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = min(width, height).toFloat()
        if (size <= 0f) return
        val stroke = size / 12f
        emptyPaint.strokeWidth = stroke
        donePaint.strokeWidth = stroke
        val cx = width / 2f
        val cy = height / 2f
        val radius = size / 2f - stroke
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        // Sector 0 starts at north (-90 degrees in canvas angles) and sectors run clockwise.
        for (i in 0 until SECTORS) {
            val start = -90f + i * SECTOR_DEGREES
            canvas.drawArc(oval, start, SECTOR_DEGREES - 1f, false, if (covered[i]) donePaint else emptyPaint)
        }
        if (!azimuth.isNaN()) {
            val angle = Math.toRadians((azimuth - 90f).toDouble())
            canvas.drawCircle(cx + (radius * cos(angle)).toFloat(), cy + (radius * sin(angle)).toFloat(), stroke, pointerPaint)
        }
    }
}

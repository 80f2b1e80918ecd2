/*
 * Draws a text hint over a seek bar's thumb, showing either a caller-set string or the current
 * progress. The two-argument constructor reads color, size and bold from the SeekBarWithHint
 * styleable before calling init, which builds the text paint from those fields. Each onDraw draws
 * the base bar first, then measures the hint and places it from the thumb's current bounds.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat

import com.mobile.basemap.R

class SeekBarWithHint : AppCompatSeekBar {

    private lateinit var seekBarHintPaint: Paint
    private var hintTextColor = 0
    private var hintTextSize = 0f
    private var hintTextBold = false

    var hintText: String? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Unset attributes fall back to 0 for color and size and false for bold, giving a
        // transparent, zero-size hint unless the layout sets them.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.SeekBarWithHint, 0, 0)
        try {
            hintTextColor =
                array.getColor(R.styleable.SeekBarWithHint_seek_bar_hint_text_color, 0)
            hintTextSize = array.getDimension(
                R.styleable.SeekBarWithHint_seek_bar_hint_text_size, 0f
            )
            hintTextBold =
                array.getBoolean(R.styleable.SeekBarWithHint_seek_bar_hint_text_bold, false)
        } finally {
            array.recycle()
        }
        init()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        seekBarHintPaint = TextPaint()
        seekBarHintPaint.setColor(hintTextColor)
        seekBarHintPaint.setTextAlign(Paint.Align.CENTER)
        seekBarHintPaint.setTextSize(hintTextSize)
        // If the font cannot be loaded or built, the stack trace is printed and the paint keeps
        // its default typeface.
        try {
            val font = ResourcesCompat.getFont(context, R.font.roboto_black)
            seekBarHintPaint.typeface = when (hintTextBold) {
                true -> Typeface.create(font, Typeface.BOLD)
                else -> Typeface.create(font, Typeface.NORMAL)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val thumbBounds = thumb.bounds
        // With hintText null the progress is drawn, e.g. progress 42 draws "42"; assigning
        // hintText does not itself request a redraw.
        val text = hintText ?: this.progress.toString()
        val textBounds = Rect()
        seekBarHintPaint.getTextBounds(text, 0, text.length, textBounds)
        val x = thumbBounds.exactCenterX()
        // Adding half the text height to the thumb's center moves the baseline below center, so
        // the glyphs sit roughly centered vertically.
        val y = thumbBounds.exactCenterY() + textBounds.height() / 2f
        canvas.drawText(text, x, y, seekBarHintPaint)
    }

}

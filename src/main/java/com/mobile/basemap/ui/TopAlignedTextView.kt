/*
 * Draws text pinned to the top, with font padding removed, top gravity added and the text layout
 * shifted up by the toPx value of -5.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView

import com.mobile.basemap.toPx

class TopAlignedTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs) {
        includeFontPadding = false
        val mGravity: Int = Gravity.TOP
        gravity = gravity or mGravity
    }

    /**
     * super.onDraw is skipped, so the paint's color and drawable state are synced by hand; save
     * and restore keep the shift from affecting later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        val textPaint = paint
        textPaint.color = currentTextColor
        textPaint.drawableState = drawableState
        canvas.save()
        canvas.translate(0f, (-5).toPx().toFloat())
        layout?.draw(canvas)
        canvas.restore()
    }

}

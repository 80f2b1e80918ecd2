/*
 * Paints a half-transparent black band, 85.toPx() tall, along the bottom of the layout over its
 * children, with a circle combined into it by the even-odd rule. The overlap stays clear and the
 * circle's part above the band is filled. Callers may set radius and bottomMargin, which are read
 * on each draw.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.toPx

internal class BottomScaleBarBackground : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )


    var radius: Float? = null
    var bottomMargin: Float = 0f

    var path = Path()

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        radius = radius ?: (width / 4).toFloat()

        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addCircle(
            (width / 2).toFloat(),
            (height - (width / 4)).toFloat() - bottomMargin,
            radius!!,
            Path.Direction.CCW
        )
        path.addRect(
            width.toFloat(),
            height - 85.toPx().toFloat(),
            0f,
            height.toFloat(),
            Path.Direction.CW
        )

        // paint
        val paint = Paint()
        paint.color = Color.parseColor("#80000000")
        paint.style = Paint.Style.FILL

        canvas?.drawPath(path, paint)

    }
}

/*
 * Paints a black band along the bottom of the layout, over its children, with a circle combined
 * into it. Under the even-odd rule the area where band and circle overlap stays unpainted, while
 * the part of the circle above the band is filled.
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

internal class BottomNavigationBackground : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    var radius: Float? = null

    var path = Path()
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // An unset radius becomes a quarter of the width at the first draw and then stays, e.g.
        // width 1080 gives 270.
        radius = radius ?: (width / 4).toFloat()

        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(
            width.toFloat(), height - 65.toPx().toFloat(), 0f, height.toFloat(),
            Path.Direction.CCW
        )
        path.addCircle((width / 2).toFloat(), (height - (width/4)).toFloat() - 5.toPx(), radius!!, Path.Direction.CW)

        // paint
        val paint = Paint()
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL

        canvas?.drawPath(path, paint)

    }
}

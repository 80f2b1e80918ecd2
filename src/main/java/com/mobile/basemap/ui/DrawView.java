/*
 * A LinearLayout that paints two straight lines in the basemapGreen colour behind its children.
 * onDraw runs before child views are drawn, so children cover the lines. Every constructor calls
 * init, which enables onDraw and prepares the paint. drawLine stores the endpoints in fields and
 * invalidates, and onDraw reads those fields on the next pass. Until drawLine is called, every
 * coordinate is 0, so both lines have zero length at the origin.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mobile.basemap.R;

public class DrawView extends LinearLayout {

    private float startX;
    private float stopX;
    private float startY;
    private float stopY;
    private float startX2;
    private float stopX2;
    private float startY2;
    private float stopY2;
    private Paint mPaint;

    public DrawView(Context context) {
        super(context);

        init();
    }


    private void init() {
        // A layout without a background skips onDraw unless told it draws.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.basemapGreen));
    }

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        canvas.drawLine(startX2, startY2, stopX2, stopY2, mPaint);
    }

    /**
     * The first line's arguments come in the order x, x, y, y, then the second line's as y, x. The
     * second line is always horizontal: startX2 10 with length 40 runs from x 10 to x 50 at height
     * startY2.
     */
    public void drawLine(float startX, float stopX, float startY, float stopY,
                         float startY2, float startX2, float length) {
        this.startX = startX;
        this.stopX = stopX;

        this.startY = startY;
        this.stopY = stopY;

        this.startX2 = startX2;
        this.stopX2 = startX2 + length;

        this.startY2 = startY2;
        this.stopY2 = startY2;

        invalidate();
    }
}

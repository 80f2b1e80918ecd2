package com.mobile.basemap.libs.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws views that are not attached to a window, such as map marker badges.
 */
public class ViewUtils {

    /**
     * Measures the view at its wanted size, lays it out at the origin and draws it into a new
     * bitmap of that size (at least 1 x 1).
     */
    public static Bitmap loadBitmapFromView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}

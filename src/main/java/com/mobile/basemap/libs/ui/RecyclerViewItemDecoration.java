/*
 * Draws a divider drawable under each visible RecyclerView child, on top of the children, inset
 * from both sides by a margin dimension that is read from resources on every draw.
 */
package com.mobile.basemap.libs.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.basemap.libs.R;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration{
    private android.graphics.drawable.Drawable mDivider;

    public RecyclerViewItemDecoration(Context context){
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);

    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int margin = (int) parent.getContext().getResources().getDimension(R.dimen.margin_recyclerview_item);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; only laid-out children are visited, so items off screen get no
            // divider.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            // Both edges shift left by one pixel: with width 400, no padding and a 16 px margin,
            // the bounds run from 15 to 383.
            mDivider.setBounds(left + margin - 1, top, right - margin - 1, bottom);
            mDivider.draw(c);
        }
    }
}

/*
 * A bottom-sheet behavior that can be frozen. While setLocked(true) holds, the sheet ignores
 * drags, nested scrolls and flings, so its state changes only through code. Each gesture override
 * checks the lock before calling the parent, and the boolean ones short-circuit to false, so the
 * parent class sees no part of a locked gesture.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mobile.basemap.utils.LogUtil;

public class CustomBottomSheetBehavior<V extends View> extends ViewPagerBottomSheetBehavior<V> {

    private boolean mLocked = false;

    public CustomBottomSheetBehavior() {
    }

    public CustomBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * Tap handling for the sheet; while locked it does nothing.
     */
    public void onTapEvent() {
        if (!mLocked) {
            if (super.getState() == STATE_COLLAPSED) {
                super.setState(STATE_EXPANDED);
            }

            if (super.getState() == STATE_EXPANDED) {
                super.setState(STATE_COLLAPSED);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !mLocked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !mLocked && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning false refuses the nested scroll, so CoordinatorLayout sends this behavior none
        // of that scroll's pre-scroll, fling or stop calls.
        return !mLocked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        // When locked, consumed is left untouched, so the scrolling child keeps the whole scroll
        // distance.
        if (!mLocked){
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        if (!mLocked) {
            super.onStopNestedScroll(coordinatorLayout, child, target);
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        // The velocity is logged whether or not the sheet is locked.
        boolean consumed = !mLocked && super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
        LogUtil.d("velocity " + velocityY);
        return consumed;
    }
}

/*
 * Turns GestureDetector callbacks into four simpler hooks that a subclass implements. Taps go to
 * onTouch, flings go to onSwipeUp or onSwipeDown by vertical direction, and scrolls go to onScroll
 * with their distances.
 */
package com.mobile.basemap.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTouch();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result;
        // Only vertical travel decides. A fling from y 800 to y 300 moves up the screen and calls
        // onSwipeUp, and equal start and end y counts as a tap.
        if (e1.getY() > e2.getY()) {
            result = onSwipeUp();
        } else if (e1.getY() < e2.getY()) {
            result = onSwipeDown();
        } else {
            result = onTouch();
        }

        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        onScroll(distanceX, distanceY);
        return false;
    }

    public abstract boolean onTouch();

    public abstract boolean onSwipeUp();

    public abstract boolean onSwipeDown();

    public abstract boolean onScroll(float distanceX, float distanceY);
}

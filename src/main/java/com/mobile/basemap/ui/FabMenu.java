/*
 * A FrameLayout that inflates fab_menu into itself from every constructor. init receives the
 * attributes and style but does not read them. Touch dispatch defers to FrameLayout.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mobile.basemap.R;

public class FabMenu extends FrameLayout {

	public FabMenu(Context context) {
		super(context);
		init(null, 0);
	}

	public FabMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public FabMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {

		inflate(getContext(), R.layout.fab_menu, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returns FrameLayout's result unchanged, so children get events in the usual order.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Uses the default interception so touches reach the inflated children instead of
	 * this frame's onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
}

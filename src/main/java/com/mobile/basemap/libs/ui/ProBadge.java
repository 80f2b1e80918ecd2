/*
 * Profile image with a badge. It inflates a layout holding a badge view and a circular profile
 * image, and can load a drawable from the ProBadge drawable attribute, which it paints over the
 * padded content area on each draw. badgeVisibility controls both the badge view and whether the
 * drawable is painted; the setters store it, apply it to the badge and invalidate the view so
 * onDraw runs again.
 */
package com.mobile.basemap.libs.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.basemap.libs.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProBadge extends RelativeLayout {
    private View mIvBadge;
    private CircleImageView mCivProfile;
    private Drawable mDrawable;
    /**
     * Starts at 0, which equals View.VISIBLE, so the badge and drawable show until a setter
     * changes it.
     */
    private int badgeVisibility;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public ProBadge(Context context) {
        super(context);
        init(null, 0);
    }

    public ProBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ProBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        inflate(getContext(), R.layout.profile_badge, this);
        mIvBadge = findViewById(R.id.ivBadge);
        mCivProfile = findViewById(R.id.civProfile);
        // defStyleAttr is passed so a theme default style can supply the drawable; the TypedArray
        // is pooled and must be recycled once read.
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(
                attrs, R.styleable.ProBadge, defStyleAttr, 0
        );
        if(styledAttributes.hasValue(R.styleable.ProBadge_drawable)){
            mDrawable = styledAttributes.getDrawable(R.styleable.ProBadge_drawable);
            // The callback lets the drawable ask this view to redraw.
            mDrawable.setCallback(this);
        }

        styledAttributes.recycle();
    }

    public CircleImageView getCivProfile() {
        return mCivProfile;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Padding is read again on each draw, so changes made after layout still apply.
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - mPaddingLeft - mPaddingRight;
        int contentHeight = getHeight() - mPaddingTop - mPaddingBottom;
        if(mDrawable != null){
            // Only GONE and INVISIBLE stop the drawable from being painted.
            if(badgeVisibility!=GONE && badgeVisibility!=INVISIBLE) {
                // Example: a 100 by 80 view with padding 10 on every side gives bounds from 10,10
                // to 90,70.
                mDrawable.setBounds(mPaddingLeft, mPaddingTop, mPaddingLeft + contentWidth, mPaddingTop + contentHeight);
                mDrawable.draw(canvas);
            }
        }
        // The badge view is set again on every draw to match the last stored visibility.
        mIvBadge.setVisibility(badgeVisibility);
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setBadgeVisibility(int visibility){
        badgeVisibility = visibility;
        mIvBadge.setVisibility(visibility);
        invalidate();
    }
    public void setBadgeVisibility(boolean visibility){
        badgeVisibility = visibility?VISIBLE:GONE;
        mIvBadge.setVisibility(badgeVisibility);
        invalidate();
    }
}

/*
 * A map search bar that slides open from its search icon into a text field, or into a tracking
 * panel of distance and elapsed time, and slides shut again. Clicks on the icon run onClick, which
 * toggles between show and hide. show animates the bar's left margin down to zero, and hide
 * animates it back to the margin read from the layout at inflation. mShowing tracks the open
 * state, and clickDisabled blocks further clicks until an animation or a show finishes. Text
 * edits, the keyboard search key, opening, closing and tracking taps are all reported to one
 * OnBasemapSearchListener.
 */
package com.mobile.basemap.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.basemap.R;
import com.mobile.basemap.utils.BaseMapToast;
import com.mobile.basemap.utils.LogUtil;

public class BaseMapSearchView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks from the bar to its screen. isOffline is asked before every open or close click,
     * and a true answer cancels the click with a toast.
     */
    public interface OnBasemapSearchListener {
        void onSearchPressed(String query);

        void onTextChanged(String newText);

        void onBaseMapSearchViewOpen();

        void onBasemapSearchViewClose();

        void onTrackingButtonClick();

        public boolean isOffline();

    }

    /**
     * Duration in milliseconds of both the open and the close animation.
     */
    private static final long ANIMATION_SPEED = 250;
    private EditText mEtSearch;
    private View mLayoutSearch;
    private View mLytTracking;
    /**
     * Measured width of the search layout; show only uses it to decide whether to animate at all.
     */
    private int mTargetWidth;
    /**
     * Left margin of the search layout as inflated, the collapsed position that hide animates back
     * to.
     */
    private int mLeftMargin;
    private ImageView mIvSearch;
    private View mProgress;
    private ImageView mIvTracking;
    private TextView mTvDistance;
    private TextView mTvUom;
    private TextView tvElapsedTime;
    private OnBasemapSearchListener onBaseMapSearchListner;
    /**
     * True from a click until the open or close finishes, so taps during the animation are
     * ignored.
     */
    private boolean clickDisabled;
    private boolean mSearchingMode;
    private boolean mTracking;
    private boolean showTracking;
    private ProgressBar mPbSearch;
    private boolean mSearchInProgress = false;
    /**
     * Whether the bar is open. show sets it at the start of its animation, and hide clears it at
     * the start of its own.
     */
    private boolean mShowing;

    public BaseMapSearchView(Context context) {
        super(context);
        init(null, 0);
    }

    public BaseMapSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BaseMapSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public void close() {
        hide();
    }


    public void setTime(String time) {
        tvElapsedTime.setText(time);
    }

    public void setDistance(String distance, String uom) {
        mTvDistance.setText(distance);
        mTvUom.setText(uom);
    }

    /**
     * On the tracking screen the search icon is INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    public void setOnTrackingScreen(boolean onTracking) {
        if (onTracking) {
            mIvTracking.setImageResource(R.drawable.ic_tracking_boots_on);
            mIvSearch.setVisibility(View.INVISIBLE);
        } else {
            mIvTracking.setImageResource(R.drawable.ic_tracking);
            mIvSearch.setVisibility(View.VISIBLE);
        }
    }

    public boolean isSearching() {
        return mSearchingMode;
    }

    public boolean showTracking() {
        return showTracking;
    }

    public void setOnBaseMapSearchListner(OnBasemapSearchListener onBaseMapSearchListner) {
        this.onBaseMapSearchListner = onBaseMapSearchListner;
    }

    /**
     * Shows the loading indicator, then collapses the bar unless tracking; while tracking the bar
     * stays open and only searching mode is cleared.
     */
    public void setSearchingInProgress() {
        mProgress.setVisibility(View.VISIBLE);
        if (!mTracking) close();
        else { // on tracking mode
            mSearchingMode = false;
        }
    }

    public void searchEnded() {
        mProgress.setVisibility(View.GONE);
    }

    public ImageView getIvTracking() {
        return mIvTracking;
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.basemap_search_view, this);
        mIvSearch = findViewById(R.id.ivSearch);
        mProgress = findViewById(R.id.pbLoading);
        mIvTracking = findViewById(R.id.ivTracking);
        mTvDistance = findViewById(R.id.tvDistance);
        mTvUom = findViewById(R.id.tvUOM);
        tvElapsedTime = findViewById(R.id.tvElapsedTime);
        mLytTracking = findViewById(R.id.lytTracking);
        mPbSearch = findViewById(R.id.pbSearch);

        mIvSearch.setOnClickListener(this);

        mLayoutSearch = findViewById(R.id.lytSearch);

        // Read once right after inflation, before any animation changes it, so hide always returns
        // to the layout's own margin.
        mLeftMargin = ((LayoutParams) mLayoutSearch.getLayoutParams()).leftMargin;

        mEtSearch = findViewById(R.id.etSearch);
        // A finger on the field opens the bar as one on the icon does; the field still takes the
        // touch, for typing.
        mEtSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && !mShowing) onClick(v);
            return false;
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                LogUtil.d("text change: beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence newText, int start, int before, int count) {
                // Every keystroke goes to the listener; with no listener set, edits are only
                // logged.
                if (onBaseMapSearchListner != null)
                    onBaseMapSearchListner.onTextChanged(newText.toString());
                LogUtil.d("text change: onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil.d("text change: afterTextChanged");
            }
        });
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; other editor actions return false
                // and fall through to default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (onBaseMapSearchListner != null) {
                        onBaseMapSearchListner.onSearchPressed(textView.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        mIvTracking.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBaseMapSearchListner.onTrackingButtonClick();
            }
        });
        // The whole tracking layout and its icon report the same tracking tap.
        mLytTracking.setOnClickListener(view -> onBaseMapSearchListner.onTrackingButtonClick());

    }


    @Override
    public void onClick(View v) {
        // When offline, search is refused with a toast and the click changes nothing, not even
        // clickDisabled.
        if (onBaseMapSearchListner.isOffline()) {
            BaseMapToast.INSTANCE.makeText(getContext(), getContext().getString(R.string.search_offline_not_available), Toast.LENGTH_SHORT);
            return;
        }
        // clickDisabled is set here and cleared only by onSearchViewShown, the repeat-show path in
        // show, or the end of the close animation, so a second tap mid-animation is dropped.
        if (!clickDisabled) {
            clickDisabled = true;
            if (mShowing) {
                hide();
            } else {
                show();
                // The bar's own click listener, set by its screen, opens the search panels.
                callOnClick();
            }
        }
    }

    /**
     * Leaves tracking mode (the text field replaces the tracking layout) and collapses the bar.
     */
    public void tearDownTrackingUI() {
        mTracking = false;
        showSearchField();
        hide();
    }


    private void show() {
        // Each open starts with an empty field that has focus.
        mEtSearch.setText("");
        mEtSearch.requestFocus();

        if (!mShowing) {
            // Unless the tracking display is on, the bar takes the search look and the tracking
            // layout is hidden before the slide.
            if (!showTracking) {
                mLayoutSearch.setBackgroundResource(R.drawable.search_background);
                mIvSearch.setBackgroundResource(R.drawable.ic_search);
                mLytTracking.setVisibility(View.GONE);
            }
            // expand the view
            mTargetWidth = mLayoutSearch.getMeasuredWidth();
            if (mTargetWidth > 0) {
                // The margin runs from the bar's width minus the icon's width down to 0. With the
                // view 1000 px wide and the icon 100 px, the layout's left edge slides from 900 to
                // 0 over 250 ms, growing leftward from the icon.
                ValueAnimator va = ValueAnimator.ofInt(getMeasuredWidth() - mIvSearch.getMeasuredWidth(), 0);
                va.addUpdateListener(valueAnimator -> {
                    int val = (Integer) valueAnimator.getAnimatedValue();
                    LayoutParams layoutParams = (LayoutParams) mLayoutSearch.getLayoutParams();
                    layoutParams.leftMargin = val;
                    mLayoutSearch.setLayoutParams(layoutParams);
                });
                va.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        onSearchViewShown();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                va.setDuration(ANIMATION_SPEED);
                va.start();
            } else {
                // Before the first measure the width is 0, so the bar opens at once with no
                // animation.
                onSearchViewShown();
            }
            // Set when the slide starts, not when it ends, so a hide during the slide already sees
            // the bar as open.
            mShowing = true;
        } else {
            // Showing an already open bar just refreshes the field, notifies the listener again
            // and re-enables clicks.
            if (!showTracking) {
                showSearchField();
            }
            onSearchViewShown();
            clickDisabled = false;
        }

    }

    /** The plain search look: the text field in place of the tracking layout (the reverse of showTrackingUI). */
    private void showSearchField() {
        mLayoutSearch.setBackgroundResource(R.drawable.search_background);
        mEtSearch.setVisibility(View.VISIBLE);
        mLytTracking.setVisibility(View.GONE);
        mIvSearch.setBackgroundResource(R.drawable.ic_search);
    }

    public void showTrackingUI() {

        mLayoutSearch.setBackgroundResource(R.drawable.search_tracking_background);
        mLytTracking.setVisibility(View.VISIBLE);
        mEtSearch.setVisibility(View.GONE);
        mIvSearch.setBackgroundResource(R.drawable.ic_search_tracking);

    }


    /**
     * Re-sends the current search text to the listener as a text change and as a search
     */
    public void onSearchTypeChanged() {
        if (onBaseMapSearchListner != null) {
            onBaseMapSearchListner.onTextChanged(mEtSearch.getText().toString());
        }
        if (onBaseMapSearchListner != null) {
            onBaseMapSearchListner.onSearchPressed(mEtSearch.getText().toString());
        }
    }

    private void onSearchViewShown() {
        // In the tracking display the text field stays hidden; the listener hears of the open
        // either way.
        if (!showTracking)
            mEtSearch.setVisibility(View.VISIBLE);
        if (onBaseMapSearchListner != null)
            onBaseMapSearchListner.onBaseMapSearchViewOpen();

        clickDisabled = false;
    }


    public void hide() {

        // Closing a closed bar does nothing, so the listener's close callback fires only while the
        // bar counts as open.
        if (mShowing) {
            mProgress.setVisibility(View.GONE);
            onBaseMapSearchListner.onBasemapSearchViewClose();

            // collapse the view
            mShowing = false;

            // The field disappears at once, and the bar then slides from margin 0 back to the
            // inflated left margin over 250 ms.
            mEtSearch.setVisibility(View.GONE);

            // Keeps a width measured on open, or measures now if none was taken.
            mTargetWidth = mTargetWidth == 0 ? mLayoutSearch.getMeasuredWidth() : mTargetWidth;
            final LayoutParams layoutParams = (LayoutParams) mLayoutSearch.getLayoutParams();
            ValueAnimator animatorToHide = ValueAnimator.ofInt(0, mLeftMargin);
            animatorToHide.addUpdateListener(valueAnimator -> {
                layoutParams.leftMargin = (Integer) valueAnimator.getAnimatedValue();
                mLayoutSearch.setLayoutParams(layoutParams);
            });
            animatorToHide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only at the end is the bar's background removed and the icon switched to its
                    // unselected look, and clicks are allowed again.
                    mLayoutSearch.setBackground(null);
                    mIvSearch.setBackgroundResource(R.drawable.ic_search_not_selected);
                    clickDisabled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorToHide.setDuration(ANIMATION_SPEED);
            animatorToHide.start();
        }

    }


    /**
     * Drives the separate search spinner, distinct from the loading indicator of
     * setSearchingInProgress. The flag is stored even when the spinner view is absent from the
     * layout.
     */
    public void showProgress(boolean searchInProgress) {
        if (mPbSearch != null) {
            mPbSearch.setVisibility(searchInProgress ? View.VISIBLE : View.GONE);
        }
        mSearchInProgress = searchInProgress;
    }


    public boolean isSearchInProgress() {
        return mSearchInProgress;
    }

    /**
     * @return whether the search view is expanded
     */
    public boolean isShowing() {
        return mShowing;
    }
}

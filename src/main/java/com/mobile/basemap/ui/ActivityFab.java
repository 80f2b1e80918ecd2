/*
 * Builds a small styled floating action button in code. Each of the three constructors ends in
 * init, which gives the view a fresh generated id, the fishing icon, mini size, a semi-transparent
 * black tint, a white ripple and wrap-content RelativeLayout parameters, so the button can be
 * created and placed without XML.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.basemap.R;
import com.mobile.basemap.utils.LogUtil;

class ActivityFab extends FloatingActionButton {


    public ActivityFab(Context context) {
        super(context);
        init();
    }

    public ActivityFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActivityFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // View.generateViewId hands out an id unused by other generated ids, so several of these
        // buttons can share one layout.
        setId(View.generateViewId());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("" + FabManager.class.getCanonicalName());
            }
        });
        setImageResource(R.drawable.ic_fishing_white);
        // View.setElevation exists only from API 21, hence the version check; on those devices the
        // button sits flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(0.0f);
        }
        setSize(FloatingActionButton.SIZE_MINI);
        setBackgroundResource(R.drawable.ic_fishing_white);
        setRippleColor(ContextCompat.getColor(getContext(), R.color.White));
        setClickable(true);
        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(),
                R.color.semi_transparent_black2)));

        setFocusable(true);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }
}

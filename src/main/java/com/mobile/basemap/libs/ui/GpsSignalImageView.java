/*
 * Image view that picks one of five signal icons from a location accuracy value.
 */
package com.mobile.basemap.libs.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mobile.basemap.libs.R;

public class GpsSignalImageView extends AppCompatImageView {
    private static final int MAX = 100;
    public GpsSignalImageView(Context context) {
        super(context);
    }

    public GpsSignalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GpsSignalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Upper bounds are inclusive and checked in order: 6.0 gives high, 12.0 gives hi_low, 20 gives
     * med_low, and anything over 24 gives poor. Zero is caught first and shown as poor, while
     * negative values fall into the high band.
     */
    public void setAccuracy(float accuracy) {
        if(accuracy == 0.0f){
            setImageResource(R.drawable.ic_gps_signal_poor);
        } else if (accuracy <= 6.0f) {
            setImageResource(R.drawable.ic_gps_signal_high);
        } else if (accuracy <= 12.0f) {
            setImageResource(R.drawable.ic_gps_signal_hi_low);
        } else if (accuracy <= 18.0f) {
            setImageResource(R.drawable.ic_gps_signal_med);
        } else if (accuracy <= 24.0f) {
            setImageResource(R.drawable.ic_gps_signal_med_low);
        } else {
            setImageResource(R.drawable.ic_gps_signal_poor);
        }
    }
}

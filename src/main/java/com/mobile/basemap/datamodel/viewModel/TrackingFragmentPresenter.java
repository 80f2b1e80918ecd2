/*
 * Shows the current tracking distance and grows an elevation-by-distance line graph from the held
 * TrackingBundle. refresh hides the whole view when no bundle is held. Otherwise it shows the
 * view, appends a graph point only when distance has grown, and updates the distance text.
 */
package com.mobile.basemap.datamodel.viewModel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.BaseObservable;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.mobile.basemap.datamodel.TrackingBundle;

public class TrackingFragmentPresenter extends BaseObservable {
    private View view;
    private TrackingBundle trackingBundle;
    private TextView tvAverageSpeed, tvTopSpeed, tvDstance, tvElevation, tvUomCurrentElevation, tvUomCurrentSpeed, tvCurrentSpeedDisplay
            , tvUomSpeed, tvElevationGain, tvDuration, tvUomCurrentElevationGain, tvElevationHigh, tvUomElevationHigh, tvAverageSpeedUom;
    private LineGraphSeries<DataPoint> mGraphSeries;
    private LinearLayout lytSpeed, lytElevation, lytTop, lytSunrise;
    private RelativeLayout lytTracking;
    private ImageView ivMoonPhase;
    private TextView tvSunrise, tvSunSet;
    private double mLastDistance;
    private boolean mLastDistanceSet;

    public View getView() {
        return view;
    }

    public TrackingBundle getData() {
        return trackingBundle;
    }

    /**
     * Count of points appended so far, also used as the series cap in appendData.
     */
    int pointCount;

    public void refresh() {

        if (trackingBundle != null) {
            view.setVisibility(View.VISIBLE);
            // Before the first point, one is added only when distance exceeds mLastDistance (0 at
            // first). After that, a point is appended only when distance exceeds the last plotted one.
            if (mLastDistance < trackingBundle.getDistance()) {
                mLastDistance = trackingBundle.getDistance();
                mLastDistanceSet = true;
                pointCount++;
                // The x value is distance and the y value is the location's altitude. The cap
                // always equals the number of points added, so none is dropped: the third append
                // passes cap 3. scrollToEnd keeps the newest point in view.
                mGraphSeries.appendData(new DataPoint(trackingBundle.getDistance(), trackingBundle.getLocation().getAltitude()), true, pointCount);
            }


            // Raw double text with no unit conversion, set on every refresh even when no point was
            // added.
            tvDstance.setText(String.valueOf(trackingBundle.getDistance()));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

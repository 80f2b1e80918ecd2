/*
 * A GraphView preset for comparing two bar series on a fixed 0 to 100 vertical scale. initUI, run
 * by every constructor, styles both series in orange shades with white values drawn on top, and
 * sets gray axis labels, white titles and a top legend. The series start empty, and this class
 * does not attach them to the graph. Callers fill and use them through the getters, and name them
 * for the legend through the title setters.
 */
package com.mobile.basemap.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.mobile.basemap.R;

public class BaseMapHuntGraph extends GraphView {

    BarGraphSeries<DataPoint> seriesOne = new BarGraphSeries<>();
    BarGraphSeries<DataPoint> seriesTwo = new BarGraphSeries<>();

    public BaseMapHuntGraph(Context context) {
        super(context);
        initUI();
    }

    public BaseMapHuntGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public BaseMapHuntGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI(){
        seriesOne.setColor(ContextCompat.getColor(getContext(), R.color.basemapOrange));
        seriesTwo.setColor(ContextCompat.getColor(getContext(), R.color.basemapOrangeTransparent));
        // Both series get the same spacing and data width so their bars come out the same size.
        seriesOne.setSpacing(70);
        seriesTwo.setSpacing(70);
        seriesOne.setDataWidth(2);
        seriesTwo.setDataWidth(2);
        seriesOne.setValuesOnTopColor(Color.WHITE);
        seriesTwo.setValuesOnTopColor(Color.WHITE);
        seriesOne.setDrawValuesOnTop(true);
        seriesTwo.setDrawValuesOnTop(true);
        getGridLabelRenderer().setHorizontalLabelsColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        getGridLabelRenderer().setVerticalLabelsColor(ContextCompat.getColor(getContext(), R.color.light_gray));
        getGridLabelRenderer().setHorizontalAxisTitleColor(Color.WHITE);
        // Manual bounds keep the viewport from rescaling to the data: y stays between 0 and 100,
        // and the x bounds are manual too, though no x range is set here.
        getViewport().setXAxisBoundsManual(true);
        getViewport().setYAxisBoundsManual(true);
        getViewport().setMinY(0);
        getViewport().setMaxY(100);
        getViewport().setMaxYAxisSize(100);
        setTitleColor(Color.WHITE);
        getLegendRenderer().setVisible(true);
        getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        getGridLabelRenderer().setNumVerticalLabels(10);
    }

    public void setSeriesOneTitle(String sTitle){
        seriesOne.setTitle(sTitle);
    }

    public void setSeriesTwoTitle(String sTitle){
        seriesTwo.setTitle(sTitle);
    }

    public BarGraphSeries<DataPoint> getSeriesOne() {
        return seriesOne;
    }

    public BarGraphSeries<DataPoint> getSeriesTwo() {
        return seriesTwo;
    }
}

/*
 * Compound view that inflates a cluster layout into itself and shows a count in its text field.
 * Every constructor runs the same init, so the view works whether it is built in code or inflated
 * from XML.
 */
package com.mobile.basemap.libs.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.basemap.libs.R;

public class BasemapCluster extends RelativeLayout {
    private View mView;
    private TextView mTvClusterCount;

    public BasemapCluster(Context context) {
        super(context);
        init();
    }

    public BasemapCluster(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BasemapCluster(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Passing this as root attaches the inflated layout as children and returns this view, so
        // the lookup below searches the new children.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.basemap_cluster_layout,this);
        mTvClusterCount = mView.findViewById(R.id.tvClusterCount);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    public void setClusterCount(String count){
        mTvClusterCount.setText(count);
    }
}

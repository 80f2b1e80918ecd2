/*
 * Declares the abstract binding type for the tracking_fragment_condenced layout. It holds final
 * references to that layout's buttons, layouts, graph and text views, plus the bindable
 * TrackingViewModel. Static inflate and bind factories either create the view tree from the layout
 * id or attach to an existing one, then return the binding cast to this type. A concrete subclass
 * must supply setDataModel. That subclass is expected to store the model in mDataModel, which
 * getDataModel returns.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jjoe64.graphview.GraphView;
import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.TrackingViewModel;
import com.mobile.basemap.ui.DrawView;

/**
 * Views are exposed as public final fields set once in the constructor. Callers can reach them
 * directly without any lookup by id.
 */
public abstract class TrackingFragmentCondencedBinding extends ViewDataBinding {
    @NonNull
    public final Button btnCancel;
    @NonNull
    public final Button btnDone;
    @NonNull
    public final Button btnLog;
    @NonNull
    public final ImageButton btnMenu;
    @NonNull
    public final EditText etTrackName;
    @NonNull
    public final GraphView graph;
    @NonNull
    public final ImageView ivMoreInfo;
    @NonNull
    public final LinearLayout lytElevation;
    @NonNull
    public final DrawView lytGraphHolder;
    @NonNull
    public final LinearLayout lytSpeed;
    @NonNull
    public final LinearLayout lytTop;
    @NonNull
    public final RelativeLayout lytTracking;
    @NonNull
    public final FloatingActionButton mainFabMyLocation;
    /**
     * A LinearLayout despite its name. The field type decides what the constructor accepts in this
     * position.
     */
    @NonNull
    public final LinearLayout rlButtonslayout;
    @NonNull
    public final TextView tvAverageSpeed;
    @NonNull
    public final TextView tvAverageSpeedDisplay;
    @NonNull
    public final TextView tvAverageSpeedUom;
    @NonNull
    public final TextView tvCurrentSpeed;
    @NonNull
    public final TextView tvCurrentSpeedDisplay;
    @NonNull
    public final TextView tvDstance;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvElevation;
    @NonNull
    public final TextView tvElevationGain;
    @NonNull
    public final TextView tvElevationGainDisplay;
    @NonNull
    public final TextView tvElevationHigh;
    @NonNull
    public final TextView tvElevationHighDisplay;
    @NonNull
    public final TextView tvElevationLowDisplay;
    @NonNull
    public final TextView tvTopSpeed;
    @NonNull
    public final TextView tvTopSpeedDisplay;
    @NonNull
    public final TextView tvUomCurrentElevation;
    @NonNull
    public final TextView tvUomCurrentElevationGain;
    @NonNull
    public final TextView tvUomCurrentSpeed;
    @NonNull
    public final TextView tvUomDistance;
    @NonNull
    public final TextView tvUomElevationHigh;
    @NonNull
    public final TextView tvUomSpeed;
    @Bindable
    protected TrackingViewModel mDataModel;

    /**
     * Argument order must match the order the concrete subclass passes views in. A swapped pair of
     * same-typed views, such as two TextViews, would compile but bind the wrong widgets.
     */
    protected TrackingFragmentCondencedBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnCancel, Button btnDone, Button btnLog, ImageButton btnMenu, EditText etTrackName,
        GraphView graph, ImageView ivMoreInfo, LinearLayout lytElevation, DrawView lytGraphHolder,
        LinearLayout lytSpeed, LinearLayout lytTop, RelativeLayout lytTracking,
        FloatingActionButton mainFabMyLocation, LinearLayout rlButtonslayout, TextView tvAverageSpeed,
        TextView tvAverageSpeedDisplay, TextView tvAverageSpeedUom, TextView tvCurrentSpeed,
        TextView tvCurrentSpeedDisplay, TextView tvDstance, TextView tvDuration, TextView tvElevation,
        TextView tvElevationGain, TextView tvElevationGainDisplay, TextView tvElevationHigh,
        TextView tvElevationHighDisplay, TextView tvElevationLowDisplay, TextView tvTopSpeed,
        TextView tvTopSpeedDisplay, TextView tvUomCurrentElevation, TextView tvUomCurrentElevationGain,
        TextView tvUomCurrentSpeed, TextView tvUomDistance, TextView tvUomElevationHigh, TextView tvUomSpeed) {
        // _localFieldCount tells the base class how many observable slots to reserve for this
        // binding.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCancel = btnCancel;
        this.btnDone = btnDone;
        this.btnLog = btnLog;
        this.btnMenu = btnMenu;
        this.etTrackName = etTrackName;
        this.graph = graph;
        this.ivMoreInfo = ivMoreInfo;
        this.lytElevation = lytElevation;
        this.lytGraphHolder = lytGraphHolder;
        this.lytSpeed = lytSpeed;
        this.lytTop = lytTop;
        this.lytTracking = lytTracking;
        this.mainFabMyLocation = mainFabMyLocation;
        this.rlButtonslayout = rlButtonslayout;
        this.tvAverageSpeed = tvAverageSpeed;
        this.tvAverageSpeedDisplay = tvAverageSpeedDisplay;
        this.tvAverageSpeedUom = tvAverageSpeedUom;
        this.tvCurrentSpeed = tvCurrentSpeed;
        this.tvCurrentSpeedDisplay = tvCurrentSpeedDisplay;
        this.tvDstance = tvDstance;
        this.tvDuration = tvDuration;
        this.tvElevation = tvElevation;
        this.tvElevationGain = tvElevationGain;
        this.tvElevationGainDisplay = tvElevationGainDisplay;
        this.tvElevationHigh = tvElevationHigh;
        this.tvElevationHighDisplay = tvElevationHighDisplay;
        this.tvElevationLowDisplay = tvElevationLowDisplay;
        this.tvTopSpeed = tvTopSpeed;
        this.tvTopSpeedDisplay = tvTopSpeedDisplay;
        this.tvUomCurrentElevation = tvUomCurrentElevation;
        this.tvUomCurrentElevationGain = tvUomCurrentElevationGain;
        this.tvUomCurrentSpeed = tvUomCurrentSpeed;
        this.tvUomDistance = tvUomDistance;
        this.tvUomElevationHigh = tvUomElevationHigh;
        this.tvUomSpeed = tvUomSpeed;
    }

    /**
     * Abstract: this class never writes mDataModel itself. Any observer registration and rebind
     * scheduling belong to the subclass.
     */
    public abstract void setDataModel(@Nullable TrackingViewModel DataModel);

    /**
     * Returns null until a model has been set through the subclass.
     */
    @Nullable
    public TrackingViewModel getDataModel() {
        return mDataModel;
    }

    /**
     * Delegates to the four-argument overload with the default component from DataBindingUtil.
     */
    @NonNull
    public static TrackingFragmentCondencedBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TrackingFragmentCondencedBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates tracking_fragment_condenced into root, attaching it when attachToRoot is true,
        // and returns the binding the data binding library creates for it.
        return ViewDataBinding.<TrackingFragmentCondencedBinding>inflateInternal(inflater, R.layout.tracking_fragment_condenced, root, attachToRoot, component);
    }
    /**
     * No parent is given, so layout params from the layout root are not resolved against a
     * container.
     */
    @NonNull
    public static TrackingFragmentCondencedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TrackingFragmentCondencedBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Passes null as parent and false for attach, so the returned root view is not added
        // anywhere.
        return ViewDataBinding.<TrackingFragmentCondencedBinding>inflateInternal(inflater, R.layout.tracking_fragment_condenced, null, false, component);
    }
    @NonNull
    public static TrackingFragmentCondencedBinding bind(@NonNull View view) {
        // Uses the default component for a view tree that has already been inflated.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TrackingFragmentCondencedBinding bind(@NonNull View view,
        @Nullable Object component) {
        // The cast assumes the view was inflated from tracking_fragment_condenced. The layout id
        // is passed so the library picks the binding class for that layout.
        return (TrackingFragmentCondencedBinding)bind(component, view, R.layout.tracking_fragment_condenced);
    }
}

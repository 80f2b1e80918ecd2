/*
 * Declares the view references and the TrackingViewModel variable for the location_viewing_track
 * layout, and leaves setDataModel to a subclass. Every static inflate and bind method ends in
 * ViewDataBinding's inflateInternal or bind with that layout id, using DataBindingUtil's default
 * component when none is given. The constructor only stores the views it receives.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jjoe64.graphview.GraphView;
import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.TrackingViewModel;
import com.mobile.basemap.ui.DrawView;

/**
 * Every public view field is final and set once in the constructor, so an instance stays tied to
 * the one view tree it was built from.
 */
public abstract class LocationViewingTrackBinding extends ViewDataBinding {
  public final LinearLayout lytElevation;

  public final LinearLayout lytSpeed;

  public final LinearLayout lytTop;

  public final DrawView lytTrackGraphHolder;

  public final RelativeLayout lytTracking;

  public final GraphView overallTrackGraph;

  public final TextView tvAverageSpeed;

  public final TextView tvAverageSpeedDisplay;

  public final TextView tvAverageSpeedUom;

  public final TextView tvCurrentSpeed;

  public final TextView tvCurrentSpeedDisplay;

  public final TextView tvDuration;

  public final TextView tvElevationGain;

  public final TextView tvElevationGainDisplay;

  public final TextView tvElevationHigh;

  public final TextView tvElevationHighDisplay;

  public final TextView tvElevationLowDisplay;

  public final TextView tvElevationLowest;

  public final TextView tvTopSpeed;

  public final TextView tvTopSpeedDisplay;

  public final TextView tvTrackDistance;

  public final TextView tvTrackName;

  public final TextView tvUomCurrentElevation;

  public final TextView tvUomCurrentElevationGain;

  public final TextView tvUomCurrentSpeed;

  public final TextView tvUomDistance;

  public final TextView tvUomElevationHigh;

  public final TextView tvUomSpeed;

  @Bindable
  protected TrackingViewModel mDataModel;

  /**
   * _localFieldCount goes straight to ViewDataBinding. The views are stored in the order received,
   * so callers must pass them in parameter order.
   */
  protected LocationViewingTrackBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout lytElevation, LinearLayout lytSpeed, LinearLayout lytTop, DrawView lytTrackGraphHolder,
      RelativeLayout lytTracking, GraphView overallTrackGraph, TextView tvAverageSpeed,
      TextView tvAverageSpeedDisplay, TextView tvAverageSpeedUom, TextView tvCurrentSpeed,
      TextView tvCurrentSpeedDisplay, TextView tvDuration, TextView tvElevationGain,
      TextView tvElevationGainDisplay, TextView tvElevationHigh, TextView tvElevationHighDisplay,
      TextView tvElevationLowDisplay, TextView tvElevationLowest, TextView tvTopSpeed,
      TextView tvTopSpeedDisplay, TextView tvTrackDistance, TextView tvTrackName,
      TextView tvUomCurrentElevation, TextView tvUomCurrentElevationGain, TextView tvUomCurrentSpeed,
      TextView tvUomDistance, TextView tvUomElevationHigh, TextView tvUomSpeed) {
    super(_bindingComponent, _root, _localFieldCount);
    this.lytElevation = lytElevation;
    this.lytSpeed = lytSpeed;
    this.lytTop = lytTop;
    this.lytTrackGraphHolder = lytTrackGraphHolder;
    this.lytTracking = lytTracking;
    this.overallTrackGraph = overallTrackGraph;
    this.tvAverageSpeed = tvAverageSpeed;
    this.tvAverageSpeedDisplay = tvAverageSpeedDisplay;
    this.tvAverageSpeedUom = tvAverageSpeedUom;
    this.tvCurrentSpeed = tvCurrentSpeed;
    this.tvCurrentSpeedDisplay = tvCurrentSpeedDisplay;
    this.tvDuration = tvDuration;
    this.tvElevationGain = tvElevationGain;
    this.tvElevationGainDisplay = tvElevationGainDisplay;
    this.tvElevationHigh = tvElevationHigh;
    this.tvElevationHighDisplay = tvElevationHighDisplay;
    this.tvElevationLowDisplay = tvElevationLowDisplay;
    this.tvElevationLowest = tvElevationLowest;
    this.tvTopSpeed = tvTopSpeed;
    this.tvTopSpeedDisplay = tvTopSpeedDisplay;
    this.tvTrackDistance = tvTrackDistance;
    this.tvTrackName = tvTrackName;
    this.tvUomCurrentElevation = tvUomCurrentElevation;
    this.tvUomCurrentElevationGain = tvUomCurrentElevationGain;
    this.tvUomCurrentSpeed = tvUomCurrentSpeed;
    this.tvUomDistance = tvUomDistance;
    this.tvUomElevationHigh = tvUomElevationHigh;
    this.tvUomSpeed = tvUomSpeed;
  }

  /**
   * Left to the concrete subclass, which decides how the model reaches the views.
   */
  public abstract void setDataModel(TrackingViewModel dataModel);

  public TrackingViewModel getDataModel() {
    return mDataModel;
  }

  /**
   * Uses the default component from DataBindingUtil; attachToRoot decides whether the inflated
   * tree is added to root.
   */
  @NonNull
  public static LocationViewingTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload taking an explicit component. Every inflate path reaches inflateInternal with
   * R.layout.location_viewing_track.
   */
  @Deprecated
  @NonNull
  public static LocationViewingTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LocationViewingTrackBinding>inflateInternal(inflater, R.layout.location_viewing_track, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, the same as passing a null root and attachToRoot false.
   */
  @NonNull
  public static LocationViewingTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LocationViewingTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LocationViewingTrackBinding>inflateInternal(inflater, R.layout.location_viewing_track, null, false, component);
  }

  /**
   * Wraps an existing view inflated from this layout, using the default component.
   */
  public static LocationViewingTrackBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LocationViewingTrackBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id to ViewDataBinding.bind and casts the result, so the view must come
    // from location_viewing_track.
    return (LocationViewingTrackBinding)bind(component, view, R.layout.location_viewing_track);
  }
}

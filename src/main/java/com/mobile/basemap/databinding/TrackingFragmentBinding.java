/*
 * Declares typed, non-null references to the views of the tracking_fragment layout and the
 * TrackingViewModel variable that a concrete subclass binds into them. The protected constructor
 * stores each view the subclass passes in, and the subclass supplies setDataModel. Callers get an
 * instance through the static inflate overloads, which inflate R.layout.tracking_fragment through
 * ViewDataBinding.inflateInternal, or through bind, which wraps a view already inflated from that
 * layout. Overloads without a component argument pass DataBindingUtil's default component.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Holds only view fields, the model field and factory methods; turning mDataModel into view
 * content is left to the subclass's setDataModel and binding logic.
 */
public abstract class TrackingFragmentBinding extends ViewDataBinding {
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
  public final LinearLayout lytHide;

  @NonNull
  public final LinearLayout lytPauseStop;

  @NonNull
  public final LinearLayout lytPauseTracking;

  @NonNull
  public final LinearLayout lytSpeed;

  @NonNull
  public final LinearLayout lytStopTracking;

  @NonNull
  public final LinearLayout lytTop;

  @NonNull
  public final RelativeLayout lytTracking;

  @NonNull
  public final FloatingActionButton mainFabMyLocation;

  @NonNull
  public final RelativeLayout trackHeader;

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
  public final TextView tvPause;

  @NonNull
  public final TextView tvStop;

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

  protected TrackingFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnMenu, EditText etTrackName, GraphView graph, ImageView ivMoreInfo,
      LinearLayout lytElevation, DrawView lytGraphHolder, LinearLayout lytHide,
      LinearLayout lytPauseStop, LinearLayout lytPauseTracking, LinearLayout lytSpeed,
      LinearLayout lytStopTracking, LinearLayout lytTop, RelativeLayout lytTracking,
      FloatingActionButton mainFabMyLocation, RelativeLayout trackHeader, TextView tvAverageSpeed,
      TextView tvAverageSpeedDisplay, TextView tvAverageSpeedUom, TextView tvCurrentSpeed,
      TextView tvCurrentSpeedDisplay, TextView tvDstance, TextView tvDuration,
      TextView tvElevation, TextView tvElevationGain, TextView tvElevationGainDisplay,
      TextView tvElevationHigh, TextView tvElevationHighDisplay, TextView tvElevationLowDisplay,
      TextView tvPause, TextView tvStop, TextView tvTopSpeed, TextView tvTopSpeedDisplay,
      TextView tvUomCurrentElevation, TextView tvUomCurrentElevationGain, TextView tvUomCurrentSpeed,
      TextView tvUomDistance, TextView tvUomElevationHigh, TextView tvUomSpeed) {
    // _localFieldCount sizes the parent's table of observed objects, so it must cover every slot
    // the subclass registers with updateRegistration.
    super(_bindingComponent, _root, _localFieldCount);
    // Views are assigned by parameter position, so a subclass passing two views of the same type
    // in swapped order would store each under the other's name.
    this.btnMenu = btnMenu;
    this.etTrackName = etTrackName;
    this.graph = graph;
    this.ivMoreInfo = ivMoreInfo;
    this.lytElevation = lytElevation;
    this.lytGraphHolder = lytGraphHolder;
    this.lytHide = lytHide;
    this.lytPauseStop = lytPauseStop;
    this.lytPauseTracking = lytPauseTracking;
    this.lytSpeed = lytSpeed;
    this.lytStopTracking = lytStopTracking;
    this.lytTop = lytTop;
    this.lytTracking = lytTracking;
    this.mainFabMyLocation = mainFabMyLocation;
    this.trackHeader = trackHeader;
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
    this.tvPause = tvPause;
    this.tvStop = tvStop;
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
   * Abstract, so each subclass decides how the new model is stored, observed and rebound.
   */
  public abstract void setDataModel(@Nullable TrackingViewModel dataModel);

  @Nullable
  public TrackingViewModel getDataModel() {
    return mDataModel;
  }

  @NonNull
  public static TrackingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component held by DataBindingUtil, which is null when none has
    // been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TrackingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false, root only supplies
    // layout parameters, following LayoutInflater's rules.
    return ViewDataBinding.<TrackingFragmentBinding>inflateInternal(inflater, R.layout.tracking_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static TrackingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TrackingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and does not attach, so the caller must add the returned root
    // view to a hierarchy itself.
    return ViewDataBinding.<TrackingFragmentBinding>inflateInternal(inflater, R.layout.tracking_fragment, null, false, component);
  }

  public static TrackingFragmentBinding bind(@NonNull View view) {
    // Wraps an already inflated view instead of inflating; the view is expected to come from
    // tracking_fragment, the layout id passed on.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TrackingFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The parent's static bind maps the view tree for the given layout id, and its result is cast
    // to this type.
    return (TrackingFragmentBinding)bind(component, view, R.layout.tracking_fragment);
  }
}

/*
 * Declares the view references for the fragment_save_and_share layout. These include header and
 * footer containers, share icons, a progress bar, and labelled distance, elevation and time
 * values, plus a SaveAndShareViewModel variable named dataModel. Static inflate and bind methods
 * return a concrete subclass, which supplies setDataModel. getDataModel returns whatever the
 * subclass last stored.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.SaveAndShareViewModel;

/**
 * Abstract, so any instance returned by inflate or bind is a subclass that implements
 * setDataModel.
 */
public abstract class FragmentSaveAndShareBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once in the constructor, so a view reference never
   * changes for the life of the binding.
   */
  @NonNull
  public final Button btnContinue;

  @NonNull
  public final ConstraintLayout clFooter;

  @NonNull
  public final ConstraintLayout clHarvestLogDetails;

  @NonNull
  public final ConstraintLayout clHeader;

  @NonNull
  public final ImageView ivBaseMapLogo;

  @NonNull
  public final ImageView ivCheckMark;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivFacebook;

  @NonNull
  public final ImageView ivInstagram;

  @NonNull
  public final ImageView ivLogImage;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final LinearLayout lytMainTrackDetails;

  @NonNull
  public final ProgressBar pbImageProgress;

  @NonNull
  public final TextView speciesLabel;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDistanceUom;

  @NonNull
  public final TextView tvDistanceValue;

  @NonNull
  public final TextView tvElevation;

  @NonNull
  public final TextView tvElevationUom;

  @NonNull
  public final TextView tvElevationValue;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvShareOn;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeValue;

  @NonNull
  public final TextView weaponLabel;

  @Bindable
  protected SaveAndShareViewModel mDataModel;

  /**
   * The view parameters arrive in the same order as the fields they fill, and _localFieldCount is
   * the number of observables the subclass tracks.
   */
  protected FragmentSaveAndShareBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnContinue, ConstraintLayout clFooter,
      ConstraintLayout clHarvestLogDetails, ConstraintLayout clHeader, ImageView ivBaseMapLogo,
      ImageView ivCheckMark, ImageView ivClose, ImageView ivFacebook, ImageView ivInstagram,
      ImageView ivLogImage, ImageView ivShare, LinearLayout lytMainTrackDetails,
      ProgressBar pbImageProgress, TextView speciesLabel, TextView tvCancel, TextView tvDistance,
      TextView tvDistanceUom, TextView tvDistanceValue, TextView tvElevation,
      TextView tvElevationUom, TextView tvElevationValue, TextView tvMessage, TextView tvShareOn,
      TextView tvState, TextView tvTime, TextView tvTimeValue, TextView weaponLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContinue = btnContinue;
    this.clFooter = clFooter;
    this.clHarvestLogDetails = clHarvestLogDetails;
    this.clHeader = clHeader;
    this.ivBaseMapLogo = ivBaseMapLogo;
    this.ivCheckMark = ivCheckMark;
    this.ivClose = ivClose;
    this.ivFacebook = ivFacebook;
    this.ivInstagram = ivInstagram;
    this.ivLogImage = ivLogImage;
    this.ivShare = ivShare;
    this.lytMainTrackDetails = lytMainTrackDetails;
    this.pbImageProgress = pbImageProgress;
    this.speciesLabel = speciesLabel;
    this.tvCancel = tvCancel;
    this.tvDistance = tvDistance;
    this.tvDistanceUom = tvDistanceUom;
    this.tvDistanceValue = tvDistanceValue;
    this.tvElevation = tvElevation;
    this.tvElevationUom = tvElevationUom;
    this.tvElevationValue = tvElevationValue;
    this.tvMessage = tvMessage;
    this.tvShareOn = tvShareOn;
    this.tvState = tvState;
    this.tvTime = tvTime;
    this.tvTimeValue = tvTimeValue;
    this.weaponLabel = weaponLabel;
  }

  /**
   * Left to the subclass, which decides how the model reaches the views.
   */
  public abstract void setDataModel(@Nullable SaveAndShareViewModel dataModel);

  @Nullable
  public SaveAndShareViewModel getDataModel() {
    // Returns null before any model has been stored.
    return mDataModel;
  }

  @NonNull
  public static FragmentSaveAndShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component to the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSaveAndShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_save_and_share, adds it to root when attachToRoot is true, and returns its
    // binding.
    return ViewDataBinding.<FragmentSaveAndShareBinding>inflateInternal(inflater, R.layout.fragment_save_and_share, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSaveAndShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSaveAndShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the caller must attach the returned root view.
    return ViewDataBinding.<FragmentSaveAndShareBinding>inflateInternal(inflater, R.layout.fragment_save_and_share, null, false, component);
  }

  public static FragmentSaveAndShareBinding bind(@NonNull View view) {
    // Binds an already inflated view from this layout with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSaveAndShareBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the view under this layout id and narrows it to this type.
    return (FragmentSaveAndShareBinding)bind(component, view, R.layout.fragment_save_and_share);
  }
}

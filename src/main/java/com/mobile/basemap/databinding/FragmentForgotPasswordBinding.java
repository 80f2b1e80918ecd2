/*
 * Declares the views and the LoginViewModel variable of the forgot-password layout, and offers
 * static factories for it. The inflate overloads build the layout from fragment_forgot_password
 * through ViewDataBinding.inflateInternal, and the bind overloads wrap a view that has already
 * been inflated. A subclass constructor hands in every view, which the superclass keeps as final
 * fields. setViewModel is left to the subclass, which stores the value in mViewModel and schedules
 * a rebind.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.LoginViewModel;

public abstract class FragmentForgotPasswordBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH1;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH2;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH3;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH4;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH5;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH6;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH7;

  @NonNull
  public final Guideline fragmentForgotPasswordGuidelineH8;

  @NonNull
  public final ImageView ivBackArrow;

  @NonNull
  public final ConstraintLayout lytActivityLogToolBar;

  @NonNull
  public final ImageView lytBasemapIcon;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final EditText userForgotEmailEditText;

  @NonNull
  public final TextView userForgotEmailValidationText;

  /**
   * Written only by the subclass's setViewModel, so getViewModel returns null until one is set.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * _localFieldCount is the number of observables the subclass tracks. Views must be passed in
   * exactly this parameter order, so a view added to the layout changes both this list and the
   * subclass call.
   */
  protected FragmentForgotPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, Guideline fragmentForgotPasswordGuidelineH1,
      Guideline fragmentForgotPasswordGuidelineH2, Guideline fragmentForgotPasswordGuidelineH3,
      Guideline fragmentForgotPasswordGuidelineH4, Guideline fragmentForgotPasswordGuidelineH5,
      Guideline fragmentForgotPasswordGuidelineH6, Guideline fragmentForgotPasswordGuidelineH7,
      Guideline fragmentForgotPasswordGuidelineH8, ImageView ivBackArrow,
      ConstraintLayout lytActivityLogToolBar, ImageView lytBasemapIcon, TextView textView24,
      Toolbar toolbar, TextView tvSubtitle, EditText userForgotEmailEditText,
      TextView userForgotEmailValidationText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.fragmentForgotPasswordGuidelineH1 = fragmentForgotPasswordGuidelineH1;
    this.fragmentForgotPasswordGuidelineH2 = fragmentForgotPasswordGuidelineH2;
    this.fragmentForgotPasswordGuidelineH3 = fragmentForgotPasswordGuidelineH3;
    this.fragmentForgotPasswordGuidelineH4 = fragmentForgotPasswordGuidelineH4;
    this.fragmentForgotPasswordGuidelineH5 = fragmentForgotPasswordGuidelineH5;
    this.fragmentForgotPasswordGuidelineH6 = fragmentForgotPasswordGuidelineH6;
    this.fragmentForgotPasswordGuidelineH7 = fragmentForgotPasswordGuidelineH7;
    this.fragmentForgotPasswordGuidelineH8 = fragmentForgotPasswordGuidelineH8;
    this.ivBackArrow = ivBackArrow;
    this.lytActivityLogToolBar = lytActivityLogToolBar;
    this.lytBasemapIcon = lytBasemapIcon;
    this.textView24 = textView24;
    this.toolbar = toolbar;
    this.tvSubtitle = tvSubtitle;
    this.userForgotEmailEditText = userForgotEmailEditText;
    this.userForgotEmailValidationText = userForgotEmailValidationText;
  }

  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component; root only supplies layout parameters
    // unless attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated overload lets a caller supply its own component instead of the default.
    return ViewDataBinding.<FragmentForgotPasswordBinding>inflateInternal(inflater, R.layout.fragment_forgot_password, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view's layout parameters from the layout file are not resolved
    // against a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentForgotPasswordBinding>inflateInternal(inflater, R.layout.fragment_forgot_password, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_forgot_password layout, because the result
   * is cast to this binding type.
   */
  public static FragmentForgotPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentForgotPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentForgotPasswordBinding)bind(component, view, R.layout.fragment_forgot_password);
  }
}

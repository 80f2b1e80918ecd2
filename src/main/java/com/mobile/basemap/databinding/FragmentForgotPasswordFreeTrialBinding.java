/*
 * Declares the views and the LoginViewModel variable of the free-trial forgot-password layout, and
 * builds it from fragment_forgot_password_free_trial. The inflate overloads create the views
 * through ViewDataBinding.inflateInternal, and the bind overloads wrap a view that was already
 * inflated. Both paths return a subclass instance whose constructor passes every view up to these
 * final fields. setViewModel is abstract, so storing the model and scheduling a rebind happen in
 * the subclass.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.LoginViewModel;

public abstract class FragmentForgotPasswordFreeTrialBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final ImageView ivBackArrow;

  @NonNull
  public final ConstraintLayout lytActivityLogToolBar;

  /**
   * Here the icon container is a RelativeLayout, so code that uses it as an ImageView does not
   * carry over from the other forgot-password binding.
   */
  @NonNull
  public final RelativeLayout lytBasemapIcon;

  @NonNull
  public final RelativeLayout relativeLayout;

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
   * Holds null until the subclass's setViewModel stores a model; getViewModel returns it
   * unchanged.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * The subclass must pass views in this parameter order; _localFieldCount tells the superclass
   * how many observables to track.
   */
  protected FragmentForgotPasswordFreeTrialBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppBarLayout appbar, ImageView ivBackArrow,
      ConstraintLayout lytActivityLogToolBar, RelativeLayout lytBasemapIcon,
      RelativeLayout relativeLayout, TextView textView24, Toolbar toolbar, TextView tvSubtitle,
      EditText userForgotEmailEditText, TextView userForgotEmailValidationText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.ivBackArrow = ivBackArrow;
    this.lytActivityLogToolBar = lytActivityLogToolBar;
    this.lytBasemapIcon = lytBasemapIcon;
    this.relativeLayout = relativeLayout;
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
  public static FragmentForgotPasswordFreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; root only supplies layout parameters unless
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentForgotPasswordFreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentForgotPasswordFreeTrialBinding>inflateInternal(inflater, R.layout.fragment_forgot_password_free_trial, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentForgotPasswordFreeTrialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentForgotPasswordFreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root view's layout parameters from the layout file are not resolved
    // against a container.
    return ViewDataBinding.<FragmentForgotPasswordFreeTrialBinding>inflateInternal(inflater, R.layout.fragment_forgot_password_free_trial, null, false, component);
  }

  public static FragmentForgotPasswordFreeTrialBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentForgotPasswordFreeTrialBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an inflated fragment_forgot_password_free_trial layout, because
    // the result is cast to this type.
    return (FragmentForgotPasswordFreeTrialBinding)bind(component, view, R.layout.fragment_forgot_password_free_trial);
  }
}

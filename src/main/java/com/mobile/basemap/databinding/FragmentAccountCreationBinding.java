/*
 * Holds typed references to the named views of the fragment_account_creation layout, plus the
 * AccountCreationViewModel variable that the layout binds to. Every static inflate and bind method
 * ends in ViewDataBinding's inflateInternal or bind with R.layout.fragment_account_creation. The
 * binding instance therefore comes from the data-binding runtime, which builds the concrete
 * FragmentAccountCreationBindingImpl and calls the protected constructor with views already found.
 * Callers use inflate when creating the view and bind when a view from this layout already exists.
 * setViewModel is left abstract; the Impl subclass stores the model, registers for its changes and
 * schedules a rebind.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel;

/**
 * Views are final and set once in the constructor, so they stay fixed for the life of the binding;
 * only mViewModel changes afterwards.
 */
public abstract class FragmentAccountCreationBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final Button btnCreateAccount;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordConfirm;

  /**
   * The fourteen Guideline fields are held only as references; the binding itself never reads or
   * changes them after construction.
   */
  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH1;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH10;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH11;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH12;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH13;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH14;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH2;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH3;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH4;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH5;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH6;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH7;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH8;

  @NonNull
  public final Guideline fragmentAccountCreationGuidelineH9;

  @NonNull
  public final ImageView ivBackArrow;

  @NonNull
  public final ConstraintLayout lytActivityLogToolBar;

  @NonNull
  public final ImageView lytBasemapIcon;

  @NonNull
  public final LinearLayout lytNoAccountYet;

  @NonNull
  public final LinearLayout lytTermsOfService;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvNoAccountYet;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTermsOfService;

  @NonNull
  public final TextView tvTermsOfServiceLink;

  /**
   * Stays null until setViewModel is called, so getViewModel returns null before that; it is
   * protected so the subclass's setViewModel can assign it.
   */
  @Bindable
  protected AccountCreationViewModel mViewModel;

  /**
   * Arguments must arrive in exactly this order, which the subclass matches by casting entries of
   * its bindings array. _localFieldCount is the number of observable slots; the subclass passes 1
   * for the view model.
   */
  protected FragmentAccountCreationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, Button btnCreateAccount, EditText etEmail, EditText etPassword,
      EditText etPasswordConfirm, Guideline fragmentAccountCreationGuidelineH1,
      Guideline fragmentAccountCreationGuidelineH10, Guideline fragmentAccountCreationGuidelineH11,
      Guideline fragmentAccountCreationGuidelineH12, Guideline fragmentAccountCreationGuidelineH13,
      Guideline fragmentAccountCreationGuidelineH14, Guideline fragmentAccountCreationGuidelineH2,
      Guideline fragmentAccountCreationGuidelineH3, Guideline fragmentAccountCreationGuidelineH4,
      Guideline fragmentAccountCreationGuidelineH5, Guideline fragmentAccountCreationGuidelineH6,
      Guideline fragmentAccountCreationGuidelineH7, Guideline fragmentAccountCreationGuidelineH8,
      Guideline fragmentAccountCreationGuidelineH9, ImageView ivBackArrow,
      ConstraintLayout lytActivityLogToolBar, ImageView lytBasemapIcon,
      LinearLayout lytNoAccountYet, LinearLayout lytTermsOfService, TextView textView24,
      Toolbar toolbar, TextView tvLogin, TextView tvNoAccountYet, TextView tvSubtitle,
      TextView tvTermsOfService, TextView tvTermsOfServiceLink) {
    // The superclass must be set up with the root and slot count before any view field is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.btnCreateAccount = btnCreateAccount;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.etPasswordConfirm = etPasswordConfirm;
    this.fragmentAccountCreationGuidelineH1 = fragmentAccountCreationGuidelineH1;
    this.fragmentAccountCreationGuidelineH10 = fragmentAccountCreationGuidelineH10;
    this.fragmentAccountCreationGuidelineH11 = fragmentAccountCreationGuidelineH11;
    this.fragmentAccountCreationGuidelineH12 = fragmentAccountCreationGuidelineH12;
    this.fragmentAccountCreationGuidelineH13 = fragmentAccountCreationGuidelineH13;
    this.fragmentAccountCreationGuidelineH14 = fragmentAccountCreationGuidelineH14;
    this.fragmentAccountCreationGuidelineH2 = fragmentAccountCreationGuidelineH2;
    this.fragmentAccountCreationGuidelineH3 = fragmentAccountCreationGuidelineH3;
    this.fragmentAccountCreationGuidelineH4 = fragmentAccountCreationGuidelineH4;
    this.fragmentAccountCreationGuidelineH5 = fragmentAccountCreationGuidelineH5;
    this.fragmentAccountCreationGuidelineH6 = fragmentAccountCreationGuidelineH6;
    this.fragmentAccountCreationGuidelineH7 = fragmentAccountCreationGuidelineH7;
    this.fragmentAccountCreationGuidelineH8 = fragmentAccountCreationGuidelineH8;
    this.fragmentAccountCreationGuidelineH9 = fragmentAccountCreationGuidelineH9;
    this.ivBackArrow = ivBackArrow;
    this.lytActivityLogToolBar = lytActivityLogToolBar;
    this.lytBasemapIcon = lytBasemapIcon;
    this.lytNoAccountYet = lytNoAccountYet;
    this.lytTermsOfService = lytTermsOfService;
    this.textView24 = textView24;
    this.toolbar = toolbar;
    this.tvLogin = tvLogin;
    this.tvNoAccountYet = tvNoAccountYet;
    this.tvSubtitle = tvSubtitle;
    this.tvTermsOfService = tvTermsOfService;
    this.tvTermsOfServiceLink = tvTermsOfServiceLink;
  }

  /**
   * Implementations must update mViewModel and trigger a rebind; the base class does neither.
   */
  public abstract void setViewModel(@Nullable AccountCreationViewModel viewModel);

  @Nullable
  public AccountCreationViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Same as the four-argument form with the default binding component filled in.
   */
  @NonNull
  public static FragmentAccountCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot follow LayoutInflater rules: with attachToRoot true the inflated
    // layout is added to root, otherwise root only supplies layout parameters.
    return ViewDataBinding.<FragmentAccountCreationBinding>inflateInternal(inflater, R.layout.fragment_account_creation, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so layout parameters that depend on a container are not applied.
   */
  @NonNull
  public static FragmentAccountCreationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountCreationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the new view is detached and the caller must add it to a
    // hierarchy.
    return ViewDataBinding.<FragmentAccountCreationBinding>inflateInternal(inflater, R.layout.fragment_account_creation, null, false, component);
  }

  /**
   * For a view already inflated from fragment_account_creation; uses the default component.
   */
  public static FragmentAccountCreationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAccountCreationBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime returns a ViewDataBinding for the given layout id, and this cast narrows it to
    // the typed binding.
    return (FragmentAccountCreationBinding)bind(component, view, R.layout.fragment_account_creation);
  }
}

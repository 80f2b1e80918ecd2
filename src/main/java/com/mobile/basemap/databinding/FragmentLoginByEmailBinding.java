/*
 * Declares typed references to the id-bearing views of the fragment_login_by_email layout, plus
 * the bindable LoginViewModel slot, for a concrete subclass to fill. Every inflate and bind path
 * resolves to inflateInternal or the base bind with R.layout.fragment_login_by_email and casts the
 * result to this type. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(). The constructor copies its thirty view arguments into
 * final fields, so a subclass must pass them in exactly the declared order.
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
import com.mobile.basemap.datamodel.viewModel.LoginViewModel;

public abstract class FragmentLoginByEmailBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final TextView forgotPassword;

  /**
   * The thirteen guidelines are declared in text order: H1, then H10 to H13, then H2 to H9. The
   * constructor takes them in that same order, not in numeric order.
   */
  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH1;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH10;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH11;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH12;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH13;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH2;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH3;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH4;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH5;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH6;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH7;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH8;

  @NonNull
  public final Guideline fragmentLoginByEmailGuidelineH9;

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

  /**
   * passwordEditText and userNameEditText are plain view references; this class attaches no
   * watchers or listeners to either one.
   */
  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvNoAccountYet;

  @NonNull
  public final TextView tvSignUp;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTermsOfService;

  @NonNull
  public final TextView tvTermsOfServiceLink;

  @NonNull
  public final EditText userNameEditText;

  /**
   * Written only by a subclass's setViewModel; it is null until then, and getViewModel passes that
   * null straight through.
   */
  @Bindable
  protected LoginViewModel mViewModel;

  protected FragmentLoginByEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, TextView forgotPassword, Guideline fragmentLoginByEmailGuidelineH1,
      Guideline fragmentLoginByEmailGuidelineH10, Guideline fragmentLoginByEmailGuidelineH11,
      Guideline fragmentLoginByEmailGuidelineH12, Guideline fragmentLoginByEmailGuidelineH13,
      Guideline fragmentLoginByEmailGuidelineH2, Guideline fragmentLoginByEmailGuidelineH3,
      Guideline fragmentLoginByEmailGuidelineH4, Guideline fragmentLoginByEmailGuidelineH5,
      Guideline fragmentLoginByEmailGuidelineH6, Guideline fragmentLoginByEmailGuidelineH7,
      Guideline fragmentLoginByEmailGuidelineH8, Guideline fragmentLoginByEmailGuidelineH9,
      ImageView ivBackArrow, ConstraintLayout lytActivityLogToolBar, ImageView lytBasemapIcon,
      LinearLayout lytNoAccountYet, LinearLayout lytTermsOfService, EditText passwordEditText,
      Button signInButton, TextView textView24, Toolbar toolbar, TextView tvNoAccountYet,
      TextView tvSignUp, TextView tvSubtitle, TextView tvTermsOfService,
      TextView tvTermsOfServiceLink, EditText userNameEditText) {
    // _localFieldCount tells the base class how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.appbar = appbar;
    this.forgotPassword = forgotPassword;
    this.fragmentLoginByEmailGuidelineH1 = fragmentLoginByEmailGuidelineH1;
    this.fragmentLoginByEmailGuidelineH10 = fragmentLoginByEmailGuidelineH10;
    this.fragmentLoginByEmailGuidelineH11 = fragmentLoginByEmailGuidelineH11;
    this.fragmentLoginByEmailGuidelineH12 = fragmentLoginByEmailGuidelineH12;
    this.fragmentLoginByEmailGuidelineH13 = fragmentLoginByEmailGuidelineH13;
    this.fragmentLoginByEmailGuidelineH2 = fragmentLoginByEmailGuidelineH2;
    this.fragmentLoginByEmailGuidelineH3 = fragmentLoginByEmailGuidelineH3;
    this.fragmentLoginByEmailGuidelineH4 = fragmentLoginByEmailGuidelineH4;
    this.fragmentLoginByEmailGuidelineH5 = fragmentLoginByEmailGuidelineH5;
    this.fragmentLoginByEmailGuidelineH6 = fragmentLoginByEmailGuidelineH6;
    this.fragmentLoginByEmailGuidelineH7 = fragmentLoginByEmailGuidelineH7;
    this.fragmentLoginByEmailGuidelineH8 = fragmentLoginByEmailGuidelineH8;
    this.fragmentLoginByEmailGuidelineH9 = fragmentLoginByEmailGuidelineH9;
    this.ivBackArrow = ivBackArrow;
    this.lytActivityLogToolBar = lytActivityLogToolBar;
    this.lytBasemapIcon = lytBasemapIcon;
    this.lytNoAccountYet = lytNoAccountYet;
    this.lytTermsOfService = lytTermsOfService;
    this.passwordEditText = passwordEditText;
    this.signInButton = signInButton;
    this.textView24 = textView24;
    this.toolbar = toolbar;
    this.tvNoAccountYet = tvNoAccountYet;
    this.tvSignUp = tvSignUp;
    this.tvSubtitle = tvSubtitle;
    this.tvTermsOfService = tvTermsOfService;
    this.tvTermsOfServiceLink = tvTermsOfServiceLink;
    this.userNameEditText = userNameEditText;
  }

  /**
   * Subclasses store the model, register for its changes and request a rebind.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLoginByEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component; attachToRoot decides whether the inflated view is added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginByEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component argument, typed Object, is handed unchanged to inflateInternal along with this
    // layout's id.
    return ViewDataBinding.<FragmentLoginByEmailBinding>inflateInternal(inflater, R.layout.fragment_login_by_email, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginByEmailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginByEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the returned root
    // view to a hierarchy itself.
    return ViewDataBinding.<FragmentLoginByEmailBinding>inflateInternal(inflater, R.layout.fragment_login_by_email, null, false, component);
  }

  @NonNull
  public static FragmentLoginByEmailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginByEmailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view is the root of a fragment_login_by_email layout.
    return (FragmentLoginByEmailBinding)bind(component, view, R.layout.fragment_login_by_email);
  }
}

/*
 * Holds typed references to the seven named views of the fragment_account_creation_mode layout and
 * the AccountCreationViewModel it binds to. It follows the same pattern as
 * FragmentAccountCreationBinding: the static inflate and bind methods all go through
 * ViewDataBinding with R.layout.fragment_account_creation_mode, and the runtime supplies a
 * concrete subclass that implements setViewModel. Views are fixed at construction, and only
 * mViewModel changes afterwards.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel;

public abstract class FragmentAccountCreationModeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCreateAccount;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordConfirm;

  @NonNull
  public final ImageView ivCloseSignUpWithEmail;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout rlSignUpWithEmailHeader;

  /**
   * Null until setViewModel runs, so getViewModel returns null before that.
   */
  @Bindable
  protected AccountCreationViewModel mViewModel;

  /**
   * Views must be passed in this parameter order; _localFieldCount sets how many observable slots
   * the superclass tracks.
   */
  protected FragmentAccountCreationModeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnCreateAccount, EditText etEmail, EditText etPassword,
      EditText etPasswordConfirm, ImageView ivCloseSignUpWithEmail,
      RelativeLayout relativeLayout, RelativeLayout rlSignUpWithEmailHeader) {
    // The superclass is set up before any view field is stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCreateAccount = btnCreateAccount;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.etPasswordConfirm = etPasswordConfirm;
    this.ivCloseSignUpWithEmail = ivCloseSignUpWithEmail;
    this.relativeLayout = relativeLayout;
    this.rlSignUpWithEmailHeader = rlSignUpWithEmailHeader;
  }

  public abstract void setViewModel(@Nullable AccountCreationViewModel viewModel);

  @Nullable
  public AccountCreationViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Delegates with the default binding component; with attachToRoot true, the layout is added to
   * root.
   */
  @NonNull
  public static FragmentAccountCreationModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountCreationModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAccountCreationModeBinding>inflateInternal(inflater, R.layout.fragment_account_creation_mode, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must attach the returned root view.
   */
  @NonNull
  public static FragmentAccountCreationModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAccountCreationModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false means container layout parameters are not applied.
    return ViewDataBinding.<FragmentAccountCreationModeBinding>inflateInternal(inflater, R.layout.fragment_account_creation_mode, null, false, component);
  }

  /**
   * For a view already inflated from fragment_account_creation_mode; uses the default component.
   */
  public static FragmentAccountCreationModeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAccountCreationModeBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast narrows the runtime's ViewDataBinding result for this layout id to the typed
    // binding.
    return (FragmentAccountCreationModeBinding)bind(component, view, R.layout.fragment_account_creation_mode);
  }
}

/*
 * Declares the view references and the viewModel variable for the fragment_login_by_email_mode
 * layout. Static inflate and bind methods return a concrete subclass, which supplies setViewModel.
 * Callers inflate or bind first and then set the model, after which the subclass keeps the fields
 * in step with it.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.LoginViewModel;

public abstract class FragmentLoginByEmailModeBinding extends ViewDataBinding {
  @NonNull
  public final TextView forgotPassword;

  @NonNull
  public final ImageView ivCloseLoginWithEmail;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout rlLoginWithEmailHeader;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final EditText userNameEditText;

  @Bindable
  protected LoginViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observables the subclass tracks. The views
   * arrive already looked up from the inflated layout.
   */
  protected FragmentLoginByEmailModeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView forgotPassword, ImageView ivCloseLoginWithEmail, EditText passwordEditText,
      RelativeLayout relativeLayout, RelativeLayout rlLoginWithEmailHeader, Button signInButton,
      TextView tvTitle, EditText userNameEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.forgotPassword = forgotPassword;
    this.ivCloseLoginWithEmail = ivCloseLoginWithEmail;
    this.passwordEditText = passwordEditText;
    this.relativeLayout = relativeLayout;
    this.rlLoginWithEmailHeader = rlLoginWithEmailHeader;
    this.signInButton = signInButton;
    this.tvTitle = tvTitle;
    this.userNameEditText = userNameEditText;
  }

  /**
   * The subclass implements this by storing the model, observing it and scheduling a rebind.
   */
  public abstract void setViewModel(@Nullable LoginViewModel viewModel);

  @Nullable
  public LoginViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLoginByEmailModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. The deprecated overload lets the caller pass one
    // explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginByEmailModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_login_by_email_mode, adds it to root when attachToRoot is
    // true, and returns the binding for its views.
    return ViewDataBinding.<FragmentLoginByEmailModeBinding>inflateInternal(inflater, R.layout.fragment_login_by_email_mode, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginByEmailModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginByEmailModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view to a
    // hierarchy itself.
    return ViewDataBinding.<FragmentLoginByEmailModeBinding>inflateInternal(inflater, R.layout.fragment_login_by_email_mode, null, false, component);
  }

  public static FragmentLoginByEmailModeBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginByEmailModeBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the given view and layout id, then narrows it to this type.
    return (FragmentLoginByEmailModeBinding)bind(component, view, R.layout.fragment_login_by_email_mode);
  }
}

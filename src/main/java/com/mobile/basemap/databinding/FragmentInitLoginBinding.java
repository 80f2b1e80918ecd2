/*
 * Declares typed view references for the fragment_init_login layout, plus the bindable
 * LoginViewModel slot that a concrete subclass fills. Every static inflate and bind method ends in
 * inflateInternal or the base bind with R.layout.fragment_init_login, which builds the concrete
 * binding and casts it to this type. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(). The constructor only stores the views it is handed, so
 * callers must pass them in the parameter order declared here.
 */
package com.mobile.basemap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.viewModel.LoginViewModel;

public abstract class FragmentInitLoginBinding extends ViewDataBinding {

    @NonNull
    public final Button btnNewUser;

    @NonNull
    public final Button btnSignin;

    @NonNull
    public final LinearLayout fragmentInitLoginPager;

    @NonNull
    public final View fragmentInitLoginPager1;

    @NonNull
    public final View fragmentInitLoginPager2;

    @NonNull
    public final View fragmentInitLoginPager3;

    @NonNull
    public final View fragmentInitLoginPager4;

    @NonNull
    public final TextView fragmentInitLoginSubtitle;

    @NonNull
    public final TextView fragmentInitLoginTitle;

    @NonNull
    public final ViewPager fragmentInitLoginViewPager;

    @NonNull
    public final ConstraintLayout rlLoadUpLayout;

    @NonNull
    public final RelativeLayout rlTopGradient;

    /**
     * Written only by a subclass's setViewModel; it stays null until then, and getViewModel
     * returns it as it is.
     */
    @Bindable
    protected LoginViewModel mViewModel;

    protected FragmentInitLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnNewUser, Button btnSignin, LinearLayout fragmentInitLoginPager, View fragmentInitLoginPager1,
        View fragmentInitLoginPager2, View fragmentInitLoginPager3, View fragmentInitLoginPager4,
        TextView fragmentInitLoginSubtitle, TextView fragmentInitLoginTitle, ViewPager fragmentInitLoginViewPager,
        ConstraintLayout rlLoadUpLayout, RelativeLayout rlTopGradient) {
        // _localFieldCount is the number of observable fields the subclass watches; the init login
        // subclass passes 1.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNewUser = btnNewUser;
        this.btnSignin = btnSignin;
        this.fragmentInitLoginPager = fragmentInitLoginPager;
        this.fragmentInitLoginPager1 = fragmentInitLoginPager1;
        this.fragmentInitLoginPager2 = fragmentInitLoginPager2;
        this.fragmentInitLoginPager3 = fragmentInitLoginPager3;
        this.fragmentInitLoginPager4 = fragmentInitLoginPager4;
        this.fragmentInitLoginSubtitle = fragmentInitLoginSubtitle;
        this.fragmentInitLoginTitle = fragmentInitLoginTitle;
        this.fragmentInitLoginViewPager = fragmentInitLoginViewPager;
        this.rlLoadUpLayout = rlLoadUpLayout;
        this.rlTopGradient = rlTopGradient;
    }

    /**
     * Subclasses store the model, register for its changes and schedule a rebind.
     */
    public abstract void setViewModel(@Nullable LoginViewModel viewModel);

    @Nullable
    public LoginViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static FragmentInitLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot) {
        // Delegates with the default component; attachToRoot decides whether the inflated view is
        // added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentInitLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
        boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentInitLoginBinding>inflateInternal(inflater, R.layout.fragment_init_login, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentInitLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must place the returned
        // root view in a hierarchy itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentInitLoginBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<FragmentInitLoginBinding>inflateInternal(inflater, R.layout.fragment_init_login, null, false, component);
    }

    @NonNull
    public static FragmentInitLoginBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentInitLoginBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an already inflated view; the cast holds only when the view is the root of a
        // fragment_init_login layout.
        return (FragmentInitLoginBinding)bind(component, view, R.layout.fragment_init_login);
    }
}

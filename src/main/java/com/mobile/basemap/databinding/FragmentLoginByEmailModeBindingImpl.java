/*
 * Binds a LoginViewModel to an email sign-in layout whose root is a RelativeLayout. The user name
 * and password fields show the model's email and password and get its text watchers, and the
 * sign-in button calls the model's onLoginClick. Changes are recorded as bits in mDirtyFlags and
 * applied later by executeBindings, which rewrites only the views those bits cover. Bit 0 is the
 * model, bit 1 is email, bit 2 is password and bit 3 is a full invalidation.
 */
package com.mobile.basemap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentLoginByEmailModeBindingImpl extends FragmentLoginByEmailModeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives the header, close icon, inner layout, title and forgot-password views slots 4 to 8.
     * Slot 0 is the root, and slots 1 to 3 hold the two fields and the button, which are found by
     * their binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlLoginWithEmailHeader, 4);
        sViewsWithIds.put(R.id.ivCloseLoginWithEmail, 5);
        sViewsWithIds.put(R.id.relativeLayout, 6);
        sViewsWithIds.put(R.id.tvTitle, 7);
        sViewsWithIds.put(R.id.forgot_password, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @Nullable
    private OnClickListenerImpl mViewModelOnLoginClickAndroidViewViewOnClickListener;

    public FragmentLoginByEmailModeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots are needed: the root at 0, the bound views at 1 to 3 and the id-mapped views
        // at 4 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentLoginByEmailModeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares one observed field, the view model. Each cast must match both the slot it reads
        // and the type of the base constructor parameter in that position.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.EditText) bindings[2]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Removes the lookup tags from the root and the three bound views once their references
        // are kept.
        this.mboundView0.setTag(null);
        this.passwordEditText.setTag(null);
        this.signInButton.setTag(null);
        this.userNameEditText.setTag(null);
        setRootTag(root);
        // Runs last so the first bind sees every view field already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with bit 3 alone, which every mask in
                // executeBindings includes.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true while any bit is set, including between invalidateAll and the next
            // executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than the view model is reported as not handled.
        boolean variableSet = true;
        // 24: viewModel
        if (24 == variableId) {
            setViewModel((com.mobile.basemap.datamodel.viewModel.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel) {
        // Switches observation to the new model under local field 0. A null model stops
        // observation.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding before the rebind request.
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the only one observed, so any other index reports no change.
                return onChangeViewModel((com.mobile.basemap.datamodel.viewModel.LoginViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * A false return, for unknown field ids, means no rebind is requested.
     */
    private boolean onChangeViewModel(com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel, int fieldId) {
        // 0: all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 7: email
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 16: password
        else if (fieldId == 16) {
            synchronized(this) {
                    // Example: a password change leaves only 0x4 set. Since 0x4 & 0xd is nonzero
                    // and 0x4 & 0xb and 0x4 & 0x9 are zero, only the password field is rewritten.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits together under the lock, so a change made during this pass
        // sets new bits for the following one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmail = null;
        java.lang.String viewModelPassword = null;
        com.mobile.basemap.datamodel.viewModel.LoginViewModel viewModel = mViewModel;
        android.text.TextWatcher viewModelEmailWatcher = null;
        android.text.TextWatcher viewModelPasswordWatcher = null;
        OnClickListenerImpl viewModelOnLoginClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xbL) != 0) {
                // When the model is null the locals stay null, so null text and a null listener
                // are applied.
                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.getEmail();
                }
            }
            // Watchers and the click adapter are read only when the model itself was replaced or
            // everything was invalidated.
            if ((dirtyFlags & 0x9L) != 0) {
                if (viewModel != null) {
                    // read viewModel.emailWatcher
                    viewModelEmailWatcher = viewModel.emailWatcher;
                    // read viewModel.passwordWatcher
                    viewModelPasswordWatcher = viewModel.passwordWatcher;
                    // read viewModel::onLoginClick
                    if (mViewModelOnLoginClickAndroidViewViewOnClickListener == null) {
                        mViewModelOnLoginClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    // The adapter is reused across binds and only pointed at the current model.
                    viewModelOnLoginClickAndroidViewViewOnClickListener = mViewModelOnLoginClickAndroidViewViewOnClickListener.setValue(viewModel);
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
            }
        }
        // Listeners are attached only under the same condition that read them.
        if ((dirtyFlags & 0x9L) != 0) {
            this.passwordEditText.addTextChangedListener(viewModelPasswordWatcher);
            this.signInButton.setOnClickListener(viewModelOnLoginClickAndroidViewViewOnClickListener);
            this.userNameEditText.addTextChangedListener(viewModelEmailWatcher);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEditText, viewModelPassword);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userNameEditText, viewModelEmail);
        }
    }
    // callback impls
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.mobile.basemap.datamodel.viewModel.LoginViewModel value;
        /**
         * Returns null for a null model, which leaves the sign-in button without a click listener.
         */
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            // Forwards the click and its view to the stored model's onLoginClick.
            this.value.onLoginClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.email
        flag 2 (0x4L): viewModel.password
        flag 3 (0x8L): null
    flag mapping end*/
}

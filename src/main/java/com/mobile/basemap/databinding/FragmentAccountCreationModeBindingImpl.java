/*
 * Binds the account-creation layout to an AccountCreationViewModel. The constructor collects the
 * layout's views into an array, passes them to the superclass fields, and marks every binding
 * dirty. The view model is observed as local field 0. Each property change sets a bit in
 * mDirtyFlags through onChangeViewModel. executeBindings then takes and clears those bits, reads
 * only the getters the set bits call for, and writes text, text watchers and the click listener
 * onto the views. Every method here that touches mDirtyFlags does so inside synchronized(this).
 */
package com.mobile.basemap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentAccountCreationModeBindingImpl extends FragmentAccountCreationModeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views that have an id but no binding expression go in array slots 5 to 7. Slot 0 is the
        // root and slots 1 to 4 are the bound views, which is why mapBindings is asked for 8
        // slots.
        sViewsWithIds.put(R.id.rlSignUpWithEmailHeader, 5);
        sViewsWithIds.put(R.id.ivCloseSignUpWithEmail, 6);
        sViewsWithIds.put(R.id.relativeLayout, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * One listener object is created on first need and then reused across rebinds; setValue only
     * repoints it at the current view model.
     */
    @Nullable
    private FragmentAccountCreationModeBindingImpl.OnClickListenerImpl mViewModelOnCreateAccountClickAndroidViewViewOnClickListener;

    public FragmentAccountCreationModeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 8 must cover the highest slot index used above, 7, plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentAccountCreationModeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observables this binding tracks: only the view model, at local
        // field 0. The array casts must follow the superclass constructor's parameter order, not
        // slot order; the button, for example, sits in slot 4 but is passed first.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[5]
            );
        // Clearing the tags removes the layout's binding markers from the bound views once
        // mapBindings has found them.
        this.btnCreateAccount.setTag(null);
        this.etEmail.setTag(null);
        this.etPassword.setTag(null);
        this.etPasswordConfirm.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit so the first executeBindings pushes every value, even before
        // a view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit. Every mask checked in executeBindings (0x11,
                // 0x13, 0x15, 0x19, 0x1f) contains it, so every branch runs on the next pass.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24: viewModel
        if (24 == variableId) {
            setViewModel((com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel ViewModel) {
        // Moves the observer in local field 0 from the previous view model to this one. Its
        // property changes then arrive at onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0 is part of every mask, so a new view model causes all values, watchers and the
            // listener to be read again.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its viewModel variable (id 24) changed.
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 exists; changes from any other slot are reported as not handled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel ViewModel, int fieldId) {
        // 0: whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 8: emailAddress
        else if (fieldId == 8) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 16: password
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 17: passwordConfirmed
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Changes to other properties return false and set no bit, so they cause no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and then clearing under the lock means a change that arrives while views are
        // being written sets a fresh bit for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmailAddress = null;
        java.lang.String viewModelPasswordConfirmed = null;
        android.text.TextWatcher viewModelEmailWatcher = null;
        com.mobile.basemap.databinding.FragmentAccountCreationModeBindingImpl.OnClickListenerImpl viewModelOnCreateAccountClickAndroidViewViewOnClickListener = null;
        com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel viewModel = mViewModel;
        android.text.TextWatcher viewModelPasswordWatcher = null;
        java.lang.String viewModelPassword = null;
        android.text.TextWatcher viewModelPasswordConfirmedWatcher = null;

        // 0x1f covers all five flag bits, so this block is skipped only when nothing is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {

            // 0x15 is bit 0 (view model), bit 2 (password) and bit 4 (invalidate all).
            if ((dirtyFlags & 0x15L) != 0) {
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (viewModel != null) {
                    // read viewModel.passwordConfirmed
                    viewModelPasswordConfirmed = viewModel.getPasswordConfirmed();
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (viewModel != null) {
                    // read viewModel.emailAddress
                    viewModelEmailAddress = viewModel.getEmailAddress();
                }
            }
            // Watchers and the click listener are reread only when the whole view model changed or
            // everything was invalidated, not on a single property change.
            if ((dirtyFlags & 0x11L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailWatcher
                        viewModelEmailWatcher = viewModel.getEmailWatcher();
                        // read viewModel.passwordWatcher
                        viewModelPasswordWatcher = viewModel.getPasswordWatcher();
                        // read viewModel.passwordConfirmedWatcher
                        viewModelPasswordConfirmedWatcher = viewModel.getPasswordConfirmedWatcher();

                        // This sits inside the non-null check, so setValue returns the cached
                        // listener. With a null view model the local stays null, and the button's
                        // click listener is set to null.
                        viewModelOnCreateAccountClickAndroidViewViewOnClickListener = (((mViewModelOnCreateAccountClickAndroidViewViewOnClickListener == null) ? (mViewModelOnCreateAccountClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnCreateAccountClickAndroidViewViewOnClickListener).setValue(viewModel));
                    }
            }
        }
        if ((dirtyFlags & 0x11L) != 0) {

            this.btnCreateAccount.setOnClickListener(viewModelOnCreateAccountClickAndroidViewViewOnClickListener);
            // Text watchers are added here, not replaced; this runs only when bit 0 or bit 4 is
            // set.
            this.etEmail.addTextChangedListener(viewModelEmailWatcher);
            this.etPassword.addTextChangedListener(viewModelPasswordWatcher);
            this.etPasswordConfirm.addTextChangedListener(viewModelPasswordConfirmedWatcher);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // The adapter leaves the view untouched when the text is unchanged, so echoing back
            // what the user typed does not reset the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etEmail, viewModelEmailAddress);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etPassword, viewModelPassword);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etPasswordConfirm, viewModelPasswordConfirmed);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The view model that clicks are forwarded to; setValue replaces it on each rebind that
         * sets bit 0 or bit 4.
         */
        private com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel value;
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel value) {
            this.value = value;
            // Returning null for a null view model leaves the button without a listener, so
            // onClick is never reached with a null value.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onCreateAccountClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.emailAddress
        flag 2 (0x4L): viewModel.password
        flag 3 (0x8L): viewModel.passwordConfirmed
        flag 4 (0x10L): invalidate all
    flag mapping end*/
}

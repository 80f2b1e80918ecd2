/*
 * Binds a LoginViewModel to an email sign-in screen. The user name and password fields show the
 * model's email and password and receive its text watchers, and the sign-in button passes clicks
 * to the model's onLoginClick. setViewModel and observed property changes only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock and writes only the views the set bits cover. Bit 0 is the whole model, bits 1 and 2
 * are email and password, and bit 3 is a full invalidation, so every mask tested includes bits 0
 * and 3.
 */
package com.mobile.basemap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentLoginByEmailBindingImpl extends FragmentLoginByEmailBinding  {

    /**
     * No other layouts are included, so mapBindings receives null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id that has no binding expression to a fixed slot in the bindings array, from
     * 4 to 30. Slot 0 is the root, and slots 1 to 3 are the user name field, the password field
     * and the sign-in button, which are found by their binding tags instead.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h1, 4);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h2, 5);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h3, 6);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h4, 7);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h5, 8);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h6, 9);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h7, 10);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h8, 11);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h9, 12);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h10, 13);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h11, 14);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h12, 15);
        sViewsWithIds.put(R.id.fragment_login_by_email_guideline_h13, 16);
        sViewsWithIds.put(R.id.appbar, 17);
        sViewsWithIds.put(R.id.toolbar, 18);
        sViewsWithIds.put(R.id.lytActivityLogToolBar, 19);
        sViewsWithIds.put(R.id.ivBackArrow, 20);
        sViewsWithIds.put(R.id.textView24, 21);
        sViewsWithIds.put(R.id.lytBasemapIcon, 22);
        sViewsWithIds.put(R.id.tvSubtitle, 23);
        sViewsWithIds.put(R.id.forgot_password, 24);
        sViewsWithIds.put(R.id.lyt_terms_of_service, 25);
        sViewsWithIds.put(R.id.tvTermsOfService, 26);
        sViewsWithIds.put(R.id.tvTermsOfServiceLink, 27);
        sViewsWithIds.put(R.id.lyt_no_account_yet, 28);
        sViewsWithIds.put(R.id.tvNoAccountYet, 29);
        sViewsWithIds.put(R.id.tvSignUp, 30);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * One click adapter is created on the first bind with a non-null model. Later binds only point
     * it at the current model, so rebinding does not allocate a new listener.
     */
    @Nullable
    private OnClickListenerImpl mViewModelOnLoginClickAndroidViewViewOnClickListener;

    public FragmentLoginByEmailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size of 31 must exceed the highest slot, 30, used in sViewsWithIds. Adding a
        // slot beyond 30 needs this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private FragmentLoginByEmailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Declares one observed local field, the view model at index 0. The views reach the base
        // constructor in its parameter order, not in slot order, so each cast must match both the
        // slot index and the parameter's view type.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[17]
            , (android.widget.TextView) bindings[24]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (android.widget.ImageView) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[28]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.EditText) bindings[2]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.Toolbar) bindings[18]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.EditText) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tags mapBindings used to find the root and the three bound views, now that
        // their references are stored.
        this.mboundView0.setTag(null);
        this.passwordEditText.setTag(null);
        this.signInButton.setTag(null);
        this.userNameEditText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because bit 3 alone matches every mask in
                // executeBindings and forces a complete bind.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than the view model, so a caller can tell that no
        // expression in this layout uses that variable.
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
        // Observes the new model under local field 0 and drops any earlier one, so its property
        // changes arrive through onFieldChange with that index.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that its viewModel property changed, before the views
        // are refreshed.
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.mobile.basemap.datamodel.viewModel.LoginViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * A true result tells the base class the views are stale. Unknown field ids return false and
     * cause no rebind.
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
                    // Only the email bit is set, so the next pass rewrites the user name field and
                    // nothing else.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits in one locked step. Changes that arrive while the views are
        // written set fresh bits and schedule another pass, so they are not lost.
        long dirtyFlags = 0;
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

        // Example: an email change leaves dirtyFlags at 0x2. Because 0x2 & 0xb is nonzero, the
        // email is read again and shown. Because 0x2 & 0x9 and 0x2 & 0xd are zero, the listeners
        // and the password stay as they are.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0x9L) != 0) {
                // With a null model every local stays null, so the fields get null text and the
                // button gets a null click listener.
                if (viewModel != null) {
                    // read viewModel::onLoginClick
                    if (mViewModelOnLoginClickAndroidViewViewOnClickListener == null) {
                        mViewModelOnLoginClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    // The model is non-null here, so setValue returns the cached adapter itself.
                    viewModelOnLoginClickAndroidViewViewOnClickListener = mViewModelOnLoginClickAndroidViewViewOnClickListener.setValue(viewModel);
                    // read viewModel.emailWatcher
                    viewModelEmailWatcher = viewModel.emailWatcher;
                    // read viewModel.passwordWatcher
                    viewModelPasswordWatcher = viewModel.passwordWatcher;
                }
            }
            if ((dirtyFlags & 0xbL) != 0) {
                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.getEmail();
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
            }
        }
        // Watchers and the click listener are wired only when the whole model was replaced or
        // everything was invalidated, not on a single property change.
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
         * Stores the model and returns this adapter, or returns null for a null model so the
         * button is left with no listener.
         */
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) { 
            // Passes each click on the sign-in button, together with the clicked view, to the
            // stored model's onLoginClick.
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

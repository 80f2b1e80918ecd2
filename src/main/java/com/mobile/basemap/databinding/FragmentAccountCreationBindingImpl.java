/*
 * Binds the fragment_account_creation layout to an AccountCreationViewModel. It writes the model's
 * email, password and confirmation text into the three EditTexts and attaches the model's click
 * handler and text watchers. Pending work is tracked as bits in mDirtyFlags. setViewModel,
 * property callbacks from the observed model and invalidateAll set bits and ask for a rebind.
 * executeBindings then takes and clears the bits, reads only the model values those bits cover,
 * and applies them to the views. A new model or a full invalidate refreshes everything, while a
 * change to one text property refreshes only that field. Flag updates after construction are made
 * inside synchronized(this).
 */
package com.mobile.basemap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentAccountCreationBindingImpl extends FragmentAccountCreationBinding  {

    /**
     * Null because this layout has no included sub-layouts to map.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slot indexes in the bindings array that mapBindings fills. Slots 0 to 4
        // hold the root and the tagged views with expressions; slots 5 to 31 hold views known only
        // by id, for example R.id.tvLogin goes to slot 31 and is passed on as tvLogin.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h1, 5);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h2, 6);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h3, 7);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h4, 8);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h5, 9);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h6, 10);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h7, 11);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h8, 12);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h9, 13);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h10, 14);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h11, 15);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h12, 16);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h13, 17);
        sViewsWithIds.put(R.id.fragment_account_creation_guideline_h14, 18);
        sViewsWithIds.put(R.id.appbar, 19);
        sViewsWithIds.put(R.id.toolbar, 20);
        sViewsWithIds.put(R.id.lytActivityLogToolBar, 21);
        sViewsWithIds.put(R.id.ivBackArrow, 22);
        sViewsWithIds.put(R.id.textView24, 23);
        sViewsWithIds.put(R.id.lytBasemapIcon, 24);
        sViewsWithIds.put(R.id.tvSubtitle, 25);
        sViewsWithIds.put(R.id.lyt_terms_of_service, 26);
        sViewsWithIds.put(R.id.tvTermsOfService, 27);
        sViewsWithIds.put(R.id.tvTermsOfServiceLink, 28);
        sViewsWithIds.put(R.id.lyt_no_account_yet, 29);
        sViewsWithIds.put(R.id.tvNoAccountYet, 30);
        sViewsWithIds.put(R.id.tvLogin, 31);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // variables
    private OnClickListenerImpl mViewModelOnCreateAccountClickAndroidViewViewOnClickListener;

    public FragmentAccountCreationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the size of the bindings array, covering slots 0 through 31 used by the table
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private FragmentAccountCreationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots; slot 0 holds the view model. The views are
        // passed in the parent's parameter order, not slot order: the parent lists H1, H10, H11
        // alphabetically, so H10 comes from bindings[14] while H2 comes from bindings[6].
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[19]
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[17]
            , (androidx.constraintlayout.widget.Guideline) bindings[18]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[13]
            , (android.widget.ImageView) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.LinearLayout) bindings[26]
            , (android.widget.TextView) bindings[23]
            , (androidx.appcompat.widget.Toolbar) bindings[20]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            );
        // These views and the root were found through their tags during mapBindings; once they are
        // held in fields, their tags are set to null.
        this.btnCreateAccount.setTag(null);
        this.etEmail.setTag(null);
        this.etPassword.setTag(null);
        this.etPasswordConfirm.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view to this binding so that later lookups from the view return this
        // instance.
        setRootTag(root);
        // Schedules the first full bind so the views reflect the model before any change arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask checked in executeBindings; for example 0x10 & 0x13 =
                // 0x10. So this single bit reruns every branch, which is why assigning instead of
                // OR-ing drops nothing.
                mDirtyFlags = 0x10L;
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

    /**
     * Returns false for any id other than 24, so callers can tell this binding has no such
     * variable.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24: viewModel
        if (24 == variableId) {
            // A value that is not an AccountCreationViewModel fails here with ClassCastException.
            setViewModel((com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel ViewModel) {
        // Registers the new model in observable slot 0, so its property changes reach
        // onFieldChange with localFieldId 0; this is done before the field is stored.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask, so a new model, or a null one, refreshes all text,
            // listeners and watchers.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of the binding itself that its viewModel property has changed.
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only property ids 0, 8, 16 and 17 set bits; any other property of the model returns false
     * and causes no rebind.
     */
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under the lock means changes that arrive during this pass
        // set new bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmailAddress = null;
        android.text.TextWatcher viewModelPasswordConfirmedWatcher = null;
        android.text.TextWatcher viewModelEmailWatcher = null;
        com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel viewModel = mViewModel;
        android.text.TextWatcher viewModelPasswordWatcher = null;
        java.lang.String viewModelPassword = null;
        java.lang.String viewModelPasswordConfirmed = null;
        android.view.View.OnClickListener viewModelOnCreateAccountClickAndroidViewViewOnClickListener = null;

        // 0x1f covers all five flags; with none set, no model values are read.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x13 covers a new model, an emailAddress change or a full invalidate. For example
            // dirty = 0x2 gives 0x2 & 0x13 = 0x2, so only the email is re-read, while 0x2 & 0x11 =
            // 0 leaves listeners untouched.
            if (((dirtyFlags & 0x13L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.emailAddress
                        viewModelEmailAddress = viewModel.getEmailAddress();
                    }
            }
            // Watchers and the click listener are read only on a new model or a full invalidate,
            // never on a single property change.
            if (((dirtyFlags & 0x11L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.passwordConfirmedWatcher
                        viewModelPasswordConfirmedWatcher = viewModel.getPasswordConfirmedWatcher();
                    }

                // One OnClickListenerImpl is created on first use and then only repointed at the
                // current model. When the model is null the listener stays null, and the button's
                // click listener is cleared.
                if (viewModel != null) {
                    // read viewModel::onCreateAccountClick
                    android.view.View.OnClickListener temp = (((mViewModelOnCreateAccountClickAndroidViewViewOnClickListener == null) ? (mViewModelOnCreateAccountClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnCreateAccountClickAndroidViewViewOnClickListener).setValue(viewModel));
                    viewModelOnCreateAccountClickAndroidViewViewOnClickListener = temp;
                }
                    if (viewModel != null) {
                        // read viewModel.emailWatcher
                        viewModelEmailWatcher = viewModel.getEmailWatcher();
                    }
                    if (viewModel != null) {
                        // read viewModel.passwordWatcher
                        viewModelPasswordWatcher = viewModel.getPasswordWatcher();
                    }
            }
            // 0x19 = passwordConfirmed (0x8) plus model (0x1) plus full invalidate (0x10).
            if (((dirtyFlags & 0x19L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.passwordConfirmed
                        viewModelPasswordConfirmed = viewModel.getPasswordConfirmed();
                    }
            }
            // 0x15 = password (0x4) plus model (0x1) plus full invalidate (0x10).
            if (((dirtyFlags & 0x15L) != 0)) {
                    if (viewModel != null) {
                        // read viewModel.password
                        viewModelPassword = viewModel.getPassword();
                    }
            }
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // The view writes run only after every read above, and each uses the same mask as its
            // read so the two stay paired.
            this.btnCreateAccount.setOnClickListener(viewModelOnCreateAccountClickAndroidViewViewOnClickListener);
            this.etEmail.addTextChangedListener(viewModelEmailWatcher);
            this.etPassword.addTextChangedListener(viewModelPasswordWatcher);
            this.etPasswordConfirm.addTextChangedListener(viewModelPasswordConfirmedWatcher);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            // TextViewBindingAdapter.setText skips the write when the EditText already shows equal
            // text, which keeps the cursor in place.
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
        private com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel value;
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller install no listener at all.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View view) {
            // value is non-null whenever this listener is installed, because setValue returns this
            // only for a non-null model.
            this.value.onCreateAccountClick(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.emailAddress
        flag 2 (0x4L): viewModel.password
        flag 3 (0x8L): viewModel.passwordConfirmed
        flag 4 (0x10L): null
    flag mapping end*/
}

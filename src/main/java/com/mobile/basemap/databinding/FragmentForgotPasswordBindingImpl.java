/*
 * Binds the forgot-password layout to a LoginViewModel: an email text watcher, a submit click
 * listener, and the validation message text. It follows the same dirty-flag cycle as the other
 * bindings, with three bits. Bit 0 is for a new view model, bit 1 for forgotEmailValidation, and
 * bit 2 for invalidate all. setViewModel and onChangeViewModel set bits under the lock, and
 * executeBindings takes them, reads the matching view-model values and writes them to the views.
 * The submit button has no id, so it is held only in this class, not in the superclass fields.
 */
package com.mobile.basemap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentForgotPasswordBindingImpl extends FragmentForgotPasswordBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Id-only views take slots 4 to 18. Slots 0 to 3 are the root, the email field, the
        // validation text and the button, which gives 19 slots in all.
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h1, 4);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h2, 5);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h3, 6);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h4, 7);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h5, 8);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h6, 9);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h7, 10);
        sViewsWithIds.put(R.id.fragment_forgot_password_guideline_h8, 11);
        sViewsWithIds.put(R.id.appbar, 12);
        sViewsWithIds.put(R.id.toolbar, 13);
        sViewsWithIds.put(R.id.lytActivityLogToolBar, 14);
        sViewsWithIds.put(R.id.ivBackArrow, 15);
        sViewsWithIds.put(R.id.textView24, 16);
        sViewsWithIds.put(R.id.lytBasemapIcon, 17);
        sViewsWithIds.put(R.id.tvSubtitle, 18);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * The bound button with no id, in slot 3; only this class can reach it.
     */
    @NonNull
    private final android.widget.Button mboundView3;
    @Nullable
    private FragmentForgotPasswordBindingImpl.OnClickListenerImpl mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener;

    public FragmentForgotPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentForgotPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, so slot indexes jump around; appbar,
        // for example, comes from slot 12.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (android.widget.ImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (androidx.appcompat.widget.Toolbar) bindings[13]
            , (android.widget.TextView) bindings[18]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.userForgotEmailEditText.setTag(null);
        this.userForgotEmailValidationText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the invalidate-all bit; both masks used below, 0x7 and 0x5, include it.
                mDirtyFlags = 0x4L;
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

    @Override
    public void setViewModel(@Nullable com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel) {
        // Observes the new LoginViewModel in local field 0, so its property changes reach
        // onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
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
    private boolean onChangeViewModel(com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel, int fieldId) {
        // 0: whole view model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 11: forgotEmailValidation
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.mobile.basemap.datamodel.viewModel.LoginViewModel viewModel = mViewModel;
        java.lang.String viewModelForgotEmailValidation = null;
        android.text.TextWatcher viewModelForgotEmailWatcher = null;
        com.mobile.basemap.databinding.FragmentForgotPasswordBindingImpl.OnClickListenerImpl viewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener = null;

        // 0x7 covers all three bits, so the validation message is read on any dirty pass.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.forgotEmailValidation
                    viewModelForgotEmailValidation = viewModel.getForgotEmailValidation();
                }
            // 0x5 is bit 0 or bit 2: a new view model or a full invalidate.
            if ((dirtyFlags & 0x5L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.forgotEmailWatcher
                        viewModelForgotEmailWatcher = viewModel.forgotEmailWatcher;

                        // Reuses the single cached listener; within this non-null branch setValue
                        // always returns it.
                        viewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener = (((mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener == null) ? (mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener).setValue(viewModel));
                    }
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // A null view model leaves the local listener null, so the button's click listener is
            // cleared.
            this.mboundView3.setOnClickListener(viewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener);
            // Adds the watcher without removing any added on an earlier pass.
            this.userForgotEmailEditText.addTextChangedListener(viewModelForgotEmailWatcher);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null view model writes null text here, since the local keeps its initial value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userForgotEmailValidationText, viewModelForgotEmailValidation);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.mobile.basemap.datamodel.viewModel.LoginViewModel value;
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.LoginViewModel value) {
            this.value = value;
            // Returning null for a null view model keeps onClick from being reached with a null
            // value.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the view model's submit handler.
            this.value.onForgotPasswordSubmitClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.forgotEmailValidation
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}

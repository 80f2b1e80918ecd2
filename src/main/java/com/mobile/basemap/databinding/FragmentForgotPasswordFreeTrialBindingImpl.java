/*
 * Connects the forgot-password layout to a LoginViewModel. It maps the layout's views into fixed
 * slots, watches the view model, and pushes the model's e-mail watcher, submit click handler and
 * validation text onto those views. setViewModel and onFieldChange only set bits in mDirtyFlags
 * and ask for a rebind. executeBindings later takes and clears those bits under the lock and
 * updates only the views the bits cover. Bit 0x1 marks a new or wholly changed view model, 0x2
 * marks only the validation text, and 0x4 is the full refresh set by invalidateAll.
 */
package com.mobile.basemap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentForgotPasswordFreeTrialBindingImpl extends FragmentForgotPasswordFreeTrialBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 11 hold views that have ids but no binding expressions; mapBindings places
        // each view at the slot given here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.lytActivityLogToolBar, 6);
        sViewsWithIds.put(R.id.ivBackArrow, 7);
        sViewsWithIds.put(R.id.textView24, 8);
        sViewsWithIds.put(R.id.lytBasemapIcon, 9);
        sViewsWithIds.put(R.id.tvSubtitle, 10);
        sViewsWithIds.put(R.id.relativeLayout, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView3;
    private OnClickListenerImpl mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener;
    /**
     * Starts with every bit set, but the constructor's call to invalidateAll replaces this with
     * 0x4 before any binding pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    
    public FragmentForgotPasswordFreeTrialBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the root's views into a 12-slot array (slots 0 to 11), which the private
        // constructor then hands out by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentForgotPasswordFreeTrialBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the base class there is one observed local field, the view model at id 0.
        // The views follow in the order of the base constructor's parameters, not in slot order.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Slots 0 to 3 are the views with binding expressions, found by tag rather than through
        // the id table; their tags are cleared once they are mapped.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.userForgotEmailEditText.setTag(null);
        this.userForgotEmailValidationText.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills in every bound view even if
        // no view model is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x4 alone already selects every binding: both
                // the 0x5 and 0x7 masks include it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including a lone 0x2 from the validation text, means executeBindings
            // still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24 is the id of the viewModel variable
        if (24 == variableId) {
            setViewModel((com.mobile.basemap.datamodel.viewModel.LoginViewModel) variable);
        }
        else {
            // Other ids are reported as not handled, so the caller can tell that this layout has
            // no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel) {
        // Stops watching the previous view model and watches this one under local field 0, so its
        // property changes come back through onFieldChange.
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
        // Only local field 0 is registered, so any other id falls through to false and nothing is
        // marked dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.mobile.basemap.datamodel.viewModel.LoginViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 11: the e-mail validation text changed
        else if (fieldId == 11) {
            // Sets only 0x2, so the next pass refreshes the validation text without re-attaching
            // the click listener or the text watcher.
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
            // Copies and clears the flags in one locked step, so a change that arrives during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.text.TextWatcher viewModelForgotEmailWatcher = null;
        com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel = mViewModel;
        java.lang.String viewModelForgotEmailValidation = null;
        OnClickListenerImpl viewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x7L) != 0) {



                // The watcher and click handler are read only when the view model changed or
                // everything was invalidated. For example, flags 0x2 give 0x2 & 0x5 = 0, so both
                // values stay null and the block below does not apply them.
                if ((dirtyFlags & 0x5L) != 0 && ViewModel != null) {
                    // read ViewModel.forgotEmailWatcher
                    viewModelForgotEmailWatcher = ViewModel.forgotEmailWatcher;
                    // read ViewModel::onForgotPasswordSubmitClick
                    viewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener = (((mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener == null) ? (mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener).setValue(ViewModel));
                }


                // The validation text is read for any dirty bit, since 0x1, 0x2 and 0x4 all fall
                // inside the 0x7 mask above.
                if (ViewModel != null) {
                    // read ViewModel.forgotEmailValidation
                    viewModelForgotEmailValidation = ViewModel.getForgotEmailValidation();
                }
        }
        // Uses the same 0x5 test as the read above, so null values from a skipped read are never
        // pushed onto the views.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView3.setOnClickListener(viewModelOnForgotPasswordSubmitClickAndroidViewViewOnClickListener);
            this.userForgotEmailEditText.addTextChangedListener(viewModelForgotEmailWatcher);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userForgotEmailValidationText, viewModelForgotEmailValidation);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.mobile.basemap.datamodel.viewModel.LoginViewModel value;
        /**
         * Returns null when given null, so binding a null view model clears the button's click
         * listener instead of leaving one that calls through null.
         */
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.LoginViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the tapped view to the view model set by the latest setValue.
            this.value.onForgotPasswordSubmitClick(arg0); 
        }
    }
}

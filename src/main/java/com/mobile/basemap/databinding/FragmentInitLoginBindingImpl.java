/*
 * Connects the init login layout to a LoginViewModel; its only bound effect is the sign-in
 * button's click handler. setViewModel and onFieldChange set bits in mDirtyFlags and request a
 * rebind. executeBindings then takes and clears those bits under the lock before setting or
 * clearing the listener. Bit 0x1 marks a view model change and 0x2 the full refresh from
 * invalidateAll. Both fall inside the 0x3 mask, so either one re-applies the listener.
 */
package com.mobile.basemap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentInitLoginBindingImpl extends FragmentInitLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 11 are views located by id that have no expressions; slots 0 and 1 are found
        // by tag.
        sViewsWithIds.put(R.id.fragment_init_login_view_pager, 2);
        sViewsWithIds.put(R.id.btnNewUser, 3);
        sViewsWithIds.put(R.id.fragment_init_login_subtitle, 4);
        sViewsWithIds.put(R.id.fragment_init_login_pager, 5);
        sViewsWithIds.put(R.id.fragment_init_login_pager1, 6);
        sViewsWithIds.put(R.id.fragment_init_login_pager2, 7);
        sViewsWithIds.put(R.id.fragment_init_login_pager3, 8);
        sViewsWithIds.put(R.id.fragment_init_login_pager4, 9);
        sViewsWithIds.put(R.id.rlTopGradient, 10);
        sViewsWithIds.put(R.id.fragment_init_login_title, 11);
    }
    private OnClickListenerImpl mViewModelOnLoginClickAndroidViewViewOnClickListener;

    /**
     * -1L has every bit set, but the constructor's invalidateAll narrows it to 0x2 before the
     * first pass.
     */
    private long mDirtyFlags = -1L;
    
    public FragmentInitLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentInitLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // btnNewUser comes from slot 3 and btnSignin from slot 1, so the argument order differs
        // from the slot order. A change to the id table must keep this list in step with it.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[10]
            );
        // Only the sign-in button and the root view carry binding tags, and both tags are cleared
        // after mapping.
        this.btnSignin.setTag(null);
        this.rlLoadUpLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 alone is enough, since both 0x3 masks in executeBindings include it.
                mDirtyFlags = 0x2L;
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
        // 24 is the id of the viewModel variable
        if (24 == variableId) {
            setViewModel((com.mobile.basemap.datamodel.viewModel.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel) {
        // Registers the view model under local field 0, the only one this binding has, so a later
        // property change reaches onFieldChange with that id.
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
        // 0: any property changed
        if (fieldId == 0) {
            // Every other fieldId is ignored here, because executeBindings reads no single
            // property, only the view model as a whole.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The snapshot and the reset happen together under the lock, so changes made during
            // the pass are kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.mobile.basemap.datamodel.viewModel.LoginViewModel ViewModel = mViewModel;
        OnClickListenerImpl viewModelOnLoginClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null view model the listener stays null, so the line below removes the
                // button's click handler.
                if (ViewModel != null) {
                    // read ViewModel::onLoginClick
                    viewModelOnLoginClickAndroidViewViewOnClickListener = (((mViewModelOnLoginClickAndroidViewViewOnClickListener == null) ? (mViewModelOnLoginClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewModelOnLoginClickAndroidViewViewOnClickListener).setValue(ViewModel));
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.btnSignin.setOnClickListener(viewModelOnLoginClickAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.mobile.basemap.datamodel.viewModel.LoginViewModel value;
        public OnClickListenerImpl setValue(com.mobile.basemap.datamodel.viewModel.LoginViewModel value) {
            this.value = value;
            // A null input yields null, so a missing view model leaves the button with no
            // listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Calls onLoginClick on whichever view model was last passed to setValue.
            this.value.onLoginClick(arg0); 
        }
    }
}

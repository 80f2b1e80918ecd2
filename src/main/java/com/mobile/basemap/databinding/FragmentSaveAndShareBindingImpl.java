/*
 * Binds a save-and-share screen layout to a SaveAndShareViewModel by copying eight
 * MutableLiveData<String> values (species, elevation value and unit, distance value and unit,
 * weapon, state and track time) into eight TextViews. Setting the model or changing a LiveData
 * does not touch any view; it only records bits in mDirtyFlags and asks for a rebind.
 * executeBindings later takes and clears those bits under the object lock, re-reads only the
 * affected LiveData and updates only the matching views. Each LiveData is observed in a fixed slot
 * from 0 to 7, and onFieldChange gets that slot back as localFieldId to pick which bit to set.
 * Bits 8 (model replaced) and 9 (full invalidation) are in every view's mask, so either one
 * refreshes all eight views.
 */
package com.mobile.basemap.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mobile.basemap.R;

public class FragmentSaveAndShareBindingImpl extends FragmentSaveAndShareBinding  {

    /**
     * There are no included sub-layouts, so mapBindings gets null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id that has no binding expression to its slot in the bindings array.
        // These views fill slots 9 to 27, while slots 0 to 8 hold the root and the eight bound
        // TextViews, which are found by their tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clHeader, 9);
        sViewsWithIds.put(R.id.cl_sns_generic_header, 10);
        sViewsWithIds.put(R.id.img_sns_generic_header, 11);
        sViewsWithIds.put(R.id.cl_sns_generic_content, 12);
        sViewsWithIds.put(R.id.progressBar, 13);
        sViewsWithIds.put(R.id.tvSpeciesName, 14);
        sViewsWithIds.put(R.id.tvTrackName, 15);
        sViewsWithIds.put(com.mobile.basemap.libs.R.id.tvTime, 16);
        sViewsWithIds.put(R.id.tvLocation, 17);
        sViewsWithIds.put(R.id.tvDistance, 18);
        sViewsWithIds.put(com.instabug.all.R.id.tvMessage, 19);
        sViewsWithIds.put(R.id.tvWeaponName, 20);
        sViewsWithIds.put(R.id.clFooter, 21);
        sViewsWithIds.put(R.id.llShareMethods, 22);
        sViewsWithIds.put(R.id.shareMore, 23);
        sViewsWithIds.put(R.id.shareFB, 24);
        sViewsWithIds.put(R.id.shareEmail, 25);
        sViewsWithIds.put(R.id.shareText, 26);
        sViewsWithIds.put(R.id.shareInstapaper, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * Walks the inflated view tree once through mapBindings, filling a 28-entry array (indices 0
     * to 27) from tags and from sViewsWithIds, then hands that array to the private constructor.
     */
    public FragmentSaveAndShareBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    /**
     * The 8 passed to super is the number of LiveData observation slots, matching localFieldId 0
     * to 7 in onFieldChange and the registration calls in executeBindings. The casts pick entries
     * by array index, so that order must stay in step with sViewsWithIds and the layout's tags.
     */
    private FragmentSaveAndShareBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[26]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ProgressBar) bindings[18]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the binding tags that mapBindings used to locate the bound TextViews, so the
        // views no longer carry them once lookup is done.
        this.speciesLabel.setTag(null);
        this.tvDistanceUom.setTag(null);
        this.tvDistanceValue.setTag(null);
        this.tvElevationUom.setTag(null);
        this.tvElevationValue.setTag(null);
        this.tvState.setTag(null);
        this.tvTimeValue.setTag(null);
        this.weaponLabel.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, then invalidateAll makes the first executeBindings
        // fill every view.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with bit 9 alone instead of OR-ing it in, which also overwrites the
     * all-ones starting value of mDirtyFlags. Because 0x200 lies inside every mask tested in
     * executeBindings, one such pass re-reads all eight LiveData and rewrites all eight views.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * Returns true while any dirty bit is set, that is, from a setter call or LiveData change
     * until the next executeBindings clears the flags.
     */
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
     * Only variable id 2 is accepted, and its value is cast to SaveAndShareViewModel, so an object
     * of another type under id 2 throws ClassCastException. Any other id leaves state untouched
     * and returns false so the caller knows the variable was not consumed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setDataModel((com.mobile.basemap.datamodel.viewModel.SaveAndShareViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model, then sets bit 8 (0x100), which is in every mask, so the next pass fetches
     * all eight LiveData from the new model and moves their observation slots to them. A null
     * model is allowed: every LiveData then resolves to null and every bound view gets null text.
     */
    public void setDataModel(@Nullable com.mobile.basemap.datamodel.viewModel.SaveAndShareViewModel DataModel) {
        this.mDataModel = DataModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Raises change id 2, the same id setVariable accepts, before scheduling the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot number a LiveData was registered under in executeBindings; an
     * unknown slot returns false and marks nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataModelSpecies((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeDataModelElevationValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeDataModelElevationUom((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeDataModelDistanceValue((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeDataModelDistanceUom((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeDataModelWeapon((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeDataModelState((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeDataModelTrackTime((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets bit 0 (0x1) and returns true to ask for a rebind; any other fieldId is
     * ignored. The seven handlers below follow the same pattern with bits 0x2 through 0x80.
     */
    private boolean onChangeDataModelSpecies(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelSpecies, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelElevationValue(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelElevationValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelElevationUom(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelElevationUom, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelDistanceValue(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelDistanceValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelDistanceUom(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelDistanceUom, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelWeapon(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelWeapon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelState(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDataModelTrackTime(androidx.lifecycle.MutableLiveData<java.lang.String> DataModelTrackTime, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears mDirtyFlags inside the lock, so a change that arrives while views are
     * being written sets fresh bits for the following pass instead of being lost. Example: a
     * species change alone leaves dirtyFlags = 0x1. 0x1 & 0x301 is nonzero, but 0x1 masked with
     * 0x302 through 0x380 is zero each time, so only the species LiveData is re-read and only
     * speciesLabel is updated.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataModelSpeciesGetValue = null;
        java.lang.String dataModelElevationValueGetValue = null;
        java.lang.String dataModelElevationUomGetValue = null;
        java.lang.String dataModelDistanceValueGetValue = null;
        java.lang.String dataModelDistanceUomGetValue = null;
        java.lang.String dataModelWeaponGetValue = null;
        java.lang.String dataModelTrackTimeGetValue = null;
        java.lang.String dataModelStateGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelSpecies = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelElevationValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelElevationUom = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelDistanceValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelDistanceUom = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelWeapon = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelState = null;
        // Read once into a local so every block below works with the same model reference
        // throughout the pass.
        com.mobile.basemap.datamodel.viewModel.SaveAndShareViewModel dataModel = mDataModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> dataModelTrackTime = null;

        // 0x3ff covers bits 0 to 9; with no dirty bits, no LiveData is read or re-registered.
        if ((dirtyFlags & 0x3ffL) != 0) {


            // Each block adds 0x300 (bits 8 and 9) to its own value bit, so a new model or a full
            // invalidation reaches it too. When dataModel is null, both the LiveData and its value
            // stay null.
            if ((dirtyFlags & 0x301L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.species
                        dataModelSpecies = dataModel.getSpecies();
                    }
                    // Re-registers slot 0 on every pass through this block, so after the model is
                    // replaced the observer follows the new LiveData. The slot number must match
                    // the case label in onFieldChange.
                    updateLiveDataRegistration(0, dataModelSpecies);


                    if (dataModelSpecies != null) {
                        // read dataModel.species.getValue()
                        dataModelSpeciesGetValue = dataModelSpecies.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.elevationValue
                        dataModelElevationValue = dataModel.getElevationValue();
                    }
                    updateLiveDataRegistration(1, dataModelElevationValue);


                    if (dataModelElevationValue != null) {
                        // read dataModel.elevationValue.getValue()
                        dataModelElevationValueGetValue = dataModelElevationValue.getValue();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.elevationUom
                        dataModelElevationUom = dataModel.getElevationUom();
                    }
                    updateLiveDataRegistration(2, dataModelElevationUom);


                    if (dataModelElevationUom != null) {
                        // read dataModel.elevationUom.getValue()
                        dataModelElevationUomGetValue = dataModelElevationUom.getValue();
                    }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.distanceValue
                        dataModelDistanceValue = dataModel.getDistanceValue();
                    }
                    updateLiveDataRegistration(3, dataModelDistanceValue);


                    if (dataModelDistanceValue != null) {
                        // read dataModel.distanceValue.getValue()
                        dataModelDistanceValueGetValue = dataModelDistanceValue.getValue();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.distanceUom
                        dataModelDistanceUom = dataModel.getDistanceUom();
                    }
                    updateLiveDataRegistration(4, dataModelDistanceUom);


                    if (dataModelDistanceUom != null) {
                        // read dataModel.distanceUom.getValue()
                        dataModelDistanceUomGetValue = dataModelDistanceUom.getValue();
                    }
            }
            if ((dirtyFlags & 0x320L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.weapon
                        dataModelWeapon = dataModel.getWeapon();
                    }
                    updateLiveDataRegistration(5, dataModelWeapon);


                    if (dataModelWeapon != null) {
                        // read dataModel.weapon.getValue()
                        dataModelWeaponGetValue = dataModelWeapon.getValue();
                    }
            }
            if ((dirtyFlags & 0x340L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.state
                        dataModelState = dataModel.getState();
                    }
                    updateLiveDataRegistration(6, dataModelState);


                    if (dataModelState != null) {
                        // read dataModel.state.getValue()
                        dataModelStateGetValue = dataModelState.getValue();
                    }
            }
            if ((dirtyFlags & 0x380L) != 0) {

                    if (dataModel != null) {
                        // read dataModel.trackTime
                        dataModelTrackTime = dataModel.getTrackTime();
                    }
                    updateLiveDataRegistration(7, dataModelTrackTime);


                    if (dataModelTrackTime != null) {
                        // read dataModel.trackTime.getValue()
                        dataModelTrackTimeGetValue = dataModelTrackTime.getValue();
                    }
            }
        }
        // Views are written only after all reads are done. Each view uses the same mask as its
        // read block, so a view is updated exactly when its value was re-read, and a null value is
        // passed to setText as is.
        if ((dirtyFlags & 0x301L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.speciesLabel, dataModelSpeciesGetValue);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDistanceUom, dataModelDistanceUomGetValue);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDistanceValue, dataModelDistanceValueGetValue);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationUom, dataModelElevationUomGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationValue, dataModelElevationValueGetValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvState, dataModelStateGetValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTimeValue, dataModelTrackTimeGetValue);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weaponLabel, dataModelWeaponGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): dataModel.species.get_all
        flag 1 (0x2L): dataModel.elevationValue.get_all
        flag 2 (0x4L): dataModel.elevationUom.get_all
        flag 3 (0x8L): dataModel.distanceValue.get_all
        flag 4 (0x10L): dataModel.distanceUom.get_all
        flag 5 (0x20L): dataModel.weapon.get_all
        flag 6 (0x40L): dataModel.state.get_all
        flag 7 (0x80L): dataModel.trackTime.get_all
        flag 8 (0x100L): dataModel
        flag 9 (0x200L): null
    flag mapping end*/
}

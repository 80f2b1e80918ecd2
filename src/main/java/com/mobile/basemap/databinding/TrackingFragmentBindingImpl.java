/*
 * Binds a TrackingViewModel to the text views of the tracking screen and keeps them in step with
 * it. Construction maps the inflated view tree into 39 slots, hands the views to the superclass
 * and schedules a first full bind. After that, setDataModel or property-change callbacks from the
 * model set bits in mDirtyFlags, each under the instance lock. executeBindings later takes and
 * clears those bits, reads only the getters whose bits are set, and writes the strings into the
 * matching TextViews. Several unit labels share one getter read.
 */
package com.mobile.basemap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.basemap.R;

public class TrackingFragmentBindingImpl extends TrackingFragmentBinding  {

    /**
     * Null means the layout has no included layouts whose bindings must be mapped.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to fixed slots 16 to 38 of the bindings
     * array, so mapBindings can place them by id.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 15 are absent from this table. They hold the root and the fifteen bound text
        // views, which mapBindings locates through the layout's own binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mainFabMyLocation, 16);
        sViewsWithIds.put(R.id.trackHeader, 17);
        sViewsWithIds.put(R.id.etTrackName, 18);
        sViewsWithIds.put(R.id.ivMoreInfo, 19);
        sViewsWithIds.put(R.id.btnMenu, 20);
        sViewsWithIds.put(R.id.lytGraphHolder, 21);
        sViewsWithIds.put(R.id.graph, 22);
        sViewsWithIds.put(R.id.lytTracking, 23);
        sViewsWithIds.put(R.id.lytTop, 24);
        sViewsWithIds.put(R.id.lytSpeed, 25);
        sViewsWithIds.put(R.id.tvCurrentSpeedDisplay, 26);
        sViewsWithIds.put(R.id.tvAverageSpeedDisplay, 27);
        sViewsWithIds.put(R.id.tvTopSpeedDisplay, 28);
        sViewsWithIds.put(R.id.lytElevation, 29);
        sViewsWithIds.put(R.id.tvElevationLowDisplay, 30);
        sViewsWithIds.put(R.id.tvElevationGainDisplay, 31);
        sViewsWithIds.put(R.id.tvElevationHighDisplay, 32);
        sViewsWithIds.put(R.id.lytPauseStop, 33);
        sViewsWithIds.put(R.id.lytPauseTracking, 34);
        sViewsWithIds.put(R.id.tvPause, 35);
        sViewsWithIds.put(R.id.lytStopTracking, 36);
        sViewsWithIds.put(R.id.tvStop, 37);
        sViewsWithIds.put(R.id.lytHide, 38);
    }
    /**
     * Root RelativeLayout from slot 0. It is kept only so its binding tag can be cleared.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * mapBindings walks the view hierarchy under root into an array of 39 entries (slots 0 to 38).
     * It fills each slot either from sViewsWithIds or from a view's binding tag.
     */
    public TrackingFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private TrackingFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The literal 1 is the number of observable local fields. Only slot 0, the data model, is
        // ever registered.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.EditText) bindings[18]
            , (com.jjoe64.graphview.GraphView) bindings[22]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.LinearLayout) bindings[29]
            , (com.mobile.basemap.ui.DrawView) bindings[21]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.LinearLayout) bindings[34]
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[36]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[23]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[16]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Once the views are mapped, their binding tags are no longer needed. Clearing them leaves
        // the tags free for other code.
        this.mboundView0.setTag(null);
        this.tvAverageSpeed.setTag(null);
        this.tvAverageSpeedUom.setTag(null);
        this.tvCurrentSpeed.setTag(null);
        this.tvDstance.setTag(null);
        this.tvDuration.setTag(null);
        this.tvElevation.setTag(null);
        this.tvElevationGain.setTag(null);
        this.tvElevationHigh.setTag(null);
        this.tvTopSpeed.setTag(null);
        this.tvUomCurrentElevation.setTag(null);
        this.tvUomCurrentElevationGain.setTag(null);
        this.tvUomCurrentSpeed.setTag(null);
        this.tvUomDistance.setTag(null);
        this.tvUomElevationHigh.setTag(null);
        this.tvUomSpeed.setTag(null);
        // Stores this binding on the root view so it can be looked up again from that view.
        setRootTag(root);
        // Forces the first pass to fill every bound text view. It also replaces the all-ones
        // initial value of mDirtyFlags, because the field initializer runs before this constructor
        // body.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Any bits set earlier are dropped, which loses nothing:
                // 0x1000 is in every mask checked by executeBindings, so all fifteen setText calls
                // run on the next pass.
                mDirtyFlags = 0x1000L;
        }
        // Schedules executeBindings to run later rather than calling it here.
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
        // 2: dataModel
        if (2 == variableId) {
            setDataModel((com.mobile.basemap.datamodel.viewModel.TrackingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDataModel(@Nullable com.mobile.basemap.datamodel.viewModel.TrackingViewModel DataModel) {
        // Registers the new model as observable local field 0 and moves the listener off any
        // previous model. A null argument just drops the registration.
        updateRegistration(0, DataModel);
        this.mDataModel = DataModel;
        synchronized(this) {
            // Bit 0x1 appears in every mask, so a new model (or null) refreshes all texts, not
            // just one property.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners of this binding that its own dataModel property, id 2, changed. It then
        // asks for a rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeDataModel((com.mobile.basemap.datamodel.viewModel.TrackingViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a model property id into its dirty bit and returns true to request a rebind. Id 0
     * marks the whole model as changed (bit 0x1). For example, a speed change arrives as fieldId
     * 19 and sets 0x10. Unknown ids return false and are ignored.
     */
    private boolean onChangeDataModel(com.mobile.basemap.datamodel.viewModel.TrackingViewModel DataModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared under the lock in one step. A change reported while the
        // views are being written then sets fresh bits and causes another pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataModelTime = null;
        java.lang.String dataModelElevationUnit = null;
        java.lang.String dataModelRise = null;
        java.lang.String dataModelAverageSpeed = null;
        java.lang.String dataModelTopSpeed = null;
        java.lang.String dataModelSpeedUnit = null;
        java.lang.String dataModelHighestElevation = null;
        java.lang.String dataModelSpeed = null;
        java.lang.String dataModelTotalDistance = null;
        java.lang.String dataModelLowestElevation = null;
        java.lang.String dataModelDistanceUnit = null;
        // Reads the field once so every getter in this pass uses the same model, even if
        // setDataModel runs meanwhile.
        com.mobile.basemap.datamodel.viewModel.TrackingViewModel dataModel = mDataModel;

        // Each mask is 0x1000 | 0x1 | the property's own bit, here 0x40 for averageSpeed. A getter
        // runs only for a full rebind, a model swap or its own change. With a null model, all
        // strings stay null and the views are given null.
        if ((dirtyFlags & 0x1041L) != 0) {
                if (dataModel != null) {
                    // read dataModel.averageSpeed
                    dataModelAverageSpeed = dataModel.getAverageSpeed();
                }
        }
        // Tracing the speed example: dirtyFlags 0x10 gives zero against 0x1005 and every other
        // mask except 0x1011. So only getSpeed is read and only tvCurrentSpeed is written.
        if ((dirtyFlags & 0x1005L) != 0) {
                if (dataModel != null) {
                    // read dataModel.distanceUnit
                    dataModelDistanceUnit = dataModel.getDistanceUnit();
                }
        }
        if ((dirtyFlags & 0x1101L) != 0) {
                if (dataModel != null) {
                    // read dataModel.lowestElevation
                    dataModelLowestElevation = dataModel.getLowestElevation();
                }
        }
        if ((dirtyFlags & 0x1401L) != 0) {
                if (dataModel != null) {
                    // read dataModel.rise
                    dataModelRise = dataModel.getRise();
                }
        }
        if ((dirtyFlags & 0x1003L) != 0) {
                if (dataModel != null) {
                    // read dataModel.totalDistance
                    dataModelTotalDistance = dataModel.getTotalDistance();
                }
        }
        if ((dirtyFlags & 0x1009L) != 0) {
                if (dataModel != null) {
                    // read dataModel.time
                    dataModelTime = dataModel.getTime();
                }
        }
        if ((dirtyFlags & 0x1201L) != 0) {
                if (dataModel != null) {
                    // read dataModel.elevationUnit
                    dataModelElevationUnit = dataModel.getElevationUnit();
                }
        }
        if ((dirtyFlags & 0x1021L) != 0) {
                if (dataModel != null) {
                    // read dataModel.speedUnit
                    dataModelSpeedUnit = dataModel.getSpeedUnit();
                }
        }
        if ((dirtyFlags & 0x1011L) != 0) {
                if (dataModel != null) {
                    // read dataModel.speed
                    dataModelSpeed = dataModel.getSpeed();
                }
        }
        if ((dirtyFlags & 0x1081L) != 0) {
                if (dataModel != null) {
                    // read dataModel.topSpeed
                    dataModelTopSpeed = dataModel.getTopSpeed();
                }
        }
        if ((dirtyFlags & 0x1801L) != 0) {
                if (dataModel != null) {
                    // read dataModel.highestElevation
                    dataModelHighestElevation = dataModel.getHighestElevation();
                }
        }
        // View writes reuse the same masks as the reads above. A TextView is touched only in a
        // pass where its string was fetched.
        if ((dirtyFlags & 0x1041L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAverageSpeed, dataModelAverageSpeed);
        }
        // One speedUnit read feeds three labels. Changing that property updates all three
        // together.
        if ((dirtyFlags & 0x1021L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAverageSpeedUom, dataModelSpeedUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomCurrentSpeed, dataModelSpeedUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomSpeed, dataModelSpeedUnit);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCurrentSpeed, dataModelSpeed);
        }
        if ((dirtyFlags & 0x1003L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDstance, dataModelTotalDistance);
        }
        if ((dirtyFlags & 0x1009L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDuration, dataModelTime);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevation, dataModelLowestElevation);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationGain, dataModelRise);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationHigh, dataModelHighestElevation);
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTopSpeed, dataModelTopSpeed);
        }
        // The three elevation unit labels likewise share one elevationUnit read under mask 0x1201.
        if ((dirtyFlags & 0x1201L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomCurrentElevation, dataModelElevationUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomCurrentElevationGain, dataModelElevationUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomElevationHigh, dataModelElevationUnit);
        }
        if ((dirtyFlags & 0x1005L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomDistance, dataModelDistanceUnit);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): dataModel
        flag 1 (0x2L): dataModel.totalDistance
        flag 2 (0x4L): dataModel.distanceUnit
        flag 3 (0x8L): dataModel.time
        flag 4 (0x10L): dataModel.speed
        flag 5 (0x20L): dataModel.speedUnit
        flag 6 (0x40L): dataModel.averageSpeed
        flag 7 (0x80L): dataModel.topSpeed
        flag 8 (0x100L): dataModel.lowestElevation
        flag 9 (0x200L): dataModel.elevationUnit
        flag 10 (0x400L): dataModel.rise
        flag 11 (0x800L): dataModel.highestElevation
        flag 12 (0x1000L): null
    flag mapping end*/
}

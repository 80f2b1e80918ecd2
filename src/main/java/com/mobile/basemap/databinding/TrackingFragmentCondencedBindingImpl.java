/*
 * Binds a TrackingViewModel's figures (distance, time, current, average and top speed, low and
 * high elevation, elevation gain, and their units) to the text views of the condensed tracking
 * layout. The constructor maps the layout into a 36-slot view array and passes the views to the
 * superclass. setDataModel then registers for the model's change events. Each change sets a bit in
 * mDirtyFlags through onChangeDataModel and schedules a rebind. executeBindings later takes and
 * clears those bits under the object's lock and rewrites only the text views whose bits are set;
 * bit 0 (new model) and bit 12 (invalidate all) refresh every view.
 */
package com.mobile.basemap.databinding;

import android.view.View;

import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mobile.basemap.R;

public class TrackingFragmentCondencedBindingImpl extends TrackingFragmentCondencedBinding  {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the resource ids of views that have an id but no bound value to their slots, 16 to 35,
     * in the bindings array; slots 1 to 15 are the text views that take model values, and slot 0
     * is the root.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btAddNote, 16);
        sViewsWithIds.put(R.id.btCapture, 17);
        sViewsWithIds.put(R.id.btCenter, 18);
        sViewsWithIds.put(R.id.btClearTrack, 19);
        sViewsWithIds.put(R.id.btFlyAround, 20);
        sViewsWithIds.put(R.id.graph, 21);
        sViewsWithIds.put(R.id.lytTracking, 22);
        sViewsWithIds.put(R.id.lytTop, 23);
        sViewsWithIds.put(R.id.lytSpeed, 24);
        sViewsWithIds.put(R.id.tvCurrentSpeedDisplay, 25);
        sViewsWithIds.put(R.id.tvAverageSpeedDisplay, 26);
        sViewsWithIds.put(R.id.tvTopSpeedDisplay, 27);
        sViewsWithIds.put(R.id.lytElevation, 28);
        sViewsWithIds.put(R.id.tvElevationLowDisplay, 29);
        sViewsWithIds.put(R.id.tvElevationGainDisplay, 30);
        sViewsWithIds.put(R.id.tvElevationHighDisplay, 31);
        sViewsWithIds.put(R.id.rlButtonslayout, 32);
        sViewsWithIds.put(R.id.btPlacePicture, 33);
        sViewsWithIds.put(R.id.btContinue, 34);
        sViewsWithIds.put(R.id.btStop, 35);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    /**
     * mapBindings walks the root's view tree and fills an array of 36 slots, one more than the
     * highest slot 35, using sViewsWithIds to place the id-only views.
     */
    public TrackingFragmentCondencedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the parameter order of the TrackingFragmentCondencedBinding
     * constructor, and the argument 1 is the count of observed objects, matching the single local
     * field id 0 that holds the data model.
     */
    private TrackingFragmentCondencedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[33]
            , (android.widget.Button) bindings[34]
            , (android.widget.Button) bindings[35]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.EditText) bindings[17]
            , (com.jjoe64.graphview.GraphView) bindings[21]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.LinearLayout) bindings[28]
            , (com.mobile.basemap.ui.DrawView) bindings[20]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[22]
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[16]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The layout tags served only to find these views while building the array, so each one is
        // reset to null before the views are used.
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
        // setRootTag links the root view to this binding so the binding can later be looked up
        // from the view.
        setRootTag(root);
        // mDirtyFlags starts as all ones, but this replaces it with bit 12 alone and schedules the
        // first pass that fills every view; mDirtyFlags is only read or written while holding the
        // lock on this.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 12 is set, and every view's mask in executeBindings includes it, so one
                // pass refreshes all views.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bits stay set until executeBindings copies them and resets mDirtyFlags to 0, so this
            // is true from a change until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Only variable id 2 is accepted; any other id leaves the binding untouched and returns
        // false. An object passed under id 2 must be a TrackingViewModel, or the cast throws
        // ClassCastException.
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
    public void setDataModel(com.mobile.basemap.datamodel.viewModel.TrackingViewModel DataModel) {
        // Ties local field 0 to this model, so its later property changes reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, DataModel);
        this.mDataModel = DataModel;
        synchronized(this) {
            // Bit 0 marks the model itself as new, so every property is read again at the next
            // pass.
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding hear that variable 2 changed; requestRebind then schedules
        // executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the data model, is observed; any other id is reported as unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeDataModel((com.mobile.basemap.datamodel.viewModel.TrackingViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id from the model into its dirty bit, following the flag mapping at the end
     * of the class. For example, id 19 sets 0x10, and the next pass rewrites only tvCurrentSpeed.
     * Id 0 sets bit 0, the same bit as a new model, so it refreshes every view. Returning true
     * asks for a rebind; unknown ids return false and change nothing.
     */
    private boolean onChangeDataModel(com.mobile.basemap.datamodel.viewModel.TrackingViewModel DataModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags inside the lock means a change raised while views are
        // being written sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // When the model is null, these values stay null and null is passed to the views whose
        // masks match.
        java.lang.String dataModelAverageSpeed = null;
        java.lang.String dataModelSpeedUnit = null;
        java.lang.String dataModelElevationUnit = null;
        java.lang.String dataModelTime = null;
        java.lang.String dataModelTotalDistance = null;
        java.lang.String dataModelRise = null;
        java.lang.String dataModelDistanceUnit = null;
        // The local copy makes the whole pass read from one model reference even if setDataModel
        // swaps the field meanwhile.
        com.mobile.basemap.datamodel.viewModel.TrackingViewModel dataModel = mDataModel;
        java.lang.String dataModelSpeed = null;
        java.lang.String dataModelLowestElevation = null;
        java.lang.String dataModelHighestElevation = null;
        java.lang.String dataModelTopSpeed = null;

        // 0x1fff covers bits 0 to 12, so any dirty bit enters the reading block.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each mask is the property's own bit plus bit 0 and bit 12. For example, 0x1009 is
            // 0x1000 + 0x8 + 0x1, so time is read after invalidateAll, after a new model, or when
            // only time changed.
            if (((dirtyFlags & 0x1009L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.time
                        dataModelTime = dataModel.getTime();
                    }
            }
            if (((dirtyFlags & 0x1041L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.averageSpeed
                        dataModelAverageSpeed = dataModel.getAverageSpeed();
                    }
            }
            if (((dirtyFlags & 0x1005L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.distanceUnit
                        dataModelDistanceUnit = dataModel.getDistanceUnit();
                    }
            }
            if (((dirtyFlags & 0x1201L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.elevationUnit
                        dataModelElevationUnit = dataModel.getElevationUnit();
                    }
            }
            if (((dirtyFlags & 0x1021L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.speedUnit
                        dataModelSpeedUnit = dataModel.getSpeedUnit();
                    }
            }
            if (((dirtyFlags & 0x1101L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.lowestElevation
                        dataModelLowestElevation = dataModel.getLowestElevation();
                    }
            }
            if (((dirtyFlags & 0x1011L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.speed
                        dataModelSpeed = dataModel.getSpeed();
                    }
            }
            if (((dirtyFlags & 0x1081L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.topSpeed
                        dataModelTopSpeed = dataModel.getTopSpeed();
                    }
            }
            if (((dirtyFlags & 0x1801L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.highestElevation
                        dataModelHighestElevation = dataModel.getHighestElevation();
                    }
            }
            if (((dirtyFlags & 0x1401L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.rise
                        dataModelRise = dataModel.getRise();
                    }
            }
            if (((dirtyFlags & 0x1003L) != 0)) {
                    if (dataModel != null) {
                        // read dataModel.totalDistance
                        dataModelTotalDistance = dataModel.getTotalDistance();
                    }
            }
        }
        // Each write uses the same mask as its read, so a view is only touched when its value was
        // just read in this pass.
        if ((dirtyFlags & 0x1041L) != 0) {
            TextViewBindingAdapter.setText(this.tvAverageSpeed, dataModelAverageSpeed);
        }
        // The speed unit feeds three unit labels at once, just as the elevation unit further down
        // feeds three.
        if ((dirtyFlags & 0x1021L) != 0) {
            TextViewBindingAdapter.setText(this.tvAverageSpeedUom, dataModelSpeedUnit);
            TextViewBindingAdapter.setText(this.tvUomCurrentSpeed, dataModelSpeedUnit);
            TextViewBindingAdapter.setText(this.tvUomSpeed, dataModelSpeedUnit);
        }
        if ((dirtyFlags & 0x1011L) != 0) {
            TextViewBindingAdapter.setText(this.tvCurrentSpeed, dataModelSpeed);
        }
        if ((dirtyFlags & 0x1003L) != 0) {
            TextViewBindingAdapter.setText(this.tvDstance, dataModelTotalDistance);
        }
        if ((dirtyFlags & 0x1009L) != 0) {
            TextViewBindingAdapter.setText(this.tvDuration, dataModelTime);
        }
        if ((dirtyFlags & 0x1101L) != 0) {
            TextViewBindingAdapter.setText(this.tvElevation, dataModelLowestElevation);
        }
        if ((dirtyFlags & 0x1401L) != 0) {
            TextViewBindingAdapter.setText(this.tvElevationGain, dataModelRise);
        }
        if ((dirtyFlags & 0x1801L) != 0) {
            TextViewBindingAdapter.setText(this.tvElevationHigh, dataModelHighestElevation);
        }
        if ((dirtyFlags & 0x1081L) != 0) {
            TextViewBindingAdapter.setText(this.tvTopSpeed, dataModelTopSpeed);
        }
        if ((dirtyFlags & 0x1201L) != 0) {
            TextViewBindingAdapter.setText(this.tvUomCurrentElevation, dataModelElevationUnit);
            TextViewBindingAdapter.setText(this.tvUomCurrentElevationGain, dataModelElevationUnit);
            TextViewBindingAdapter.setText(this.tvUomElevationHigh, dataModelElevationUnit);
        }
        if ((dirtyFlags & 0x1005L) != 0) {
            // The distance unit is refreshed on bit 2 alone, or on bit 0 or 12, separately from
            // tvDstance, which follows bit 1.
            TextViewBindingAdapter.setText(this.tvUomDistance, dataModelDistanceUnit);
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
        flag 12 (0x1000L): invalidate all
    flag mapping end*/
}

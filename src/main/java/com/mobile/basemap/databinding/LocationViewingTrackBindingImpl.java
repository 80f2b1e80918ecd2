/*
 * Binds a TrackingViewModel's text properties to the text views of a track-viewing layout. The
 * constructor maps the layout's views into a 29-slot array, hands them to the parent and marks
 * everything dirty. Changes arrive through setDataModel or through the observed model's property
 * callbacks in onFieldChange. Both set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits under the lock, reads only the getters whose bits are set and
 * writes the strings into their views. The model is watched through local field slot 0, the only
 * slot the parent is told about.
 */
package com.mobile.basemap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class LocationViewingTrackBindingImpl extends LocationViewingTrackBinding {

    /**
     * No include table is passed to mapBindings, so no nested bindings are mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, so these views fill slots 16–28 and
        // receive no bound text; slots 0–15 hold the root and the text views whose tags are
        // cleared in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.mobile.basemap.R.id.tvTrackName, 16);
        sViewsWithIds.put(com.mobile.basemap.R.id.lytTrackGraphHolder, 17);
        sViewsWithIds.put(com.mobile.basemap.R.id.overallTrackGraph, 18);
        sViewsWithIds.put(com.mobile.basemap.R.id.lytTracking, 19);
        sViewsWithIds.put(com.mobile.basemap.R.id.lytTop, 20);
        sViewsWithIds.put(com.mobile.basemap.R.id.lytSpeed, 21);
        sViewsWithIds.put(com.mobile.basemap.R.id.tvCurrentSpeedDisplay, 22);
        sViewsWithIds.put(com.mobile.basemap.R.id.tvAverageSpeedDisplay, 23);
        sViewsWithIds.put(com.mobile.basemap.R.id.tvTopSpeedDisplay, 24);
        sViewsWithIds.put(com.mobile.basemap.R.id.lytElevation, 25);
        sViewsWithIds.put(com.mobile.basemap.R.id.tvElevationLowDisplay, 26);
        sViewsWithIds.put(com.mobile.basemap.R.id.tvElevationGainDisplay, 27);
        sViewsWithIds.put(com.mobile.basemap.R.id.tvElevationHighDisplay, 28);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public LocationViewingTrackBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills an array of 29 slots, 0 to 28, matching the highest
        // slot 28 in sViewsWithIds, before the private constructor receives it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private LocationViewingTrackBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells the parent there is one observable local field, slot 0, which
        // updateRegistration uses for the data model; the remaining arguments are slot entries
        // cast to the view types the parent expects, in its parameter order.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[25]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[20]
            , (com.mobile.basemap.ui.DrawView) bindings[17]
            , (android.widget.RelativeLayout) bindings[19]
            , (com.jjoe64.graphview.GraphView) bindings[18]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag on the root and on each text view that receives text in executeBindings,
        // these being the views located by tag rather than by id.
        this.mboundView0.setTag(null);
        this.tvAverageSpeed.setTag(null);
        this.tvAverageSpeedUom.setTag(null);
        this.tvCurrentSpeed.setTag(null);
        this.tvDuration.setTag(null);
        this.tvElevationGain.setTag(null);
        this.tvElevationHigh.setTag(null);
        this.tvElevationLowest.setTag(null);
        this.tvTopSpeed.setTag(null);
        this.tvTrackDistance.setTag(null);
        this.tvUomCurrentElevation.setTag(null);
        this.tvUomCurrentElevationGain.setTag(null);
        this.tvUomCurrentSpeed.setTag(null);
        this.tvUomDistance.setTag(null);
        this.tvUomElevationHigh.setTag(null);
        this.tvUomSpeed.setTag(null);
        // Stores this binding on the root view so that binding lookups on that view return this
        // object.
        setRootTag(root);
        // Sets the full-rebind flag so the first executeBindings reads and writes every property
        // even before a model is set; with no model, all values stay null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1000 is the full-rebind bit, and every mask in executeBindings includes it, so
                // each getter is read and each view written; the flags are replaced rather than
                // ORed because this bit already covers all the others.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only this binding's own flags are checked, and any nonzero value, including the
        // constructor's 0x1000, means executeBindings still has work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any variable id other than 2, so the caller can tell this binding has
        // no such variable; the cast is unchecked, so an object of the wrong type for id 2 throws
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
    public void setDataModel(@Nullable com.mobile.basemap.datamodel.viewModel.TrackingViewModel DataModel) {
        // Moves the observer in local slot 0 from the old model to the new one, so that only the
        // current model's property changes reach onFieldChange.
        updateRegistration(0, DataModel);
        this.mDataModel = DataModel;
        synchronized(this) {
            // Bit 0x1 is the whole-model bit and is part of every mask, so replacing the model
            // rereads all eleven properties.
            mDirtyFlags |= 0x1L;
        }
        // Property id 2 is dataModel, the same id setVariable accepts, so listeners on this
        // binding learn that the variable changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field; any other slot returns false, telling the caller
        // that nothing was dirtied.
        switch (localFieldId) {
            case 0 :
                return onChangeDataModel((com.mobile.basemap.datamodel.viewModel.TrackingViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Turns a property id reported by the model into one dirty bit, each property owning one bit
     * from 0x2 to 0x800, and returns true so a rebind is scheduled, or false for ids not displayed
     * here. For example, a speedUnit change (id 20) sets 0x20, and executeBindings then refreshes
     * only the three unit views whose mask 0x1021 contains that bit.
     */
    private boolean onChangeDataModel(com.mobile.basemap.datamodel.viewModel.TrackingViewModel DataModel, int fieldId) {
        // whole model
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // totalDistance
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // distanceUnit
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // time
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // speed
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // speedUnit
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // averageSpeed
        else if (fieldId == 1) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // topSpeed
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // lowestElevation
        else if (fieldId == 15) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // elevationUnit
        else if (fieldId == 6) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // rise
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // highestElevation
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
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so changes that arrive while views are
        // being written set fresh bits and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
                java.lang.String dataModelAverageSpeed = null;
                java.lang.String dataModelDistanceUnit = null;
                java.lang.String dataModelSpeedUnit = null;
                java.lang.String dataModelLowestElevation = null;
                java.lang.String dataModelSpeed = null;
                java.lang.String dataModelTopSpeed = null;
                java.lang.String dataModelHighestElevation = null;
                java.lang.String dataModelRise = null;
                java.lang.String dataModelTotalDistance = null;
                java.lang.String dataModelElevationUnit = null;
                java.lang.String dataModelTime = null;
                // The field is read once into a local so one pass uses one model even if
                // setDataModel runs meanwhile; when it is null, every value stays null and that
                // null is passed to the views.
                com.mobile.basemap.datamodel.viewModel.TrackingViewModel dataModel = mDataModel;

        // 0x1fff covers all thirteen bits (0x1 model, 0x2 to 0x800 properties, 0x1000 full
        // rebind); when none is set, no getter is called.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // Each mask is one property bit plus 0x1 and 0x1000, e.g. 0x1009 = 0x1000 | 0x8 (time)
            // | 0x1. With dirty bits 0x8, 0x8 & 0x1009 = 0x8, so getTime is read; with dirty bits
            // 0x10 the result is 0 and the read is skipped.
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
        // Each view write uses the same mask as the read of its value, so a view is touched only
        // when its value was just read, and skipped views keep their old text.
        if ((dirtyFlags & 0x1041L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAverageSpeed, dataModelAverageSpeed);
        }
        if ((dirtyFlags & 0x1021L) != 0) {

            // One speedUnit read feeds three views, so a unit change updates all of them in the
            // same pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvAverageSpeedUom, dataModelSpeedUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomCurrentSpeed, dataModelSpeedUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomSpeed, dataModelSpeedUnit);
        }
        if ((dirtyFlags & 0x1011L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvCurrentSpeed, dataModelSpeed);
        }
        if ((dirtyFlags & 0x1009L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDuration, dataModelTime);
        }
        if ((dirtyFlags & 0x1401L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationGain, dataModelRise);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationHigh, dataModelHighestElevation);
        }
        if ((dirtyFlags & 0x1101L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvElevationLowest, dataModelLowestElevation);
        }
        if ((dirtyFlags & 0x1081L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTopSpeed, dataModelTopSpeed);
        }
        if ((dirtyFlags & 0x1003L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTrackDistance, dataModelTotalDistance);
        }
        if ((dirtyFlags & 0x1201L) != 0) {

            // One elevationUnit read feeds the three elevation unit views in the same pass.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomCurrentElevation, dataModelElevationUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomCurrentElevationGain, dataModelElevationUnit);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomElevationHigh, dataModelElevationUnit);
        }
        if ((dirtyFlags & 0x1005L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUomDistance, dataModelDistanceUnit);
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll then replaces this with
     * 0x1000. Every read and write shown here is under synchronized(this), and the field carries
     * the pending work from the notify methods to executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

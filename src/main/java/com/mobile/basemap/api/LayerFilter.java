/*
 * Carries an activity id and a state id between components as a Parcelable and through Gson via
 * @Expose fields. newInstance builds one through private chained setters, and parceling writes
 * activity id before state id, the order the Parcel constructor reads them back.
 */
package com.mobile.basemap.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class LayerFilter implements Parcelable {

    public static final Parcelable.Creator<LayerFilter> CREATOR = new Parcelable.Creator<LayerFilter>() {
        @Override
        public LayerFilter createFromParcel(Parcel source) {
            return new LayerFilter(source);
        }

        @Override
        public LayerFilter[] newArray(int size) {
            return new LayerFilter[size];
        }
    };

    @Expose
    private int activityId;

    @Expose
    private int stateId;

    public LayerFilter() {
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getStateId() {
        return stateId;
    }

    @Override
    public String toString() {
        // For activity 3 and state 7 this gives "LayerFilter{activityId=3, stateId=7}".
        return "LayerFilter{" +
                "activityId=" + activityId +
                ", stateId=" + stateId +
                '}';
    }

    /**
     * Arguments are state then activity, the reverse of the field order used for parceling.
     */
    public static LayerFilter newInstance(int stateId, int activityId) {
        return new LayerFilter().stateId(stateId).activityId(activityId);
    }

    /**
     * Returns this so newInstance can chain the two private setters.
     */
    private LayerFilter activityId(int activityId) {
        this.activityId = activityId;
        return this;
    }

    private LayerFilter stateId(int stateId) {
        this.stateId = stateId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must read the ints in this same order, or the two ids are swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activityId);
        dest.writeInt(this.stateId);
    }

    protected LayerFilter(Parcel in) {
        this.activityId = in.readInt();
        this.stateId = in.readInt();
    }
}

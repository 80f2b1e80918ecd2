package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A state (or province) as the server lists it: id, name, postal abbreviation and the id of its
 * country ("1" is the US, which SearchStatesAdapter lists first). Kept in the session as JSON.
 */
public class State implements Parcelable {
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String abbreviation;
    @Expose
    private String countryId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * Adapters that fall back to toString show the state's name.
     */
    @Override
    public String toString() {
        return name;
    }

    public State() {
    }

    protected State(Parcel in) {
        id = in.readInt();
        name = in.readString();
        abbreviation = in.readString();
        countryId = in.readString();
    }

    // Passed between the harvest-log screens as a fragment argument.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(abbreviation);
        dest.writeString(countryId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}

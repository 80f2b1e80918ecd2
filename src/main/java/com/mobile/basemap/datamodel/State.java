package com.mobile.basemap.datamodel;

import com.google.gson.annotations.Expose;

/**
 * A state (or province) as the server lists it: id, name, postal abbreviation and the id of its
 * country ("1" is the US, which SearchStatesAdapter lists first). Kept in the session as JSON.
 */
public class State {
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
}

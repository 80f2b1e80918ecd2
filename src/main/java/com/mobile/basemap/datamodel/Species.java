package com.mobile.basemap.datamodel;

import com.google.gson.annotations.Expose;

/**
 * A species of the server's reference lists, looked up by its id (kept as text, the key the data
 * model's maps use) and shown by its name.
 */
public class Species {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String iconUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.mobile.basemap.datamodel;

import com.google.gson.annotations.Expose;

/**
 * The latest terms of use: the id the user agrees to and the text shown for it.
 */
public class TermsOfUse {
    @Expose
    private int id;
    @Expose
    private String text;
    @Expose
    private String created;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getCreated() {
        return created;
    }
}

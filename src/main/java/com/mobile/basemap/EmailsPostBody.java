package com.mobile.basemap;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * The body of the contacts check: the e-mail addresses of the phone's contacts, for the server to
 * answer with the accounts that use them.
 */
public class EmailsPostBody {
    @Expose
    private ArrayList<String> emails;

    public EmailsPostBody(ArrayList<String> emails) {
        this.emails = emails;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }
}

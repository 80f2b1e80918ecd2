/*
 * Pairs a contact's name, email and phone with an optional BaseMapUser; once that user is set, the
 * fallback name and follow state are read from and written to it.
 */
package com.mobile.basemap;

import com.mobile.basemap.datamodel.BaseMapUser;

public class UserContact {
    private final String email;
    private final String phone;

    private String name;
    private BaseMapUser baseMapUser;
    private boolean inviteSent;


    public UserContact(String name, String email, String phone) {
        this.name = name;
        this.email = email;
        this.phone = phone;

    }

    public String getEmail() {
        return email;
    }

    public void setBaseMapUser(BaseMapUser baseMapUser) {
        this.baseMapUser = baseMapUser;
    }

    public boolean hasBasemapAccount() {
        return baseMapUser != null;
    }

    public String getName() {
        // A null name falls back to the linked user's full name, which throws NullPointerException
        // if no BaseMapUser was set.
        return name == null? baseMapUser.getFullName(): name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setInviteSent(boolean inviteSent) {
        this.inviteSent = inviteSent;
    }

    public boolean isInviteSent() {
        return inviteSent;
    }

    public BaseMapUser getBaseMapUser() {
        return baseMapUser;
    }

    /**
     * These follow getters and setters delegate with no null check, so call them only when
     * hasBasemapAccount is true.
     */
    public boolean isFollowingThem() {
        return  baseMapUser.isFollowingThem();
    }

    public void setFollowingThem(boolean followingThem) {
        baseMapUser.setFollowingThem(followingThem);
    }

    public boolean isFollowingMe() {
        return baseMapUser.isFollowingMe();
    }

    public void setFollowingMe(boolean followingMe) {
        baseMapUser.setFollowingMe(followingMe);
    }

}

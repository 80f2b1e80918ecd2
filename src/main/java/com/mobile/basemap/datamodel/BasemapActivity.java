/*
 * Describes one activity option with an id, group, name, icon URL, hex color and enabled,
 * followable and filter-layer flags. It is filled from JSON through its @Expose fields and passed
 * between Android components as a Parcelable. Sorting, equality and hashing all use id alone, so
 * two instances with the same id match in sets, maps and sorted lists whatever their other fields.
 * The checked flag lives only in memory.
 */
package com.mobile.basemap.datamodel;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class BasemapActivity implements Parcelable, Comparable<BasemapActivity> {
    @Expose
    private int id;
    @Expose
    private int groupId;
    @Expose
    private boolean enabled;
    @Expose
    private String name;
    @Expose
    private String iconUrl;
    @Expose
    private String color;
    @Expose
    private boolean followable;
    @Expose
    private boolean filterLayer;    // filter default view layers

    private boolean checked;

    /**
     * Sets only name; id and groupId stay 0 and every flag stays false until setters or Gson fill
     * them.
     */
    public BasemapActivity(String name) {
        this.name = name;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.id);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.followable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.filterLayer ? (byte) 1 : (byte) 0);
        dest.writeInt(this.groupId);
        dest.writeString(this.iconUrl);
        dest.writeString(this.color);
    }

    protected BasemapActivity(Parcel in) {
        this.name = in.readString();
        this.id = in.readInt();
        this.enabled = in.readByte() != 0;
        this.followable = in.readByte() != 0;
        this.filterLayer = in.readByte() != 0;
        this.groupId = in.readInt();
        this.iconUrl = in.readString();
        this.color = in.readString();
    }

    public static final Parcelable.Creator<BasemapActivity> CREATOR = new Parcelable.Creator<BasemapActivity>() {
        @Override
        public BasemapActivity createFromParcel(Parcel source) {
            return new BasemapActivity(source);
        }

        @Override
        public BasemapActivity[] newArray(int size) {
            return new BasemapActivity[size];
        }
    };

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isFollowable() {
        return followable;
    }

    public void setFollowable(boolean followable) {
        this.followable = followable;
    }

    public boolean isFilterLayer() {
        return filterLayer;
    }

    public void setFilterLayer(boolean filterLayer) {
        this.filterLayer = filterLayer;
    }

    @Override
    public int compareTo(BasemapActivity another) {
        return Integer.compare(this.getId(), another.getId());
    }

    @Override
    public boolean equals(Object o) {
        return ((BasemapActivity) o).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return this.getId();
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getColor() {
        // color holds hex digits without a leading '#', so "FF8800" becomes "#FF8800" and parses
        // to 0xFFFF8800. A null color gives white, and a string Color.parseColor cannot read makes
        // it throw IllegalArgumentException.
        if (color == null) {
            return Color.WHITE;
        }
        return Color.parseColor("#" + color);
    }

    public int getGroupId() {
        return groupId;
    }
}

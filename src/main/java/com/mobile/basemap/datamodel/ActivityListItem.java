/*
 * Pairs a BasemapActivity with a checked state and a separate integer id, for use as a selectable
 * list entry.
 */
package com.mobile.basemap.datamodel;

public class ActivityListItem {

    /**
     * Not set by the constructor, so it stays 0 until setmActivityId is called; it does not depend
     * on basemapActivity.
     */
    private int activityId;
    private boolean isChecked;
    private BasemapActivity basemapActivity;

    public ActivityListItem(BasemapActivity basemapActivity) {
        this.basemapActivity = basemapActivity;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getmActivityId() {
        return activityId;
    }

    public void setmActivityId(int mActivityId) {
        this.activityId = mActivityId;
    }

    public BasemapActivity getBasemapActivity() {
        return basemapActivity;
    }

    public void setBasemapActivity(BasemapActivity basemapActivity) {
        this.basemapActivity = basemapActivity;
    }
}

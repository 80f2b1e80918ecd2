/*
 * Callback fired when the location icon in the activity log is tapped.
 */
package com.mobile.basemap.interfaces;

public interface ActivityLogClickListner {
    void onActivityLogLocationIconClick();
}

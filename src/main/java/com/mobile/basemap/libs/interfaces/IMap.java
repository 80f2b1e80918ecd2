/*
 * Describes a selectable map: its id from IObject, description, URL, thumbnail sources, plus a
 * settable name and active flag.
 */
package com.mobile.basemap.libs.interfaces;

import android.content.Context;

public interface IMap extends IObject {
    String getDescription();
    String getUrl();
    String getName();
    void setName(String mapName);
    String getThumbNailUri(Context context);
    int getDefaultDrawable();
    String getThumbNailName();
    boolean isActive();
    void setActive(boolean isActive);
}

/*
 * Contract for a named, located record that also meets IServerObject. It exposes activity id,
 * notes and privacy, and gives its position as raw latitude and longitude, a LatLng, display text
 * or a Location. It can also build its own map log item on a GoogleMap, or a new object from a
 * cursor row.
 */
package com.mobile.basemap;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.map.IMapLogItem;

public interface IBasemapObject extends IServerObject{

    public int getActivityId();

    public String getName();

    public String getNotes();

    public double getLongitude();

    public double getLatitude();

    String getScreenTitle();

    public LatLng getLatLng();

    public String getLatLngText();

    public void setName(String name);

    public void setNotes(String notes);

    public void setActivityID(int id);

    public void setLongitude(double longitude);

    public void setLatitude(double latitude);

    public int getPrivacy();

    public void setPrivacyID(int privacyID);

    public Location getLocation();

    public IMapLogItem newLogMapItem(GoogleMap googleMap, Context context, String title, Measurement distance);

    public IBasemapObject from(Cursor basemapDataCursor);
}

/*
 * Presents one Google base map type as an IMap, identified by an integer mapType. The name, URL,
 * thumbnail, description and subscription or selection flags are delegated to the wrapped Layer.
 * Only the active flag is held locally, and because it is not parcelled, an instance rebuilt from
 * a Parcel starts inactive.
 */
package com.mobile.basemap.datamodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.libs.utils.JSONUtils;

public class GoogleMapType implements IMap, Parcelable {
    public static String Normal = "Normal";
    /**
     * These values equal the Google Maps Android SDK GoogleMap.MAP_TYPE_ constants, from NONE 0 to
     * HYBRID 4.
     */
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    private Layer layer;
    public GoogleMapType(int mapType, Layer layer) {
        this.mapType = mapType;
        this.layer = layer;
    }
    @Override
    public String getId() {
        // Returns the numeric type as text, so MAP_TYPE_TERRAIN gives "3".
        return String.valueOf(mapType);
    }

    @Override
    public String getUrl() {
        return layer.getImageUrl();
    }

    @Override
    public String getName() {
        return layer.getName();
    }

    @Override
    public String getDescription() {
        return layer.getDescription();
    }

    /**
     * Backs isActive and setActive.
     */
    private boolean isChecked;

    @Override
    public boolean isActive() {
        return isChecked;
    }

    public boolean isSubscribed()
    {
        return layer.isSubscribed();
    }

    public boolean isDisabledNow()
    {
        return layer.isDisabledNow();
    }

    public boolean isLocalSelected()
    {
        return layer.isLocalSelected();
    }

    @Override
    public void setActive(boolean isActive) {
        isChecked = isActive;
    }

    @Override
    public String getThumbNailUri(Context mapContext) {
        return layer.getImageUrl();
    }

    /**
     * Ignores its argument. getName reads the layer's name, and the name field is assigned only
     * when read from a Parcel.
     */
    @Override
    public void setName(String name) {
    }

    public static final String TERRAIN = "Terrain";
    public static final String SATTELITE = "Satellite";
    public static final String HYBRID = "Google Satellite Imagery with Labels";

    private int mapType;
    private String name;

    public int getMapType() {
        return mapType;
    }

    @Override
    public String toString() {
        // Serializes this object, including the wrapped layer, with the shared Gson instance.
        return JSONUtils.GSON.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mapType, name and the layer are written. An instance rebuilt from a Parcel is inactive.
        dest.writeInt(mapType);
        dest.writeString(name);
        dest.writeParcelable(layer, flags);
    }

    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    @Override
    public String getThumbNailName() {
        return null;
    }

    public static final Creator<GoogleMapType> CREATOR = new Creator<GoogleMapType>() {
        @Override
        public GoogleMapType createFromParcel(Parcel in) {
            return new GoogleMapType(in);
        }

        @Override
        public GoogleMapType[] newArray(int size) {
            return new GoogleMapType[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: mapType, name, then the layer.
     */
    protected GoogleMapType(Parcel in) {
        mapType = in.readInt();
        name = in.readString();
        layer = in.readParcelable(Layer.class.getClassLoader());
    }
}

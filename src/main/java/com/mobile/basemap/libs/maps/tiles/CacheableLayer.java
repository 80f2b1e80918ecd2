/*
 * Layer variant whose thumbnail is its image URL and whose tile endpoint is the server joined with
 * RESOURCE_TILE. Parcelling adds no fields of its own, so it round-trips through Layer's parcel
 * code.
 */
package com.mobile.basemap.libs.maps.tiles;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class CacheableLayer extends Layer {
    public CacheableLayer(String imageUrl, String server, Integer zLevel) {
        super(imageUrl, server, zLevel);
    }

    @Override
    public String getThumbNailUri(Context context) {
        return getImageUrl();
    }

    @Override
    public String getServerUrl() {
        // File.separator is '/' on Android, so a server of 'a' gives 'a/' followed by
        // RESOURCE_TILE.
        return getServer() + File.separator + RESOURCE_TILE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CacheableLayer(Parcel in) {
        super(in);
    }

    /**
     * Needed so that reading a parcel rebuilds a CacheableLayer rather than a plain Layer.
     */
    public static final Parcelable.Creator<CacheableLayer> CREATOR = new Parcelable.Creator<CacheableLayer>() {
        @Override
        public CacheableLayer createFromParcel(Parcel source) {
            return new CacheableLayer(source);
        }

        @Override
        public CacheableLayer[] newArray(int size) {
            return new CacheableLayer[size];
        }
    };
}

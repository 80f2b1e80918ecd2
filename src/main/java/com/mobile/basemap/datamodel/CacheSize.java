/*
 * Turns a stored cache level into a display title and a min/max pair of resolution levels, and
 * parcels that level as a single int. HI_RES and MED_RES, inherited from MapCacheSize, select the
 * High and Medium cases. Any other value is treated as Low in both getTitle and
 * getCacheResolution.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheSize extends MapCacheSize implements Parcelable {
    private int size;

    /**
     * Three bounds pairs: low 8 to 10, medium 11 to 12 and high 13 to 18, which together cover 8
     * through 18 with no overlap.
     */
    public static final int MAX_RESOLUTION_LOW_RES = 10;
    public static final int MIN_RESOLUTION_LOW_RES = 8;
    public static final int MAX_RESOLUTION_MED_RES = 12;
    public static final int MIN_RESOLUTION_MED_RES = 11;
    public static final int MAX_RESOLUTION_HIGH_RES = 18;
    public static final int MIN_RESOLUTION_HIGH_RES = 13;

    /**
     * Non-static inner class, so each bucket holds a reference to the CacheSize that created it.
     */
    public class CacheSizeBucket {
        private int min;
        private int max;

        public CacheSizeBucket(int min, int max) {
            setMin(min);
            setMax(max);
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }

    public CacheSize(int size) {
        this.size = size;
    }

    public String getTitle() {
        String title = "";
        switch (this.size) {
            case HI_RES:
                title = "High";
                break;
            case MED_RES:
                title = "Medium";
                break;
            default:
                title = "Low";
                break;
        }
        return title;
    }

    @Override
    public void setCacheResolution(int size) {
        this.size = size;
    }

    @Override
    public CacheSizeBucket getCacheResolution() {
        CacheSizeBucket cacheSizeBucket = null;
        switch (this.size) {
            case HI_RES: // High
                cacheSizeBucket = new CacheSizeBucket(MIN_RESOLUTION_HIGH_RES, MAX_RESOLUTION_HIGH_RES);
                break;
            case MED_RES: // Medium
                cacheSizeBucket = new CacheSizeBucket(MIN_RESOLUTION_MED_RES, MAX_RESOLUTION_MED_RES);
                break;
            default:
                cacheSizeBucket = new CacheSizeBucket(MIN_RESOLUTION_LOW_RES, MAX_RESOLUTION_LOW_RES);
                break;
        }
        return cacheSizeBucket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only size is parcelled; it is read back by the Parcel constructor below.
        dest.writeInt(this.size);
    }

    protected CacheSize(Parcel in) {
        this.size = in.readInt();
    }

    public static final Parcelable.Creator<CacheSize> CREATOR = new Parcelable.Creator<CacheSize>() {
        @Override
        public CacheSize createFromParcel(Parcel source) {
            return new CacheSize(source);
        }

        @Override
        public CacheSize[] newArray(int size) {
            return new CacheSize[size];
        }
    };
}

/*
 * Declares three cache resolution codes (0 high, 1 medium, 2 low) and the abstract getter and
 * setter through which implementations expose a resolution bucket.
 */
package com.mobile.basemap.datamodel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class MapCacheSize {

    public static final int HI_RES = 0;
    public static final int MED_RES = 1;
    public static final int LOW_RES = 2;

    public abstract CacheSize.CacheSizeBucket getCacheResolution();

    public abstract void setCacheResolution(@CacheResolution int resolution);

    @Retention(RetentionPolicy.SOURCE)
    public @interface CacheResolution {
    }
}

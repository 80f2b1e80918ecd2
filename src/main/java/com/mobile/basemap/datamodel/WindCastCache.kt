/*
 * Caches a list of WindCast forecasts together with the epoch-millisecond time they were stored,
 * so callers can judge freshness with isExpired. Parceling writes the time, then the element
 * count, then each forecast in WindCast's own format. Creator reads the same sequence back and
 * delegates each element to WindCast.CREATOR. The stored time travels through the parcel
 * unchanged, so a cache's age is kept across components.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

import org.joda.time.DateTime
import org.joda.time.Interval

/**
 * Container object to cache [WindCast] objects
 * @property timeStamp The time at which the object was created
 * @property windCasts ArrayList<WindCast> The array of forecast timestamps and data as [WindCast] objects
 */
data class WindCastCache (
    @Expose val timeStamp: Long = DateTime.now().millis,
    @Expose var windCasts: ArrayList<WindCast>
) : Parcelable {

    override fun describeContents(): Int { return 0 }

    /**
     * writeToParcel serializes these forecasts into a parcel.
     * Reference [Creator.createFromParcel] for how this object is unwrapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timeStamp)
        // The count must come before the elements because the reader has no other way to know how
        // many forecasts follow.
        dest.writeInt(windCasts.size)
        windCasts.forEach { cast ->
            cast.writeToParcel(dest, flags)
        }
    }

    /**
     * isExpired returns true if the date stored in this object is more than
     * [cacheAge] seconds old, or lies in the future.
     *
     * @param cacheAge Int The number of seconds used to define the expiration time for the cache
     * @return True if this cache is identified as expired
     */
    fun isExpired(cacheAge: Int = maxCacheAge): Boolean {
        val thenDate = timeStamp
        val nowDate = DateTime.now().millis

        // Sanity check that this object did not come from the future
        if ((nowDate - thenDate) < 0) {return true}

        // The check above also keeps Joda's Interval from throwing when its end is before its
        // start. Integer division truncates, so 1,800,999 ms gives 1800 s, which is not expired at
        // the default; 1,801,000 ms gives 1801 s, which is.
        return Interval(thenDate, nowDate).toDurationMillis()/1000 > cacheAge
    }

    class Creator : Parcelable.Creator<WindCastCache> {

        override fun createFromParcel(source: Parcel): WindCastCache {
            val time = source.readLong()
            val size = source.readInt()
            // Presized to the count just read to avoid regrowth while adding.
            val winds = ArrayList<WindCast>(size)
            for (i in 0 until size) {
                // Each call consumes exactly what one WindCast.writeToParcel wrote, keeping the
                // stream aligned for the next element.
                winds.add(WindCast.CREATOR.createFromParcel(source))
            }
            // Passing the parcelled time explicitly stops the default from resetting the cache's
            // age to now.
            return WindCastCache(time, winds)
        }

        override fun newArray(size: Int): Array<WindCastCache?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * The default max age for this cache (in seconds).
         * This number represents 30 minutes.
         */
        const val maxCacheAge = 1800

        /**
         * Exposed as a static CREATOR field so Parcel can find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WindCastCache> = Creator()
    }
}

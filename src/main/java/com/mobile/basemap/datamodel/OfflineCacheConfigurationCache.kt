/*
 * Stores downloaded offline cache settings together with the time they were stored, and reports
 * when they are old enough to be fetched again.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

import org.joda.time.DateTime
import org.joda.time.Interval

/**
 * timeStamp defaults to the construction time and is read-only, so replacing offlineCacheSettings
 * alone does not restart the refresh interval.
 */
class OfflineCacheConfigurationCache(@field:Expose
                                     var offlineCacheSettings: OfflineCacheSettingsResult? = null,
                                     @field:Expose
                                     val timeStamp: Long = DateTime.now().millis
) : Parcelable {

    /**
     * Elapsed milliseconds are truncated to whole seconds and must strictly exceed cacheAge:
     * 14,400,999 ms gives 14400 and false, while 14,401,000 ms gives 14401 and true.
     */
    fun shouldRefresh() : Boolean {
        val timeSinceLastRefresh = Interval(timeStamp, DateTime.now().millis).toDurationMillis()

        if(timeSinceLastRefresh / 1000 > cacheAge){     //cache should be refreshed after 14400 seconds or 4 hours
            return true
        } else {
            return false
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A 0 or 1 flag before the nested settings tells the Creator whether to read them;
        // timeStamp always comes last.
        if (this.offlineCacheSettings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.offlineCacheSettings?.writeToParcel(dest, flags)
        }
        dest.writeLong(this.timeStamp)
    }

    companion object {
        const val cacheAge = 14400;

        @JvmField
        val CREATOR: Parcelable.Creator<OfflineCacheConfigurationCache> = Creator()
    }

    class Creator : Parcelable.Creator<OfflineCacheConfigurationCache> {
        override fun createFromParcel(source: Parcel): OfflineCacheConfigurationCache {
            return OfflineCacheConfigurationCache(
                    if (source.readInt() == 0) null else OfflineCacheSettingsResult.CREATOR.createFromParcel(source), source.readLong())
        }

        override fun newArray(size: Int): Array<OfflineCacheConfigurationCache?> {
            return arrayOfNulls(size)
        }
    }
}

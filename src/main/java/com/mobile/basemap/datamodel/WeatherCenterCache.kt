/*
 * Caches one weather observation and its celestial data together with the UTC time they were
 * stored, and decides when that entry is too old to reuse. The timestamp defaults to the moment of
 * construction and is kept through parcelling. isExpired compares it with the current UTC time.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.datamodel.weather.Celestial
import com.mobile.basemap.datamodel.weather.WeatherObservation

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval

data class WeatherCenterCache(
    @Expose
    val timeStamp: Long = DateTime.now(DateTimeZone.UTC).millis,
    @Expose
    var weatherObservation: WeatherObservation? = null,
    @Expose
    var celestial: Celestial? = null
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<WeatherCenterCache> {
        /**
         * Maximum cache age in seconds, compared against whole seconds in isExpired.
         */
        const val maxCacheAge = 600

        override fun createFromParcel(source: Parcel): WeatherCenterCache {
            // Fields are read as long, observation, celestial, which is the order writeToParcel
            // writes them.
            return WeatherCenterCache(source.readLong(),
                source.readParcelable<WeatherObservation>(WeatherCenterCache::class.java?.classLoader),
                source.readParcelable<Celestial>(WeatherCenterCache::class.java?.classLoader))
        }

        override fun newArray(size: Int): Array<WeatherCenterCache?> {
            return arrayOfNulls(size)
        }
    }

    val isExpired: Boolean
        get() {
        val now = DateTime.now(DateTimeZone.UTC).millis
        if (now < timeStamp) return true    //timestamp is in the future

        val interval = Interval(timeStamp, now)
        // Integer division drops the fraction, so 600 900 ms counts as 600 s and stays fresh,
        // while 601 s expires.
        val cacheAgeInSeconds = interval.toDurationMillis() / 1000
        if (cacheAgeInSeconds > maxCacheAge) return true
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timeStamp)
        dest.writeParcelable(weatherObservation, flags)
        dest.writeParcelable(celestial, flags)
    }
}

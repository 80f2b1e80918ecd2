/*
 * Wraps a Joda DateTime so it can be passed in a Parcel. It is written with Java serialization and
 * read back by casting the deserialized object.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import org.joda.time.DateTime

data class WeatherDateTime (var dateTime: DateTime): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(dateTime)
    }

    companion object CREATOR : Parcelable.Creator<WeatherDateTime> {
        override fun createFromParcel(source: Parcel): WeatherDateTime {
            // The cast throws if the parcel holds something other than a DateTime at this
            // position.
            val dateTime: DateTime = source.readSerializable() as DateTime
            return WeatherDateTime(dateTime)
        }

        override fun newArray(size: Int): Array<WeatherDateTime?> {
            return java.lang.reflect.Array.newInstance(WeatherDateTime::class.java, size) as Array<WeatherDateTime?>
        }
    }
}

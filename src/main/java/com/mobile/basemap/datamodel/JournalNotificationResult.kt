/*
 * Wraps one page of notifications with the cursors and flags for fetching the pages before and
 * after it, and makes the whole page Parcelable. Each nested notification is written inline
 * through its own writeToParcel and read back with JournalNotification.CREATOR, so both sides
 * share one layout.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class JournalNotificationResult(@field:Expose
                                val beforeCursor: String?,
                                @field:Expose
                                val afterCursor: String?,
                                @field:Expose
                                val hasBefore: Boolean,
                                @field:Expose
                                val hasAfter: Boolean,
                                @field:Expose
                                val results: List<JournalNotification>?) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.beforeCursor)
        dest.writeString(this.afterCursor)
        dest.writeInt(if (this.hasBefore) 1 else 0)
        dest.writeInt(if (this.hasAfter) 1 else 0)
        // A leading 0 or 1 marks whether a list follows, which keeps null apart from empty: null
        // writes only 0, an empty list writes 1 then 0, and two items write 1, 2, then both
        // records.
        if (this.results == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.results.size)
            for (notification in this.results) {
                notification.writeToParcel(dest, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JournalNotificationResult> = Creator()
    }

    class Creator : Parcelable.Creator<JournalNotificationResult> {
        override fun createFromParcel(source: Parcel): JournalNotificationResult {
            return JournalNotificationResult(
                    source.readString(), source.readString(), source.readInt() != 0,
                    source.readInt() != 0, if (source.readInt() == 0) null else {
                (0 until source.readInt()).mapTo(ArrayList<JournalNotification>()) { JournalNotification.CREATOR.createFromParcel(source) }
            })
        }

        override fun newArray(size: Int): Array<JournalNotificationResult?> {
            return arrayOfNulls(size)
        }
    }
}

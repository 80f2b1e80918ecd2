/*
 * Holds one notification sent between two users, as read from Gson-exposed fields, and moves it
 * between Android components as a Parcelable. The raw sent string is kept as given and is only
 * turned into a Date when sentDate is read. The sender's profile image comes from the nested
 * fromUser. writeToParcel and Creator.createFromParcel must keep the same field order, because the
 * parcel holds values without names.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

import java.util.Date

import org.joda.time.format.DateTimeFormat

class JournalNotification(@field:Expose
                          val fromUserId: Int,
                          @field:Expose
                          val toUserId: Int,
                          @field:Expose
                          val title: String,
                          @field:Expose
                          val body: String?,
                          @field:Expose
                          val sent: String,
                          @field:Expose
                          val read: Boolean,
                          @field:Expose
                          val messageTypeId: Int,
                          @field:Expose
                          val activityLogId: Long = 0,
                          @field:Expose
                          val activityLogCursor: String?,
                          @field:Expose
                          val fromUser: BaseMapUser?,
                          @field:Expose
                          val id: Int) : Parcelable {
    val userProfileImageUrl: String?
        get() = fromUser?.imageProfileUrl

    /**
     * Parsed again on every access, as UTC, with no offset or fraction in the text; a sent value
     * of any other shape makes parseDateTime throw IllegalArgumentException.
     */
    val sentDate: Date
        get() {
            val dtfOut = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss")
            return dtfOut.withZoneUTC().parseDateTime(sent).toDate()
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.fromUserId)
        dest.writeInt(this.toUserId)
        dest.writeString(this.title)
        dest.writeString(this.body)
        dest.writeString(this.sent)
        // read is stored as 1 or 0 and restored by comparing the int with zero.
        dest.writeInt(if (this.read) 1 else 0)
        dest.writeInt(this.messageTypeId)
        dest.writeLong(this.activityLogId)
        dest.writeString(this.activityLogCursor)
        dest.writeParcelable(this.fromUser, flags)
        dest.writeInt(this.id)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JournalNotification> = Creator()
    }

    class Creator : Parcelable.Creator<JournalNotification> {
        override fun createFromParcel(source: Parcel): JournalNotification {
            // Kotlin evaluates the arguments left to right, so the reads follow the write order;
            // title and sent must have been written non-null, or the !! throws
            // NullPointerException.
            return JournalNotification(
                    source.readInt(), source.readInt(), source.readString()!!,
                    source.readString(), source.readString()!!,
                    source.readInt() != 0, source.readInt(), source.readLong(),
                    source.readString(), source.readParcelable(JournalNotification::class.java.classLoader),
                    source.readInt())
        }

        override fun newArray(size: Int): Array<JournalNotification?> {
            return arrayOfNulls(size)
        }
    }
}

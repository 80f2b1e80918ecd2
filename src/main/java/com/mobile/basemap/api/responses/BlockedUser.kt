/*
 * Records one block between two user ids and can be passed through a Parcel.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import java.util.Date

data class BlockedUser (
    @Expose var blockedUserId: Long,
    @Expose var userId: Long,
    @Expose var created: Date?,
    @Expose var id: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BlockedUser> = object : Parcelable.Creator<BlockedUser> {
            // Reads values in exactly the order writeToParcel writes them; a mismatch would shift
            // the longs and break the Date cast.
            override fun createFromParcel(source: Parcel): BlockedUser = BlockedUser(
                blockedUserId = source.readLong(),
                userId = source.readLong(),
                created = source.readSerializable() as Date?,
                id = source.readLong()
            )
            override fun newArray(size: Int): Array<BlockedUser?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(blockedUserId)
        dest.writeLong(userId)
        // writeSerializable accepts a null created date, and the nullable cast on read restores
        // it.
        dest.writeSerializable(created)
        dest.writeLong(id)
    }
}

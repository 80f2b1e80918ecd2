/*
 * Wraps one page of offline cache changes returned for a user, with an optional page number, page
 * size and list, and can be parcelled. Each OfflineCache is written inline with its own
 * writeToParcel and read back with OfflineCache.createFromParcel. This layout therefore depends on
 * that class's field order.
 */
package com.mobile.basemap

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import java.util.Stack

class OfflineCacheChangesResponse(
    @Expose
    val userId: String?,
    @Expose
    val page: Int?,
    @Expose
    val pageSize: Int?,
    @Expose
    val offlineCache: List<OfflineCache>?,

    ) : Parcelable {

    /**
     * Returns null when the list is absent, but an empty stack for an empty list. Items are pushed
     * in list order, so pop yields the last list element first, e.g. [a, b, c] pops c, b, a.
     */
    fun getAsStack(): Stack<OfflineCache>? {
        if(offlineCache == null){
            return null
        }
        val offlineCacheStack = Stack<OfflineCache>()
        offlineCache.forEach {
            offlineCacheStack.push(it)
        }
        return offlineCacheStack
    }

    /**
     * Treats an absent list as 0 items.
     */
    fun getSize(): Int {
        return offlineCache?.size ?: 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(userId)
        if (page == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(page)
        }
        if (pageSize == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(pageSize)
        }

        // The presence flag followed by the count keeps a null list apart from an empty one: null
        // writes 0, while empty writes 1 then 0.
        if (offlineCache == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(offlineCache.size)
            offlineCache.forEach {
                it.writeToParcel(out, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<OfflineCacheChangesResponse> {
        override fun createFromParcel(parcel: Parcel): OfflineCacheChangesResponse {
            return OfflineCacheChangesResponse(
                userId = parcel.readString(),
                page = if (parcel.readInt() == 0) null else parcel.readInt(),
                pageSize = if (parcel.readInt() == 0) null else parcel.readInt(),
                offlineCache = if (parcel.readInt() == 0) null else ArrayList<OfflineCache>().apply {
                    val size = parcel.readInt()
                    repeat(size){
                        this.add(OfflineCache.createFromParcel(parcel))
                    }
                },
            )
        }

        override fun newArray(size: Int): Array<OfflineCacheChangesResponse?> {
            return arrayOfNulls(size)
        }
    }

}

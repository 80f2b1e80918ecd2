/*
 * Holds one page of followed users, which Gson fills from JSON with the list under "results",
 * along with before/after cursors and boolean paging flags. It is carried across an Android Parcel
 * through CREATOR. A Parcel is read in sequence with no field names, so writeToParcel and
 * Creator.createFromParcel must visit the fields in the same order. Each nullable part is preceded
 * by a 0/1 presence int that tells the reader whether nested data follows.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class BaseMapWhoIAmFollowing(

    @Expose
    var hasAfter: Boolean = false,
    @Expose
    var afterCursor: CursorPosition? = null,
    @SerializedName("results")
    @Expose
    var following: List<BaseMapUser>? = null,
    @Expose
    var beforeCursor: CursorPosition? = null,
    @Expose
    var hasBefore: Boolean = false

) : Parcelable {

    /**
     * A null list counts as 0, the same as an empty list, so callers never need a null check.
     */
    val followingCount: Int
        get() = if (following != null) {
            (following as List<BaseMapUser>).size
        } else 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (hasAfter) 1 else 0)
        // The reader checks this 0/1 flag before it calls CursorPosition.CREATOR, so the cursor's
        // own data appears only when the cursor exists.
        if (afterCursor == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            afterCursor?.writeToParcel(out, flags)
        }
        if (following == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size goes ahead of the items so createFromParcel knows how many readParcelable
            // calls to make. For example, three users are written as 1, 3, then three parcelables.
            out.writeInt(following!!.size)
            for (aFollowing in following!!) {
                out.writeParcelable(aFollowing, flags)
            }
        }
        if (beforeCursor == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            beforeCursor?.writeToParcel(out, flags)
        }
        out.writeInt(if (hasBefore) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BaseMapWhoIAmFollowing> {

        override fun createFromParcel(parcel: Parcel): BaseMapWhoIAmFollowing {
            // Each read mirrors one write in writeToParcel. Reordering either side would shift
            // every field that follows.
            val hasAfter: Boolean? = parcel.readInt() != 0
            val hasAfterCursor = parcel.readInt()
            val afterCursor = if (hasAfterCursor == 0) null else CursorPosition.CREATOR.createFromParcel(parcel)

            val hasFollowing = parcel.readInt()
            var following: ArrayList<BaseMapUser>? = null
            if (hasFollowing != 0) {
                val count = parcel.readInt()
                following = ArrayList(count)
                for (i in 0 until count) {
                    // The class loader lets the nested BaseMapUser class, named by
                    // writeParcelable, be resolved.
                    val data = parcel.readParcelable<BaseMapUser>(BaseMapWhoIAmFollowing::class.java.classLoader)
                    following.add(data)
                }
            }

            val hasBeforeCursor = parcel.readInt()
            val beforeCursor = if (hasBeforeCursor != 0) CursorPosition.CREATOR.createFromParcel(parcel) else null
            val hasBefore: Boolean? = parcel.readInt() != 0
            return BaseMapWhoIAmFollowing(hasAfter!!, afterCursor, following, beforeCursor, hasBefore!!)
        }

        override fun newArray(size: Int): Array<BaseMapWhoIAmFollowing?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable
         * machinery looks for it by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BaseMapWhoIAmFollowing> = Creator()
    }
}

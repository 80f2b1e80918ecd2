/*
 * Carries one page of BaseMapUser results parsed by Gson from a "results" key, with before/after
 * cursors and string-valued hasAfter/hasBefore fields. It moves across a Parcel via CREATOR.
 * writeToParcel and createFromParcel walk the same sequence and must stay in step: string, flagged
 * cursor, flagged counted list, flagged cursor, string. The two string fields use writeString,
 * which carries null by itself, so they need no separate presence int.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class BaseMapWhoIFollowAndWhoFollowsMe(
    @Expose
    var hasAfter: String? = null,
    @Expose
    var afterCursor: CursorPosition? = null,
    @SerializedName("results")
    @Expose
    var userWhoFollowsMeAndIFollowThem: List<BaseMapUser>? = null,
    @Expose
    var beforeCursor: CursorPosition? = null,
    @Expose
    var hasBefore: String? = null
) : Parcelable {


    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeString encodes null directly, so readString in createFromParcel returns the same
        // null without an extra flag.
        out.writeString(hasAfter)
        if (afterCursor == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            afterCursor!!.writeToParcel(out, flags)
        }
        if (userWhoFollowsMeAndIFollowThem == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The count comes before the items. An empty but non-null list writes 1 then 0 and is
            // read back as an empty list. A null list writes only 0 and stays null.
            out.writeInt(userWhoFollowsMeAndIFollowThem!!.size)
            for (user in userWhoFollowsMeAndIFollowThem!!) {
                out.writeParcelable(user, flags)
            }
        }

        if (beforeCursor == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            beforeCursor!!.writeToParcel(out, flags)
        }
        out.writeString(hasBefore)

    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BaseMapWhoIFollowAndWhoFollowsMe> {

        override fun createFromParcel(parcel: Parcel): BaseMapWhoIFollowAndWhoFollowsMe {
            val hasAfter = parcel.readString()
            val hasAfterCursor = parcel.readInt()
            val afterCursor = if (hasAfterCursor == 0) null else CursorPosition.CREATOR.createFromParcel(parcel)
            val hasFollowing = parcel.readInt()
            var following: ArrayList<BaseMapUser>? = null
            if (hasFollowing != 0) {
                val count = parcel.readInt()
                following = ArrayList<BaseMapUser>(count)
                for (i in 0 until count) {
                    // readParcelable needs a class loader that can find BaseMapUser, and this
                    // class's loader is used for that.
                    val data = parcel.readParcelable<BaseMapUser>(BaseMapWhoIFollowAndWhoFollowsMe::class.java.classLoader)
                    following.add(data)
                }
            }

            val hasBeforeCursor = parcel.readInt()
            val beforeCursor = if (hasBeforeCursor != 0) CursorPosition.CREATOR.createFromParcel(parcel) else null
            // This is read last, matching the final writeString in writeToParcel.
            val hasBefore = parcel.readString()
            return BaseMapWhoIFollowAndWhoFollowsMe(hasAfter, afterCursor, following, beforeCursor, hasBefore)
        }

        override fun newArray(size: Int): Array<BaseMapWhoIFollowAndWhoFollowsMe?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BaseMapWhoIFollowAndWhoFollowsMe> = Creator()
    }

}

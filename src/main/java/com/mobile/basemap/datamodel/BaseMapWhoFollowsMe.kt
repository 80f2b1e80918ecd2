/*
 * Holds one page of a user's followers, with cursors and flags for paging before and after it,
 * filled by Gson with the results key mapped to followers. getFollowersCount treats a missing list
 * as zero. The Parcelable pair writes and reads the fields in one fixed order. A presence int
 * comes before each nullable part, so a null list stays distinct from an empty one.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class BaseMapWhoFollowsMe(
    @Expose var hasAfter: Boolean = false,
    @Expose var afterCursor: CursorPosition? = null,
    @Expose @SerializedName("results") var followers: List<BaseMapUser>? =null,
    @Expose var beforeCursor: CursorPosition? = null,
    @Expose var hasBefore: Boolean = false
) : Parcelable {


    fun getFollowersCount(): Int {
        return followers?.size ?: 0
    }


    // Parcelable
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hasAfter) 1 else 0)
        // The cursor is written inline through its own writeToParcel with no class name, so the
        // reader must rebuild it with CursorPosition.CREATOR rather than readParcelable.
        if (afterCursor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            afterCursor!!.writeToParcel(parcel, flags)
        }

        // The list goes out as marker, count, then each user: null writes 0, an empty list writes
        // 1 then 0, and three users write 1, 3 and three parcelables.
        if (followers == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            val followerList: List<BaseMapUser> = followers!!
            parcel.writeInt(followerList.size)
            for (follower in followerList) {
                parcel.writeParcelable(follower, flags)
            }
        }

        if (beforeCursor == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            beforeCursor!!.writeToParcel(parcel, flags)
        }

        parcel.writeInt(if (hasBefore) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<BaseMapWhoFollowsMe> {
        override fun createFromParcel(parcel: Parcel): BaseMapWhoFollowsMe {
            val hasAfter = parcel.readInt() != 0
            val afterCursor = if (parcel.readInt() == 0) null else CursorPosition.CREATOR.createFromParcel(parcel)
            val followerList = if (parcel.readInt() == 0) null else ArrayList<BaseMapUser>().apply {
                val size = parcel.readInt()
                for (i in 0 until size) {
                    // writeParcelable stores each element's class name, so readParcelable needs a
                    // class loader to find BaseMapUser; the !! assumes no null element was
                    // written.
                    add(parcel.readParcelable<BaseMapUser>(BaseMapWhoFollowsMe::class.java.classLoader)!!)
                }
            }
            val beforeCursor = if (parcel.readInt() != 0) CursorPosition.CREATOR.createFromParcel(parcel) else null
            val hasBefore = parcel.readInt() != 0
            return BaseMapWhoFollowsMe(
                hasAfter = hasAfter,
                afterCursor = afterCursor,
                followers = followerList,
                beforeCursor = beforeCursor,
                hasBefore = hasBefore
            )
        }

        override fun newArray(size: Int): Array<BaseMapWhoFollowsMe?> {
            return arrayOfNulls(size)
        }
    }
}

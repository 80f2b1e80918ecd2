/*
 * Holds one page of comments taken from the API's results key. It sends the page through a Parcel
 * by writing a count followed by each Comment in that class's own parcel format, and reads it back
 * in the same order.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Comments(
    @Expose @SerializedName("results")
    var results: List<Comment> = ArrayList<Comment>()
) : AbstractPagedResult(), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The count written first tells createFromParcel how many comment records follow.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(results.size)
        results.forEach {
            it.writeToParcel(parcel, flags)
        }

    }

    class Creator : Parcelable.Creator<Comments> {
        override fun newArray(size: Int): Array<Comments?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): Comments {
            with(parcel) {
                var count = readInt()
                var list = ArrayList<Comment>(count)
                // With count 0 the range 1..0 is empty, so an empty list comes back. Each pass
                // consumes one comment's fields in the order Comment.writeToParcel wrote them.
                for (i in 1..count) {
                    list.add(Comment.CREATOR.createFromParcel(parcel))
                }

                return Comments(list)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Comments> = Creator()
    }

}

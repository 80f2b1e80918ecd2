/*
 * Gson-mapped, parcelable holder for optional marker extras: hunt stand and range finder data.
 * Both default to null, so absent JSON fields leave them unset.
 */
package com.mobile.basemap.datamodel.whiteTail

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mobile.basemap.datamodel.RangeFinderData

import kotlinx.android.parcel.Parcelize

@Parcelize data class MarkerExtendedData(
    @Expose
    @SerializedName("huntStandData")
    var huntStandData: HuntStand? = null,

        @Expose
        @SerializedName("rangeFinderData")
        var rangeFinderData: RangeFinderData? = null

) : Parcelable

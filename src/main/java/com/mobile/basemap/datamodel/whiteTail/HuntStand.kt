/*
 * Gson-mapped, parcelable stand data holding preferred wind direction strings; the list defaults
 * to empty rather than null.
 */
package com.mobile.basemap.datamodel.whiteTail

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize data class HuntStand(
        @Expose
        @SerializedName("preferredWindDirections")
        var preferredWindDirections: ArrayList<String> = ArrayList()
) : Parcelable

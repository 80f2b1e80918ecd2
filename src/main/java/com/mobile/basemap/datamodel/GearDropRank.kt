/*
 * Parcelable ranking entry of one user in a gear drop, with distance and position; rankPercent
 * stays out of the parcel.
 */
package com.mobile.basemap.datamodel

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * GearDropRank: class representing the ranking for each gear drop.
 */
@Parcelize
class GearDropRank(
    @Expose val userId: Int,
    @Expose val gearDropId: Int,
    @Expose val deleted: Boolean,
    @Expose val name: String,
    @Expose val distance: Double,
    @Expose val userName: String?,
    @Expose val rankPosition: Int
) : Parcelable {
    /**
     * Not parceled, so it is null again after unparceling.
     */
    @IgnoredOnParcel
    var rankPercent: Any? = null
}

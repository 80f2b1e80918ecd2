package com.mobile.basemap.datamodel

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.parcelize.Parcelize

/**
 * GearDropWinningMarkerModel: data model class for winning asset.
 */

@Parcelize
class GearDropWinningMarkerModel(
    @Expose val userId: Int,
    @Expose val gearDropId: Int,
    @Expose val created: String,
    @Expose val latitude: Double,
    @Expose val longitude: Double,
    @Expose val deleted: Boolean,
    @Expose val name: String,
    @Expose val distance: Double,
    @Expose val id: Int,
    @Expose val text: String?
) : Parcelable

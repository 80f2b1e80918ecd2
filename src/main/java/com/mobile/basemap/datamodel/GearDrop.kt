package com.mobile.basemap.datamodel

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.parcelize.Parcelize

/**
 * GearDrop: model class for GearDrop
 */
@Parcelize
data class GearDrop(
    @Expose val startDate: String,
    @Expose val endDate: String,
    @Expose val totalMarkers: Int,
    @Expose val maxMarkers: Int,
    @Expose val markerIconUrl: String,
    @Expose val id: Int
) : Parcelable

package com.mobile.basemap.datamodel

import android.os.Parcelable

import com.google.gson.annotations.Expose

import java.util.Date

import kotlinx.parcelize.Parcelize

/**
 * GearDropStreak: class representing the streak of marker usage.
 */
@Parcelize
class GearDropStreak(
    @Expose val userId: Int,
    @Expose val firstGearDropId: Int = 0,
    @Expose val lastGearDropId: Int = 0,
    @Expose val earnedMarkerCount: Int = 0,
    @Expose val usedMarkerCount: Int = 0,
    @Expose val created: Date?,
    @Expose val updated: Date?
) : Parcelable

/*
 * Parcelable, Gson-mapped hint for a gear drop with an order value and an optional link; its lock
 * state comes from the lock type id.
 */
package com.mobile.basemap.datamodel

import android.os.Parcelable

import com.google.gson.annotations.Expose

import kotlinx.parcelize.Parcelize

/**
 * GearDropHintModel: Class representing a hint
 */
@Parcelize
class GearDropHintModel(
    @Expose val gearDropId: Int,
    @Expose val order: Int,
    @Expose val gearDropLockTypeId: Int,
    @Expose val description: String,
    @Expose val hintUrl: String?,
    @Expose val id: Int
) : Parcelable {
    /**
     * Only the LOCKED type counts.
     */
    fun isLocked() = gearDropLockTypeId == GearDropLockTypeId.LOCKED.id
}

/*
 * Groups the hunt type, species and trap lists into one Parcelable; @Parcelize generates its
 * parcel code from the three properties in declared order.
 */
package com.mobile.basemap.datamodel.harvest

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.api.responses.HuntTypes
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap

import kotlinx.parcelize.Parcelize

@Parcelize
data class HarvestLogModel(
    @Expose val huntType: List<HuntTypes>,
    @Expose val species: List<SpeciesType>,
    @Expose val trap: List<Trap>
) : Parcelable

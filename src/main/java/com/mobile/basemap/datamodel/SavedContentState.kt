/*
 * Stores the saved-content screen state: expanded flags per category, the selected sort type,
 * scroll values per category and visibility flags for some categories. Gson persists the @Expose
 * fields, and Parcelable carries the same twenty fields between Android components. Booleans
 * travel as ints 1 or 0.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * Only offline maps start expanded, every visibility flag starts true and every scroll value
 * starts at -1.
 */
class SavedContentState(
    @Expose
    var offlineMapsExpanded: Boolean = true,
    @Expose
    var favoriteLocationsExpanded: Boolean = false,
    @Expose
    var imagesExpanded: Boolean = false,
    @Expose
    var markersExpanded: Boolean = false,
    @Expose
    var tracksExpanded: Boolean = false,
    @Expose
    var shapesExpanded: Boolean = false,
    @Expose
    var huntStandsExpanded: Boolean = false,
    @Expose
    var selectedSortType: Int = 0,
    @Expose
    var offlineMapsScroll: Int = -1,
    @Expose
    var favoriteLocationsScroll: Int = -1,
    @Expose
    var imagesScroll: Int = -1,
    @Expose
    var markersScroll: Int = -1,
    @Expose
    var tracksScroll: Int = -1,
    @Expose
    var shapesScroll: Int = -1,
    @Expose
    var huntStandsScroll: Int = -1,
    @Expose
    var markersVisible: Boolean = true,
    @Expose
    var imagesVisible: Boolean = true,
    @Expose
    var shapesVisible: Boolean = true,
    @Expose
    var huntStandsVisible: Boolean = true,
    @Expose
    var tracksVisible: Boolean = true
) : Parcelable {
    /**
     * The constructor reads by position: seven expanded flags, the sort type, seven scroll ints,
     * then five visibility flags. Any nonzero int reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    /**
     * The write order must match the primary constructor's parameter order. For example, with only
     * offlineMapsExpanded true, the first seven ints written are 1,0,0,0,0,0,0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (offlineMapsExpanded) 1 else 0)
        parcel.writeInt(if (favoriteLocationsExpanded) 1 else 0)
        parcel.writeInt(if (imagesExpanded) 1 else 0)
        parcel.writeInt(if (markersExpanded) 1 else 0)
        parcel.writeInt(if (tracksExpanded) 1 else 0)
        parcel.writeInt(if (shapesExpanded) 1 else 0)
        parcel.writeInt(if (huntStandsExpanded) 1 else 0)
        // The sort type and scroll values are written raw, so the default -1 round-trips
        // unchanged.
        parcel.writeInt(selectedSortType)
        parcel.writeInt(offlineMapsScroll)
        parcel.writeInt(favoriteLocationsScroll)
        parcel.writeInt(imagesScroll)
        parcel.writeInt(markersScroll)
        parcel.writeInt(tracksScroll)
        parcel.writeInt(shapesScroll)
        parcel.writeInt(huntStandsScroll)
        // The visibility order is markers, images, shapes, hunt stands, tracks, which differs from
        // the expanded-flag order but matches the last five constructor parameters.
        parcel.writeInt(if (markersVisible) 1 else 0)
        parcel.writeInt(if (imagesVisible) 1 else 0)
        parcel.writeInt(if (shapesVisible) 1 else 0)
        parcel.writeInt(if (huntStandsVisible) 1 else 0)
        parcel.writeInt(if (tracksVisible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SavedContentState> {
        override fun createFromParcel(parcel: Parcel): SavedContentState {
            return SavedContentState(parcel)
        }

        override fun newArray(size: Int): Array<SavedContentState?> {
            return arrayOfNulls(size)
        }
    }
}

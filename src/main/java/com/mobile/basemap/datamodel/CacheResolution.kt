/*
 * Holds the zoom, scale, size and tile limits plus the layer-id lists for one cache choice, and
 * flattens them into an Android Parcel and back. writeToParcel and Creator.createFromParcel must
 * walk the fields in exactly the same order, so any change to one needs the same change to the
 * other. A nullable number goes out as a flag Int, followed by the value only when the flag is 1.
 * Each list goes out as its size followed by its elements.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * maxRasterCacheZoom and maxRasterMapZoom default to the maxZoom passed in, so
 * CacheResolution(minZoom = 2, maxZoom = 14) gets 14 and 14.0. The other optional limits default
 * to null and the lists default to empty.
 */
class CacheResolution(
    @Expose
    var minZoom: Int = 0,
    @Expose
    var maxZoom: Int = 0,
    @Expose
    var maxScale: Int = 0,
    @Expose
    var maxSize: Int? = null,
    @Expose
    var maxTilesPerLayer: Int? = null,
    @Expose
    var maxTiles: Int? = null,
    @Expose
    var basicAutoSelectedLayerIds: ArrayList<Int> = ArrayList(),
    @Expose
    var proAutoSelectedLayerIds: ArrayList<Int> = ArrayList(),
    @Expose
    var title: String = "",
    @Expose
    var maxRasterCacheZoom: Int? = maxZoom,
    @Expose
    var maxRasterMapZoom: Double? = maxZoom.toDouble(),
    @Expose
    var excludedFromEstimate: ArrayList<Int> = ArrayList()
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(minZoom)
        dest.writeInt(maxZoom)
        dest.writeInt(maxScale)

        // Example: a null maxSize writes only 0, while a maxSize of 500 writes 1 and then 500.
        if (maxSize == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxSize!!)
        }

        if (maxTilesPerLayer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxTilesPerLayer!!)
        }

        if (maxTiles == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxTiles!!)
        }


        // The size comes first so the reader knows how many Ints follow, and an empty list writes
        // only 0.
        dest.writeInt(basicAutoSelectedLayerIds.size)
        for (i in basicAutoSelectedLayerIds)
            dest.writeInt(i)

        dest.writeInt(proAutoSelectedLayerIds.size)
        for (i in proAutoSelectedLayerIds)
            dest.writeInt(i)

        dest.writeString(title)

        if (maxRasterCacheZoom == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(maxRasterCacheZoom!!)
        }

        // This value goes out with writeDouble, while every other number here uses writeInt, so
        // the reader must use readDouble at this position.
        if (maxRasterMapZoom == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(maxRasterMapZoom!!)
        }

        dest.writeInt(excludedFromEstimate.size)
        for (i in excludedFromEstimate)
            dest.writeInt(i)
    }

    class Creator : Parcelable.Creator<CacheResolution> {
        override fun createFromParcel(parcel: Parcel): CacheResolution {
            val minZoom = parcel.readInt()
            val maxZoom = parcel.readInt()
            val maxScale = parcel.readInt()

            // Any non-zero flag means a value follows; 0 means null, and no further Int is read
            // for this field.
            val hasMaxSizeMb = parcel.readInt()
            val maxSizeMb: Int? = if (hasMaxSizeMb == 0) null else parcel.readInt()

            val hasMaxTilesPerLayer = parcel.readInt()
            val maxTilesPerLayer: Int? = if (hasMaxTilesPerLayer == 0) null else parcel.readInt()

            val hasMaxTiles = parcel.readInt()
            val maxTiles: Int? = if (hasMaxTiles == 0) null else parcel.readInt()

            // The IntArray only fixes the loop count and its zero elements go unused; each pass
            // reads the next Int from the Parcel.
            val basicLayerIdSlots = IntArray(parcel.readInt())
            val initBasicAutoSelectedLayerIds: ArrayList<Int> = ArrayList()
            for (i in basicLayerIdSlots)
                initBasicAutoSelectedLayerIds.add(parcel.readInt())

            val proLayerIdCount = parcel.readInt()
            val initProAutoSelectedLayerIds: ArrayList<Int> = ArrayList()
            for (i in 0 until proLayerIdCount)
                initProAutoSelectedLayerIds.add(parcel.readInt())
            // The non-null assertion throws if the Parcel holds a null string at this position;
            // writeToParcel always writes the non-null title here.
            val title = parcel.readString()!!

            val hasMaxRasterCacheZoom = parcel.readInt()
            val maxRasterCacheZoom = if (hasMaxRasterCacheZoom == 0) null else parcel.readInt()

            val hasMaxRasterMapZoom = parcel.readInt()
            val maxRasterMapZoom = if (hasMaxRasterMapZoom == 0) null else parcel.readDouble()

            val excludedIdSlots = IntArray(parcel.readInt())
            val initExcludedFromEstimate: ArrayList<Int> = ArrayList()
            for (i in excludedIdSlots)
                initExcludedFromEstimate.add(parcel.readInt())

            // The arguments follow the constructor's order by position, so both raster zooms come
            // from the Parcel, even null ones, rather than from the maxZoom defaults.
            return CacheResolution(
                minZoom,
                maxZoom,
                maxScale,
                maxSizeMb,
                maxTilesPerLayer,
                maxTiles,
                initBasicAutoSelectedLayerIds,
                initProAutoSelectedLayerIds,
                title,
                maxRasterCacheZoom,
                maxRasterMapZoom,
                initExcludedFromEstimate
            )
        }

        override fun newArray(size: Int): Array<CacheResolution?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CacheResolution> = Creator()
    }
}

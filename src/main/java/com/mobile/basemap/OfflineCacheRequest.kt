/*
 * Describes a request to build an offline map cache: zoom range, tile size, layers, area and
 * naming data. It is serialised by Gson through its @Expose fields and can be passed as a
 * Parcelable. toOfflineCacheRequest converts a CachedBasemap into a request, turning its visible
 * region into a BoundingBox. The writeToParcel order must match Creator.createFromParcel field for
 * field.
 */
package com.mobile.basemap

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.VisibleRegion
import com.google.gson.annotations.Expose
import com.mobile.basemap.libs.datamodel.CachedBasemap

class OfflineCacheRequest(
    @Expose
    val minZoomLevel: Int,

    @Expose
    val maxZoomLevel: Int,

    @Expose
    val width: Int = 256,

    @Expose
    val height: Int = 256,

    @Expose
    val layerIds: ArrayList<Int>,

    @Expose
    val boundingBox: BoundingBox,

    @Expose
    val resolution: String,

    @Expose
    val photoId: Int?,

    @Expose
    val name: String?,

    @Expose
    val notes: String?,

    @Expose
    val messageId: String?,

    @Expose
    val useVectorTiles: Boolean = false

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Unlike OfflineCache, boundingBox gets no presence flag because it is non-null here.
     * resolution is read back with !!, which relies on it being a non-null property.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(minZoomLevel)
        out.writeInt(maxZoomLevel)
        out.writeInt(width)
        out.writeInt(height)
        out.writeInt(layerIds.size)
        layerIds.forEach {
            out.writeInt(it)
        }
        boundingBox.writeToParcel(out, flags)
        out.writeString(resolution)
        if (photoId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(photoId)
        }
        out.writeString(name)
        out.writeString(notes)
        out.writeString(messageId)
        out.writeInt(if (useVectorTiles) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfflineCacheRequest> = Creator()

        /**
         * Copies the CachedBasemap fields one to one, mapping comments to notes and isVectorCache
         * to useVectorTiles. It passes the tile width and height as 256 explicitly, the same
         * values as the constructor defaults.
         */
        fun toOfflineCacheRequest(cachedBasemap: CachedBasemap): OfflineCacheRequest {
            val minZoomLevel: Int = cachedBasemap.minZoom
            val maxZoomLevel: Int = cachedBasemap.maxZoom
            val ids = cachedBasemap.layersIds
            val boundingBox: BoundingBox = cachedBasemap.visibleRegion.getBoundingBox()
            val resolution: String = cachedBasemap.resolution
            val photoId: Int? = cachedBasemap.photoId
            val name: String? = cachedBasemap.name
            val notes: String? = cachedBasemap.comments
            val messageId: String? = cachedBasemap.messageId
            val isVectorTiles: Boolean = cachedBasemap.isVectorCache

            return OfflineCacheRequest(minZoomLevel, maxZoomLevel, 256, 256, ids, boundingBox, resolution, photoId, name, notes, messageId, isVectorTiles)
        }

        /**
         * Builds the box from the region's latLngBounds only, ignoring the four visible-region
         * corner points. Each corner pairs the latitude of one bound with the longitude of the
         * other, e.g. north 10, south 5, east 20, west 15 gives (10, 15) and (5, 20).
         */
        private fun VisibleRegion.getBoundingBox(): BoundingBox{
            val topRightCorner: OfflineCacheCorner = OfflineCacheCorner(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude)
            val bottomLeftCorner: OfflineCacheCorner = OfflineCacheCorner(latLngBounds.southwest.latitude, latLngBounds.northeast.longitude)

            return BoundingBox(topRightCorner, bottomLeftCorner)
        }
    }

    class Creator : Parcelable.Creator<OfflineCacheRequest> {
        override fun createFromParcel(parcel: Parcel): OfflineCacheRequest {
            return OfflineCacheRequest(
                minZoomLevel = parcel.readInt(),
                maxZoomLevel = parcel.readInt(),
                width = parcel.readInt(),
                height = parcel.readInt(),
                layerIds = ArrayList<Int>().apply {
                    val size = parcel.readInt()
                    repeat(size) {
                        add(parcel.readInt())
                    }
                },
                boundingBox = BoundingBox.CREATOR.createFromParcel(parcel),
                resolution = parcel.readString()!!,
                photoId = if (parcel.readInt() == 0) null else parcel.readInt(),
                name = parcel.readString(),
                notes = parcel.readString(),
                messageId = parcel.readString(),
                useVectorTiles = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<OfflineCacheRequest?> {
            return arrayOfNulls(size)
        }
    }
}

/*
 * Holds one offline map cache that is exchanged as JSON through Gson and passed between Android
 * components as a Parcelable. Gson uses only the @Expose fields, and the JSON key id maps onto
 * remoteId. writeToParcel and the CREATOR companion must stay in lockstep, because every field is
 * written and read back in the same order. Adding, removing or reordering a field therefore means
 * changing both places together. Nullable nested values are preceded by an int flag, 0 for null
 * and 1 for present, followed by the value itself.
 */
package com.mobile.basemap

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.DataSynchronization.BaseMapContract
import java.util.Date

class OfflineCache(
    @SerializedName("id")
    @Expose
    var remoteId: Long,

    @Expose
    val cacheStatus: Int,

    @Expose
    val created: Date,

    @Expose
    val updated: Date?,


    @Expose
    val filename: String,

    @Expose
    val errorMessage: String,

    @Expose
    val downloadSeconds: Int,

    @Expose
    val tilesRequested: Int,

    @Expose
    val deleted: Boolean,

    @Expose
    val notes: String,

    @Expose
    val photo: ImageModel?,

    @Expose
    val layerIds: ArrayList<Int>,

    @Expose
    val boundingBox: BoundingBox?,

    @Expose
    val minZoomLevel: Int,

    @Expose
    val maxZoomLevel: Int,

    @Expose
    val photoId: Int?,

    @Expose
    val name: String?,

    @Expose
    val resolution: String?,

    @Expose
    val messageId: String?,

    @Expose
    val useVectorTiles: Boolean

) : Parcelable {
    /**
     * Always the same contract content URI for the cached-map table, whatever the instance; it is
     * not built from remoteId.
     */
    val uri: Uri
        get() = BaseMapContract.CachedMap.CONTENT_URI
    val updateDate: Date?
        get() = updated

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here defines the parcel layout that createFromParcel reads. filename,
     * errorMessage and notes are read back with !!, which holds only because these properties are
     * non-null and so always write a string.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(remoteId)
        out.writeInt(cacheStatus)
        out.writeSerializable(created)
        out.writeSerializable(updated)
        out.writeString(filename)
        out.writeString(errorMessage)
        out.writeInt(downloadSeconds)
        out.writeInt(tilesRequested)
        out.writeInt(if (deleted) 1 else 0)
        out.writeString(notes)
        out.writeParcelable(photo, flags)
        // Length prefix then elements, so layerIds [3, 7] becomes 2, 3, 7, and an empty list
        // writes just 0.
        out.writeInt(layerIds.size)
        layerIds.forEach {
            out.writeInt(it)
        }
        // The BoundingBox writes its own fields inline after the presence flag, with no class
        // name, so the reader calls BoundingBox.createFromParcel directly.
        if (boundingBox == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            boundingBox.writeToParcel(out, flags)
        }
        out.writeInt(minZoomLevel)
        out.writeInt(maxZoomLevel)
        if (photoId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(photoId)
        }
        out.writeString(name)
        out.writeString(resolution)
        out.writeString(messageId)
        out.writeInt(if (useVectorTiles) 1 else 0)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that the Android
     * Parcelable mechanism looks up on the class.
     */
    companion object CREATOR : Parcelable.Creator<OfflineCache> {
        override fun createFromParcel(parcel: Parcel): OfflineCache {
            return OfflineCache(
                remoteId = parcel.readLong(),
                cacheStatus = parcel.readInt(),
                created = parcel.readSerializable() as Date,
                updated = parcel.readSerializable() as Date?,
                filename = parcel.readString()!!,
                errorMessage = parcel.readString()!!,
                downloadSeconds = parcel.readInt(),
                tilesRequested = parcel.readInt(),
                deleted = parcel.readInt() != 0,
                notes = parcel.readString()!!,
                photo = parcel.readParcelable(OfflineCache::class.java.classLoader),
                layerIds = ArrayList<Int>().apply {
                    // Reads the count written before the elements, then exactly that many ints.
                    val layerIdsSize = parcel.readInt()
                    repeat(layerIdsSize) {
                        add(parcel.readInt())
                    }
                },
                boundingBox = if (parcel.readInt() == 0) null else BoundingBox.CREATOR.createFromParcel(parcel),
                minZoomLevel = parcel.readInt(),
                maxZoomLevel = parcel.readInt(),
                photoId = if (parcel.readInt() == 0) null else parcel.readInt(),
                name = parcel.readString(),
                resolution = parcel.readString(),
                messageId = parcel.readString(),
                useVectorTiles = parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<OfflineCache?> {
            return arrayOfNulls(size)
        }
    }

    fun isDeleted(): Boolean{
        return deleted
    }

}

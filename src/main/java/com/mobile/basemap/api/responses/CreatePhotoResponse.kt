/*
 * Holds the photo record returned after a photo is created, filled by Gson from the fields marked
 * @Expose, and passes it between Android components as a Parcelable. writeToParcel flattens every
 * field in declaration order, and CREATOR.createFromParcel reads them back in that same order to
 * rebuild the object, so the two lists must always change together. Nullable enums travel as a
 * presence flag followed by the constant name, and booleans travel as 0 or 1 ints.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mobile.basemap.datamodel.enums.FeatureTypeEnum
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import java.util.Date

data class CreatePhotoResponse(
    @Expose
    var id: Int = 0,

    @Expose
    var name: String? = null,

    @Expose
    private val originalName: String? = null,

    @Expose
    private val notes: String? = null,

    @Expose
    var userId: Int = 0,

    var taken: String? = null,

    @Expose
    var imageUrl: String? = null,

    @Expose
    var thumbnailUrl: String? = null,

    @Expose
    var latitude: Double = 0.0,

    @Expose
    var longitude: Double = 0.0,

    @Expose
    var altitude: Int = 0,

    @Expose
    var height: Int = 0,

    @Expose
    var width: Int = 0,

    @Expose
    var typeId: PhotoTypeEnum? = null,

    @Expose
    var activityId: Int = 0,

    @Expose
    var featureId: FeatureTypeEnum? = null,

    @SerializedName("public")
    @Expose
    var isImagePublic: Boolean = false,

    @Expose
    var created: Date? = null,

    @Expose
    var updated: Date? = null,

    @Expose
    var isDeleted: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<CreatePhotoResponse> {
        override fun createFromParcel(parcel: Parcel): CreatePhotoResponse {
            // Each read consumes the next value in the parcel, so the arguments must follow the
            // constructor order and the write order exactly. For typeId and featureId, a flag of 0
            // yields null without reading a string. Otherwise the name is turned back into a
            // constant with valueOf, which throws if the name is not a constant of that enum.
            return CreatePhotoResponse(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else PhotoTypeEnum.valueOf(parcel.readString()!!),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else FeatureTypeEnum.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readInt() != 0
            )
        }

        /**
         * Lets the platform allocate typed arrays when it unparcels lists of these objects.
         */
        override fun newArray(size: Int): Array<CreatePhotoResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(originalName)
        parcel.writeString(notes)
        parcel.writeInt(userId)
        parcel.writeString(taken)
        parcel.writeString(imageUrl)
        parcel.writeString(thumbnailUrl)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(altitude)
        parcel.writeInt(height)
        parcel.writeInt(width)
        // A null typeId writes only the 0 flag and no name. A set typeId writes 1 and then its
        // constant name, which is the pair the reader expects.
        if (typeId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(typeId?.name)
        }
        parcel.writeInt(activityId)
        if (featureId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(featureId?.name)
        }
        // Stored as an int because the reader treats any nonzero value as true.
        parcel.writeInt(if (isImagePublic) 1 else 0)
        parcel.writeSerializable(created)
        parcel.writeSerializable(updated)
        parcel.writeInt(if (isDeleted) 1 else 0)
    }
}

/*
 * Holds one in-app message parsed from JSON, with Gson reading only the @Expose fields and taking
 * the link and flag from the buttonLink and deepLink keys. Callers read the public buttonLink,
 * which rewrites the stored link's scheme when the flag is set. The Parcelable methods write the
 * raw fields in a fixed order, and createFromParcel reads them back in that same order.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

const val internalSchema = "content"

@Keep
data class AppMessage(
    @Expose val id: Int,
    @Expose val imageUrl: String?,
    @Expose val buttonText: String?,
    @Expose @SerializedName("buttonLink") private val _buttonLink: String?,
    @Expose @SerializedName("deepLink") private val _deepLink: Boolean
) : Parcelable {

    val buttonLink: String?
        get() = if (_deepLink) {
            // Deep links are opened through the internal schema instead of http(s)
            _buttonLink?.replaceFirst(Regex("^https?(?=:)"), internalSchema)
        } else {
            _buttonLink
        }


    // Parcelable
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(imageUrl)
        parcel.writeString(buttonText)
        parcel.writeString(_buttonLink)
        parcel.writeInt(if (_deepLink) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AppMessage> {
        override fun createFromParcel(parcel: Parcel) = AppMessage(
            id = parcel.readInt(),
            imageUrl = parcel.readString(),
            buttonText = parcel.readString(),
            _buttonLink = parcel.readString(),
            _deepLink = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<AppMessage?> {
            return arrayOfNulls(size)
        }
    }
}

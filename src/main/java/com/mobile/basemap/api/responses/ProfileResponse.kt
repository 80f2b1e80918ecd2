/*
 * Holds a user profile returned by the API as mutable properties that Gson fills, and flattens it
 * into an Android Parcel so it can be passed between components. The values in the
 * userSubscription JSON key go into userSubscriptions. writeToParcel and Creator.createFromParcel
 * must handle the same fields in the same order and with the same types, because the read side
 * passes values to the constructor by position. The nested UserSubscriptionPlan, UserDevice and
 * AccessToken values are written as parcelables. They are read back with this class's class
 * loader. The CREATOR field at the end is what the framework uses to rebuild instances.
 */
package com.mobile.basemap.api.responses

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mobile.basemap.api.token.AccessToken
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserSubscriptionPlan

/**
 * The order of the constructor parameters is the order createFromParcel supplies values, so
 * adding, removing or moving a property needs the same change in both parceling methods.
 */
data class ProfileResponse(

        @Expose
        var enabled: Boolean = false,
        @Expose
        var lastName: String? = null,
        @Expose
        var zip: String? = null,
        @Expose
        var phone: String? = null,
        @Expose
        var lastUpdated: String? = null,
        @Expose
        var address1: String? = null,
        @Expose
        var address2: String? = null,
        @Expose
        var tokenJson: String? = null,
        @Expose
        var dateOfBirth: String? = null,

        @Expose
        @SerializedName("userSubscription")
        var userSubscriptions: ArrayList<UserSubscriptionPlan>? = null,

        @Expose
        var password: String? = null,
        @Expose
        var city: String? = null,
        @Expose
        var id: String? = null,
        @Expose
        var lastLogin: String? = null,
        @Expose
        var lastInvalidAttempt: String? = null,
        @Expose
        var invalidAttempts: String? = null,
        @Expose
        var passwordSalt: String? = null,
        @Expose
        var email: String? = null,
        @Expose
        var created: String? = null,
        @Expose
        var stateId: String? = null,
        @Expose
        var loginProviderId: Int = 0,
        @Expose
        var trialStatus: Int = 0,
        @Expose
        var profileStatus: Int = 0,
        @Expose
        var deviceId: String? = null,
        @Expose
        var locked: String? = null,
        @Expose
        var photoId: String? = null,
        @Expose
        var termsId: Int = 0,
        @Expose
        var firstName: String? = null,
        @Expose
        var roleId: Int = 0,

        @Expose
        var userDevice: ArrayList<UserDevice> = ArrayList(),

        @Expose
        var accessToken: AccessToken? = null,
        @Expose
        var usersFollowing: Int = 0,
        @Expose
        var usersFollowingMe: Int = 0,
        @Expose
        var attributionId: String? = null,
        @Expose
        val externalLoginId: String? = null
): Parcelable {

    // Zero means no special contents, such as file descriptors, are reported for this object.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The boolean is stored as an int, 1 for true and 0 for false, and the reader treats any
        // nonzero value as true.
        dest.writeInt((if (enabled) 1 else 0))
        dest.writeString(lastName)
        dest.writeString(zip)
        dest.writeString(phone)
        dest.writeString(lastUpdated)
        dest.writeString(address1)
        dest.writeString(address2)
        dest.writeString(tokenJson)
        dest.writeString(dateOfBirth)

        // A null list writes a single 0. A non-null list writes 1, then its size, then each
        // element, so two plans give 1, 2, plan, plan. An empty list writes 1, 0 and reads back as
        // an empty list rather than null.
        userSubscriptions?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { dest.writeParcelable(it, flags) }
        } ?: dest.writeInt(0)

        dest.writeString(password)
        dest.writeString(city)
        dest.writeString(id)
        dest.writeString(lastLogin)
        dest.writeString(lastInvalidAttempt)
        dest.writeString(invalidAttempts)
        dest.writeString(passwordSalt)
        dest.writeString(email)
        dest.writeString(created)
        dest.writeString(stateId)
        dest.writeInt(loginProviderId)
        dest.writeInt(trialStatus)
        dest.writeInt(profileStatus)
        dest.writeString(deviceId)
        dest.writeString(locked)
        dest.writeString(photoId)
        dest.writeInt(termsId)
        dest.writeString(firstName)
        dest.writeInt(roleId)

        // The userDevice list is never null, so only its size and items are written, with no
        // presence flag before them.
        dest.writeInt(userDevice.size)
        userDevice.forEach { dest.writeParcelable(it, flags) }

        // The accessToken can be null, and writeParcelable handles that case so readParcelable
        // returns null on the other side.
        dest.writeParcelable(accessToken, flags)
        dest.writeInt(usersFollowing)
        dest.writeInt(usersFollowingMe)
        dest.writeString(attributionId)
        dest.writeString(externalLoginId)
    }

    // Reads values in the exact sequence writeToParcel wrote them, with each argument consuming
    // its own ints or strings before the next one starts.
    class Creator : Parcelable.Creator<ProfileResponse> {
        override fun createFromParcel(source: Parcel): ProfileResponse {
            return ProfileResponse(
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else {
                        // This block runs only when the presence flag read just before it was
                        // nonzero, and the size that follows is also used as the list's initial
                        // capacity.
                        val collectionSize = source.readInt()
                        val items = ArrayList<UserSubscriptionPlan>(collectionSize)
                        for (i in 0 until collectionSize) {
                            // The non-null assertion matches the write side, which only stores
                            // list elements, so every slot in this loop should hold a plan.
                            items.add(source.readParcelable<UserSubscriptionPlan>(ProfileResponse::class.java.classLoader)!!)
                        }
                        items
                    },
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readString(),
                    source.readInt(),
                    ArrayList<UserDevice>().apply {
                        // This mirrors the writer, which sends a size with no flag, so the result
                        // is always a list and is empty when the size is 0.
                        val size = source.readInt()
                        for (i in 0 until size) {
                            add(source.readParcelable<UserDevice>(ProfileResponse::class.java.classLoader)!!)
                        }
                    },
                    source.readParcelable(ProfileResponse::class.java.classLoader),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString()

            )
        }

        /**
         * Parcel uses this when reading arrays of this type, and the elements stay null until they
         * are filled.
         */
        override fun newArray(size: Int): Array<ProfileResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ProfileResponse> = Creator()
    }
}

/*
 * Holds one harvest log entry and turns it into a server post body: image and location fields
 * copied from an ImageModel, plus species, weapon, hunt type, state and a JSON text of extra
 * fields. Instances come from an ImageModel, from a Parcel or from the JSON in a cursor's data
 * column. Subclasses add typed fields and keep them mirrored inside logFieldsJson. Parcel reads
 * must follow the same order as writeToParcel, after the ImageModel part.
 */
package com.mobile.basemap.datamodel.harvest

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.ActivityLogObject
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.libs.utils.JSONUtils
import com.mobile.basemap.utils.TimeUtil
import java.util.Date

// ServerObject (Java) has getCreated()/getRemoteId() and IServerObject the properties of the same
// JVM names: they are one method on the JVM, inherited from ImageModel.
@Suppress("CONFLICTING_INHERITED_JVM_DECLARATIONS")
open class HarvestLogObjectModel : ImageModel, Parcelable {

    @Expose
    var logFieldsJson = "{}"

    @Expose
    var state: String? = ""

    @Expose
    var speciesId = 0

    @Expose
    var weaponId = 0

    @Expose
    var huntTypeId = 0

    /**
     * A null imageModel gives null paths, ids and created time, 0.0 coordinates, an empty name,
     * and 0 for both local and remote ids.
     */
    constructor(imageModel: ImageModel?) {
        state = ""
        imagePath = imageModel?.imagePath
        originalName = imageModel?.originalName
        thumbnailUrl = imageModel?.thumbnailUrl
        featureId = imageModel?.featureId
        typeId = imageModel?.typeId
        latitude = imageModel?.latitude ?: 0.0
        longitude = imageModel?.longitude ?: 0.0
        name = imageModel?.name ?: ""
        localId = imageModel?.localId ?: 0L
        remoteId = imageModel?.remoteId ?: 0L
        created = imageModel?.created
    }

    constructor(parcel: Parcel) : super(parcel) {
        state = ""
        logFieldsJson = parcel.readString() ?: "{}"
        speciesId = parcel.readInt()
        weaponId = parcel.readInt()
        huntTypeId = parcel.readInt()
        // A null state written by writeToParcel comes back here as an empty string.
        state = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(logFieldsJson)
        parcel.writeInt(speciesId)
        parcel.writeInt(weaponId)
        parcel.writeInt(huntTypeId)
        parcel.writeString(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun getPostBody(displayDate: Date? = null): ActivityLog.ActivityLogPostBody {
        val log = ActivityLog()
        log.activityId = HUNTING_ACTIVITY_ID
        log.displayDate = displayDate
        log.created = TimeUtil.currentTimeUtc()
        log.updated  = TimeUtil.currentTimeUtc()
        log.visibilityId = privacyId
        log.localObjectId = localId
        log.speciesId = speciesId
        log.weaponId = weaponId
        log.huntTypeId = huntTypeId
        log.state = state
        log.logFieldsJson = logFieldsJson

        // Attaches this model as a log object after the ids and fields above have been copied onto
        // the log.
        log.activityLogObjects.add(ActivityLogObject.newInstance(this))
        return log.postBody
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HarvestLogObjectModel> {
            override fun createFromParcel(parcel: Parcel): HarvestLogObjectModel {
                return HarvestLogObjectModel(parcel)
            }

            override fun newArray(size: Int): Array<HarvestLogObjectModel?> {
                return arrayOfNulls(size)
            }
        }

        fun fromCursor(cursor: Cursor): HarvestLogObjectModel {
            // Throws IllegalArgumentException when the cursor has no data column; Gson sets fields
            // straight from the JSON without calling any setters.
            val json = cursor.getString(cursor.getColumnIndexOrThrow("data"))
            return JSONUtils.GSON.fromJson(json, HarvestLogObjectModel::class.java)
        }
    }

    // Keeps only the part of the trimmed value before its first space.
    protected fun parseValue(value : String?) : String? {
        var value = value
        // Example: " 12 lbs" gives "12", but " 12 " has no inner space and comes back untrimmed;
        // null passes through.
        if (value != null) {
            if (value.trim().contains(" ")) {
                val trimmed = value.trim()
                value = trimmed.substring(0, trimmed.indexOf(" ")).trim()
            }
        }
        return value
    }
}

/*
 * Extends a harvest log with a waterfowl total and sex, and copies each value into the
 * logFieldsJson string so the JSON form stays in step with the typed fields. Instances come from
 * another log or image model, from a Parcel, or from a database cursor row whose data column holds
 * the Gson-serialized object. fromCursor then reads the two values back out of logFieldsJson.
 */
package com.mobile.basemap.datamodel.harvest

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.libs.utils.JSONUtils
import org.json.JSONException
import org.json.JSONObject

// ServerObject (Java) has getCreated()/getRemoteId() and IServerObject the properties of the same
// JVM names: they are one method on the JVM, inherited from ImageModel.
@Suppress("CONFLICTING_INHERITED_JVM_DECLARATIONS")
class WaterfowlLogObjectModel : HarvestLogObjectModel, Parcelable {


    @Expose
    var total: Int? = null
        set(value) {
            // Each write parses logFieldsJson again, puts the key and stores the string back, so
            // logFieldsJson must already hold valid JSON before total or sex is set.
            field = value
            val json = JSONObject(logFieldsJson)
            json.put("total", total)
            logFieldsJson = json.toString()
        }
    @Expose
    var sex: String? = null
        set(value) {
            field = value
            val json = JSONObject(logFieldsJson)
            json.put("sex", sex)
            logFieldsJson = json.toString()
        }

    /**
     * Copies the image fields through the ImageModel constructor, then copies the harvest ids and
     * state.
     */
    constructor(logObject: HarvestLogObjectModel) : this(logObject as ImageModel) {
        speciesId = logObject.speciesId
        weaponId = logObject.weaponId
        huntTypeId = logObject.huntTypeId
        privacyId = logObject.privacyId
        state = logObject.state
    }

    constructor(imageModel: ImageModel) : super(imageModel)

    constructor(`in`: Parcel) : super(`in`) {
        // The read order must match writeToParcel: parent fields first, then total as a nullable
        // boxed value, then sex.
        total = `in`.readValue(Int::class.java.classLoader) as Int?
        sex = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeValue(total)
        dest.writeString(sex)
    }

    override fun describeContents() = 0


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaterfowlLogObjectModel> = object : Parcelable.Creator<WaterfowlLogObjectModel> {
            override fun createFromParcel(`in`: Parcel) = WaterfowlLogObjectModel(`in`)
            override fun newArray(size: Int) = arrayOfNulls<WaterfowlLogObjectModel>(size)
        }

        @Throws(JSONException::class)
        fun fromCursor(cursor: Cursor): HarvestLogObjectModel {
            val json = cursor.getString(cursor.getColumnIndexOrThrow("data"))
            val harvestObject = JSONUtils.GSON.fromJson(json, WaterfowlLogObjectModel::class.java)
            val jsonLog = JSONObject(harvestObject.logFieldsJson)
            // A missing total or sex reads back as null. Both assignments also rewrite
            // logFieldsJson through the setters.
            harvestObject.total = if (jsonLog.isNull("total")) null else jsonLog.getInt("total")
            harvestObject.sex = jsonLog.optString("sex", null)
            return harvestObject
        }
    }
}

/*
 * Small game harvest log that adds sex, length and weight to HarvestLogObjectModel and keeps them
 * mirrored inside logFieldsJson, which is what the post body sends. Values flow in through the
 * setters, whether they come from a Parcel or from the cursor JSON. Each write re-serializes the
 * whole field object. The parcel layout appends sex, length and weight after the base fields, in
 * that order.
 */
package com.mobile.basemap.datamodel.harvest

import android.database.Cursor
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.libs.utils.JSONUtils

import org.json.JSONObject

// ServerObject (Java) has getCreated()/getRemoteId() and IServerObject the properties of the same
// JVM names: they are one method on the JVM, inherited from ImageModel.
@Suppress("CONFLICTING_INHERITED_JVM_DECLARATIONS")
class SmallGameLogObjectModel : HarvestLogObjectModel, Parcelable {

    // Each setter also mirrors its value into logFieldsJson.
    @Expose
    var sex: String? = null
        set(value) {
            field = value
            // Parsing throws JSONException if logFieldsJson is not object text; putting a null
            // value removes the key, so {"sex":"M"} becomes {} when sex is set to null.
            val jobj = JSONObject(logFieldsJson)
            jobj.put("sex", value)
            logFieldsJson = jobj.toString()
        }

    @Expose
    var length: Double? = null
        set(value) {
            field = value
            val jobj = JSONObject(logFieldsJson)
            jobj.put("length", value)
            logFieldsJson = jobj.toString()
        }

    @Expose
    var weight: Double? = null
        set(value) {
            field = value
            val jobj = JSONObject(logFieldsJson)
            jobj.put("weight", value)
            logFieldsJson = jobj.toString()
        }

    /**
     * logFieldsJson is not copied from logObject and keeps its starting "{}", so the extra fields
     * are set afterwards.
     */
    constructor(logObject: HarvestLogObjectModel) : super(logObject) {
        speciesId = logObject.speciesId
        weaponId = logObject.weaponId
        huntTypeId = logObject.huntTypeId
        privacyId = logObject.privacyId
        state = logObject.state
    }

    constructor(imageModel: ImageModel) : super(imageModel)

    constructor(parcel: Parcel) : super(parcel) {
        // These setters run after super has read logFieldsJson, so the parcel values overwrite
        // what that text held for these keys.
        sex = parcel.readString()
        length = parcel.readValue(Double::class.java.classLoader) as Double?
        weight = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(sex)
        parcel.writeValue(length)
        parcel.writeValue(weight)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmallGameLogObjectModel> {
            override fun createFromParcel(parcel: Parcel): SmallGameLogObjectModel {
                return SmallGameLogObjectModel(parcel)
            }

            override fun newArray(size: Int): Array<SmallGameLogObjectModel?> {
                return arrayOfNulls(size)
            }
        }

        fun fromCursor(cursor: Cursor): HarvestLogObjectModel {
            val json = cursor.getString(cursor.getColumnIndexOrThrow("data"))
            val harvestObject = JSONUtils.GSON.fromJson(json, SmallGameLogObjectModel::class.java)
            val jobj = JSONObject(harvestObject.logFieldsJson)

            // A missing key reads back as null, and getDouble also accepts numeric strings; the
            // setters then write the same values back into logFieldsJson.
            harvestObject.sex = jobj.optString("sex", null)
            harvestObject.length = if (jobj.isNull("length")) null else jobj.getDouble("length")
            harvestObject.weight = if (jobj.isNull("weight")) null else jobj.getDouble("weight")
            return harvestObject
        }
    }
}

/*
 * Trapping harvest log that adds weight, sex and a total count to HarvestLogObjectModel, keeping
 * each one mirrored in logFieldsJson through its setter. It can be built from another log model,
 * an ImageModel, a Parcel, or the JSON in a cursor's data column. Along each of these paths the
 * typed fields end up written back into logFieldsJson. Parcel fields follow the base fields in the
 * order weight, sex, total.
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
class TrappingLogObjectModel : HarvestLogObjectModel, Parcelable {

    // Each setter also mirrors its value into logFieldsJson.
    @Expose
    var weight : Double? = null
        set(value) {
            field = value
            // Example: starting from "{}", setting weight to 2.5 and then total to 3 leaves
            // {"weight":2.5,"total":3}; a null value removes its key.
            val jobj = JSONObject(logFieldsJson)
            jobj.put("weight", value)
            logFieldsJson = jobj.toString()
        }

    @Expose
    var sex : String? = null
        set(value) {
            field = value
            val jobj = JSONObject(logFieldsJson)
            jobj.put("sex", value)
            logFieldsJson = jobj.toString()
        }

    @Expose
    var total : Int? = null
        set(value) {
            field = value
            val jobj = JSONObject(logFieldsJson)
            jobj.put("total", value)
            logFieldsJson = jobj.toString()
        }

    /**
     * Beyond the image fields, only ids, privacy and state are copied; logFieldsJson starts as
     * "{}".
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
        // Read order must match writeToParcel; writeValue marks nulls, so a null weight or total
        // reads back as null.
        weight = parcel.readValue(Double::class.java.classLoader) as Double?
        sex = parcel.readString()
        total = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(weight)
        parcel.writeString(sex)
        parcel.writeValue(total)
    }

    override fun describeContents(): Int {
        // Returns the base value, 0.
        return super.describeContents()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TrappingLogObjectModel> = object : Parcelable.Creator<TrappingLogObjectModel> {
            override fun createFromParcel(parcel: Parcel): TrappingLogObjectModel {
                return TrappingLogObjectModel(parcel)
            }

            override fun newArray(size: Int): Array<TrappingLogObjectModel?> {
                return arrayOfNulls(size)
            }
        }

        fun fromCursor(cursor: Cursor): HarvestLogObjectModel {
            val json = cursor.getString(cursor.getColumnIndexOrThrow("data"))
            val harvestObject = JSONUtils.GSON.fromJson(json, TrappingLogObjectModel::class.java)
            val jobj = JSONObject(harvestObject.logFieldsJson)
            // getInt truncates a decimal total, and a missing key reads back as null.
            harvestObject.weight = if (jobj.isNull("weight")) null else jobj.getDouble("weight")
            harvestObject.sex = jobj.optString("sex", null)
            harvestObject.total = if (jobj.isNull("total")) null else jobj.getInt("total")
            return harvestObject
        }
    }


}

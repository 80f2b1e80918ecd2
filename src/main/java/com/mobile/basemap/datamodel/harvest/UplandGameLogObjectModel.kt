/*
 * Upland game harvest log that adds beard length, spur length, sex, weight and a total count to
 * HarvestLogObjectModel. Each setter keeps its typed field in logFieldsJson, so logFieldsJson is
 * the copy that getPostBody sends. The typed fields let callers read the same values directly.
 * Construction from a Parcel or from cursor JSON routes every value through those setters. The
 * parcel carries the five fields after the base fields, in declaration order.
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
class UplandGameLogObjectModel : HarvestLogObjectModel, Parcelable {

    // Each setter also mirrors its value into logFieldsJson.
    @Expose
    var beardLength : Double? = null
        set(value) {
            field = value
            // Rebuilds the whole field object on every write, so setting all five fields parses
            // and serializes the text five times; invalid object text throws JSONException.
            val jobj = JSONObject(logFieldsJson)
            jobj.put("beardLength", value)
            logFieldsJson = jobj.toString()
        }

    @Expose
    var spurLength : Double? = null
        set(value) {
            field = value
            val jobj = JSONObject(logFieldsJson)
            jobj.put("spurLength", value)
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
    var weight : Double? = null
        set(value) {
            field = value
            val jobj = JSONObject(logFieldsJson)
            jobj.put("weight", value)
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
     * Carries over ids, privacy and state but not logFieldsJson, which keeps its starting "{}"
     * until the setters fill it.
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
        // Must follow the write order beardLength, spurLength, sex, weight, total; a shift would
        // load a value into the wrong field or fail the cast.
        beardLength = parcel.readValue(Double::class.java.classLoader) as Double?
        spurLength = parcel.readValue(Double::class.java.classLoader) as Double?
        sex = parcel.readString()
        weight = parcel.readValue(Double::class.java.classLoader) as Double?
        total = parcel.readValue(Int::class.java.classLoader) as Int?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(beardLength)
        parcel.writeValue(spurLength)
        parcel.writeString(sex)
        parcel.writeValue(weight)
        parcel.writeValue(total)
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UplandGameLogObjectModel> = object : Parcelable.Creator<UplandGameLogObjectModel> {
            override fun createFromParcel(parcel: Parcel): UplandGameLogObjectModel {
                return UplandGameLogObjectModel(parcel)
            }

            override fun newArray(size: Int): Array<UplandGameLogObjectModel?> {
                return arrayOfNulls(size)
            }
        }

        fun fromCursor(cursor: Cursor): HarvestLogObjectModel {
            val json = cursor.getString(cursor.getColumnIndexOrThrow("data"))
            val harvestObject = JSONUtils.GSON.fromJson(json, UplandGameLogObjectModel::class.java)
            val jobj = JSONObject(harvestObject.logFieldsJson)
            // A key absent from logFieldsJson reads back as null.
            harvestObject.beardLength = if (jobj.isNull("beardLength")) null else jobj.getDouble("beardLength")
            harvestObject.spurLength = if (jobj.isNull("spurLength")) null else jobj.getDouble("spurLength")
            harvestObject.sex = jobj.optString("sex", null)
            harvestObject.weight = if (jobj.isNull("weight")) null else jobj.getDouble("weight")
            harvestObject.total = if (jobj.isNull("total")) null else jobj.getInt("total")
            return harvestObject
        }
    }


}

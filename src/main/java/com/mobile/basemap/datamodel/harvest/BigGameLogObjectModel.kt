/*
 * Models a big-game harvest log whose measurements live both in typed fields and in the inherited
 * log fields JSON string, which each setter reparses, updates by one key and writes back.
 * Instances are built from another log object (copying its ids), from a Parcel read in the same
 * order writeToParcel writes, or from a database cursor. For a cursor, Gson builds the object
 * first and every typed field is then refilled from the JSON keys.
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

// Each setter also mirrors its value into the log fields JSON.
// ServerObject (Java) has getCreated()/getRemoteId() and IServerObject the properties of the same
// JVM names: they are one method on the JVM, inherited from ImageModel.
@Suppress("CONFLICTING_INHERITED_JVM_DECLARATIONS")
class BigGameLogObjectModel : HarvestLogObjectModel, Parcelable {

    /**
     * The cast selects the ImageModel constructor for the shared base state, then species, weapon,
     * hunt type, privacy and state are copied over; every big-game field starts null.
     */
    constructor(logObject: HarvestLogObjectModel) : this(logObject as ImageModel) {
        speciesId = logObject.speciesId
        weaponId = logObject.weaponId
        huntTypeId = logObject.huntTypeId
        setPrivacyId(logObject.getPrivacyId())
        state = logObject.state
    }

    constructor(imageModel: ImageModel) : super(imageModel)

    /**
     * Reads must follow writeToParcel's order exactly, after super consumes the base fields;
     * swapping two reads shifts every later value and can make a cast fail. Going through the
     * setters also rebuilds the log fields JSON once per field.
     */
    constructor(`in`: Parcel) : super(`in`) {
        unit = `in`.readString()
        // readValue returns the boxed value or null exactly as writeValue stored it, so the cast
        // to Double? keeps an absent measurement null.
        hornLength = `in`.readValue(Double::class.java.classLoader) as Double?
        hornSpread = `in`.readValue(Double::class.java.classLoader) as Double?
        weight = `in`.readValue(Double::class.java.classLoader) as Double?
        length = `in`.readValue(Double::class.java.classLoader) as Double?
        daysHunted = `in`.readValue(Int::class.java.classLoader) as Int?
        netScore = `in`.readValue(Double::class.java.classLoader) as Double?
        skullSize = `in`.readValue(Double::class.java.classLoader) as Double?
        sex = `in`.readString()
        entry = `in`.readString()
        antlerSpread = `in`.readValue(Double::class.java.classLoader) as Double?
        hornCircumference = `in`.readValue(Double::class.java.classLoader) as Double?
        antlerPTSL = `in`.readValue(Int::class.java.classLoader) as Int?
        antlerPTSR = `in`.readValue(Int::class.java.classLoader) as Int?
        grossScore = `in`.readValue(Double::class.java.classLoader) as Double?
        antlers = `in`.readString()
        gearComments = `in`.readString()
    }

    /**
     * Every measurement is nullable so an unset value stays distinct from zero, and null survives
     * parceling through writeValue and readValue.
     */
    @Expose
    var unit: String? = null
    set(unit) {
        // The field keeps the parseValue result while the JSON receives the raw argument, so the
        // two differ whenever parseValue changes the text; the other string setters behave the
        // same way.
        field = parseValue(value = unit)
        val logFields = JSONObject(logFieldsJson)
        // With a null value, put removes the key rather than storing JSON null, so clearing a
        // field drops it from the JSON entirely.
        logFields.put("unit", unit)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var hornLength: Double? = null
    set(hornLength) {
        field = hornLength
        val logFields = JSONObject(logFieldsJson)
        // A nullable Double goes through JSONObject.put(String, Object), which rejects NaN and
        // infinite values with JSONException.
        logFields.put("hornLength", hornLength)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var hornSpread: Double? = null
    set(hornSpread) {
        field = hornSpread
        val logFields = JSONObject(logFieldsJson)
        logFields.put("hornSpread", hornSpread)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var weight: Double? = null
    set(weight) {
        field = weight
        val logFields = JSONObject(logFieldsJson)
        logFields.put("weight", weight)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var length: Double? = null
    set(length) {
        field = length
        val logFields = JSONObject(logFieldsJson)
        logFields.put("length", length)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var daysHunted: Int? = null
    set(daysHunted) {
        field = daysHunted
        val logFields = JSONObject(logFieldsJson)
        logFields.put("daysHunted", daysHunted)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var netScore: Double? = null
    set(netScore) {
        field = netScore
        val logFields = JSONObject(logFieldsJson)
        logFields.put("netScore", netScore)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var skullSize: Double? = null
    set(skullSize) {
        field = skullSize
        val logFields = JSONObject(logFieldsJson)
        logFields.put("skullSize", skullSize)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var sex: String? = null
    set(sex) {
        field = parseValue(value = sex)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("sex", sex)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var entry: String? = null
    set(entry) {
        field = parseValue(value = entry)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("entry", entry)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var antlerSpread: Double? = null
    set(antlerSpread) {
        field = antlerSpread
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlerSpread", antlerSpread)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var hornCircumference: Double? = null
    set(hornCircumference) {
        field = hornCircumference
        val logFields = JSONObject(logFieldsJson)
        logFields.put("hornCircumference", hornCircumference)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var antlerPTSL: Int? = null
    set(antlerPTSL) {
        field = antlerPTSL
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlerPTSL", antlerPTSL)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var antlerPTSR: Int? = null
    set(antlerPTSR) {
        field = antlerPTSR
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlerPTSR", antlerPTSR)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var grossScore: Double? = null
    set(grossScore) {
        field = grossScore
        val logFields = JSONObject(logFieldsJson)
        logFields.put("grossScore", grossScore)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var antlers: String? = null
    set(antlers) {
        field = parseValue(value = antlers)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlers", antlers)
        logFieldsJson = logFields.toString()
    }

    @Expose
    var gearComments: String? = null
    set(gearComments) {
        field = parseValue(value = gearComments)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("gearComments", gearComments)
        logFieldsJson = logFields.toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The base class writes first, matching the super(in) call that runs before any field read
        // in the Parcel constructor.
        super.writeToParcel(dest, flags)
        // Strings use writeString and numbers use writeValue, which records a type tag and allows
        // null; the Parcel constructor mirrors each choice one for one.
        dest.writeString(this.unit)
        dest.writeValue(this.hornLength)
        dest.writeValue(this.hornSpread)
        dest.writeValue(this.weight)
        dest.writeValue(this.length)
        dest.writeValue(this.daysHunted)
        dest.writeValue(this.netScore)
        dest.writeValue(this.skullSize)
        dest.writeString(this.sex)
        dest.writeString(this.entry)
        dest.writeValue(this.antlerSpread)
        dest.writeValue(this.hornCircumference)
        dest.writeValue(this.antlerPTSL)
        dest.writeValue(this.antlerPTSR)
        dest.writeValue(this.grossScore)
        dest.writeString(this.antlers)
        dest.writeString(this.gearComments)
    }

    override fun describeContents(): Int {
        // Zero means the parceled contents carry no file descriptors.
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BigGameLogObjectModel> = object : Parcelable.Creator<BigGameLogObjectModel> {
            override fun createFromParcel(parcel: Parcel): BigGameLogObjectModel {
                return BigGameLogObjectModel(parcel)
            }

            override fun newArray(size: Int): Array<BigGameLogObjectModel?> {
                // The framework fills these null slots itself after allocation.
                return arrayOfNulls(size)
            }
        }

        /**
         * getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no data
         * column, before any parsing happens.
         */
        @Throws(JSONException::class)
        fun fromCursor(cursor: Cursor): HarvestLogObjectModel {
            val dataCursor = cursor.getString(cursor.getColumnIndexOrThrow("data"))
            val logObjectModel = JSONUtils.GSON.fromJson<BigGameLogObjectModel>(dataCursor, BigGameLogObjectModel::class.java)


            // A key removed by setting a field to null, or never set, reads back as null.
            val objectValues = JSONObject(logObjectModel.logFieldsJson)

            // optString converts a stored number to text, so a unit stored as 12 comes back as
            // "12".
            logObjectModel.unit = objectValues.optString("unit", null)
            logObjectModel.hornLength = if (objectValues.isNull("hornLength")) null else objectValues.getDouble("hornLength")
            logObjectModel.hornSpread = if (objectValues.isNull("hornSpread")) null else objectValues.getDouble("hornSpread")
            logObjectModel.weight = if (objectValues.isNull("weight")) null else objectValues.getDouble("weight")
            logObjectModel.length = if (objectValues.isNull("length")) null else objectValues.getDouble("length")
            // getInt truncates a stored double, so daysHunted 3.7 comes back as 3 and the setter
            // then writes 3 back into the JSON.
            logObjectModel.daysHunted = if (objectValues.isNull("daysHunted")) null else objectValues.getInt("daysHunted")
            logObjectModel.netScore = if (objectValues.isNull("netScore")) null else objectValues.getDouble("netScore")
            logObjectModel.skullSize = if (objectValues.isNull("skullSize")) null else objectValues.getDouble("skullSize")
            logObjectModel.sex = objectValues.optString("sex", null)
            logObjectModel.entry = objectValues.optString("entry", null)
            logObjectModel.antlerSpread = if (objectValues.isNull("antlerSpread")) null else objectValues.getDouble("antlerSpread")
            logObjectModel.hornCircumference = if (objectValues.isNull("hornCircumference")) null else objectValues.getDouble("hornCircumference")
            logObjectModel.antlerPTSL = if (objectValues.isNull("antlerPTSL")) null else objectValues.getInt("antlerPTSL")
            logObjectModel.antlerPTSR = if (objectValues.isNull("antlerPTSR")) null else objectValues.getInt("antlerPTSR")
            logObjectModel.grossScore = if (objectValues.isNull("grossScore")) null else objectValues.getDouble("grossScore")
            logObjectModel.antlers = objectValues.optString("antlers", null)
            logObjectModel.gearComments = objectValues.optString("gearComments", null)

            // The declared return type is the base class, but the object returned is always a
            // BigGameLogObjectModel.
            return logObjectModel

        }
    }


}

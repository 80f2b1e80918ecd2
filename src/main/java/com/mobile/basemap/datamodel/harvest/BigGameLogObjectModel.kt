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
class BigGameLogObjectModel : HarvestLogObjectModel, Parcelable {

    /**
     * Every measurement is nullable so an unset value stays distinct from zero, and null survives
     * parceling through writeValue and readValue.
     */
    @Expose
    private var unit: String? = null
    @Expose
    private var hornLength: Double? = null
    @Expose
    private var hornSpread: Double? = null
    @Expose
    private var weight: Double? = null
    @Expose
    private var length: Double? = null
    @Expose
    private var daysHunted: Int? = null
    @Expose
    private var netScore: Double? = null
    @Expose
    private var skullSize: Double? = null
    @Expose
    private var sex: String? = null
    @Expose
    private var entry: String? = null
    @Expose
    private var antlerSpread: Double? = null
    @Expose
    private var hornCircumference: Double? = null
    @Expose
    private var antlerPTSL: Int? = null
    @Expose
    private var antlerPTSR: Int? = null
    @Expose
    private var grossScore: Double? = null
    @Expose
    private var antlers: String? = null
    @Expose
    private var gearComments: String? = null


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
        setUnit(unit = `in`.readString())
        // readValue returns the boxed value or null exactly as writeValue stored it, so the cast
        // to Double? keeps an absent measurement null.
        setHornLength(hornLength = `in`.readValue(Double::class.java.classLoader) as Double?)
        setHornSpread(hornSpread = `in`.readValue(Double::class.java.classLoader) as Double?)
        setWeight(weight = `in`.readValue(Double::class.java.classLoader) as Double?)
        setLength(length = `in`.readValue(Double::class.java.classLoader) as Double?)
        setDaysHunted(daysHunted = `in`.readValue(Int::class.java.classLoader) as Int?)
        setNetScore(netScore = `in`.readValue(Double::class.java.classLoader) as Double?)
        setSkullSize(skullSize = `in`.readValue(Double::class.java.classLoader) as Double?)
        setSex(sex = `in`.readString())
        setEntry(entry = `in`.readString())
        setAntlerSpread(antlerSpread = `in`.readValue(Double::class.java.classLoader) as Double?)
        setHornCircumference(hornCircumference = `in`.readValue(Double::class.java.classLoader) as Double?)
        setAntlerPTSL(antlerPTSL = `in`.readValue(Int::class.java.classLoader) as Int?)
        setAntlerPTSR(antlerPTSR = `in`.readValue(Int::class.java.classLoader) as Int?)
        setGrossScore(grossScore = `in`.readValue(Double::class.java.classLoader) as Double?)
        setAntlers(antlers = `in`.readString())
        setGearComments(gearComments = `in`.readString())
    }

    fun getUnit(): String? {
        return this.unit
    }

    fun setUnit(unit: String?) {
        // The field keeps the parseValue result while the JSON receives the raw argument, so the
        // two differ whenever parseValue changes the text; the other string setters behave the
        // same way.
        this.unit = parseValue(value = unit)
        val logFields = JSONObject(logFieldsJson)
        // With a null value, put removes the key rather than storing JSON null, so clearing a
        // field drops it from the JSON entirely.
        logFields.put("unit", unit)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getHornLength(): Double? {
        return this.hornLength
    }

    fun setHornLength(hornLength: Double?) {
        this.hornLength = hornLength
        val logFields = JSONObject(logFieldsJson)
        // A nullable Double goes through JSONObject.put(String, Object), which rejects NaN and
        // infinite values with JSONException.
        logFields.put("hornLength", hornLength)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getHornSpread(): Double? {
        return this.hornSpread
    }

    fun setHornSpread(hornSpread: Double?) {
        this.hornSpread = hornSpread
        val logFields = JSONObject(logFieldsJson)
        logFields.put("hornSpread", hornSpread)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getWeight(): Double? {
        return this.weight
    }

    fun setWeight(weight: Double?) {
        this.weight = weight
        val logFields = JSONObject(logFieldsJson)
        logFields.put("weight", weight)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getLength(): Double? {
        return this.length
    }

    fun setLength(length: Double?) {
        this.length = length
        val logFields = JSONObject(logFieldsJson)
        logFields.put("length", length)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getDaysHunted(): Int? {
        return this.daysHunted
    }

    fun setDaysHunted(daysHunted: Int?) {
        this.daysHunted = daysHunted
        val logFields = JSONObject(logFieldsJson)
        logFields.put("daysHunted", daysHunted)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getNetScore(): Double? {
        return this.netScore
    }

    fun setNetScore(netScore: Double?) {
        this.netScore = netScore
        val logFields = JSONObject(logFieldsJson)
        logFields.put("netScore", netScore)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getSkullSize(): Double? {
        return this.skullSize
    }

    fun setSkullSize(skullSize: Double?) {
        this.skullSize = skullSize
        val logFields = JSONObject(logFieldsJson)
        logFields.put("skullSize", skullSize)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getSex(): String? {
        return this.sex
    }

    fun setSex(sex: String?) {
        this.sex = parseValue(value = sex)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("sex", sex)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getEntry(): String? {
        return this.entry
    }

    fun setEntry(entry: String?) {
        this.entry = parseValue(value = entry)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("entry", entry)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getAntlerSpread(): Double? {
        return this.antlerSpread
    }

    fun setAntlerSpread(antlerSpread: Double?) {
        this.antlerSpread = antlerSpread
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlerSpread", antlerSpread)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getHornCircumference(): Double? {
        return this.hornCircumference
    }

    fun setHornCircumference(hornCircumference: Double?) {
        this.hornCircumference = hornCircumference
        val logFields = JSONObject(logFieldsJson)
        logFields.put("hornCircumference", hornCircumference)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getAntlerPTSL(): Int? {
        return this.antlerPTSL
    }

    fun setAntlerPTSL(antlerPTSL: Int?) {
        this.antlerPTSL = antlerPTSL
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlerPTSL", antlerPTSL)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getAntlerPTSR(): Int? {
        return this.antlerPTSR
    }

    fun setAntlerPTSR(antlerPTSR: Int?) {
        this.antlerPTSR = antlerPTSR
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlerPTSR", antlerPTSR)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getGrossScore(): Double? {
        return this.grossScore
    }

    fun setGrossScore(grossScore: Double?) {
        this.grossScore = grossScore
        val logFields = JSONObject(logFieldsJson)
        logFields.put("grossScore", grossScore)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getAntlers(): String? {
        return this.antlers
    }

    fun setAntlers(antlers: String?) {
        this.antlers = parseValue(value = antlers)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("antlers", antlers)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
    }

    fun getGearComments(): String? {
        return this.gearComments
    }

    fun setGearComments(gearComments: String?) {
        this.gearComments = parseValue(value = gearComments)
        val logFields = JSONObject(logFieldsJson)
        logFields.put("gearComments", gearComments)
        val updatedValues = logFields.toString()
        logFieldsJson = updatedValues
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


            // Every key read below must exist: getString, getDouble and getInt throw JSONException
            // on a missing key, and a key removed by setting a field to null counts as missing.
            val objectValues = JSONObject(logObjectModel.logFieldsJson)

            // getString converts a stored number to text, so a unit stored as 12 comes back as
            // "12".
            logObjectModel.setUnit(unit = objectValues.getString("unit"))
            logObjectModel.setHornLength(hornLength = objectValues.getDouble("hornLength"))
            logObjectModel.setHornSpread(hornSpread = objectValues.getDouble("hornSpread"))
            logObjectModel.setWeight(weight = objectValues.getDouble("weight"))
            logObjectModel.setLength(length = objectValues.getDouble("length"))
            // getInt truncates a stored double, so daysHunted 3.7 comes back as 3 and the setter
            // then writes 3 back into the JSON.
            logObjectModel.setDaysHunted(daysHunted = objectValues.getInt("daysHunted"))
            logObjectModel.setNetScore(netScore = objectValues.getDouble("netScore"))
            logObjectModel.setSkullSize(skullSize = objectValues.getDouble("skullSize"))
            logObjectModel.setSex(sex = objectValues.getString("sex"))
            logObjectModel.setEntry(entry = objectValues.getString("entry"))
            logObjectModel.setAntlerSpread(antlerSpread = objectValues.getDouble("antlerSpread"))
            logObjectModel.setHornCircumference(hornCircumference = objectValues.getDouble("hornCircumference"))
            logObjectModel.setAntlerPTSL(antlerPTSL = objectValues.getInt("antlerPTSL"))
            logObjectModel.setAntlerPTSR(antlerPTSR = objectValues.getInt("antlerPTSR"))
            logObjectModel.setGrossScore(grossScore = objectValues.getDouble("grossScore"))
            logObjectModel.setAntlers(antlers = objectValues.getString("antlers"))
            logObjectModel.setGearComments(gearComments = objectValues.getString("gearComments"))

            // The declared return type is the base class, but the object returned is always a
            // BigGameLogObjectModel.
            return logObjectModel

        }
    }


}

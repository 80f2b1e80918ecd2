/*
 * Shows a dialog for picking a new weather or track value, either as a number with a fraction and
 * a unit or as a time of day. onCreate uses `state` to choose the mode. In number mode it fills
 * the value arrays, shows them in three NumberPickers, preselects entries that match
 * currentValueString, and then attaches listeners. In time mode it shows a TimePicker instead.
 * Each listener stores the picked indices and rebuilds newFieldValue, newValue and newUnits, and
 * it echoes the text into tvCurrentValue. Save hands these fields to tvNewValue and the listener,
 * while Cancel only dismisses. The arrays must be populated before they are displayed, because the
 * pickers read them as displayed values.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import com.mobile.basemap.R
import com.mobile.basemap.common.Units
import java.lang.ref.WeakReference
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * `state` should be one of the companion constants and picks the editing mode. currentValueString
 * is shown as-is and also parsed to preselect the pickers. tvNewValue, when not null, receives the
 * final text on Save. weatherObjectPosition is passed back unchanged to the listener.
 */
open class WeatherDetailsBaseDialog(
    context: Context,
    title: String?,
    val currentValueString: String?,
    private var state: Int,
    private var tvNewValue: TextView?,
    var listener: WeatherChangedValueInfoListener?,
    var weatherObjectPosition: Int
) : Dialog(context), View.OnClickListener {
    private val mContext: WeakReference<Context> = WeakReference(context)
    /**
     * Holds the number without its unit, such as "21.05". It stays null in time mode and until a
     * number picker changes.
     */
    private var newValue: String? = null
    val title: String? = title
    private var newUnits: Units? = null
    /**
     * These hold the picker indices currently selected and are shared by the three listeners. Each
     * listener combines its own new index with the stored indices of the other two pickers.
     */
    private var currentFirstSpinnerValue = 0
    private var currentSecondSpinnerValue = 0
    private var currentUnitSpinnerValue = 0
    /**
     * Each array is sized by a companion constant and stays all nulls until
     * populateValuesIntoSpinners fills it. intermediateValues is shared by every numeric mode.
     */
    private var temperatureValues: Array<String?> = arrayOfNulls(TEMPERATURE_VALUES_ARRAY_SIZE)
    private var intermediateValues: Array<String?> = arrayOfNulls(INTERMEDIATE_VALUES_ARRAY_SIZE)
    private var pressureValues: Array<String?> = arrayOfNulls(PRESSURE_VALUES_ARRAY_SIZE)
    private var tideLevelValues: Array<String?> = arrayOfNulls(TIDE_LEVEL_VALUES_ARRAY_SIZE)
    private var trackElevationValues: Array<String?> =
        arrayOfNulls(TRACK_ELEVATION_VALUES_ARRAY_SIZE)
    private var waterTempValues: Array<String?> = arrayOfNulls(WATER_TEMP_VALUES_ARRAY_SIZE)
    private var distanceValues: Array<String?> = arrayOfNulls(DISTANCE_VALUE_ARRAY_SIZE)
    /**
     * The order of each array matches the indices of the units picker. The temperature and water
     * temperature modes share temperatureUnits.
     */
    private var temperatureUnits: Array<Units> = arrayOf(Units.FAHRENHEIT, Units.CELSIUS)
    private var pressureUnits: Array<Units> = arrayOf(Units.MBAR, Units.INHG)
    private var tideUnits: Array<Units> = arrayOf(Units.M, Units.FT)
    private var trackElevationUnits: Array<Units> = arrayOf(Units.M, Units.FT)
    private var distanceUnits: Array<Units> = arrayOf(Units.MI, Units.KM)
    /**
     * Holds the full display text, including the unit or the AM/PM string. Save only acts when
     * this is non-empty, so a dialog whose pickers were never moved saves nothing.
     */
    private var newFieldValue: String? = null

    /**
     * Receives the display text, the bare number and the unit, plus the position that was given to
     * the constructor. In time mode, newValue and newUnits arrive as null.
     */
    interface WeatherChangedValueInfoListener {
        fun saveValue(newFieldValue: String?, newValue: String?, newUnits: Units?,
            weatherObjectPosition: Int)
    }

    /**
     * The content view must be set before any branch runs, because every helper looks up its
     * pickers with findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.weather_details_base_dialog)

        // The states FORECAST, MOON_PHASES, PRECIPITATION, WIND_SPEED, WIND_DIRECTION and
        // TIDE_DATA have no branch. For them no values are loaded and no listeners are attached,
        // so Save only dismisses.
        when (state) {
            TEMPERATURE -> {
                // Values start one above the start value, so temperature runs from -130 to 150 in
                // 281 entries.
                populateValuesIntoSpinners(
                    temperatureValues,
                    intermediateValues,
                    TEMPERATURE_START_VALUE
                )
                temperatureUnits.let {
                    displayValuesIntoSpinners(temperatureValues, it)
                    changeListener(temperatureValues, intermediateValues, it)
                }
            }
            PRESSURE -> {
                // Pressure runs from 25 to 1100, from a start value of 24 and 1076 entries.
                populateValuesIntoSpinners(pressureValues, intermediateValues, PRESSURE_START_VALUE)
                pressureUnits.let {
                    displayValuesIntoSpinners(pressureValues, it)
                    changeListener(pressureValues, intermediateValues, it)
                }

            }
            // All four time states share the same TimePicker path. Only the text that is passed in
            // differs.
            SUNRISE -> {
                displayTimeSpinner(currentValueString)
                timeChangeListener()
            }
            SUNSET -> {
                displayTimeSpinner(currentValueString)
                timeChangeListener()
            }
            TIDE_LEVELS -> {
                // Tide levels run from -10 to 60, from a start value of -11 and 71 entries.
                populateValuesIntoSpinners(tideLevelValues, intermediateValues, TIDE_LEVELS_START_VALUE)
                tideUnits.let {
                    displayValuesIntoSpinners(tideLevelValues, it)
                    changeListener(tideLevelValues, intermediateValues, it)
                }
            }
            TIDE_TIMES -> {
                displayTimeSpinner(currentValueString)
                timeChangeListener()
            }
            TIME_TRACK -> {
                displayTimeSpinner(currentValueString)
                timeChangeListener()
            }
            WATER_TEMPERATURE -> {
                // Water temperature runs from -5 to 100, from a start value of -6 and 106 entries.
                populateValuesIntoSpinners(waterTempValues, intermediateValues, WATER_TEMPERATURE_START_VALUE)
                temperatureUnits.let {
                    displayValuesIntoSpinners(waterTempValues, it)
                    changeListener(waterTempValues, intermediateValues, it)
                }
            }
            DISTANCE_TRACK -> {
                // Distance starts from ZERO, so the entries are 1 to 9999.
                populateValuesIntoSpinners(distanceValues, intermediateValues, ZERO)
                distanceUnits.let {
                    displayValuesIntoSpinners(distanceValues, it)
                    changeListener(distanceValues, intermediateValues, it)
                }
            }
            ELEVATION_TRACK -> {
                // Elevation runs from -1354 to 30001, from a start value of -1355 and 31356
                // entries.
                populateValuesIntoSpinners(
                    trackElevationValues, intermediateValues,
                    TRACK_ELEVATION_START_VALUE
                )
                trackElevationUnits.let {
                    displayValuesIntoSpinners(trackElevationValues, it)
                    changeListener(trackElevationValues, intermediateValues, it)
                }
            }
        }
        (findViewById(R.id.tvTitle) as TextView).text = title
        (findViewById(R.id.tvCurrentValue) as TextView).text = currentValueString
        (findViewById(R.id.weather_cancel) as Button).setOnClickListener(this)
        (findViewById(R.id.weather_save) as Button).setOnClickListener(this)
    }

    /**
     * Each listener rebuilds the value from its own newVal and the stored indices of the other two
     * pickers. For example, in temperature mode, first index 5 gives "-125", second index 7 gives
     * ".07" and unit index 1 gives CELSIUS. That makes newValue "-125.07" and newFieldValue that
     * text plus a space and CELSIUS.printValue.
     */
    fun changeListener(
        values: Array<String?>,
        intermediateValues: Array<String?>,
        units: Array<Units>
    ) {
        findViewById<NumberPicker>(R.id.firstPicker).setOnValueChangedListener { _, _, newVal ->
            newFieldValue = values[newVal] + intermediateValues[currentSecondSpinnerValue] + " " +
                    units[currentUnitSpinnerValue].printValue
            (findViewById(R.id.tvCurrentValue) as TextView).text = newFieldValue
            // The index is stored after the text is built, so that later events from the other
            // pickers use this selection.
            currentFirstSpinnerValue = newVal
            newValue = values[newVal] + intermediateValues[currentSecondSpinnerValue]
            newUnits = units[currentUnitSpinnerValue]
        }

        // The same pattern applies here, with the fraction picker's index taken from newVal.
        findViewById<NumberPicker>(R.id.secondPicker).setOnValueChangedListener { _, _, newVal ->
            newFieldValue = values[currentFirstSpinnerValue] + intermediateValues[newVal] + " " +
                    units[currentUnitSpinnerValue].printValue
            (findViewById(R.id.tvCurrentValue) as TextView).text = newFieldValue
            currentSecondSpinnerValue = newVal
            newValue = values[currentFirstSpinnerValue] + intermediateValues[newVal]
            newUnits = units[currentUnitSpinnerValue]
        }

        // The unit picker changes only the suffix and newUnits. The number part is rebuilt from
        // the stored indices.
        findViewById<NumberPicker>(R.id.units_picker).setOnValueChangedListener { _, _, newVal ->
            newFieldValue = values[currentFirstSpinnerValue] +
                    intermediateValues[currentSecondSpinnerValue] + " " +
                    units[newVal].printValue
            (findViewById(R.id.tvCurrentValue) as TextView).text = newFieldValue
            currentUnitSpinnerValue = newVal
            newValue = values[currentFirstSpinnerValue] + intermediateValues[currentSecondSpinnerValue]
            newUnits = units[newVal]
        }

    }

    /**
     * Converts the picker's 24-hour hour into 12-hour text with a localized AM/PM string. The
     * outer split on minutes below 10 chooses between the resources that pad the minute with a
     * zero. Only newFieldValue is updated here, so newValue and newUnits stay unset in time mode.
     */
    fun timeChangeListener() {
        (findViewById(R.id.the_time_picker) as TimePicker).setOnTimeChangedListener { _, hour, minute ->
            val hours = hour
            val minutes = minute
            if (minutes < 10) {
                // Hour 12 is noon, so it keeps its number and is marked PM.
                if (hours == 12) {
                    (findViewById(R.id.tvCurrentValue) as TextView).text =
                        hours.toString() + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                    newFieldValue =
                        hours.toString() + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                } else if (hours > 12) {
                    // Hours from 13 to 23 are reduced modulo 12 and padded to two digits. For
                    // example, 15 becomes "3" and then "03".
                    var correctedHours = (hours % 12).toString()
                    if (correctedHours.length == 1) correctedHours = "0$correctedHours" // add prefix
                    (findViewById(R.id.tvCurrentValue) as TextView).text =
                        correctedHours + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                    newFieldValue =
                        correctedHours + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                } else if (hours < 10) {
                    // Hour 0 is midnight and is shown with the twelve resource instead of a 0.
                    if (hours == 0) {
                        (findViewById(R.id.tvCurrentValue) as TextView).text =
                            context.resources.getString(
                                R.string.twelve_zero
                            ) + minutes + " " + context.resources.getString(R.string.AM)
                        newFieldValue = context.resources.getString(
                            R.string.twelve_zero
                        ) + minutes + " " + context.resources.getString(R.string.AM)
                    } else {
                        (findViewById(R.id.tvCurrentValue) as TextView).text =
                            context.resources.getString(
                                R.string.zero
                            ) + hours + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                                R.string.AM
                            )
                        // Hours from 1 to 9 get the zero resource as a prefix and are marked AM.
                        newFieldValue =
                            context.resources.getString(R.string.zero) + hours + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                                R.string.AM
                            )
                    }
                } else {
                    (findViewById(R.id.tvCurrentValue) as TextView).text =
                        hours.toString() + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                            R.string.AM
                        )
                    // Only hours 10 and 11 reach this AM branch.
                    newFieldValue =
                        hours.toString() + context.resources.getString(R.string.colon_zero) + minutes + " " + context.resources.getString(
                            R.string.AM
                        )
                }
            } else {
                // This branch handles minutes from 10 to 59, which need no zero padding before the
                // minute.
                if (hours == 12) {
                    (findViewById(R.id.tvCurrentValue) as TextView).text =
                        hours.toString() + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                    newFieldValue =
                        hours.toString() + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                } else if (hours > 12) {

                    // For example, hour 21 gives 21 % 12 = 9, which is padded to "09".
                    var correctedHours = (hours % 12).toString()

                    if (correctedHours.length == 1) correctedHours = "0$correctedHours" // add prefix
                    (findViewById(R.id.tvCurrentValue) as TextView).text =
                        correctedHours + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                    newFieldValue =
                        correctedHours + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                            R.string.PM
                        )
                } else if (hours < 10) {
                    // Midnight again uses the twelve resource, this time the variant without
                    // padding.
                    if (hours == 0) {
                        (findViewById(R.id.tvCurrentValue) as TextView).text =
                            context.resources.getString(
                                R.string.twelve_colon
                            ) + minutes + " " + context.resources.getString(R.string.AM)
                        newFieldValue =
                            context.resources.getString(R.string.twelve_colon) + minutes + " " + context.resources.getString(
                                R.string.AM
                            )
                    } else {
                        (findViewById(R.id.tvCurrentValue) as TextView).text =
                            context.resources.getString(
                                R.string.zero
                            ) + hours + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                                R.string.AM
                            )
                        // Hours from 1 to 9 in the morning are prefixed with the zero resource.
                        newFieldValue =
                            context.resources.getString(R.string.zero) + hours + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                                R.string.AM
                            )
                    }
                } else {
                    (findViewById(R.id.tvCurrentValue) as TextView).text =
                        hours.toString() + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                            R.string.AM
                        )
                    // Only hours 10 and 11 reach this AM branch.
                    newFieldValue =
                        hours.toString() + context.resources.getString(R.string.colon) + minutes + " " + context.resources.getString(
                            R.string.AM
                        )
                }
            }
        }
    }

    /**
     * Overwrites both arrays in place. The shared fraction array is rebuilt the same way on every
     * call.
     */
    fun populateValuesIntoSpinners(
        valuesToBeAdded: Array<String?>,
        intermediateValuesToBeAdded: Array<String?>,
        startValue: Int)
    {
        // The pre-increment inside the loop makes entry i equal to startValue + i + 1. With -131,
        // index 0 holds "-130".
        var value = startValue

        for (i in valuesToBeAdded.indices) {

                valuesToBeAdded[i] = (++value).toString()
        }

        for (i in intermediateValuesToBeAdded.indices) {
            // The fraction is padded to two digits, so 5 becomes ".05" and 42 becomes ".42". The
            // fraction entries run from ".00" to ".99".
            if (i < 10) {

                intermediateValuesToBeAdded[i] = ".0$i"
            } else {
                intermediateValuesToBeAdded[i] = ".$i"
            }
        }
    }

    /**
     * Each picker is given the range from 0 to size - 1 so that a picker index maps directly to an
     * array index. The arrays must already be filled.
     */
    fun displayValuesIntoSpinners(arrayToBeShown: Array<String?>, unitsArrayToBeShown: Array<Units>) {

        (findViewById(R.id.firstPicker) as NumberPicker).minValue = 0
        (findViewById(R.id.firstPicker) as NumberPicker).maxValue = arrayToBeShown.size - 1
        (findViewById(R.id.firstPicker) as NumberPicker).displayedValues = arrayToBeShown

        (findViewById(R.id.secondPicker) as NumberPicker).minValue = 0
        (findViewById(R.id.secondPicker) as NumberPicker).maxValue = intermediateValues.size - 1
        (findViewById(R.id.secondPicker) as NumberPicker).displayedValues = intermediateValues

        (findViewById(R.id.units_picker) as NumberPicker).minValue = 0
        (findViewById(R.id.units_picker) as NumberPicker).maxValue = unitsArrayToBeShown.size - 1
        (findViewById(R.id.units_picker) as NumberPicker).displayedValues = Units.getPrintStrings(unitsArrayToBeShown)

        // The whole-number picker is preselected by a prefix match. The longest match wins. For
        // example, with "12.50" in temperature mode, both "1" at index
        // 131 and "12" at index 142 match, and 142 is kept.
        var matchedLength = -1
        for (i in arrayToBeShown.indices) {
            if (arrayToBeShown[i] != null) {
                if (currentValueString != null && currentValueString!!.startsWith(arrayToBeShown[i]!!) &&
                    arrayToBeShown[i]!!.length > matchedLength) {
                    (findViewById(R.id.firstPicker) as NumberPicker).value = i
                    currentFirstSpinnerValue = i
                    matchedLength = arrayToBeShown[i]!!.length
                }
            }
        }

        // The first character is skipped before searching for a ".NN" fraction. The last match
        // again wins, so "21.05" selects index 5.
        for (i in intermediateValues.indices) {
            if (currentValueString != null && currentValueString!!.substring(1)
                    .contains(intermediateValues[i]!!)
            ) {
                (findViewById(R.id.secondPicker) as NumberPicker).value = i
                currentSecondSpinnerValue = i
            }
        }

        // The unit picker is preselected when the text contains a unit's printValue.
        for (j in unitsArrayToBeShown.indices) {
            if (currentValueString != null && currentValueString!!.contains(unitsArrayToBeShown[j].printValue)) {
                (findViewById(R.id.units_picker) as NumberPicker).value = j
                currentUnitSpinnerValue = j
            }
        }
    }

    /**
     * Hides the number pickers and shows the TimePicker. A null text leaves the picker at its
     * default time.
     */
    fun displayTimeSpinner(currentValueString: String?) {
        (findViewById(R.id.firstPicker) as NumberPicker).visibility = View.GONE
        (findViewById(R.id.secondPicker) as NumberPicker).visibility = View.GONE
        (findViewById(R.id.units_picker) as NumberPicker).visibility = View.GONE
        (findViewById(R.id.the_time_picker) as TimePicker).visibility = View.VISIBLE

        if (currentValueString == null) {
            return
        }

        // DateFormat.parse reads from the start of the text and may ignore trailing text, so
        // "07:30 PM" parses as 07:30. If parsing fails, the picker falls back to the current time.
        val sdf = SimpleDateFormat("HH:mm")
        var d: Date? = null
        try {
            d = sdf.parse(currentValueString)
        } catch (ex: ParseException) {
        }

        if (d == null) {
            d = Date() // use now
        }
        val c: Calendar = Calendar.getInstance()
        c.time = d

        // Calendar.HOUR is the 0 to 11 hour, and 12 is added when the text contains the PM string.
        // For example, "07:30 PM" gives hour 7 + 12 = 19.
        if (currentValueString.contains(context.resources.getString(R.string.PM))) {
            // The hour and minute setters were added in API 23, and older versions need the
            // deprecated currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (findViewById(R.id.the_time_picker) as TimePicker).hour = c[Calendar.HOUR] + 12
            } else {
                @Suppress("DEPRECATION")
                (findViewById(R.id.the_time_picker) as TimePicker).currentHour =
                    c[Calendar.HOUR] + 12
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (findViewById(R.id.the_time_picker) as TimePicker).hour = c[Calendar.HOUR]
            } else {
                @Suppress("DEPRECATION")
                (findViewById(R.id.the_time_picker) as TimePicker).currentHour = c[Calendar.HOUR]
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (findViewById(R.id.the_time_picker) as TimePicker).minute = c[Calendar.MINUTE]
        } else {
            @Suppress("DEPRECATION")
            (findViewById(R.id.the_time_picker) as TimePicker).currentMinute = c[Calendar.MINUTE]
        }
    }

    /**
     * Save stores the value before dismissing. Cancel discards whatever the listeners built.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.weather_save -> {
                saveNewChangedFields()
                dismiss()
            }
            R.id.weather_cancel -> {
                dismiss()
            }

        }
    }

    /**
     * This method is open so subclasses can change how a picked value is delivered. Elvis binds
     * tighter than the comparison, so a null or empty newFieldValue counts as length 0 and nothing
     * is written.
     */
    protected open fun saveNewChangedFields() {
        if(newFieldValue?.length ?: ZERO > ZERO) {
            tvNewValue?.text = newFieldValue
            listener?.saveValue(newFieldValue, newValue, newUnits, weatherObjectPosition)
        }

    }

    /**
     * The public constants are the values expected for `state`. The private start values and sizes
     * define each numeric range, running from start + 1 to start + size.
     */
    companion object {
        // selected object
        const val FORECAST = 1
        const val MOON_PHASES = 2
        const val TEMPERATURE = 3
        const val PRECIPITATION = 4
        const val WIND_SPEED = 5
        const val WIND_DIRECTION = 6
        const val PRESSURE = 7
        const val SUNRISE = 8
        const val SUNSET = 9
        const val TIDE_LEVELS = 10
        const val TIDE_TIMES = 11
        const val WATER_TEMPERATURE = 12
        const val TIME_TRACK = 13
        const val DISTANCE_TRACK = 14
        const val ELEVATION_TRACK = 15
        const val TIDE_DATA = 16
        private const val TEMPERATURE_START_VALUE = -131
        private const val TEMPERATURE_VALUES_ARRAY_SIZE = 281
        /**
         * There are 100 entries so the fraction picker covers every two-digit value from ".00" to
         * ".99".
         */
        private const val INTERMEDIATE_VALUES_ARRAY_SIZE = 100
        private const val ZERO = 0
        private const val ONE = 1
        private const val PRESSURE_START_VALUE = 24
        private const val PRESSURE_VALUES_ARRAY_SIZE = 1076
        private const val TIDE_LEVELS_START_VALUE = -11
        private const val TIDE_LEVEL_VALUES_ARRAY_SIZE = 71
        private const val TRACK_ELEVATION_START_VALUE = -1355
        private const val TRACK_ELEVATION_VALUES_ARRAY_SIZE = 31356
        private const val WATER_TEMPERATURE_START_VALUE = -6
        private const val WATER_TEMP_VALUES_ARRAY_SIZE = 106
        private const val TWELVE = 12
        private const val TEN = 10
        /**
         * With a start of ZERO, this size gives distances from 1 to 9999.
         */
        private const val DISTANCE_VALUE_ARRAY_SIZE = 9999
    }
}

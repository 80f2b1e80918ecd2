/*
 * Shows a one-column picker dialog whose list depends on state: 1 weather conditions, 2 moon
 * phases, 4 precipitation percentages built at runtime, 6 sixteen compass directions. onCreate
 * picks the list, sets it as the picker's displayed values, preselects the entry matching
 * valueString, and installs a listener that copies each pick into newFieldValue and the
 * current-value text. Any other state leaves the picker with no list and no listener.
 * saveNewChangedFields updates tvNewValue and sends the pick with Units.NONE, stripping a trailing
 * percent sign for precipitation.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.mobile.basemap.R
import com.mobile.basemap.common.Units

class WeatherDetailsSingleColumnDialog(
    context: Context,
    title: String,
    private var valueString: String,
    private val state: Int,
    private val tvNewValue: TextView,
    listener: WeatherDetailsBaseDialog.WeatherChangedValueInfoListener?,
    weatherObjectPosition: Int
) : WeatherDetailsBaseDialog(context, title, valueString, state, tvNewValue, listener, weatherObjectPosition) {

    companion object {
        private const val ZERO = 0
        private const val ONE = 1
        private const val PRECIPITATION_VALUES_ARRAY_SIZE = 101
    }

    private var newFieldValue: String? = null
    private var numberPicker: NumberPicker? = null
    private var forecastValues = arrayOf("Clear", "Fair/Mostly Sunny", "Partly Cloudy", "Mostly Cloudy", "Cloudy/Overcast", "Hail",
        "Blowing dust", "Blowing sand", "Mist", "Blowing snow", "Blowing spray", "Fog", "Frost", "Haze",
        "Ice crystals", "Ice fog", "Ice pellets/Sleet", "Smoke", "Drizzle", "Rain", "Rain showers",
        "Rain/snow mix", "Snow/sleet mix", "Wintry min(snow, sleet, rain)", "Snow", "Snow showers",
        "Thunderstorms", "Volcanic ash", "Waterspouts", "Freezing fog", "Freezing drizzle", "Freezing rain",
        "Freezing spray")
    private var moonPhases = arrayOf("New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent")
    private var windDirections = arrayOf("N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW")
    /**
     * Filled only in state 4, with 101 labels: index 0 to 100, then ".0", then the percent_sign
     * string.
     */
    private var precipitationValues = Array(PRECIPITATION_VALUES_ARRAY_SIZE) { "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_weather_details_single_column_dialog)
        this.numberPicker = findViewById<NumberPicker>(R.id.number_picker)
        // 1: forecast, 2: moon phase, 4: precipitation, 6: wind direction
        when (state) {
            FORECAST -> {
                // Each branch fills the picker before installing its listener, so newFieldValue is
                // set only by a user change.
                displayValuesIntoSpinners(forecastValues, valueString, state)
                changeListener(forecastValues)
            }
            MOON_PHASES -> {
                displayValuesIntoSpinners(moonPhases, valueString, state)
                changeListener(moonPhases)
            }
            PRECIPITATION -> {

                for (index in precipitationValues.indices) {
                    // Position equals the percentage: position 25 reads "25.0" followed by
                    // percent_sign.
                    precipitationValues[index] = index.toString() + ".0" + context.resources.getString(R.string.percent_sign)
                }

                displayValuesIntoSpinners(precipitationValues, valueString, state)
                changeListener(precipitationValues)
            }
            WIND_DIRECTION -> {
                displayValuesIntoSpinners(windDirections, valueString, state)
                changeListener(windDirections)
            }
        }

        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvCurrentValue).text = currentValueString
        findViewById<Button>(R.id.weather_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.weather_save).setOnClickListener(this)
    }

    private fun changeListener(values: Array<String>) {
        // The listener uses the same array given to displayValuesIntoSpinners, so newVal indexes
        // the label shown at that position.
        numberPicker?.setOnValueChangedListener { picker, oldVal, newVal ->
            findViewById<TextView>(R.id.tvCurrentValue).text = values[newVal]
            newFieldValue = values[newVal]
        }
    }

    /**
     * Sets the range to the array's indices before displayedValues, then selects the position
     * matching currentValueString. With several matches an exact match wins, else the highest
     * position; with none the picker keeps its current value.
     */
    private fun displayValuesIntoSpinners(arrayToBePopulated: Array<String>, currentValueString: String, state: Int) {
        numberPicker?.minValue = ZERO
        numberPicker?.maxValue = arrayToBePopulated.size - 1
        numberPicker?.displayedValues = arrayToBePopulated

        when (state) {
            FORECAST -> {
                for (position in arrayToBePopulated.indices) {
                    // Forecast also accepts a partial, case-sensitive match; "Fog" matches
                    // position 11 only, since "Ice fog" and "Freezing fog" differ in case.
                    if (arrayToBePopulated[position].contains(currentValueString) ||
                        arrayToBePopulated[position].equals(currentValueString, true)
                    ) {
                        numberPicker?.value = position
                        if (arrayToBePopulated[position].equals(currentValueString, true)) break
                    }
                }
            }
            PRECIPITATION -> {
                for (position in arrayToBePopulated.indices) {
                    // Precipitation needs the whole label, suffix included, to equal the current
                    // string, ignoring case.
                    if (currentValueString.equals(arrayToBePopulated[position], true)) {
                        numberPicker?.value = position
                    }
                }
            }
            MOON_PHASES -> {
                for (position in arrayToBePopulated.indices) {
                    if (arrayToBePopulated[position].equals(currentValueString, true)) {
                        numberPicker?.value = position
                    }
                }
            }
            WIND_DIRECTION -> {
                // Runs only for wind directions, before the preselection.
                removeInputFilter()
                for (position in arrayToBePopulated.indices) {
                    if (arrayToBePopulated[position].equals(currentValueString, true)) {
                        numberPicker?.value = position
                    }
                }
            }
        }
    }

    /**
     * Clears the filters on the picker's first child when it is an EditText, so text typed there
     * is no longer limited by them; any other child is left alone.
     */
    private fun removeInputFilter() {
        val child = numberPicker?.getChildAt(0)
        if (child is EditText) {
            child.filters = emptyArray<InputFilter>()
        }
    }

    override fun saveNewChangedFields() {
        // The local copy allows the smart cast; nothing happens when the picker was never moved.
        val newFieldValue = newFieldValue
        if (!newFieldValue.isNullOrEmpty()) {
            tvNewValue.text = this.newFieldValue
            // Example: "25.0%" is sent as display text with "25.0" as the value. This works only
            // when percent_sign ends in %; otherwise the full label goes out through the general
            // call below.
            if (state == PRECIPITATION && newFieldValue.endsWith("%")) {
                listener?.saveValue(
                    newFieldValue,
                    newFieldValue.substring(0, newFieldValue.length - 1),
                    Units.NONE,
                    weatherObjectPosition
                )
                // Returning here stops the general call below from sending a second save.
                return
            }
            listener?.saveValue(
                newFieldValue,
                newFieldValue,
                Units.NONE,
                weatherObjectPosition
            )
        }
    }
}

/*
 * Shows a two-column wind speed picker dialog: one column holds a whole number from 0 to 240, the
 * other a unit (KMH or MPH). onCreate builds the layout, fills both pickers and preselects them
 * from the current value string, then installs the change listeners. The two listeners share
 * currentValue and currentUnit, so each change combines the new pick with the other column's last
 * pick into newFieldValue and shows it. saveNewChangedFields writes that text to tvNewValue and
 * passes the number, unit and position to the listener.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import com.mobile.basemap.R
import com.mobile.basemap.common.Units

class WeatherDetailsDoubleColumnDialog(
    context: Context,
    private val titleString: String,
    valueString: String,
    state: Int,
    private val tvNewValue: TextView,
    listener: WeatherDetailsBaseDialog.WeatherChangedValueInfoListener?,
    weatherObjectPosition: Int
) : WeatherDetailsBaseDialog(context, titleString, valueString, state, tvNewValue, listener, weatherObjectPosition) {

    companion object {
        private const val ZERO = 0
        private const val ONE = 1
        private const val WIND_SPEED_VALUES_ARRAY_SIZE = 241
    }

    private var newFieldValue: String? = null
    private var valuePicker: NumberPicker? = null
    private var unitsPicker: NumberPicker? = null

    /**
     * Holds "0" to "240" once populateAndDisplayPicker fills it, so a picker position and the
     * number shown there are equal.
     */
    private val windSpeedValues: Array<String> = Array(WIND_SPEED_VALUES_ARRAY_SIZE) { "" }

    private val windSpeedUnits: Array<Units> = arrayOf(Units.KMH, Units.MPH)
    /**
     * Indices into windSpeedValues and windSpeedUnits for the last picked number and unit; both
     * listeners and saveNewChangedFields read them.
     */
    private var currentValue = 0
    private var currentUnit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_weather_details_double_column_dialog)
        valuePicker = findViewById(R.id.value_picker)
        unitsPicker = findViewById(R.id.units_picker)
        findViewById<TextView>(R.id.tvTitle).text = titleString
        findViewById<TextView>(R.id.tvCurrentValue).text = currentValueString
        findViewById<Button>(R.id.weather_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.weather_save).setOnClickListener(this)
        // Fills and preselects the pickers before any listener exists, so newFieldValue stays null
        // until the user changes a column.
        populateAndDisplayPicker()
        changeListener(windSpeedValues, windSpeedUnits)
    }

    private fun changeListener(speedValues: Array<String>, speedUnits: Array<Units>) {
        valuePicker?.setOnValueChangedListener { picker, oldVal, newVal ->
            newFieldValue = "${speedValues[newVal]} ${windSpeedUnits[currentUnit].printValue}"
            findViewById<TextView>(R.id.tvCurrentValue).text = newFieldValue
            currentValue = newVal
        }

        unitsPicker?.setOnValueChangedListener { picker, oldVal, newVal ->
            newFieldValue = "${windSpeedValues[currentValue]} ${speedUnits[newVal].printValue}"
            findViewById<TextView>(R.id.tvCurrentValue).text = newFieldValue
            currentUnit = newVal
        }
    }

    private fun populateAndDisplayPicker() {
        for (i in windSpeedValues.indices) {
            windSpeedValues[i] = i.toString()
        }

        valuePicker?.minValue = ZERO
        valuePicker?.maxValue = windSpeedValues.size - 1
        valuePicker?.displayedValues = windSpeedValues

        unitsPicker?.minValue = ZERO
        unitsPicker?.maxValue = windSpeedUnits.size - 1
        unitsPicker?.displayedValues = Units.getPrintStrings(windSpeedUnits)

        // Every number whose text occurs in the current string matches, and the loop keeps the
        // highest; for "15 ..." the entries 1, 5 and 15 all match and 15 wins. With no match the
        // picker and currentValue stay at 0.
        for (index in windSpeedValues.indices) {
            if (currentValueString?.contains(windSpeedValues[index]) == true) {
                valuePicker?.value = index
                currentValue = index
            }
        }

        // Same rule for units: the last unit whose printValue occurs in the current string is
        // selected, else index 0 stays.
        for (index in windSpeedUnits.indices) {
            if (currentValueString?.contains(windSpeedUnits[index].printValue) == true) {
                unitsPicker?.value = index
                currentUnit = index
            }
        }
    }

    override fun saveNewChangedFields() {
        // The local copy lets the null-or-empty check smart-cast; if neither column was moved,
        // nothing is written or sent.
        val newFieldValue = newFieldValue
        if (!newFieldValue.isNullOrEmpty()) {
            tvNewValue.text = this.newFieldValue
            listener?.saveValue(
                this.newFieldValue,
                windSpeedValues[currentValue],
                windSpeedUnits[currentUnit],
                weatherObjectPosition
            )
        }
    }
}

/*
 * Shows a dialog for choosing a month and a year, and reports the choice to the callback passed in
 * at construction. onCreate starts both pickers on the current month and year. Select passes the
 * picker values (month 1 to 12, full year) to the callback and then closes the dialog, while
 * Cancel closes it without calling back.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.NumberPicker
import com.mobile.basemap.R
import java.util.Calendar
import org.joda.time.DateTime

class CelestialDatePickerDialog(
    context: Context,
    val callback: (month: Int, year: Int) -> Unit,
    themeResId: Int = R.style.basemap_celestial_date_picker
) :
    Dialog(context, themeResId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.celestial_date_picker_dialog)

        val calendar = Calendar.getInstance()
        val monthPicker: NumberPicker = findViewById(R.id.firstPicker)
        val yearPicker: NumberPicker = findViewById(R.id.secondPicker)
        val firstPickerSeparator = monthPicker.getChildAt(0)
        firstPickerSeparator?.visibility = android.view.View.INVISIBLE

        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        // The picker value 1 to 12 is one past its month's index in the months array
        monthPicker.setFormatter { context.resources.getStringArray(R.array.months)[it - 1] }
        // Joda's monthOfYear is 1-based, so it matches the picker's range of 1 to 12.
        monthPicker.value = DateTime.now().monthOfYear

        val currentYear = calendar.get(Calendar.YEAR)
        // The year range spans 100 years on either side of the current year Y, from Y - 100 to Y +
        // 100.
        yearPicker.minValue = currentYear - 100
        yearPicker.maxValue = currentYear + 100
        yearPicker.value = currentYear

        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.selectDate).setOnClickListener {
            callback.invoke(monthPicker.value, yearPicker.value)
            dismiss()
        }
    }
}

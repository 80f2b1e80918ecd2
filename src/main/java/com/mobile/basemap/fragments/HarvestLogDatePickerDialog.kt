/*
 * Shows a date picker dialog preset to today. When the set button is pressed, it hands the chosen
 * year, month and day to the callback, then closes itself.
 */
package com.mobile.basemap.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.DatePicker
import com.mobile.basemap.R
import org.joda.time.DateTime

class HarvestLogDatePickerDialog : Dialog {

    val callback: (year: Int, month: Int, dayOfMonth: Int) -> Unit

    constructor(context: Context,
                callback: (year: Int, month: Int, dayOfMonth: Int) -> Unit, themeResId: Int = R.style.basemap_celestial_date_picker) : super(context, themeResId) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.harvest_log_date_picker)
        val dateNow = DateTime.now()

        // Joda's monthOfYear runs 1 to 12, while DatePicker months run 0 to 11, hence the minus
        // one. March is 3 in Joda and 2 in the picker.
        findViewById<DatePicker>(R.id.harvestDate).init(dateNow.year, dateNow.monthOfYear - 1, dateNow.dayOfMonth, null)

        // The callback receives the picker's zero-based month, so March arrives as 2.
        findViewById<Button>(R.id.btnSetDate).setOnClickListener { view ->
            callback(findViewById<DatePicker>(R.id.harvestDate).year,
                    findViewById<DatePicker>(R.id.harvestDate).month,
                    findViewById<DatePicker>(R.id.harvestDate).dayOfMonth)
            dismiss()
        }
    }
}

/*
 * Dialog showing a number picker limited to 0 through 7. When the set button is pressed, it passes
 * the picked value to the callback and then closes.
 */
package com.mobile.basemap.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.NumberPicker
import com.mobile.basemap.R

class HarvestLogEighthsPickerDialog : Dialog {
    val callback: (value: Int) -> Unit

    constructor(context: Context,
                callback: (value: Int) -> Unit,
                themeResId: Int = R.style.basemap_eighths_picker
    ) : super(context, themeResId) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.harvest_log_eighths_picker_dialog)

        // The range is set on every onCreate, so values outside 0 to 7 cannot be selected.
        findViewById<NumberPicker>(R.id.eighthsPicker).minValue = 0
        findViewById<NumberPicker>(R.id.eighthsPicker).maxValue = 7
        findViewById<Button>(R.id.btnSet).setOnClickListener {
            callback(findViewById<NumberPicker>(R.id.eighthsPicker).value)
            dismiss()
        }
    }
}

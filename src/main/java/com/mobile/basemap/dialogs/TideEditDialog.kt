/*
 * Plain dialog that offers two edit choices for one tide entry. It reports the choice, together
 * with the position given at construction, to the listener and then closes itself.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button

import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener

class TideEditDialog(context: Context,
                     val listener: TideEditDialogListener,
                     val objectPosition: Int) :
    Dialog(context) {

    interface TideEditDialogListener {
        fun onEditTypeSelected(type: Int,
                               objectPosition: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.tide_edit_dialog)
        // The level button reports type TIDE_LEVELS (10) and the time button TIDE_TIMES (11). The
        // receiving listener must use the same numbers.
        findViewById<Button>(R.id.btnTideLevel).setSafeOnClickListener {
            listener.onEditTypeSelected(WeatherDetailsBaseDialog.TIDE_LEVELS,objectPosition)
            dismiss()
        }

        findViewById<Button>(R.id.btnTideTime).setSafeOnClickListener {
            listener.onEditTypeSelected(WeatherDetailsBaseDialog.TIDE_TIMES,objectPosition)
            dismiss()
        }
    }
}

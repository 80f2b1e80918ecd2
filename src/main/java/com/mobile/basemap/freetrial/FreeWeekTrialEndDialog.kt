/*
 * A full-screen dialog with one button that calls the caller's Listener and then closes itself.
 */
package com.mobile.basemap.freetrial

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener

class FreeWeekTrialEndDialog(context: Context, val listener: Listener) :
    Dialog(context, R.style.vendor_dialog_full_screen) {


    interface Listener {
        fun onGoProPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.fragment_free_week_trial_end_dialog)

        findViewById<Button>(R.id.free_week_trial_end_dialog_button).setSafeOnClickListener {
            // The listener runs before dismiss, so the caller's action starts first and any
            // dismiss listener runs afterwards.
            listener.onGoProPressed()
            dismiss()
        }
    }
}

/*
 * A fixed information dialog in the white basemap style. It takes no data and has no listener, and
 * its OK button only closes it.
 */
package com.mobile.basemap.fragments.geardrop

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.mobile.basemap.R

/** Shows details about streaks. */
class GearDropStreakDialog(context: Context) : Dialog(context, R.style.basemap_dialog_white) {
    /** Sets the layout and closes the dialog when OK is pressed. */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_gear_drop_streak_info)
        // The dialog keeps the default cancelable setting, so the back press also closes it.
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            dismiss()
        }
    }
}

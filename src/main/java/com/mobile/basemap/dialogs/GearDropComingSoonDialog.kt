/*
 * Is a plain Dialog rather than a DialogFragment, so the caller builds it with a Context and shows
 * it directly. It displays a coming-soon layout and closes when the got-it button is tapped.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.mobile.basemap.R

class GearDropComingSoonDialog(context: Context) : Dialog(context, R.style.basemap_dialog_white) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_gear_drop_coming_soon)
        findViewById<TextView>(R.id.btnGotIt).setOnClickListener {
            dismiss()
        }
    }
}

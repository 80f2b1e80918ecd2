/*
 * Shows a leaderboard dialog in the white basemap style. Its OK button notifies an optional
 * listener and then closes the dialog.
 */
package com.mobile.basemap.fragments.geardrop

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener

class GearDropLeaderboardDialog(context: Context) : Dialog(context, R.style.basemap_dialog_white) {
    private var mListener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.gear_drop_leaderboard_dialog)

        val btnOkay = findViewById<Button>(R.id.btnOkay)
        // The dialog still dismisses when no listener was set through setListener.
        btnOkay.setSafeOnClickListener {
            mListener?.onOkayPressed()
            dismiss()
        }
    }

    fun setListener(listener: Listener) {
        this.mListener = listener
    }

    interface Listener {
        fun onOkayPressed()
    }

}

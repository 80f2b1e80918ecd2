/*
 * Shows a plain Dialog in the white basemap style using any layout the caller supplies, putting
 * the optional message into tvMessage.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.mobile.basemap.R

class BaseMapGenericDialog(context: Context, private val layoutId: Int, private val message: String? = null): Dialog(context, R.style.basemap_dialog_white) {

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setContentView(this.layoutId)

        // The ?. calls let layouts without btnYes or tvMessage still work, and the missing parts
        // are simply skipped.
        findViewById<Button>(R.id.btnYes)?.setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tvMessage)?.text = message
    }

}

/*
 * Dismisses the dialog given at construction each time the view it listens on is clicked.
 */
package com.mobile.basemap.fragments

import android.app.AlertDialog
import android.view.View

internal class DismissOnClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        alertDialog.dismiss()
    }
}

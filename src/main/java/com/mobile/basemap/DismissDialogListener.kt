/*
 * Stateless shared click listener that dismisses the dialog for any button.
 */
package com.mobile.basemap

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

/*
 * Click listener that dismisses the dialog whichever button was pressed.
 */
package com.mobile.basemap

import android.content.DialogInterface

object LogoutDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

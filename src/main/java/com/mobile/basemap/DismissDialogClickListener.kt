/*
 * Shared click listener that dismisses the clicked dialog, whichever button was pressed.
 */
package com.mobile.basemap

import android.content.DialogInterface

internal object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}

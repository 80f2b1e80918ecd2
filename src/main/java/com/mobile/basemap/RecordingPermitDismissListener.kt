/*
 * A dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.mobile.basemap

import android.content.DialogInterface

object RecordingPermitDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

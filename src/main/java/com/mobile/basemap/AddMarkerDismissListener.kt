/*
 * Dialog click handler that dismisses the dialog, whichever button was pressed.
 */
package com.mobile.basemap

import android.content.DialogInterface

object AddMarkerDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}

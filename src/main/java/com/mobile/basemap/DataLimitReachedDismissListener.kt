package com.mobile.basemap

import android.content.DialogInterface

/**
 * Action listener for closing the Data limit reached dialog
 */
object DataLimitReachedDismissListener : DialogInterface.OnClickListener {
    /**
     * Every button click closes the dialog; no other action is taken.
     */
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}

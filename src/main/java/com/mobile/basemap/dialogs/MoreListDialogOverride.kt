/*
 * A MoreListDialog whose button listener is the target fragment, told after a delete to refresh
 * its new-button visibility.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.os.Parcelable

class MoreListDialogOverride : MoreListDialog() {

    companion object {

        fun newInstance(mapItem: Parcelable?) : MoreListDialogOverride {
            return MoreListDialogOverride().also {
                val bundle = Bundle()
                bundle.putParcelable("arg_map", mapItem)
                it.arguments = bundle
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Replaced on every attach; a target that does not implement ButtonListener makes the cast
        // throw.
        mButtonListener = targetFragment as ButtonListener?
    }

    override fun onDelete() {
        super.onDelete()
        mButtonListener?.setNewButtonVisibility()
    }

}

/*
 * Shows an alert with the share-link message whose OK button starts Instagram sharing.
 * InstagramShareClickListener receives this action and reaches the fragment back through
 * getFragment.
 */
package com.mobile.basemap.fragments

import androidx.appcompat.app.AlertDialog
import com.mobile.basemap.R

/**
 * @suppress
 */
class ShowInstagramDialogAction(private val fragment: SaveAndShareFragment) :
    () -> Unit {
    override fun invoke() {
        // create() already returns the AlertDialog.
        val dialog = AlertDialog.Builder(fragment.requireContext()).create()
        dialog.setMessage(fragment.getString(R.string.share_link_copied))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, fragment.getString(R.string.ok),
            InstagramShareClickListener(this)
        )
        dialog.show()
    }

    /**
     * Gives the click listener access to the fragment, which this class holds privately.
     */
    fun getFragment(): SaveAndShareFragment {
        return this.fragment
    }
}

package com.mobile.basemap.fragments

import androidx.appcompat.app.AlertDialog
import com.mobile.basemap.R

/**
 * @suppress
 */
class ShowInstagramDialogAction(private val fragment: SaveAndShareFragment) :
    () -> Unit {
    /**
     * Same flow as the Facebook dialog, but OK shares to Instagram by URI.
     */
    override fun invoke() {
        // create() already returns the AlertDialog, so this "builder" is the dialog itself.
        val builder = AlertDialog.Builder(fragment.requireContext()).create()
        builder.setMessage(fragment.getString(R.string.share_link_copied))
        builder.setButton(
            AlertDialog.BUTTON_POSITIVE, fragment.getString(R.string.ok),
            InstagramShareClickListener(this)
        )
        builder.show()
    }

    /**
     * Lets the click listener reach the fragment.
     */
    fun getFragment(): SaveAndShareFragment {
        return this.fragment
    }
}

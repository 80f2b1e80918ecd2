/*
 * Handles the OK button of the Instagram share dialog: it passes the fragment's fileUri to
 * SocialSharingManager and closes the dialog.
 */
package com.mobile.basemap.fragments

import android.content.DialogInterface
import com.mobile.basemap.SocialSharingManager

/**
 * @suppress
 */
class InstagramShareClickListener(private val action: ShowInstagramDialogAction) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A null fileUri throws here, before the dialog is dismissed.
        SocialSharingManager.shareToInstagram(
            action.getFragment().requireContext(),
            action.getFragment().fileUri ?: throw NullPointerException()
        )
        dialog.dismiss()
    }
}

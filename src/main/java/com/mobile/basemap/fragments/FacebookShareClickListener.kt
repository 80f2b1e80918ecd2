/*
 * Handles the OK button of the Facebook share dialog: it reads the fragment's saved image through
 * its fileUri as a bitmap, passes it to SocialSharingManager for Facebook sharing, and then closes
 * the dialog.
 */
package com.mobile.basemap.fragments

import android.content.DialogInterface
import android.provider.MediaStore
import com.mobile.basemap.SocialSharingManager

/**
 * @suppress
 */
class FacebookShareClickListener(private val action: ShowFacebookDialogAction) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The fragment's fileUri is decoded in full here, on the click, so it must already point
        // at a written image.
        val bitmap = MediaStore.Images.Media.getBitmap(
            action.getFragment().requireContext()
                .contentResolver, action.getFragment().fileUri
        )
        SocialSharingManager.shareOnFacebook(
            bitmap,
            action.getFragment().requireContext(), action.getFragment()
        )
        dialog.dismiss()
    }
}

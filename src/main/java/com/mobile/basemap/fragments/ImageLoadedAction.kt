/*
 * Runs once the share image has loaded and switches SaveAndShareFragment from its loading look to
 * its finished look. It reveals the share icons, check mark and logo, resets the message font, and
 * routes Continue and Cancel clicks to the fragment, which therefore has to implement
 * View.OnClickListener. The message text is then chosen from the fragment's mMode.
 */
package com.mobile.basemap.fragments

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mobile.basemap.R

/**
 * @suppress
 */
class ImageLoadedAction(private val fragment: SaveAndShareFragment) : () -> Unit {
    override fun invoke() {
        fragment.mRoot.findViewById<ImageView>(R.id.ivInstagram).visibility = View.VISIBLE
        fragment.mRoot.findViewById<ImageView>(R.id.ivShare).visibility = View.VISIBLE
        fragment.mRoot.findViewById<ImageView>(R.id.ivFacebook).visibility = View.VISIBLE
        fragment.mRoot.findViewById<TextView>(R.id.tvShareOn).visibility = View.VISIBLE
        fragment.mRoot.findViewById<ImageView>(R.id.ivCheckMark).visibility = View.VISIBLE
        fragment.mRoot.findViewById<ImageView>(R.id
            .ivBaseMapLogo).visibility = View.VISIBLE

        // The message is switched to the regular sans-serif face, replacing any style it had while
        // loading.
        fragment.mRoot.findViewById<TextView>(R.id.tvMessage).setTypeface(Typeface.create("sans-serif",
            Typeface
                .NORMAL))

        val continueButton = fragment.mRoot.findViewById<Button>(R.id.btnContinue)
        continueButton.setOnClickListener(fragment)

        val cancelButton = fragment.mRoot.findViewById<TextView>(R.id.tvCancel)
        cancelButton.setOnClickListener(fragment)

        val context = fragment.context
        // Styling needs a context. If the fragment is detached, the buttons keep their earlier
        // look but still get their click listeners.
        if (context != null) {
            fragment.mRoot.findViewById<Button>(R.id.btnContinue).background = context.getDrawable(R
                .drawable
                .round_corners_green)

            fragment.mRoot.findViewById<TextView>(R
                .id
                .tvCancel).setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
        }

        // mode 0: saved log, mode 1: image ready to share
        if (fragment.mMode == 0) {
            // An mMode other than 0 or 1 leaves tvMessage with the text it already had.
            fragment.mRoot.findViewById<TextView>(R.id.tvMessage).text =
                fragment.mRoot.context.getString(R.string.log_saved_successfully)
        } else if (fragment.mMode == 1) {
            fragment.mRoot.findViewById<TextView>(R.id.tvMessage).text =
                fragment.mRoot.context.getString(R.string.image_ready_to_share)
        }
    }
}

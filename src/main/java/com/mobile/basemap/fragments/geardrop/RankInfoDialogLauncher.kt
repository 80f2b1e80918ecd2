/*
 * Builds the rank info dialog from the fragment's rank as it stands when show is called, then
 * displays it. Once that dialog is dismissed, this can optionally chain to the fragment's
 * improve-your-rank dialog.
 */
package com.mobile.basemap.fragments.geardrop

import android.content.Context

/** Handles launching the dialog which tells the user what ranking they've achieved. **/
internal class RankInfoDialogLauncher(
    // Context for constructing the dialog.
    private val context: Context,
    // Reference to the screen the dialog is being launched from.
    private val fragment: GearDropStandingsFragment,
    // Whether the improve-your-rank dialog follows once this dialog is dismissed.
    private val displayImproveYourRankDialog: Boolean
) {
    /** Shows the dialog with the fragment's current rank. **/
    fun show() {
        val dialog = GearDropRankInfoDialog(context)
        dialog.setRankPercent(fragment.mCurrentRank)
        // Back presses and outside taps no longer close the dialog, so the OK button is the normal
        // way out.
        dialog.setCancelable(false)
        // Runs on every dismissal, so the follow-up dialog opens right after OK is pressed.
        dialog.setOnDismissListener {
            if (displayImproveYourRankDialog) {
                fragment.showImproveYourRankDialog()
            }
        }
        dialog.show()
    }
}

/*
 * Routes GearDropRankDialog's buttons to the standings fragment. Add-marker collapses the drawer,
 * and view-hints does nothing when the fragment's listener is null.
 */
package com.mobile.basemap.fragments.geardrop

/** Handles the buttons of the improve-your-rank dialog. **/
class ImproveRankDialogListener(private val fragment: GearDropStandingsFragment) :
    GearDropRankDialog.Listener {
    /** Collapses the drawer. **/
    override fun onAddMarkerPressed() {
        fragment.changeDrawerState(GearDropStandingsFragment.DrawerState.Collapsed)
    }

    /** Asks the listener to launch the hints dialog. **/
    override fun onViewHintsPressed() {
        fragment.mListener?.launchGearDropHintsDialog()
    }
}

package com.mobile.basemap

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mobile.basemap.datamodel.GearDropContestMarkerModel

/**
 * A [Runnable] class that is responsible for tearing down the UI after the user has clicked through
 * the 1st time GearDrop unlocked marker tutorial
 * @param model[GearDropContestMarkerModel] needed to show the gear drop fragment once the user has dismissed the tutorial
 * @param activity[MainActivity] activity hosting the tutorial views
 * @param isWinnerPeriod[Boolean] whether the contest is in its winner period
 */
class GearDropUnlockedMarkerTutorial(private val model: GearDropContestMarkerModel,
                                     private val activity: MainActivity,
                                     private val isWinnerPeriod: Boolean) : Runnable {

    override fun run() {
        // Hide the overlay and unlocked-marker views before the gear drop fragment is launched
        // over them.
        activity.findViewById<ConstraintLayout>(R.id.clLoadingOverlay).gone()
        activity.findViewById<ImageView>(R.id.ivMarkerUnlocked).gone()
        activity.findViewById<TextView>(R.id.tvMarkerUnlocked).gone()
        // Clear the overlay's click handler so taps no longer reach it once hidden.
        activity.findViewById<ConstraintLayout>(R.id.clLoadingOverlay).setOnClickListener(null)
        activity.launchGearDropFragment(model)
        // Record the unlock only after the fragment has been launched.
        activity.mDataModel.setUnlockedAGearDropMarker(true)
    }
}

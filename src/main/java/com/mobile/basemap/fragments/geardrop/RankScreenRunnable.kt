/*
 * A Runnable that drives the standings fragment's shared views. It first expands the drawer, then
 * toggles the lock icon, the calculating text and the standings text depending on whether the
 * cached gear drop is in its winner period. Both branches end with the standings text and the rank
 * percent hidden. Finally it clears the fragment's rank-animation flag and asks the fragment to
 * pull the current rank, so this runs only while mRootView is available.
 */
package com.mobile.basemap.fragments.geardrop

import android.widget.ImageView
import android.widget.TextView
import com.mobile.basemap.R
import com.mobile.basemap.gone
import com.mobile.basemap.isInWinnerPeriod
import com.mobile.basemap.show

/**
 * Expands the drawer to full screen, shows either the calculating message (during the
 * winner period) or the locked rank state, then hides the rank and pulls the current rank.
 */
internal class RankScreenRunnable(
    private val fragment: GearDropStandingsFragment
) : Runnable {
    override fun run() {
        fragment.changeDrawerState(GearDropStandingsFragment.DrawerState.FullScreen)

        val tvAddMarker = fragment.mRootView.findViewById<TextView>(R.id.tvAddMarker)
        tvAddMarker.gone()
        // A null cache makes the comparison null == true, which is false, so the else branch runs.
        if (fragment.gearDropCacheManager.getGearDropCache()?.isInWinnerPeriod() == true) {
            fragment.mRootView.findViewById<TextView>(R.id.tvCalculating).show()
            fragment.mRootView.findViewById<ImageView>(R.id.ivLockIcon).gone()
            fragment.mRootView.findViewById<TextView>(R.id.tvStandingsBottom).gone()
        } else {
            fragment.mRootView.findViewById<ImageView>(R.id.ivLockIcon).show()
            fragment.mRootView.findViewById<TextView>(R.id.tvStandingsBottom).show()
            // If the fragment has no activity, the result is null and the TextView shows empty
            // text.
            fragment.mRootView.findViewById<TextView>(R.id.tvStandingsBottom).text =
                fragment.activity?.getString(R.string.gear_drop_standings_rank_locked)
        }
        fragment.mRootView.findViewById<TextView>(R.id.tvStandingsBottom).gone()
        fragment.mRootView.findViewById<TextView>(R.id.tvRankPercent).gone()

        fragment.mShowRankAnimation = false
        fragment.pullCurrentRank()
    }
}

/*
 * Fills one leaderboard row of a gear-drop contest from a GearDropRank: position number and
 * suffix, a name or lock icon, the distance in the user's unit, and a background chosen by
 * position. Two inputs change what is visible. leaderboardLocked hides the distance behind a lock
 * icon, and a match with the current user adds a green border and shows that user's own name. Each
 * view's visibility is set on both branches, so a recycled row never keeps the state of an earlier
 * item.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.datamodel.GearDropRank
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.ordinal
import com.mobile.basemap.show
import com.mobile.basemap.gone
import com.mobile.basemap.toMeters
import com.mobile.basemap.utils.DistanceUtil

class GearDropRankViewHolder(val view: View): RecyclerView.ViewHolder(view){

    fun bind(rank: GearDropRank, currentUser: UserProfile?, leaderboardLocked: Boolean){

        view.findViewById<TextView>(R.id.tvNumber).text = "${rank.rankPosition}"
        view.findViewById<TextView>(R.id.tvNumberString).text = rank.rankPosition.ordinal()

        if (leaderboardLocked){
            view.findViewById<ImageView>(R.id.ivDistanceLock).show()
            view.findViewById<TextView>(R.id.tvDistanceString).gone()
            view.findViewById<TextView>(R.id.tvDistance).gone()
        }else{
            view.findViewById<ImageView>(R.id.ivDistanceLock).gone()
            view.findViewById<TextView>(R.id.tvDistanceString).show()
            view.findViewById<TextView>(R.id.tvDistance).show()
        }

        // A null userName is shown as a lock icon in place of the name.
        if (rank.userName == null){
            view.findViewById<ImageView>(R.id.ivLock).show()
            view.findViewById<TextView>(R.id.tvName).gone()
        }else{
            view.findViewById<ImageView>(R.id.ivLock).gone()

            view.findViewById<TextView>(R.id.tvName).text = rank.userName
            view.findViewById<TextView>(R.id.tvName).show()
        }

        // This runs after the name step so it can override it. The ids are compared as strings,
        // and the current user's fullName replaces a null or different name unless the leaderboard
        // is locked.
        if (currentUser != null && "${rank.userId}" == currentUser.id){
            view.findViewById<View>(R.id.greenBorder).show()
            if (!leaderboardLocked){
                view.findViewById<TextView>(R.id.tvName).text = currentUser.fullName
                view.findViewById<ImageView>(R.id.ivLock).gone()
                view.findViewById<TextView>(R.id.tvName).show()
            }
        }else{
            view.findViewById<View>(R.id.greenBorder).gone()
        }

        // Convert to meters, then format for the current unit of measure
        if (UomManager.getInstance().isImperial){
            // The distance text is set even when the leaderboard is locked; it is then only
            // hidden.
            view.findViewById<TextView>(R.id.tvDistance).text = DistanceUtil.calculateImperialMeasureGearDropRank(rank.distance.toMeters())
        }else{
            view.findViewById<TextView>(R.id.tvDistance).text = DistanceUtil.calculateMetricMeasureGearDropRank(rank.distance.toMeters())
        }

        view.findViewById<TextView>(R.id.tvDistanceString).text = UomManager.getInstance().uomText

        // Background depends on the rank position
        when (rank.rankPosition) {
            // Positions 2 and 3 share gradient2 and 4 uses gradient3. Every other position,
            // including 0 or negative values, gets the plain gray color.
            1 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.gear_drop_rank_gradient1)
            }
            2 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.gear_drop_rank_gradient2)
            }
            3 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.gear_drop_rank_gradient2)
            }
            4 -> {
                view.background = ContextCompat.getDrawable(view.context, R.drawable.gear_drop_rank_gradient3)
            }
            else -> {
                view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.basemapGray))
            }
        }
    }
}

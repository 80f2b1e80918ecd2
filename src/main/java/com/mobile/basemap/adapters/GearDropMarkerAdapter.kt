/*
 * Shows a gear drop's available markers as rows, each bound to one shared listener that opens the
 * matching fragment or dialogs. The row count always follows the marker list. Whether a row shows
 * a marker or the winner-period layout depends on the drop's isInWinnerPeriod flag at bind time.
 * Bonus marker counts come from the listener rather than from the drop model.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.GearDropMarkerViewHolder
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.isInWinnerPeriod

class GearDropMarkerAdapter(
    private val gearDrop: GearDropModel,
    private val gearDropAddMarkerListener: GearDropAddMarkerListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.gear_drop_marker_item, viewGroup, false)
        return GearDropMarkerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val gearDropMarkerViewHolder = viewHolder as GearDropMarkerViewHolder
        // During the winner period the marker at this position is never read, so every row shows
        // the same winner layout.
        if (gearDrop.isInWinnerPeriod()) {
            gearDropMarkerViewHolder.bindWinnerPeriod(gearDropAddMarkerListener)
        } else {
            val model = gearDrop.availableMarkers[position]

            gearDropMarkerViewHolder.bind(model, gearDropAddMarkerListener)
        }
    }

    override fun getItemCount(): Int {
        return gearDrop.availableMarkers.size
    }

    /**
     * Counts markers with a non-null locked value and adds the listener's bonus count. For
     * example, 3 such markers plus 2 bonus markers gives 5.
     */
    fun getAvailableMarkersCount(): Int {
        return gearDrop.availableMarkers.filter { it.locked != null }.size + gearDropAddMarkerListener.getAvailableBonusMarkers()
    }

    fun getAvailableBonusMarkers(): Int {
        return gearDropAddMarkerListener.getAvailableBonusMarkers()
    }

    interface GearDropAddMarkerListener {
        fun launchGearDropFragment(contestMarker: GearDropContestMarkerModel)
        fun launchPostPhotoLogDialog(contestMarkerModel: GearDropContestMarkerModel)
        fun launchShareToFacebookDialog(contestMarkerModel: GearDropContestMarkerModel)
        fun launchViewLinkDialog(contestMarker: GearDropContestMarkerModel)
        fun launchShareViaEmailDialog(contestMarkerModel: GearDropContestMarkerModel)
        fun getAvailableBonusMarkers(): Int
    }

}

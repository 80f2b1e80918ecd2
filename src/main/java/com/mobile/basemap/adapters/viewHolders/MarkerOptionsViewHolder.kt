/*
 * Hosts a horizontal list of marker types inside one row and forwards a tapped type to a
 * MarkerSelectorGroupListDialog.Listener. The MarkerTypesAdapter is created on the first bind and
 * kept. Later binds swap its contents in place, so the click delegate built on the first bind,
 * with the listener it captured, stays in use.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener
import com.mobile.basemap.adapters.MarkerTypesAdapter
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.map.MapController

class MarkerOptionsViewHolder(
    itemView: View,
    private val mIsOffline: Boolean,
    private val mActiveMarkerType: MarkerType?
) :
    RecyclerView.ViewHolder(itemView) {
    private val rvMarkerTypes: RecyclerView
    private var activeBorder: View? = null
    var markersAdapter: MarkerTypesAdapter? = null
    fun bind(
        markerTypes: List<MarkerType>?,
        markerItemClickListener: MarkerSelectorGroupListDialog.Listener
    ) {
        // Set on every bind, and a fresh LinearLayoutManager replaces the previous one.
        rvMarkerTypes.layoutManager = LinearLayoutManager(
            itemView.context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        if (markersAdapter == null) {
            var activeMarkerType: MarkerType? = null
            // The constructor's type acts only as a switch. The highlighted type itself comes from
            // MapController.getActiveMarkerType().
            if (mActiveMarkerType != null) {
                activeMarkerType = MapController.getActiveMarkerType()
            }
            val delegate: IHorizontalRecyclerviewListener =
                object : IHorizontalRecyclerviewListener {
                    override fun onHeaderItemClick() {

                    }

                    override fun onMoreClick(position: Int) {

                    }

                    // Maps the tapped position back to its item in the adapter and reports that
                    // item. The other callbacks do nothing.
                    override fun onRecyclerviewClick(position: Int) {
                        markerItemClickListener.onMarkerTypeChanged(
                            markersAdapter!!.getItem(
                                position
                            )
                        )
                    }

                    override fun onRecyclerviewUnClick(position: Int) {}
                    override fun onEmptyAdapter() {
                    }

                    override fun onNonEmptyAdapter() {
                    }

                    override fun onPauseDownload(cachedBasemap: CachedBasemap) {

                    }

                    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {

                    }
                }
            // Gets a copy of the list so the adapter owns its items, and a null list starts it
            // empty.
            markersAdapter = MarkerTypesAdapter(
                itemView.context,
                ArrayList<MarkerType>(markerTypes ?: emptyList()), delegate, activeMarkerType
            )
            rvMarkerTypes.adapter = markersAdapter
        } else {
            // Clears and refills the existing adapter, then notifyDataSetChanged redraws every
            // item.
            markersAdapter?.removeAll()
            markersAdapter?.insertAll(markerTypes)
            markersAdapter?.notifyDataSetChanged()
        }
    }

    init {
        // Looked up once here, so bind does not search the view tree on each call.
        rvMarkerTypes = itemView.findViewById(R.id.rvMarkerTypes)
    }
}

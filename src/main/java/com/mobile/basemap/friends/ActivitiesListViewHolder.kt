/*
 * Shows one row holding a nested horizontal list of activity types and passes taps in that list on
 * to the journal setup screen. The divider is added once when the holder is created. Each bind
 * call then gives the nested list a new layout manager and adapter over the supplied items. Only
 * select and unselect events reach the JournalActivityListener; all other adapter callbacks do
 * nothing.
 */
package com.mobile.basemap.friends

import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.ActivityTypesAdapter
import com.mobile.basemap.adapters.IHorizontalRecyclerviewListener
import com.mobile.basemap.datamodel.ActivityListItem
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap

class ActivitiesListViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Holds the adapter from the latest bind; each bind replaces it with a new one.
     */
    private var activityTypesAdapter: ActivityTypesAdapter? = null

    init {

        // Runs once per holder. Adding the decoration in bind instead would stack another divider
        // every time a recycled holder is rebound.
        view.findViewById<RecyclerView>(R.id.rvActivityTypes).addItemDecoration(DividerItemDecoration(view.findViewById<RecyclerView>(R.id.rvActivityTypes).context, DividerItemDecoration.VERTICAL))

    }

        /**
         * Builds a new layout manager and adapter on every call, so rebinding with a different
         * list fully replaces the previous contents.
         */
        fun bind(
            activityTypes: ArrayList<ActivityListItem>,
            acitivityItemClickListener: ActivitiesFragment.JournalActivityListener,
        ) {
            val layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL, false
            )
            view.findViewById<RecyclerView>(R.id.rvActivityTypes).layoutManager = layoutManager;

            activityTypesAdapter = ActivityTypesAdapter(itemView.context, activityTypes,
                object : IHorizontalRecyclerviewListener {
                    // The nested activity list has no use for these callbacks, so they are left
                    // empty.
                    override fun onMoreClick(adapterPosition: Int) {

                    }

                    override fun onCancelDownload(cachedBasemap: CachedBasemap?) {

                    }

                    override fun onPauseDownload(cachedBasemap: CachedBasemap) {

                    }

                    override fun onHeaderItemClick() {

                    }

                    override fun onEmptyAdapter() {

                    }

                    override fun onNonEmptyAdapter() {
                    }

                    // The position passed on is the item's index inside the nested activity list,
                    // not this holder's position in the outer list.
                    override fun onRecyclerviewClick(adapterPosition: Int) {
                      acitivityItemClickListener.onActivitySelected(adapterPosition)
                    }

                    override fun onRecyclerviewUnClick(adapterPosition: Int) {
                        acitivityItemClickListener.onActivityUnSelected(adapterPosition)
                    }


                })


            // Attached after the layout manager is set, so the nested list lays out horizontally
            // as soon as it has data.
            view.findViewById<RecyclerView>(R.id.rvActivityTypes).adapter = activityTypesAdapter

        }




}

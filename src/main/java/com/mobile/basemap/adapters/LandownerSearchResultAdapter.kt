/*
 * Holds landowner search results and lets the user narrow them to one selected landowner and later
 * restore the full list. setResults replaces the contents. onItemSelected saves the current items
 * in previousResults, clears their selected flags and keeps only matches by gid. onResetLandowners
 * restores the saved list once.
 */
package com.mobile.basemap.adapters

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.AutoCompleteSearchResultViewHolder
import com.mobile.basemap.datamodel.BasemapLandowner

class LandownerSearchResultAdapter : SearchResultAdapter<BasemapLandowner>(mutableListOf()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoCompleteSearchResultViewHolder<BasemapLandowner> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.recyclerview_item_autocomplete_search_result,
            parent,
            false
        )
        return AutoCompleteSearchResultViewHolder(
            view,
            listener
        )
    }

    override fun onBindViewHolder(holder: AutoCompleteSearchResultViewHolder<BasemapLandowner>, position: Int) {
        holder.bind(items[position], location)
    }

    var previousResults: ArrayList<BasemapLandowner>? = null
    var location: Location? = null
    /**
     * The location is stored before the rows are inserted, so binds use it. Null results leave the
     * list empty.
     */
    fun setResults(results: MutableList<BasemapLandowner>?, location: Location?) {
        this.location = location
        removeAll()
        if(results != null) {
            insertAll(results)
        }
    }

    override fun reset() {
        removeAll()
    }

    override fun onItemSelected(basemapLandowner: BasemapLandowner) {
        super.onItemSelected(basemapLandowner)
        // The items are copied first because setResults empties them.
        val shownResults = items.toMutableList()
        val selectedLandowners = mutableListOf<BasemapLandowner>()
        previousResults = arrayListOf()
        shownResults.forEach () {
                it.isSelected = false
                previousResults?.add(it)
            // For example, with gids 1, 2 and 3, selecting 2 saves all three as unselected and
            // shows only landowner 2.
            if(it.gid == basemapLandowner.gid) {
                basemapLandowner.isSelected = true
                selectedLandowners.add(basemapLandowner)
            }
        }
        setResults(selectedLandowners, location)
    }

    override fun onResetLandowners(basemapLandowner: BasemapLandowner) {
        super.onResetLandowners(basemapLandowner)
        // previousResults is cleared after restoring, so a second reset does nothing.
        if(previousResults != null && previousResults!!.isNotEmpty()) {
            previousResults!!.forEach { it.isSelected = false }
            setResults(previousResults, location)
            previousResults = null
        }
    }
}

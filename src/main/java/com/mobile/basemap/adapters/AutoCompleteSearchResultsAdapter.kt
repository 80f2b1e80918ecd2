/*
 * Lists Places autocomplete predictions, using the item list, listener, removeAll and insertAll
 * inherited from SearchResultAdapter, with AutoCompleteSearchResultViewHolder doing the per-row
 * display.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.AutoCompleteSearchResultViewHolder
import com.mobile.basemap.datamodel.BasemapLandowner

class AutoCompleteSearchResultsAdapter :
    SearchResultAdapter<AutocompletePrediction>(ArrayList<AutocompletePrediction>()) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AutoCompleteSearchResultViewHolder<AutocompletePrediction> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.recyclerview_item_autocomplete_search_result, parent, false)
        // Every holder gets the same listener held by the base class.
        return AutoCompleteSearchResultViewHolder(view, listener)
    }

    override fun onBindViewHolder(
        holder: AutoCompleteSearchResultViewHolder<AutocompletePrediction>,
        position: Int
    ) {
        val listItem = items[position]
        holder.bind(listItem)
    }

    /**
     * Passing null still clears the old results and leaves the list empty.
     */
    fun setResults(results: ArrayList<AutocompletePrediction>?) {
        // Removes items that previously existed
        removeAll()

        if (results != null) insertAll(results)
    }

    override fun reset() {
        removeAll()
    }

    /**
     * onClick is overloaded so one listener can handle both a picked prediction and a picked
     * landowner, and onResetClick also takes a landowner.
     */
    interface OnAutoCompletePredictionClickListener {
        fun onClick(autocompletePrediction: AutocompletePrediction)
        fun onClick(basemapLandowner: BasemapLandowner)
        fun onResetClick(basemapLandowner: BasemapLandowner)
    }
}

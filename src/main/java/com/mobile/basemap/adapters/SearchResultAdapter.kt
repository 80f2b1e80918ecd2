/*
 * Base RecyclerView adapter for search results. It keeps a mutable item list and pairs each change
 * with the matching notify call, so the list animates or refreshes. Subclasses supply the view
 * holders and may override the empty hooks for limits, selection and reset.
 */
package com.mobile.basemap.adapters

import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.adapters.viewHolders.AutoCompleteSearchResultViewHolder
import com.mobile.basemap.datamodel.BasemapLandowner

abstract class SearchResultAdapter<T>(val items: MutableList<T>) : RecyclerView.Adapter<AutoCompleteSearchResultViewHolder<T>>() {
    var listener: AutoCompleteSearchResultsAdapter.OnAutoCompletePredictionClickListener? = null
    open fun isLimited(position: Int) : Boolean {
        return false
    }

    open fun onItemSelected(basemapLandowner: BasemapLandowner) {

    }
    fun size() : Int {
        return itemCount
    }

    fun remove(index: Int) {
        items.removeAt(index)
        notifyItemRemoved(index)
    }
    /**
     * The newest item appears first, at position 0.
     */
    fun insert(item: T)  {
        items.add(0, item)
        notifyItemInserted(0)
    }

    open fun reset() {

    }

    open fun onResetLandowners(basemapLandowner: BasemapLandowner) {

    }

    fun getItem(position: Int): T {
        return items[position]
    }

    /**
     * Removes from the front once per item, then sends a single range notification covering the
     * old size. An empty list sends none.
     */
    fun removeAll() {
        val size: Int = items.size
        if (size > 0) {
            for (i in 0 until size) {
                items.removeAt(0)
            }

            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Replaces the whole contents and redraws every row, with no per-item animation.
     */
    fun insertAll(items: List<T>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return items.size
    }
    fun setItemClickListener(itemClickListener: AutoCompleteSearchResultsAdapter.OnAutoCompletePredictionClickListener) {
        listener = itemClickListener
    }
}

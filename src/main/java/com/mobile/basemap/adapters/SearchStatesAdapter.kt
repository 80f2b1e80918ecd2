/*
 * Lists states for selection and forwards taps through a Listener that is handed to each view
 * holder.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.SearchStateViewHolder
import com.mobile.basemap.datamodel.State

class SearchStatesAdapter(private val items: MutableList<State>) : RecyclerView.Adapter<SearchStateViewHolder>() {
    var listener: Listener? = null
        set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchStateViewHolder {
        val view  = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_item_search_state, parent, false)
        // The listener must be set before the first holder is created; otherwise the !! throws a
        // NullPointerException.
        return SearchStateViewHolder(view, listener!!)
    }

    override fun onBindViewHolder(holder: SearchStateViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends only the states whose countryId is "1" and keeps the entries already present, then
     * redraws the list. A null list adds nothing.
     */
    fun setItems(states: List<State>?) {
        if(states != null){
            for (state in states){
                if (state.countryId == "1"){
                    items.add(state)
                }
            }
            notifyDataSetChanged()
        }
    }

    fun setItemClickListener(itemClickListener: Listener) {
        listener = itemClickListener
    }

    /**
     * Receives the tapped state; the parameter is nullable.
     */
    interface Listener {
        fun onStateSelected(state: State?)
    }
}

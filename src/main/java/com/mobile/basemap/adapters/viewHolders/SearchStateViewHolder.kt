/*
 * Shows one state's name in the state search list and passes taps to the adapter's listener.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.SearchStatesAdapter
import com.mobile.basemap.datamodel.State

class SearchStateViewHolder constructor(val view: View, private val itemClickListener: SearchStatesAdapter.Listener): RecyclerView.ViewHolder(view) {
    private var mState: State? = null

    /**
     * The listener is set only once and reads mState when tapped, so it reports the state last
     * bound, or null if bind has not run yet.
     */
    init {

        itemView.setOnClickListener{
            itemClickListener.onStateSelected(mState)
        }
    }

    fun bind(state: State) {
        this.mState = state

        view.findViewById<TextView>(R.id.tvStateName).text = state.name

    }

}

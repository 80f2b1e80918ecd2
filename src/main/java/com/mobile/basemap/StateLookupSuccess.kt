/*
 * Success path of LocationStateLookup. It makes the returned state the selected one, shows its
 * name, and saves that name for searches. It then hides the loader and refreshes the search view
 * when option 1 is active. These last two steps mirror StateLookupError.
 */
package com.mobile.basemap

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.mobile.basemap.datamodel.State
import com.mobile.basemap.ui.BaseMapSearchView

import io.reactivex.functions.Consumer

class StateLookupSuccess(private val lookup: LocationStateLookup) : Consumer<State> {
    override fun accept(state: State) {
        // This replaces any earlier selection, including one made by the error-path fallback.
        lookup.activity.mSelectedState = state

        lookup.activity.findViewById<TextView>(R.id.tvSelectedState).text =
            lookup.activity.mSelectedState?.name

        lookup.activity.mDataModel.saveSearchStateName(state.getName())

        lookup.activity.findViewById<ProgressBar>(R.id.pbStateLoader).setVisibility(View.GONE)

        if (lookup.activity.mSelectedSearchOption == 1) {
            lookup.activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView)
                .onSearchTypeChanged()
        }
    }
}

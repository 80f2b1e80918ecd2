/*
 * Error path of LocationStateLookup. It hides the state loader and refreshes the search view when
 * search option 1 is selected. If no state is selected it falls back to the first known state,
 * then saves the selected state's name.
 */
package com.mobile.basemap

import android.view.View
import android.widget.ProgressBar

import com.mobile.basemap.ui.BaseMapSearchView

import io.reactivex.functions.Consumer

class StateLookupError(private val lookup: LocationStateLookup) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        lookup.activity.findViewById<ProgressBar>(R.id.pbStateLoader).setVisibility(View.GONE)

        if (lookup.activity.mSelectedSearchOption == 1) {
            lookup.activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView)
                .onSearchTypeChanged()
        }

        // The fallback applies only when no state is selected and the list is non-null and
        // non-empty; otherwise a null name may be saved.
        if (lookup.activity.mSelectedState == null && lookup.activity.dataModel.statesList != null && !lookup.activity.dataModel
                .statesList.isEmpty()
        ) {
            lookup.activity.mSelectedState = lookup.activity.dataModel.statesList.first()
        }

        lookup.activity.mDataModel.saveSearchStateName(lookup.activity.mSelectedState?.name)
    }
}

/*
 * Runnable that hides the bottom sheet's search-progress overlay; the view is looked up only when
 * it runs, so the fragment's view must exist by then or the !! throws.
 */
package com.mobile.basemap.controllers

import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.R
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.gone

internal class HideSearchProgress(private val fragment: GlobalDataFragment) : Runnable {
    override fun run() {
        if (fragment.view!!.findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress) != null) {
            fragment.view!!.findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress).gone()
        }
    }

}

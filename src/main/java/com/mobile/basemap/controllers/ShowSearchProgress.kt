/*
 * Runnable that shows the same search-progress overlay that HideSearchProgress hides, looking it
 * up in the fragment's view at run time, so that view must exist when it runs.
 */
package com.mobile.basemap.controllers

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mobile.basemap.R
import com.mobile.basemap.fragments.GlobalDataFragment
import com.mobile.basemap.show

internal class ShowSearchProgress(private val fragment: GlobalDataFragment) : Runnable {
    override fun run() {
        // If the current layout has no such overlay, nothing happens, so no overlay is shown and
        // no click listener is set.
        if (fragment.view!!.findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress) != null) {
            fragment.view!!.findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress).show()
            // swallow clicks while the progress overlay is shown
            fragment.view!!.findViewById<ConstraintLayout>(R.id.main_bottom_sheet_content_search_progress).setOnClickListener(
                View.OnClickListener { })
        }
    }

}

/*
 * Click handler that ignores the view and calls the fragment's launchActivitiesFragment.
 */
package com.mobile.basemap.fragments

import android.view.View

internal class ActivitiesClickListener(
        private val fragment: HarvestLogDetailsFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        fragment.launchActivitiesFragment()
    }
}

/*
 * When run, replaces the content container with a result fragment built from the Google Places
 * place under the tag GoogleSearchResultFragment, and adds the transaction to the back stack so
 * Back returns to the previous screen.
 */
package com.mobile.basemap

import androidx.fragment.app.FragmentManager
import com.google.android.libraries.places.api.model.Place
import com.mobile.basemap.datamodel.BasemapPlace
import com.mobile.basemap.fragments.GoogleSearchResultFragment

internal class GoogleSearchResultRunnable(
    private val manager: FragmentManager,
    private val activity: MainActivity,
    private val place: Place
) : Runnable {

    override fun run() {
        manager.beginTransaction()
            .replace(
                R.id.content,
                GoogleSearchResultFragment.newInstance(BasemapPlace.from(place)),
                "GoogleSearchResultFragment"
            )
            .addToBackStack(null)
            .commit()
    }
}

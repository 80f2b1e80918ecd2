/*
 * Loads the data model's grouped marker types in the background and wraps them in a payload for
 * the marker fragment.
 */
package com.mobile.basemap.loaders

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.mobile.basemap.BaseMap
import com.mobile.basemap.datamodel.BasemapDataModel
import javax.inject.Inject

class MarkerFragmentLoader(context: Context) :
    AsyncTaskLoader<MarkerFragmentPayload>(context) {

    /**
     * Runs during construction so the data model is set before loadInBackground reads it.
     */
    init {
        (this.context.applicationContext as BaseMap).netComponent?.inject(this)
    }

    @Inject
    internal lateinit var mBasemapDataModel: BasemapDataModel



    override fun loadInBackground(): MarkerFragmentPayload {
        return MarkerFragmentPayload(
            this.mBasemapDataModel.groupedMarkerTypes
        )
    }

}

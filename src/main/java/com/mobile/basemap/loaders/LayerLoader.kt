/*
 * Loads, in the background, the layer nodes beneath a node id, filtered by the user's subscription
 * plans, and wraps them in a payload; init injects the data model before any load can run.
 */
package com.mobile.basemap.loaders

import android.content.Context
import androidx.loader.content.AsyncTaskLoader
import com.mobile.basemap.BaseMap
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.LayerFragmentPayload
import com.mobile.basemap.datamodel.UserSubscriptions
import javax.inject.Inject

class LayerLoader(context: Context, layerNodeId: Int?) :
    AsyncTaskLoader<LayerFragmentPayload>(context) {
    val layerNodeId: Int?

    init {
        this.layerNodeId = layerNodeId
        val basemap: BaseMap = this.context.applicationContext as BaseMap
        basemap.netComponent.inject(this)
    }

    @Inject
    internal lateinit var mBasemapDataModel: BasemapDataModel


    override fun loadInBackground(): LayerFragmentPayload? {

        val userSubs : UserSubscriptions = this.mBasemapDataModel.userSubscriptionPlans
        val navId = if(layerNodeId != null) layerNodeId else return null
        // A null id and an id of 1 both give a null result, so no payload is delivered.
        return if(navId != 1) {
            LayerFragmentPayload(this.mBasemapDataModel.getLayerNodes(navId, 4, userSubs))
        } else{
            null
        }
    }


}

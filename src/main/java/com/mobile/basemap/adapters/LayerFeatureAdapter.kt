/*
 * Flattens layer feature responses into one row per feature. Each row pairs the feature with its
 * parent response. Holders are built with the given LatLng and bound with the formatting rules.
 */
package com.mobile.basemap.adapters

import android.util.Pair
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.FeatureInfoFormattingRule
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.RecyclerviewLayerFeatureHeaderItemHolder
import com.mobile.basemap.datamodel.LayerFeature
import com.mobile.basemap.libs.api.LayerFeatureResponse

class LayerFeatureAdapter(private val latLng: LatLng,
                          layerFeatureResponses: List<LayerFeatureResponse>,
                          private val featureInfoFormattingRules: HashMap<String, FeatureInfoFormattingRule>)
    : RecyclerView.Adapter<RecyclerviewLayerFeatureHeaderItemHolder>() {

    /**
     * Built once in init, so later changes to the input list do not show up.
     */
    private val mLayerFeatureResponses: MutableList<Pair<LayerFeatureResponse, LayerFeature>> = ArrayList()

    init {
        for (layerFeatureResponse in layerFeatureResponses) {
            // Responses with null features add no rows. For example, responses with 2 features and
            // with null give 2 rows, both paired with the first response.
            layerFeatureResponse.features?.let { features ->
                features.forEach {
                    mLayerFeatureResponses.add(Pair(layerFeatureResponse, it))
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerviewLayerFeatureHeaderItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.recyclerview_layer_feature_header_item,
            parent,
            false)
        return RecyclerviewLayerFeatureHeaderItemHolder(latLng, view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerviewLayerFeatureHeaderItemHolder, position: Int) {
        viewHolder.bind(mLayerFeatureResponses[position], featureInfoFormattingRules)
    }

    override fun getItemCount(): Int {
        return mLayerFeatureResponses.size
    }
}

/*
 * Builds a single-section list of cached layers for the offline menu and renders it. The init
 * block merges the layers of the usable cached basemaps by id and splits them by type. It then
 * fills mItemList with a header string followed by LayerWrapper rows. getItemViewType maps each
 * entry's class to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder binds the entry and routes header and layer taps to the fragment listener. The
 * list is fixed once construction ends; later changes only rebind single rows.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.Layers.LayerItemViewHolder
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.adapters.viewHolders.BasemapOptionsViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewGroupedLayerItemViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemHeader
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.LayerNodeWrapper
import com.mobile.basemap.datamodel.LayerWrapper
import com.mobile.basemap.fragments.OfflineLayerFragment
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer

/**
 * A null mCachedBasemaps, or one that yields no enabled layers of a type other than 5, leaves
 * mItemList empty, so getItemCount returns 0.
 */
class OfflineLayerCategoryAdapter(
    mCachedBasemaps: Array<com.mobile.basemap.libs.datamodel.CachedBasemap>?,
    private val mListener: OfflineLayerFragment.Listener?,
    private val mCurrentBasemapOptionTypeId: Int,
    mEnabledBaseMaps: ArrayList<Layer>?,
    private val cachedMapHidden: Boolean,
    private val cachedLayerHidden: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and switched on by onCreateViewHolder; an entry
     * that matches none of them gets -1, which makes onCreateViewHolder throw.
     */
    companion object {
        private const val VIEW_TYPE_CATEGORY_HEADER = 0
        private const val VIEW_TYPE_NODE = 1
        private const val VIEW_TYPE_LAYER = 2
        private const val VIEW_GROUPED_LAYER = 3
        private const val VIEW_TYPE_BASEMAP_OPTION = 4
     }

    /**
     * Rows in display order; the runtime class of each entry decides its view type, and
     * onBindViewHolder casts the entry back to that class.
     */
    private var mItemList: MutableList<Any> = mutableListOf()
    /**
     * Maps a layer node id to the view holder that last bound it; entries are only overwritten and
     * never removed.
     */
    private val mHmLayerNodes: HashMap<Int, LayerNodeViewHolder> = HashMap()

    init {
        // cachedBasemapLayers collects the type-5 layers, while cachedLayers collects the enabled
        // layers of other types that become rows.
        var cachedBasemapLayers = ArrayList<Layer>()
        val cachedLayers: MutableList<Layer> = ArrayList()

        // Keyed by the layer id string, so each layer is kept once even when several basemaps
        // share it.
        val mapLayers = hashMapOf<String, Layer>()

        if(mCachedBasemaps!=null) {

            // Skip basemaps that are not downloaded but can still be synchronized
            for (cachedBasemap: CachedBasemap in mCachedBasemaps) {
                if (!cachedBasemap.isDownloaded && cachedBasemap.isSynchronizable) continue

                cachedBasemap.layers?.let { layers ->
                    for (layer in layers) {
                        // The same layer may come from several basemaps, keep the first one
                        if (!mapLayers.containsKey(layer.id))
                            mapLayers[layer.id] = layer
                    }
                }

                // Ids are resolved through the listener's data model; ids already present are
                // skipped, and ids the model cannot resolve are dropped.
                cachedBasemap.layersIds?.let { cachedLayerIds ->
                    for (layerId in cachedLayerIds) {
                        if(mapLayers.containsKey(layerId.toString())) continue

                        mListener?.dataModel?.getLayerById(layerId.toString())?.let { cachedLayer ->
                            mapLayers[layerId.toString()] = cachedLayer
                        }
                    }
                }
            }


            // Collects the positive overlayLayerIds of all type-5 layers, compared as strings
            // with layer ids. HashMap iteration order is not insertion order, so overlays are
            // removed once the loop has finished.
            val overlayLayerIds = HashSet<String>()
            for(mapLayer: Layer in mapLayers.values) {

                if (mapLayer.type == 5) {
                    // Disabled unless it is one of the enabled basemaps
                    mapLayer.setIsDisabledNow(!(mEnabledBaseMaps?.contains(mapLayer) ?: false))

                    // Fall back to the image of the same layer in the data model
                    if(mapLayer.imageUrl==null){
                        mListener?.let { listener ->
                            listener.dataModel.getLayerById(mapLayer.id)?.let { masterModelLayer ->
                                mapLayer.imageUrl = masterModelLayer.imageUrl
                            }
                        }
                    }

                    // Every type-5 layer is marked subscribed, whatever its disabled state.
                    mapLayer.setIsSubscribed(true)
                    cachedBasemapLayers.add(mapLayer)

                    // A null or non-positive overlay id is not collected.
                    if (mapLayer.overlayLayerId != null && mapLayer.overlayLayerId!! > 0) {
                        overlayLayerIds.add(mapLayer.overlayLayerId.toString())
                    }
                } else {
                    // Layers that are not enabled never become rows.
                    if (mapLayer.isEnabled) {
                        cachedLayers.add(mapLayer)
                    }
                }
            }
            cachedLayers.removeAll { overlayLayerIds.contains(it.id) }
        }

        // The header is added whenever enabled layers exist, even when cachedLayerHidden
        // suppresses the rows, so in that case the header shows alone.
        if (cachedLayers.size > 0) {
            this.mItemList.add("Cached Layers")

            if(!cachedLayerHidden) {
                for(layer: Layer in cachedLayers) {
                    // Every enabled layer is marked subscribed, including the ones then skipped as
                    // hidden from the menu.
                    layer.setIsSubscribed(true)

                    // Ignore layers that are not to be shown in the layers menu
                    if (layer.isHideInLayerMenu) continue

                    this.mItemList.add(LayerWrapper(layer))
                }
            }
        }
    }

    /**
     * Row wrapper holding an untyped tag; onBindViewHolder casts the tag to LayerNode for grouped
     * rows and to ArrayList for basemap options.
     */
    open inner class GroupWrapper(val tag: Any)
    inner class BaseMapOptionsWrapper(inputObject: Any): GroupWrapper(inputObject)

    /**
     * The basemap option carousel holder receives fixed arguments true and 0 together with the
     * current option type id. Any other type, including -1, throws IllegalStateException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CATEGORY_HEADER -> {
                val headerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_header_item, parent, false)
                RecyclerViewItemHeader(headerView)
            }
            VIEW_TYPE_NODE -> {
                val nodeView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layer_node_item, parent, false)
                LayerNodeViewHolder(nodeView)
            }
            VIEW_TYPE_LAYER -> {
                val layerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_layer_item, parent, false)
                LayerItemViewHolder(layerView)
            }
            VIEW_TYPE_BASEMAP_OPTION -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_basemap_carousel, parent, false).let {
                        BasemapOptionsViewHolder(
                            it,
                            true,
                            mCurrentBasemapOptionTypeId,
                            0
                        )
                    }
            }
            else -> throw IllegalStateException("Cannot find OfflineLayerMenu view for: $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val wrapper = mItemList[position]
        // Order matters: BaseMapOptionsWrapper extends GroupWrapper, so it must be matched first
        // or basemap option rows would report VIEW_GROUPED_LAYER.
        return when (wrapper) {
            is String -> VIEW_TYPE_CATEGORY_HEADER
            is LayerWrapper -> VIEW_TYPE_LAYER
            is BaseMapOptionsWrapper -> VIEW_TYPE_BASEMAP_OPTION
            is LayerNodeWrapper -> VIEW_TYPE_NODE
            is GroupWrapper-> VIEW_GROUPED_LAYER
            else -> -1
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the entry at the same position to the class that getItemViewType
        // matched it by.
        when (viewHolder) {
            is RecyclerViewItemHeader -> {
                val category = this.mItemList[position] as String
                viewHolder.bind(category)
                viewHolder.view.setSafeOnClickListener {
                    // The position captured at bind time is passed to the listener unchanged.
                    mListener?.onOfflineCacheHeaderClick(position)
                }
            }

            is LayerNodeViewHolder -> {
                val layerNodeWrapper = mItemList[position] as LayerNodeWrapper
                // Replaces any holder registered earlier for this node id.
                mHmLayerNodes[layerNodeWrapper.layerNode.id] = viewHolder
                viewHolder.bind(layerNodeWrapper, null)
            }

            is LayerItemViewHolder -> {
                val layerWrapper = this.mItemList[position] as LayerWrapper
                // The wrapper keeps a back-reference to its holder, which RecyclerView may later
                // reuse for another row.
                layerWrapper.viewHolder = viewHolder
                val layer = layerWrapper.layer
                // Only onClick acts here; the vendor, information and removal callbacks do nothing
                // in this list.
                viewHolder.bind(layer, object : LayerItemClickListener {
                    override fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?) {
                    }

                    override fun onMoreLayerInformationClick(layer: Layer) {
                    }

                    override fun onRemoveLayerFromList(layersAdapterPosition: Int) {
                    }

                    override fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?) {
                    }

                    override fun onClick(layer: Layer) {
                        // mListener!! throws if the adapter was built without a listener.
                        // Afterwards the row is rebound from its current adapter position, so the
                        // layer is redrawn once the listener has handled it.
                        mListener!!.onOfflineLayerListClick(layer)
                        notifyItemChanged(viewHolder.getAdapterPosition())
                    }
                })

            }

            is RecyclerViewGroupedLayerItemViewHolder -> {
                val wrapper = this.mItemList[position] as GroupWrapper
                wrapper.let { group->
                    viewHolder.bind(group.tag as LayerNode)
                }
            }

            is BasemapOptionsViewHolder -> {
                val basemaps = this.mItemList[position] as BaseMapOptionsWrapper
                // tag is declared non-null, so let always runs; the cast accepts any ArrayList.
                basemaps.tag?.let {
                    viewHolder.bind(it as ArrayList<Layer>)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    /**
     * Ids equal positions, so an id follows the slot rather than the layer in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}

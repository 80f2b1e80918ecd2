/*
 * Flattens a LayerNode tree into one mixed list of rows (node headers, category headers, sub-node
 * rows, layer rows, base map options, a rating marker and business rows) and serves it to a
 * RecyclerView. filterResults builds mItemList at construction and again on filterByActivity or
 * inValidate, and shouldDisplay and shouldShow decide which nodes and layers get in.
 * getItemViewType maps each element's class to a view type, and onCreateViewHolder maps that type
 * back to a layout and holder. Click listeners installed in onBindViewHolder expand and collapse
 * sections in place by inserting and removing child wrappers in mItemList and sending fine-grained
 * notify calls. Those calls rely on the position field kept in each wrapper and on the
 * mExpandedLayers and mSecondTierExpandedLayers trackers. Header expansion state is kept in
 * baseMapDataModel and in mCollapsedLayerHeaders so that rebuilds restore it.
 */
package com.mobile.basemap.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.mobile.basemap.show
import com.mobile.basemap.Layers.LayerItemViewHolder
import com.mobile.basemap.R
import com.mobile.basemap.adapters.filters.LayerAdapterFilter
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.adapters.viewHolders.BasemapOptionsViewHolder
import com.mobile.basemap.adapters.viewHolders.BusinessViewHolder
import com.mobile.basemap.adapters.viewHolders.RatingViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewFooterViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewGroupedLayerItemViewHolder
import com.mobile.basemap.adapters.viewHolders.RecyclerViewItemCategoryHeader
import com.mobile.basemap.adapters.viewHolders.RecyclerViewLayerNodeHeader
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.LayerBusinessItem
import com.mobile.basemap.datamodel.LayerCategoryHeader
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.LayerNodeHeaderWrapper
import com.mobile.basemap.datamodel.LayerNodeWrapper
import com.mobile.basemap.datamodel.LayerWrapper
import com.mobile.basemap.fragments.LayersFragment
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.LayersUtil
import com.mobile.basemap.utils.LogUtil

/**
 * mFlagsActivities is a bitmask that every node and layer activity flag is ANDed against.
 * collapsedLayerHeaders is stored by reference, so ids added or removed here are seen by whoever
 * passed the list in. hasSubscribed and mFlagsActivities only take effect when the list is
 * rebuilt.
 */
class LayerCategoryAdapter(
    private var hasSubscribed: Boolean,
    private val mRoot: LayerNode,
    private val mNodeLayerListItemClickListener: NodeItemClickListener,
    private val mNodeHeaderLayerListItemClickListener: NodeHeaderClickListener,
    private val mLayerCategoryAdapterListener: LayerItemClickListener,
    private var mFlagsActivities: Int,
    collapsedLayerHeaders: MutableList<Int>,
    private val currentTopoOptionId: Int,
    val listener: LayersFragment.ILayersFragmentListener?,
    val baseMapDataModel: BasemapDataModel,
    currentMode: Int
) : RecyclerView.Adapter<ViewHolder>(), Filterable {
    /**
     * Node whose layers are currently inserted under its row. It is compared by identity (===) so
     * that a second click on the same node collapses it instead of expanding it again.
     */
    private var expandedNode: LayerNode? = null
    /**
     * Rows inserted by a node expansion when the root id is not 1, plus any business row.
     * collapseAllExpanded removes exactly these rows from mItemList.
     */
    var mExpandedLayers: MutableList<Any> = mutableListOf()
    /**
     * Layer rows inserted by a node expansion when the root id is 1. collapseSecondTierExpanded
     * removes them, and so does any node header click.
     */
    var mSecondTierExpandedLayers: MutableList<Any> = mutableListOf()
    /**
     * Flattened rows in display order. Every element must be a type handled in getItemViewType; a
     * bare Int stands for the rating row only when it equals RATING.
     */
    var mItemList: MutableList<Any> = mutableListOf()
    /**
     * Ids of node headers the user has collapsed. After each build, collapseHeaderGroups strips
     * the children of these headers from mItemList.
     */
    var mCollapsedLayerHeaders: MutableList<Int>
    /**
     * Last view holder bound for each node id. When one of that node's layers is clicked, it is
     * used to refresh the node row; a later bind for the same id replaces the entry.
     */
    private val mHmLayerNodes = HashMap<Int, LayerNodeViewHolder>()
    private val mCurrentMode: Int
    private var showRatingInLayers = false

    init {
        mCollapsedLayerHeaders = collapsedLayerHeaders
        mCurrentMode = currentMode
        // The rating row is enabled only when the model allows it and the session count is exactly
        // NUM_OF_SESSIONS (4); a count of 3 or 5 leaves it off.
        if (baseMapDataModel.shouldShowRating()) {
            if (baseMapDataModel.ratingSessionCountFromLayers == NUM_OF_SESSIONS) {
                showRatingInLayers = true
            }
        }
        // The list is built here, so getItemCount is correct before the first layout pass.
        filterResults()
    }

    /**
     * Appends to mItemList without clearing it, so callers clear first. Nodes with id 5, nodes
     * with id 2 and all other nodes each take their own branch. Children of a collapsed section
     * are still registered on their header, so a later expand can insert them.
     */
    private fun filterResults() {
        val activeLayers = baseMapDataModel.activeLayers ?: ArrayList()
        for (layerNode in mRoot.layerNodes) {
            if (!layerNode.enabled) {
                LogUtil.d("layerNode  disabled, it will not be added to the list: " + layerNode.name)
                continue
            }
            // The id 5 node skips the activity-flag check. It always yields a header followed,
            // when expanded, by a single base map options row.
            if (layerNode.id == Layer.BASEMAP_OPTIONS_LAYER_NODE_ID) {
                val headerWrapper = LayerNodeHeaderWrapper(layerNode)
                mItemList.add(headerWrapper)
                val basemapOptionsWrapper = BaseMapOptionsWrapper(layerNode)
                // Base map options are expanded unless a stored state says otherwise
                val isExpanded = if (baseMapDataModel.hasLayerCategoryEntry(layerNode.id)) {
                    baseMapDataModel.isLayerCategoryExpanded(layerNode.id)
                } else {
                    true
                }
                // When collapsed, the options wrapper is left out of the list but still attached
                // to the header below.
                if (isExpanded) {
                    mItemList.add(basemapOptionsWrapper)
                }
                headerWrapper.addItemToChildList(basemapOptionsWrapper)
                if (headerWrapper.childList.size > 0) {
                    headerWrapper.setExpanded(isExpanded)
                }
                continue
            }
            if (layerNode.id == 2) {
                if (shouldDisplay(layerNode.activityFlag)) {
                    val headerWrapper = LayerNodeHeaderWrapper(layerNode)
                    mItemList.add(headerWrapper)
                    // With no stored entry this section starts collapsed, unlike the id 5 section,
                    // which starts expanded.
                    val isExpanded = if (baseMapDataModel.hasLayerCategoryEntry(layerNode.id)) {
                        baseMapDataModel.isLayerCategoryExpanded(layerNode.id)
                    } else {
                        false
                    }
                    for (layer in layerNode.layers) {
                        // Active state is recomputed from the model's active layers on every
                        // rebuild.
                        layer.isActive = isLayerActive(layer, activeLayers)
                        // A layer is skipped when its activity bit is off, when it is neither
                        // enabled nor (create-map mode and cacheable), when it is hidden in the
                        // menu, when the user is subscribed and it is hide-if-paid, or when the
                        // user holds its hide-if-subscription flag. The && inside the parentheses
                        // binds tighter than ||.
                        if (!shouldDisplay(layer.activityIdFlag) || !(layer.isEnabled
                                    || LayersUtil.isCreateMapMode(mCurrentMode) && layer.isAllowToCache)
                            || layer.isHideInLayerMenu || hasSubscribed && layer.isHideIfPaid || !shouldShow(
                                layer.hideIfSubscriptionFlag
                            )
                        ) {
                            continue
                        }
                        val layerItem = LayerWrapper(layer)
                        headerWrapper.addItemToChildList(layerItem)
                        // The wrapper records the list size, which is the index it would take if
                        // appended. For example, with the header at index 3, the first child
                        // records 4. The value also recorded while collapsed is replaced when the
                        // header expands.
                        layerItem.position = mItemList.size
                        if (isExpanded) {
                            mItemList.add(layerItem)
                        }
                    }
                    // A header with no surviving children keeps its default expanded state, and
                    // its click is forwarded outward instead of toggling.
                    if (headerWrapper.childList.size > 0) {
                        headerWrapper.setExpanded(isExpanded)
                    }
                }
                // The rating marker follows the id 2 section even when that section's activity
                // flag kept it out.
                if (showRatingInLayers) {
                    mItemList.add(RATING)
                }
                continue
            }
            // Every other node needs its activity bit set in mFlagsActivities.
            if (layerNode.enabled && shouldDisplay(layerNode.activityFlag)) {
                // Under root id 1, each node becomes a collapsible header whose sub-nodes and
                // layers are rows in the same list. Under any other root, it becomes a category
                // header whose children wait off-list until it is clicked.
                if (mRoot.id == 1) {
                    val headerWrapper = LayerNodeHeaderWrapper(layerNode)
                    mItemList.add(headerWrapper)
                    val isExpanded = if (baseMapDataModel.hasLayerCategoryEntry(layerNode.id)) {
                        baseMapDataModel.isLayerCategoryExpanded(layerNode.id)
                    } else {
                        false
                    }
                    if (layerNode.layerNodes != null) {
                        for (subNode in layerNode.layerNodes) {
                            // Sub-nodes whose activity bit is off are skipped.
                            if (!shouldDisplay(subNode.activityFlag)) continue
                            val nodeWrapper = LayerNodeWrapper(subNode)
                            headerWrapper.addItemToChildList(nodeWrapper)
                            nodeWrapper.position = mItemList.size
                            if (isExpanded) {
                                mItemList.add(nodeWrapper)
                            }
                        }
                    }
                    if (layerNode.layers != null) {
                        for (layer in layerNode.layers) {
                            layer.isActive = isLayerActive(layer, activeLayers)
                            // Same gates as the id 2 branch, except that hide-if-paid is not
                            // checked here.
                            if (isListed(layer)) {
                                val layerItem = LayerWrapper(layer)
                                headerWrapper.addItemToChildList(layerItem)
                                layerItem.position = mItemList.size
                                if (isExpanded) {
                                    mItemList.add(layerItem)
                                }
                            }
                        }
                    }
                    if (headerWrapper.childList.size > 0) {
                        headerWrapper.setExpanded(isExpanded)
                    }
                } else {
                    // Only the header row is added here. Its children are inserted by the category
                    // header click handler in onBindViewHolder.
                    val layerCategoryHeader = LayerCategoryHeader(layerNode)
                    mItemList.add(layerCategoryHeader)
                    if (layerNode.layerNodes != null) {
                        for (subNode in layerNode.layerNodes) {
                            if (!shouldDisplay(subNode.activityFlag)) continue
                            // A sub-node is kept only if it has layers or child nodes of its own.
                            if (shouldDisplayLayerNode(subNode)) {
                                val itemWrapper = LayerNodeWrapper(subNode)
                                layerCategoryHeader.addItemToChildList(itemWrapper)
                            }
                        }
                    }
                    if (layerNode.layers != null) {
                        for (layer in layerNode.layers) {
                            layer.isActive = isLayerActive(layer, activeLayers)
                            if (isListed(layer)) {
                                layerCategoryHeader.addItemToChildList(LayerWrapper(layer))
                            }
                        }
                    }
                    // The business row is registered as the last child of the category.
                    if (layerNode.showListBusinessHere) {
                        layerCategoryHeader.addItemToChildList(LayerBusinessItem(0))
                    }
                }
            }
        }
        // Stored collapsed ids are applied after the whole list exists, so that headers built as
        // expanded are also trimmed.
        collapseHeaderGroups()
    }

    /**
     * Walks mItemList backward. For every node header whose id is in mCollapsedLayerHeaders, it
     * marks the header collapsed and removes its children by identity. Children always sit after
     * their header, so removing them leaves every index at or below i unchanged, which keeps the
     * backward walk valid.
     */
    private fun collapseHeaderGroups() {
        var i = mItemList.size - 1
        while (i >= 0) {
            val groupWrapper = mItemList[i]
            if (groupWrapper is LayerNodeHeaderWrapper) {
                val layerNodeId = groupWrapper.layerNode.id
                if (mCollapsedLayerHeaders.contains(layerNodeId)) {
                    groupWrapper.setExpanded(false)
                    var j = groupWrapper.childList.size - 1
                    while (j >= 0) {
                        val child = groupWrapper.childList[j]
                        // Child types other than LayerWrapper and LayerNodeWrapper, such as the
                        // base map options wrapper, report index 0.
                        var removeIndex = 0
                        if (child is LayerWrapper) {
                            removeIndex = child.position
                        } else if (child is LayerNodeWrapper) {
                            removeIndex = child.position
                        }
                        mItemList.remove(child)
                        notifyItemRemoved(removeIndex)
                        j--
                    }
                }
            }
            i--
        }
    }

    /**
     * A new LayerAdapterFilter is returned on each call.
     */
    override fun getFilter(): Filter {
        return LayerAdapterFilter()
    }

    /**
     * Swaps the activity bitmask and rebuilds the whole list from mRoot, followed by a full
     * refresh instead of per-row notifications.
     */
    fun filterByActivity(flagsActivities: Int) {
        mFlagsActivities = flagsActivities
        mItemList.clear()
        filterResults()
        notifyDataSetChanged()
    }

    /**
     * Rebuilds with the current flags, which picks up changes to active layers, subscriptions or
     * hasSubscribed.
     */
    fun inValidate() {
        mItemList.clear()
        filterResults()
        notifyDataSetChanged()
    }

    /**
     * Only stores the flag. The list reflects it after the next inValidate or filterByActivity.
     */
    fun setHasSubscribedLayers(hasSubscribed: Boolean) {
        this.hasSubscribed = hasSubscribed
    }

    /**
     * Turns the view type from getItemViewType into an inflated holder. Category headers and node
     * headers share one layout but get different holder classes, and onBindViewHolder dispatches
     * on those classes. Any unmapped type, including the -1 fallback, throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CATEGORY_HEADER -> {
                val headerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_header_item, parent, false)
                RecyclerViewItemCategoryHeader(headerView)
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

            VIEW_TYPE_GROUPED_LAYER -> {
                val groupedLayerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_grouped_layer_item, parent, false)
                // Grouped layer rows report clicks straight to the adapter's outer listener.
                RecyclerViewGroupedLayerItemViewHolder(groupedLayerView, mLayerCategoryAdapterListener)
            }

            VIEW_TYPE_BASEMAP_OPTION -> {
                val basemapView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_basemap_carousel, parent, false)
                // The carousel gets a fixed false flag, the topo option id and the mode given at
                // construction.
                BasemapOptionsViewHolder(
                    basemapView,
                    false,
                    currentTopoOptionId,
                    mCurrentMode)
            }

            VIEW_TYPE_FOOTER -> {
                val footerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_footer_item, parent, false)
                RecyclerViewFooterViewHolder(footerView)
            }

            VIEW_TYPE_NODE_HEADER -> {
                val nodeHeaderView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_header_item, parent, false)
                RecyclerViewLayerNodeHeader(nodeHeaderView)
            }

            // RATING serves as both the list element and the view type.
            RATING -> {
                val ratingView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_rating_item, parent, false)
                RatingViewHolder(ratingView, listener)
            }

            BUSINESS -> {
                val businessView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_business_item, parent, false)
                BusinessViewHolder(businessView)
            }

            else -> throw IllegalStateException("Cannot find LayerMenu view for: $viewType")
        }
    }

    /**
     * Order matters: BaseMapOptionsWrapper extends GroupWrapper, so it must be tested first, or
     * base map rows would get the grouped-layer type. An Int other than RATING falls through to
     * -1.
     */
    override fun getItemViewType(position: Int): Int {
        val groupWrapper = mItemList[position]
        when (groupWrapper) {
            is Int -> {
                if (groupWrapper == RATING) {
                    return RATING
                }
            }

            is LayerBusinessItem -> {
                return BUSINESS
            }

            is LayerCategoryHeader -> {
                return VIEW_TYPE_CATEGORY_HEADER
            }

            is LayerWrapper -> {
                return VIEW_TYPE_LAYER
            }

            is BaseMapOptionsWrapper -> {
                return VIEW_TYPE_BASEMAP_OPTION
            }

            is LayerNodeWrapper -> {
                return VIEW_TYPE_NODE
            }

            is LayerNodeHeaderWrapper -> {
                return VIEW_TYPE_NODE_HEADER
            }

            is GroupWrapper -> {
                return VIEW_TYPE_GROUPED_LAYER
            }

            is FooterWrapper -> {
                return VIEW_TYPE_FOOTER
            }
        }
        return -1
    }

    /**
     * Casts the row at position to the type that matches the holder's class. It installs a new
     * click listener on every bind, and each listener reads getAdapterPosition when clicked, not
     * the position bound here.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (viewHolder is RecyclerViewItemCategoryHeader) {
            val categoryHeader = mItemList[position] as LayerCategoryHeader
            viewHolder.bind(categoryHeader, object : CategoryHeaderClickListener {
                override fun onClick(categoryHeader: LayerCategoryHeader) {
                    // Collapsing a category first removes any node expansion, because those rows
                    // sit among the category's children and their stored positions would otherwise
                    // go stale.
                    if (categoryHeader.isExpanded) {
                        categoryHeader.isExpanded = false
                        viewHolder.setArrow(false)
                        val headerPosition = viewHolder.getAdapterPosition()
                        if (mExpandedLayers.size > 0) {
                            collapseAllExpanded()
                        }
                        // Children are removed by identity, and the notifications use each
                        // wrapper's stored position.
                        if (categoryHeader.childList.isNotEmpty()) {
                            for (i in categoryHeader.childList.indices) {
                                val groupWrapper = categoryHeader.childList[i]
                                var removeIndex = 0
                                if (groupWrapper is LayerWrapper) {
                                    removeIndex = groupWrapper.position
                                } else if (groupWrapper is LayerNodeWrapper) {
                                    removeIndex = groupWrapper.position
                                } else if (groupWrapper is LayerBusinessItem) {
                                    removeIndex = groupWrapper.position
                                }
                                mItemList.remove(groupWrapper)
                                notifyItemRemoved(removeIndex)
                                notifyItemRangeChanged(removeIndex, 1)
                            }
                        }
                        // Rebinds from the header onward so that rows shifted by the removals
                        // refresh their position-dependent views.
                        notifyItemRangeChanged(headerPosition, mItemList.size)
                    } else {
                        categoryHeader.isExpanded = true
                        viewHolder.setArrow(true)
                        val insertStartPosition = viewHolder.getAdapterPosition() + 1
                        if (categoryHeader.childList.isNotEmpty()) {
                            // Children are walked last to first and each is inserted at the same
                            // index, so they end in childList order. For example, with children
                            // [A, B, C] and the header at 2, C goes in at 3, then B at 3 pushes C
                            // to 4, then A at 3 gives A=3, B=4, C=5.
                            var i = categoryHeader.childList.size - 1
                            while (i >= 0) {
                                val child = categoryHeader.childList[i]
                                if (child is LayerWrapper) {
                                    mItemList.add(insertStartPosition, child)
                                    child.position = insertStartPosition
                                } else if (child is LayerNodeWrapper) {
                                    mItemList.add(insertStartPosition, child)
                                    child.position = insertStartPosition
                                } else if (child is LayerBusinessItem) {
                                    mItemList.add(insertStartPosition, child)
                                    child.position = insertStartPosition
                                }
                                notifyItemInserted(insertStartPosition)
                                LogUtil.d("child item inserted at position: $insertStartPosition")
                                i--
                            }
                        }
                    }
                }
            })
        } else if (viewHolder is RecyclerViewLayerNodeHeader) {
            val layerNodeWrapper = mItemList[position] as LayerNodeHeaderWrapper
            // The arrow is drawn from the stored expanded state, because holders are reused across
            // headers.
            viewHolder.setArrow(layerNodeWrapper.isExpanded)
            viewHolder.bind(layerNodeWrapper, object : NodeHeaderClickListener {
                override fun onHeaderExpand(
                    position: Int,
                    currentHeaderHolder: ViewHolder,
                    layerNode: LayerNodeHeaderWrapper
                ) {
                }

                override fun onClick(layerNode: LayerNodeHeaderWrapper) {
                    // Any second-tier layer rows are removed first, so the header's children sit
                    // at the indices their wrappers recorded.
                    collapseSecondTierExpanded()
                    // A header with no children never toggles; its click goes to the outer
                    // listener instead.
                    if (layerNode.childList.size > 0) {
                        if (layerNode.isExpanded) {
                            layerNode.isExpanded = false
                            // Stored in the model so that filterResults restores this state on the
                            // next rebuild.
                            baseMapDataModel.setExpandedLayerCategory(layerNode.layerNode.id, false)
                            val layerNodeId = layerNode.layerNode.id
                            var found = false
                            // The id is added to the collapsed list at most once.
                            if (mCollapsedLayerHeaders.size > 0) {
                                for (collapsedId in mCollapsedLayerHeaders) {
                                    if (collapsedId == layerNodeId) {
                                        found = true
                                        break
                                    }
                                }
                            }
                            if (!found) {
                                mCollapsedLayerHeaders.add(layerNodeId)
                            }
                            viewHolder.setArrow(false)
                            val headerPosition = viewHolder.getAdapterPosition()
                            for (i in layerNode.childList.indices) {
                                val groupWrapper = layerNode.childList[i]
                                var removeIndex = 0
                                if (groupWrapper is LayerWrapper) {
                                    removeIndex = groupWrapper.position
                                } else if (groupWrapper is LayerNodeWrapper) {
                                    removeIndex = groupWrapper.position
                                } else if (groupWrapper is BaseMapOptionsWrapper) {
                                    removeIndex = headerPosition + 1
                                }
                                mItemList.remove(groupWrapper)
                                notifyItemRemoved(removeIndex)
                                notifyItemRangeChanged(removeIndex, 1)
                            }
                            notifyItemRangeChanged(headerPosition, mItemList.size)
                        } else {
                            layerNode.isExpanded = true
                            baseMapDataModel.setExpandedLayerCategory(layerNode.layerNode.id, true)
                            // Removes the first matching id and breaks out at once, so the index
                            // loop never runs past the shortened list.
                            if (mCollapsedLayerHeaders.size > 0) {
                                val layerNodeId = layerNode.layerNode.id
                                for (i in mCollapsedLayerHeaders.indices) {
                                    val nodeId = mCollapsedLayerHeaders[i]
                                    if (nodeId == layerNodeId) {
                                        mCollapsedLayerHeaders.remove(nodeId)
                                        break
                                    }
                                }
                            }
                            viewHolder.setArrow(true)
                            val headerPosition = viewHolder.getAdapterPosition()
                            val insertStartPosition = headerPosition + 1
                            // Same reverse insertion as for category headers, so the children
                            // appear in childList order under the header.
                            var i = layerNode.childList.size - 1
                            while (i >= 0) {
                                val groupWrapper = layerNode.childList[i]
                                if (groupWrapper is LayerWrapper) {
                                    mItemList.add(insertStartPosition, groupWrapper)
                                    groupWrapper.position = insertStartPosition
                                } else if (groupWrapper is LayerNodeWrapper) {
                                    mItemList.add(insertStartPosition, groupWrapper)
                                    groupWrapper.position = insertStartPosition
                                } else if (groupWrapper is BaseMapOptionsWrapper) {
                                    mItemList.add(insertStartPosition, groupWrapper)
                                }
                                notifyItemInserted(insertStartPosition)
                                LogUtil.d("child item inserted at position: $insertStartPosition")
                                i--
                            }
                            // The outer listener hears about the expansion only after the rows are
                            // inserted, with the header's current adapter position.
                            mNodeHeaderLayerListItemClickListener.onHeaderExpand(
                                headerPosition,
                                viewHolder,
                                layerNodeWrapper
                            )
                        }
                    } else {
                        mNodeHeaderLayerListItemClickListener.onClick(layerNodeWrapper)
                    }
                }
            })
        } else if (viewHolder is LayerNodeViewHolder) {
            val layerNode = mItemList[position] as LayerNodeWrapper
            // Keeps this holder so that a later layer click can refresh the node row.
            mHmLayerNodes[layerNode.layerNode.id] = viewHolder
            viewHolder.bind(layerNode, object : NodeItemClickListener {
                override fun onItemExpand(position: Int) {
                }

                // A node with layers expands or collapses its layers inline; a node with none is
                // passed to the outer listener.
                override fun onClick(layerNode: LayerNodeWrapper) {
                    if (layerNode.layerNode.layers.size > 0) {
                        // For nodes with a vendor type, the vendors are cached before expanding;
                        // the empty listener ignores the result.
                        if (layerNode.layerNode.vendorTypeId != null) {
                            baseMapDataModel.cacheVendorsForNode(
                                layerNode.layerNode.id,
                                object : LayersFragment.IVendorLoaderListener {}
                            )
                        }
                        var isSecondTierExpansion = false
                        // A second click on the already expanded node collapses it, using the
                        // tracker that matches the root mode: second tier under root id 1, first
                        // tier otherwise.
                        if (expandedNode === layerNode.layerNode && mRoot.id == 1 && mSecondTierExpandedLayers.size > 0) {
                            collapseSecondTierExpanded()
                        } else if (expandedNode === layerNode.layerNode && mRoot.id != 1 && mExpandedLayers.size > 0) {
                            collapseAllExpanded()
                        } else {
                            // Under root id 1, the inserted layers are tracked as second tier.
                            if (mRoot.id == 1) {
                                isSecondTierExpansion = true
                            }
                            if (expandedNode != null) {
                                var continueCollapsing = true
                                if (mRoot.id == 1) {
                                    // Under root id 1, a previously expanded sibling (same parent)
                                    // only needs its second-tier rows removed. In every other
                                    // case, the first-tier rows are cleared.
                                    if (expandedNode!!.parentLayerNodeId == layerNode.layerNode.parentLayerNodeId) {
                                        collapseSecondTierExpanded()
                                        continueCollapsing = false
                                    }
                                }
                                if (continueCollapsing) {
                                    if (mExpandedLayers.size > 0) {
                                        collapseAllExpanded()
                                    }
                                }
                            }
                            expandedNode = layerNode.layerNode
                            val adapterPosition = viewHolder.getAdapterPosition()
                            if (expandedNode != null) {
                                val startInsertPosition = adapterPosition + 1
                                // The business row goes in first at the start index, and each
                                // layer is then inserted at that same index, which pushes the
                                // business row to the end. For example, with the node at 4 and
                                // layers [L1, L2]: business at 5, then L2 at 5 moves business to
                                // 6, then L1 at 5 gives L1=5, L2=6, business=7.
                                if (expandedNode!!.showListBusinessHere) {
                                    val businessItem = LayerBusinessItem(startInsertPosition)
                                    mItemList.add(startInsertPosition, businessItem)
                                    // The business row is tracked with the layers of the same
                                    // expansion, so the matching collapse removes it.
                                    if (isSecondTierExpansion) {
                                        mSecondTierExpandedLayers.add(businessItem)
                                    } else {
                                        mExpandedLayers.add(businessItem)
                                    }
                                    notifyItemInserted(startInsertPosition)
                                }
                                var i = expandedNode!!.layers.size - 1
                                while (i >= 0) {
                                    val layer = expandedNode!!.layers[i]
                                    // The same gates as the list build apply to layers expanded
                                    // here.
                                    if (!isListed(layer)) {
                                        i--
                                        continue
                                    }
                                    val layerWrapper = LayerWrapper(layer)
                                    if (isSecondTierExpansion) {
                                        mSecondTierExpandedLayers.add(layerWrapper)
                                    } else {
                                        mExpandedLayers.add(layerWrapper)
                                    }
                                    mItemList.add(startInsertPosition, layerWrapper)
                                    layerWrapper.position = startInsertPosition
                                    notifyItemInserted(startInsertPosition)
                                    i--
                                }
                                // The outer listener receives the node row's position after all
                                // insertions.
                                mNodeLayerListItemClickListener.onItemExpand(adapterPosition)
                            }
                        }
                    } else {
                        mNodeLayerListItemClickListener.onClick(layerNode)
                    }
                }
            })
        } else if (viewHolder is LayerItemViewHolder) {
            val itemWrapper = mItemList[position] as LayerWrapper
            viewHolder.itemView.show()
            // The vendor is attached to the holder only when the layer names one.
            if (itemWrapper.layer.vendorId != null) {
                viewHolder.setVendor(baseMapDataModel.getVendorById(itemWrapper.layer.vendorId!!))
            }
            // The wrapper keeps a reference to the holder that currently shows it.
            itemWrapper.setViewHolder(viewHolder)
            viewHolder.bind(itemWrapper.layer, object : LayerItemClickListener {
                override fun onClick(layer: Layer) {
                    if (expandedNode != null && expandedNode!!.id == layer.getLayerNodeId().toInt()) {
                        // The layer is stamped with the icon and name of the expanded node
                        // when that node is its own parent.
                        layer.setSpeciesIconUrl(expandedNode!!.iconUrl)
                        layer.setParentNodeName(expandedNode!!.name)
                    }
                    // Refreshes the row of the node that owns this layer, if that row has been
                    // bound.
                    val cachedViewHolder = mHmLayerNodes[layer.getLayerNodeId().toInt()]
                    if (cachedViewHolder != null) {
                        notifyItemChanged(cachedViewHolder.getAdapterPosition())
                    }
                    // If the layer is still active at click time, other visible unit-filter layers
                    // are switched off first.
                    if (layer.isActive) {
                        uncheckFilterableByUnitLayers(layer)
                    }
                    if (layer.vendorId != null) {
                        // Selectable vendor layers behave like ordinary layers; the others open
                        // vendor info for their node.
                        if (layer.isSelectable) {
                            mLayerCategoryAdapterListener.onClick(layer)
                            if (!layer.isSubscribed) {
                                // This removes the expanded rows and clears their tracking.
                                collapseAllExpanded()
                            }
                        } else {
                            mLayerCategoryAdapterListener.onVendorInfoClick(
                                layer.vendorId!!,
                                layer.getLayerNodeId().toInt()
                            )
                        }
                    } else {
                        if (!layer.isSubscribed) {
                            collapseAllExpanded()
                        }
                        mLayerCategoryAdapterListener.onClick(layer)
                    }
                }

                override fun onRemoveLayerFromList(adapterPosition: Int) {
                }

                override fun onMoreLayerInformationClick(layerWrapper: Layer) {
                    mLayerCategoryAdapterListener.onMoreLayerInformationClick(layerWrapper)
                }

                override fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?) {
                    mLayerCategoryAdapterListener.onVendorInfoClick(vendorId, layerNodeId)
                }

                override fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?) {
                    mLayerCategoryAdapterListener.onVendorLocationClick(vendorId, layerNodeId)
                }
            })
        } else if (viewHolder is RecyclerViewGroupedLayerItemViewHolder) {
            val groupWrapper = mItemList[position] as GroupWrapper
            viewHolder.bind(groupWrapper.tag as LayerNode)
        } else if (viewHolder is BasemapOptionsViewHolder) {
            val itemWrapper = mItemList[position] as BaseMapOptionsWrapper
            viewHolder.bind((itemWrapper.tag as LayerNode).layers)
        } else if (viewHolder is BusinessViewHolder) {
            viewHolder.bind()
        }
    }

    /**
     * Linear search by layer id, so each rebuild costs layers times active layers. An empty active
     * list yields false.
     */
    private fun isLayerActive(layer: Layer, activeLayers: ArrayList<Layer>): Boolean {
        val size = activeLayers.size
        for (i in 0 until size) {
            val activeLayer = activeLayers[i]
            if (activeLayer.id == layer.id) {
                return true
            }
        }
        return false
    }

    /**
     * Clears the active state of every other visible layer that filters on unit, when the given
     * layer does too. Only rows currently in mItemList are reached, so layers in collapsed
     * sections keep their state.
     */
    private fun uncheckFilterableByUnitLayers(layer: Layer) {
        var groupWrapper: Any
        var i = 0
        val mDataLength = mItemList.size
        while (i < mDataLength) {
            groupWrapper = mItemList[i]
            if (groupWrapper is LayerWrapper) {
                val layerWrapper = groupWrapper
                // The clicked layer is excluded by equality, so it is not changed here.
                if (layer != layerWrapper.layer && layer.isFilterOnUnit && layerWrapper.layer.isFilterOnUnit) {
                    layerWrapper.layer.isActive = false
                    notifyItemChanged(i)
                }
            }
            i++
        }
    }

    /**
     * Removes every row in mExpandedLayers from mItemList by identity, last to first, notifying
     * each stored position. It then empties the tracker. Being internal, it can also be called
     * from elsewhere in the module.
     */
    internal fun collapseAllExpanded() {
        var positionStart = 0
        var size = 0
        var i = mExpandedLayers.size - 1
        while (i >= 0) {
            val groupWrapper = mExpandedLayers[i]
            var removeIndex = 0
            if (groupWrapper is LayerWrapper) {
                removeIndex = groupWrapper.position
            } else if (groupWrapper is LayerNodeWrapper) {
                removeIndex = groupWrapper.position
            } else if (groupWrapper is LayerBusinessItem) {
                removeIndex = groupWrapper.position
            }
            if (positionStart > removeIndex) {
                positionStart = removeIndex
            }
            mItemList.remove(groupWrapper)
            ++size
            notifyItemRemoved(removeIndex)
            i--
        }
        mExpandedLayers.clear()
        // Rows are rebound only when at least one row was removed.
        if (size != 0) {
            notifyItemRangeChanged(positionStart, mItemList.size)
        }
    }

    /**
     * Same as collapseAllExpanded, but for the second-tier tracker. It handles layer and node
     * wrappers and the business row of a second-tier expansion.
     */
    private fun collapseSecondTierExpanded() {
        var positionStart = 0
        var size = 0
        var i = mSecondTierExpandedLayers.size - 1
        while (i >= 0) {
            val layerWrapper = mSecondTierExpandedLayers[i]
            var removeIndex = 0
            if (layerWrapper is LayerWrapper) {
                removeIndex = layerWrapper.position
            } else if (layerWrapper is LayerNodeWrapper) {
                removeIndex = layerWrapper.position
            } else if (layerWrapper is LayerBusinessItem) {
                removeIndex = layerWrapper.position
            }
            if (positionStart > removeIndex) {
                positionStart = removeIndex
            }
            mItemList.remove(layerWrapper)
            ++size
            notifyItemRemoved(removeIndex)
            i--
        }
        mSecondTierExpandedLayers.clear()
        if (size != 0) {
            notifyItemRangeChanged(positionStart, mItemList.size)
        }
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    /**
     * The gates a layer passes to be listed: its activity bit, enabled (or cacheable in create-map
     * mode), the user's hide-if-subscription flag and not hidden in the menu.
     */
    private fun isListed(layer: Layer): Boolean =
        shouldDisplay(layer.activityIdFlag) && (layer.isEnabled
                || LayersUtil.isCreateMapMode(mCurrentMode) && layer.isAllowToCache)
            && shouldShow(layer.hideIfSubscriptionFlag)
            && !layer.isHideInLayerMenu

    /**
     * True when the flag shares at least one bit with the current mask. For example, 0b0110
     * against 0b0010 gives 2, which is shown, while a flag of 0 is never shown.
     */
    private fun shouldDisplay(activityIdFlag: Int): Boolean {
        return (activityIdFlag and mFlagsActivities) > 0
    }

    /**
     * A null flag always shows. Otherwise the item is hidden for users subscribed to that flag.
     */
    private fun shouldShow(hideIfSubscriptionFlag: Int?): Boolean {
        if (hideIfSubscriptionFlag == null) return true else
            return !baseMapDataModel.userSubscriptionPlans.isSubscribedForFlag(hideIfSubscriptionFlag)
    }

    /**
     * Treats null and empty the same, so a sub-node with neither layers nor children is left out.
     */
    private fun shouldDisplayLayerNode(layerNodeChild: LayerNode): Boolean {
        val hasLayers = (layerNodeChild.layers != null) && layerNodeChild.layers.isNotEmpty()
        val hasChildNodes =
            (layerNodeChild.layerNodes != null) && layerNodeChild.layerNodes.isNotEmpty()
        return hasChildNodes || hasLayers
    }

    /**
     * The adapter calls onItemExpand after inserting a node's layers, and onClick for nodes that
     * have no layers.
     */
    interface NodeItemClickListener {
        fun onClick(layerNode: LayerNodeWrapper)
        fun onItemExpand(position: Int)
    }

    /**
     * The adapter calls onHeaderExpand after inserting a header's children, and onClick for
     * headers with no children.
     */
    interface NodeHeaderClickListener {
        fun onClick(layerNode: LayerNodeHeaderWrapper)
        fun onHeaderExpand(
            position: Int,
            currentHeaderHolder: ViewHolder,
            layerNode: LayerNodeHeaderWrapper
        )
    }

    /**
     * Called by category header holders. The adapter's own implementation toggles that category's
     * children in the list.
     */
    interface CategoryHeaderClickListener {
        fun onClick(categoryHeader: LayerCategoryHeader)
    }

    /**
     * tag holds the payload that onBindViewHolder casts to LayerNode for grouped and base map
     * rows. As an inner class, each wrapper keeps a reference to this adapter.
     */
    open inner class GroupWrapper(val tag: Any) { // tag - any class item

    }

    /**
     * Its tag is the base map LayerNode, whose layers feed the carousel holder.
     */
    inner class BaseMapOptionsWrapper(groupedLayers: Any) : GroupWrapper(groupedLayers)

    /**
     * Maps to VIEW_TYPE_FOOTER in getItemViewType.
     */
    inner class FooterWrapper(val layers: ArrayList<Layer>)

    interface Listener {
        fun saveLayerToFavorites(layer: Layer)
        fun removeFromLayerFavorites(layer: Layer)
    }

    /**
     * The view type values must all differ, because they are matched in when blocks. RATING and
     * BUSINESS share that numbering even though RATING is also stored as a list element.
     */
    companion object {
        private const val EMPTY_LAYER_URL = "<Required>"
        private const val VIEW_TYPE_CATEGORY_HEADER = 0
        private const val VIEW_TYPE_NODE = 1
        private const val VIEW_TYPE_LAYER = 2
        private const val VIEW_TYPE_GROUPED_LAYER = 3
        private const val VIEW_TYPE_FOOTER = 5
        private const val VIEW_TYPE_BASEMAP_OPTION = 4
        private const val VIEW_TYPE_NODE_HEADER = 6
        private const val RATING = 7
        private const val BUSINESS = 8
        /**
         * Compared for equality with the model's session count in init, so the rating row appears
         * on exactly that count.
         */
        const val NUM_OF_SESSIONS = 4
    }
}

/*
 * Shows one node of a layer tree as a pull-to-refresh RecyclerView list, and sets each layer's
 * subscribed, disabled, hidden and selected flags to suit the mode the fragment was created with.
 * The companion factories put the node id, activity flags, mode and mode-specific extras into the
 * arguments, and onCreateView reads them once, then either starts a loader or relies on the vendor
 * cache. Layer data reaches onLayersLoaded from local broadcasts or from the data model in
 * onResume. setupAdapter then walks the tree with invalidateNode and builds LayerCategoryAdapter.
 * The receivers and content observer registered in onResume are removed in onPause, which also
 * saves collapsed headers and scroll position for the next onResume to restore.
 */
package com.mobile.basemap.fragments

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.R
import com.mobile.basemap.add
import com.mobile.basemap.adapters.LayerCategoryAdapter
import com.mobile.basemap.adapters.listeners.IPagerFragment
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.common.VendorCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.LayerFragmentPayload
import com.mobile.basemap.datamodel.LayerNode
import com.mobile.basemap.datamodel.LayerNodeHeaderWrapper
import com.mobile.basemap.datamodel.LayerNodeWrapper
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Constants
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LayersUtil
import com.mobile.basemap.utils.LogUtil

import java.util.LinkedList

import javax.inject.Inject

/**
 * A fragment representing a list of Layers.
 *
 * Activities containing this fragment MUST implement the [ILayersFragmentListener]
 * interface.
 */
class LayersFragment : AbsLayerFragment(), IPagerFragment,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Id of the node this fragment shows, read from ARG_LAYER_NODE; the value 1 takes separate
     * paths in onCreateView, onRefresh and the node click listener.
     */
    var layerNodeId = 0
    private var mAdapter: LayerCategoryAdapter? = null
    /**
     * Host activity, set in onAttach; every user action in the list is forwarded to it.
     */
    private var mListener: ILayersFragmentListener? = null
    @Inject
    lateinit var basemapDataModel: BasemapDataModel
    /**
     * Activity filter flags handed to the adapter; replaced by LayerFragmentReceiver when
     * ACTION_ACTIVITIES_CHANGED arrives.
     */
    private var mFlagsActivites = 0
    private var mCachedBasemaps: Array<CachedBasemap>? = null
    private var mCurrentMapTypeId = 0
    private var mHandler: Handler? = null
    private var mLayerFragmentReceiver: LayerFragmentReceiver? = null
    /**
     * Set by invalidateNode when a visited layer is subscribed and either a subscription plan with
     * id 4 exists or the layer's plan flag has bit 0x10 set.
     */
    private var mSubsribedtoLayer = false
    /**
     * Inflated root kept across onCreateView calls, so a second call returns the same view and
     * skips injection, argument parsing and loading.
     */
    private var mView: View? = null
    /**
     * Node last passed to setupAdapter; invalidateNode starts its walk from here.
     */
    private var mLayerNode: LayerNode? = null
    /**
     * Latest payload for this fragment's node; onResume hands it to the host again so the host is
     * set up once more after the fragment comes back.
     */
    private var mLayerFragmentPayload: LayerFragmentPayload? = null
    /**
     * Mode from EXTRA_MODE; the LayersUtil checks on it pick which branch of the flag rules
     * applies.
     */
    private var mCurrentMode = 0

    @Inject
    lateinit var vendorCacheManager: VendorCacheManager
    /**
     * Zoom levels requested in create-map mode; null or empty turns off zoom filtering in
     * setDisablingPropertyForCreationMode, and its first element is what single-bound layers are
     * compared against.
     */
    private var mZoomLevels: ArrayList<Int>? = ArrayList()
    /**
     * Layer ids as Int; in new offline map mode these layers are hidden and preselected. Stays the
     * empty list when the argument is missing.
     */
    private var mAutoSelectedLayers: ArrayList<Int> = ArrayList()
    /**
     * Every layer of the cached basemaps keyed by id; in cached map mode a layer is enabled only
     * if its id is a key here.
     */
    var allCachedLayers = HashMap<String, Layer>()
    private lateinit var mLayerNodeContentObserver: LayerNodeContentOverserver

    /**
     * Local receiver for the two load-result actions registered in onResume. Both clear the
     * loading state; a success with no stored node does nothing, while a failure falls back to
     * whatever node the data model still holds and warns with a toast only when there is none.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "action_layers_loaded") {
                val layerNode = basemapDataModel.getLayerNode(layerNodeId)
                if (layerNode != null) {
                    mLoadingLayers = false
                    showProgress(false)
                    onLayersLoaded(LayerFragmentPayload(layerNode))
                }
            } else if (intent.action == "action_layers_failed") {
                mLoadingLayers = false
                showProgress(false)
                val layerNode = basemapDataModel.getLayerNode(layerNodeId)
                if (layerNode != null) {
                    onLayersLoaded(LayerFragmentPayload(layerNode))
                } else {
                    Toast.makeText(context, getString(R.string.layer_load_warning), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Progress callbacks given to cacheVendorsForNode by the node click listener; they toggle the
     * vendor loading flag that onRefresh checks before starting a refresh.
     */
    interface IVendorLoaderListener {
        fun onVendorsLoaded() {}
        fun onError() {}
        fun onStartLoading() {}
    }

    @JvmName("getLayerNodeIdValue")
    fun getLayerNodeId() : Int {
        return layerNodeId
    }

    /**
     * Builds the view only once per fragment instance. Injection must come before any use of
     * basemapDataModel or vendorCacheManager, and the arguments must be read before the cache
     * check because layerNodeId is its key. For node ids other than 1 a valid vendor cache skips
     * loading; otherwise a loader is started with this fragment as its callbacks and forced to
     * load, with progress shown.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView = mView
        if (rootView == null) {
            rootView =
                inflater.inflate(R.layout.fragment_layer_menu, container, false)
            mView = rootView
            (activity?.applicationContext as BaseMap).netComponent.inject(this)
            // A Handler made with no looper argument binds to the thread running onCreateView, so
            // content observer callbacks are delivered on that thread.
            mHandler = Handler()
            mLayerNodeContentObserver = LayerNodeContentOverserver(mHandler)
            super.onCreateView(inflater, rootView as ViewGroup?, savedInstanceState)
            val args = arguments
            if (args != null) {
                layerNodeId = args.getInt(ARG_LAYER_NODE)
                mFlagsActivites = args.getInt(ARG_FLAGS_ACTIVITIES)
                mCurrentMode = args.getInt(EXTRA_MODE, 0)
                if (LayersUtil.isCachedMapMode(mCurrentMode)) {
                    val listCachedBasemaps: ArrayList<CachedBasemap>? =
                        args.getParcelableArrayList(
                            EXTRA_LAYER_NODE
                        )
                    mCachedBasemaps = listCachedBasemaps?.toTypedArray()
                    mCurrentMapTypeId = args.getInt(EXTRA_CURRENT_MAP_TYPE_ID, 0)
                    // Rebuilt from scratch so layers shared by several cached basemaps appear
                    // once; if two basemaps both hold id "a", the layer from the first one is
                    // kept.
                    allCachedLayers = HashMap()
                    if (listCachedBasemaps != null) {
                        for (cachedBasemap in listCachedBasemaps) {
                            for (layer in cachedBasemap.layers) {
                                if (!allCachedLayers.containsKey(layer.id)) {
                                    allCachedLayers[layer.id] = layer
                                }
                            }
                        }
                    }
                } else if (LayersUtil.isCreateMapMode(mCurrentMode)) {
                    // Zoom levels become null if the argument is missing, while auto-selected
                    // layers keep their empty default.
                    mZoomLevels = args.getIntegerArrayList(EXTRA_ZOOM_LEVELS)
                    mAutoSelectedLayers = args.getIntegerArrayList(
                        EXTRA_AUTO_SELECTED_LAYERS
                    ) ?: mAutoSelectedLayers
                }
            }
            mLayerFragmentReceiver = LayerFragmentReceiver()

            if (layerNodeId != 1) {

                if(!vendorCacheManager.isCacheValid(layerNodeId)){
                    showProgress(true)
                    val loaderManager = activity?.supportLoaderManager
                    loaderManager?.let {
                        // initLoader reuses an existing loader with id 0 if one exists; forceLoad
                        // makes it load again even when it already holds data.
                        val loader = loaderManager.initLoader(LAYER_LOADER_ID, arguments, this)
                        if (loader != null) {
                            loader.forceLoad()
                        }
                    }
                } else {
                    mLoadingLayers = false
                }

            } else {
                mLoadingLayers = false
            }
            val swipeContainer = mView?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            // Pull distance in pixels before SwipeRefreshLayout triggers a refresh.
            val distanceToTriggerSync = DISTANCE_TO_TRIGGER_SYNC
            swipeContainer?.setDistanceToTriggerSync(distanceToTriggerSync)
        }
        return mView
    }

    /**
     * Only node 1 can be refreshed; for any other node the spinner is just stopped. A refresh
     * needs a context with network and no layer or vendor load in progress. It flags that all
     * layers should be loaded to cache, hides the list until onLayersLoaded shows it again, and
     * reads layersCache, whose value is discarded. Without network a toast is shown and the
     * spinner stopped.
     */
    override fun onRefresh() {
        if (layerNodeId != 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing =
                false
        } else {
            val context = context
            val isNetworkAvailable =
                context != null && NetworkUtil.getInstance().isNetworkAvailable(context)
            if (context != null && !isNetworkAvailable) {
                BaseMapToast.makeText(context, R.string.layers_refresh_connection_required, Toast.LENGTH_SHORT)
            }
            // only can refresh if no request is pending
            if (!mLoadingLayers && !mLoadingVendors && isNetworkAvailable) {
                basemapDataModel.saveShouldLoadAllLayersToCache(true)
                requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).visibility = View.GONE
                basemapDataModel.getLayersCache()
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing =
                    false
            }
        }
    }

    /**
     * Walks the subtree below mLayerNode depth first and recomputes every layer's subscription,
     * disabled, selected and hidden flags for the current mode. Layers are handled when their
     * parent is visited, so layers held directly by mLayerNode are not touched. The start node is
     * pushed first and stays at the bottom; popping it empties the stack and ends the loop.
     * Example: root with children A and B pushes A then B, pops B, then A, then root, and stops.
     */
    fun invalidateNode() {
        val subscriptions = basemapDataModel.userSubscriptionPlans
        val flags = subscriptions.flags
        val hasPro = subscriptions.getUserSubscriptionPlanById(4) != null
        var next: LayerNode? = mLayerNode
        var current: LayerNode?
        val stack = LinkedList<LayerNode?>()
        stack.push(next)
        // Reset before the walk so the flag reflects only this pass.
        mSubsribedtoLayer = false
        while (next != null && !stack.isEmpty()) {
            current = next
            if (current.layerNodes != null) {
                for (child in current.layerNodes!!) {
                    stack.push(child)
                    if (child.layers != null) {
                        for (layer in child.layers!!) {
                            LogUtil.d("visiting layer: " + layer.id)
                            val isSubscribed = layer.checkSubscriptions(flags)
                            if (isSubscribed) {
                                if (hasPro || (layer.subscriptionPlanIdFlag and 0x10)
                                    > 0
                                ) {
                                    mSubsribedtoLayer = true
                                }
                            }
                            // Stored for every subscribed layer, while mSubsribedtoLayer above
                            // also needs plan 4 or bit 0x10.
                            layer.setIsSubscribed(isSubscribed)
                            // Cached map mode checks membership in allCachedLayers, create-map
                            // modes apply offline, zoom, type and selection rules, and any other
                            // mode enables the layer.
                            if (LayersUtil.isCachedMapMode(mCurrentMode)) {
                                setDisablingProperty(layer)
                            } else if (LayersUtil.isCreateMapMode(
                                    mCurrentMode
                                )
                            ) {
                                setDisablingPropertyForCreationMode(layer)
                                setLocalSelectedForCreationMode(layer)
                            } else {
                                layer.setIsDisabledNow(false)
                            }
                            // Runs last, so it sets the final hidden state, replacing any value
                            // the create-mode setters wrote.
                            setIfLayerShouldBeHidden(layer, hasPro)
                        }
                    }
                }
            }
            next = stack.pop()
        }
    }

    /**
     * The first assignment resets the flag on each pass: hidden only in new offline map mode for
     * auto-selected ids. The pro or basic default-hidden list can then force it to true, never
     * back to false.
     */
    private fun setIfLayerShouldBeHidden(layer: Layer, proUser: Boolean) {
        layer.isHiddenNow =
            (LayersUtil.isNewOfflineMapMode(mCurrentMode)
                    && mAutoSelectedLayers.contains(layer.id.toInt()))
        if (proUser) {
            if (Constants.MAPS_DEFAULT_HIDDEN_IN_PRO.contains(layer.id)) {
                layer.isHiddenNow = true
            }
        } else {
            if (Constants.MAPS_DEFAULT_HIDDEN_IN_BASIC.contains(layer.id)) {
                layer.isHiddenNow = true
            }
        }
    }

    /**
     * Sets whether a layer starts checked when building an offline map. Standard mode uses the
     * fixed default list; the two custom modes use the saved selection, falling back to their
     * defaults when it is null or empty. In new offline map mode an auto-selected layer is first
     * hidden and selected, then any non-empty saved high-res selection decides, so an
     * auto-selected layer missing from that list ends unselected.
     */
    private fun setLocalSelectedForCreationMode(inputlayer: Layer) {
        if (LayersUtil.isStandardMapMode(mCurrentMode)) {
            inputlayer.setLocalSelected(
                StandardOfflineMapFragment.defaultList.contains(inputlayer.id)
            )
        } else if (LayersUtil.isCustomMapHighResMode(mCurrentMode)) {
            var idList = basemapDataModel.selectedHighResBaseMapOptionTypes
            if (idList == null || idList.isEmpty()) {
                idList =
                    ArrayList(CustomOfflineMapFragment.defaultListHighResSelected)
            }
            inputlayer.setLocalSelected(idList.contains(inputlayer.id))
        } else if (LayersUtil.isCustomMapWideViewTopoMode(
                mCurrentMode
            )
        ) {
            var idList = basemapDataModel.selectedWideViewTopoBaseMapOptionTypes
            if (idList == null || idList.isEmpty()) {
                idList =
                    ArrayList(CustomOfflineMapFragment.defaultListWideViewTopoSelected)
            }
            inputlayer.setLocalSelected(idList.contains(inputlayer.id))
        } else if (LayersUtil.isNewOfflineMapMode(mCurrentMode)) {
            if (mAutoSelectedLayers.contains(inputlayer.id.toInt())) {
                inputlayer.isHiddenNow = true
                inputlayer.setLocalSelected(true)
            }
            val idList = basemapDataModel.selectedHighResBaseMapOptionTypes
            if (idList != null && !idList.isEmpty()) {
                inputlayer.setLocalSelected(idList.contains(inputlayer.id))
            }
        }
    }

    /**
     * Starts the layer enabled, then disables it if it is not available offline, then if it falls
     * outside the requested zoom levels, then by the type 5 rules for each mode. After the reset,
     * the rules only ever switch the flag to disabled.
     */
    private fun setDisablingPropertyForCreationMode(inputlayer: Layer) {
        inputlayer.setIsDisabledNow(false)
        if (!inputlayer.isAvailableOffline) {
            inputlayer.setIsDisabledNow(true)
            return
        }
        if (mZoomLevels != null && !mZoomLevels!!.isEmpty()) {
            var isInZoomRange = true
            // When min or max is 0, only the nonzero bound is checked, against the first requested
            // level. Example: requested [10, 12] with min 14 gives 10 < 14 and 14 not requested,
            // so disabled; max 8 with first level 10 is disabled too. Both bounds 0 keeps the
            // layer in range.
            if (inputlayer.minZoomLevel == 0 || inputlayer.maxZoomLevel == 0) {
                if (inputlayer.minZoomLevel > 0) {
                    if (mZoomLevels!![0] < inputlayer.minZoomLevel && !mZoomLevels!!.contains(
                            inputlayer.minZoomLevel
                        )
                    ) {
                        isInZoomRange = false
                    }
                } else if (inputlayer.maxZoomLevel > 0) {
                    if (inputlayer.maxZoomLevel < mZoomLevels!![0]) {
                        isInZoomRange = false
                    }
                }
            } else {
                // in range if any zoom level between min and max was requested
                isInZoomRange = false
                // Scans min through max inclusive; the break at max ends the loop without stepping
                // past it. Example: min 5, max 7, requested [10, 12] finds nothing and disables
                // the layer; min above max skips the scan and disables as well.
                if (inputlayer.minZoomLevel <= inputlayer.maxZoomLevel) {
                    var zoomLevel = inputlayer.minZoomLevel
                    while (true) {
                        if (mZoomLevels!!.contains(zoomLevel)) {
                            isInZoomRange = true
                            break
                        }
                        if (zoomLevel == inputlayer.maxZoomLevel) {
                            break
                        }
                        zoomLevel++
                    }
                }
            }
            if (!isInZoomRange) {
                inputlayer.setIsDisabledNow(true)
                return
            }
        }
        // Only layers of type 5 get these extra per-mode checks.
        if (inputlayer.type == 5) {
            if (LayersUtil.isStandardMapMode(mCurrentMode)) {
                if (!StandardOfflineMapFragment.defaultList.contains(inputlayer.id)) {
                    inputlayer.setIsDisabledNow(true)
                }
            } else if (LayersUtil.isCustomMapHighResMode(mCurrentMode)) {
                // && binds tighter than ||, so the last term reads as not MapBox and id other than
                // "12"; any one of the four terms disables the layer.
                if (!inputlayer.isAvailableOffline || inputlayer.id == "7010" || inputlayer.id == "7008" || !inputlayer.isMapBox
                    && inputlayer.id != "12"
                ) {
                    inputlayer.setIsDisabledNow(true)
                }
            } else if (LayersUtil.isCustomMapWideViewTopoMode(
                    mCurrentMode
                )
            ) {
                if (!inputlayer.isAvailableOffline || !inputlayer.isMapBoxVector) {
                    inputlayer.setIsDisabledNow(true)
                }
            } else if (LayersUtil.isNewOfflineMapMode(mCurrentMode)) {
                if (!inputlayer.isAvailableOffline) {
                    inputlayer.setIsDisabledNow(true)
                }
                // This hidden value is set again by setIfLayerShouldBeHidden, which runs later in
                // invalidateNode.
                if (mAutoSelectedLayers.contains(inputlayer.id.toInt())) {
                    inputlayer.isHiddenNow = true
                }
            }
        }
    }

    /**
     * Cached map mode: the layer is enabled only if some cached basemap holds a layer with the
     * same id.
     */
    private fun setDisablingProperty(inputlayer: Layer) {
        if (allCachedLayers.containsKey(inputlayer.id)) {
            inputlayer.setIsDisabledNow(false)
        } else {
            inputlayer.setIsDisabledNow(true)
        }
    }

    /**
     * Needs the created view, since it reaches views through requireView. Saves the node as last
     * visited, stores it in mLayerNode and recomputes layer flags before the adapter reads them.
     * Listeners forward clicks to the host; clicking a node other than 1 also starts vendor
     * caching for it. The saved index and top offset are applied at the end so the list reopens
     * where it was left.
     */
    private fun setupAdapter(layerNode: LayerNode) {
        basemapDataModel.saveLastVisitedLayerNode(layerNode.id)
        val collapsedLayerHeaders = basemapDataModel.collapsedLayerHeaders
        mLayerNode = layerNode
        invalidateNode()
        if (mLayerNode != null) {
            val hasPro = basemapDataModel.hasPro()
            val layerNodeClickListener: LayerCategoryAdapter.NodeItemClickListener =
                object : LayerCategoryAdapter.NodeItemClickListener {
                    override fun onClick(layerNodeWrapper: LayerNodeWrapper) {
                        if (mListener != null) {
                            mListener!!.onLayerNodeClick(layerNodeWrapper)
                        }
                        if (layerNodeWrapper.layerNode.id != 1) {
                            basemapDataModel.cacheVendorsForNode(
                                layerNodeWrapper.layerNode.id,
                                object : IVendorLoaderListener {
                                    override fun onVendorsLoaded() {
                                        mLoadingVendors = false
                                        showProgress(false)
                                    }

                                    override fun onError() {
                                        val context = context
                                        if (context != null) {
                                            BaseMapToast.makeText(context, "Error while loading vendors!", Toast.LENGTH_SHORT)
                                        }
                                        mLoadingVendors = false
                                    }

                                    override fun onStartLoading() {
                                        mLoadingVendors = true
                                    }
                                }
                            )
                        }
                    }

                    // Scrolls the expanded item to 20 pixels below the list's top edge.
                    override fun onItemExpand(position: Int) {
                        val llm = requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager?
                        llm?.scrollToPositionWithOffset(position, 20)
                    }
                }
            val nodeHeaderClickListener: LayerCategoryAdapter.NodeHeaderClickListener =
                object : LayerCategoryAdapter.NodeHeaderClickListener {
                    override fun onClick(layerNode: LayerNodeHeaderWrapper) {
                        if (mListener != null) {
                            mListener!!.onLayerHeaderNodeClick(layerNode)
                        }
                    }

                    override fun onHeaderExpand(
                        position: Int,
                        currentHeaderHolder: RecyclerView.ViewHolder,
                        layerNodeWrapper: LayerNodeHeaderWrapper
                    ) {
                        val llm = requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager?
                        llm?.scrollToPositionWithOffset(position, 20)
                    }
                }
            val layerItemClickListener: LayerItemClickListener = object : LayerItemClickListener {
                override fun onClick(layer: Layer) {
                    if (mListener != null) {
                        mListener!!.onLayerClick(layer)
                    }
                }

                override fun onMoreLayerInformationClick(layerWrapper: Layer) {
                    if (mListener != null) {
                        mListener!!.onLayerMoreInfoClick(layerWrapper)
                    }
                }

                override fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?) {
                    if (mListener != null) {
                        mListener!!.onVendorClick(vendorId, layerNodeId)
                    }
                }

                override fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?) {
                    if (mListener != null) {
                        mListener!!.onVendorLocation(vendorId, layerNodeId)
                    }
                }

                override fun onRemoveLayerFromList(adapterPosition: Int) {}
            }
            // A new adapter on every call, given the saved collapsed headers, activity flags, mode
            // and current topo option.
            mAdapter = LayerCategoryAdapter(
                hasPro, layerNode, layerNodeClickListener,
                nodeHeaderClickListener, layerItemClickListener, mFlagsActivites, collapsedLayerHeaders,
                basemapDataModel.currentTopoOptionId, mListener, basemapDataModel, mCurrentMode
            )
            // The exception-catching layout manager is installed before the adapter, so the first
            // layout already goes through it.
            requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager =
                WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)

            requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).adapter = mAdapter
            LogUtil.d("getLayerIndexPosition: " + basemapDataModel.layerIndexPosition)
            LogUtil.d("getLayerTopPosition: " + basemapDataModel.layerTopPosition)
            val llm = requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager?
            llm?.scrollToPositionWithOffset(
                basemapDataModel.layerIndexPosition,
                basemapDataModel.layerTopPosition
            )
        }
    }

    /**
     * Hosts must implement ILayersFragmentListener; otherwise the cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as ILayersFragmentListener
    }

    /**
     * Registers the refresh listener, content observer and both receivers, all removed in onPause.
     * With no adapter and no layer load pending, a stored node is shown at once; with none stored,
     * a load of all layers is requested. With an adapter, collapsed headers and scroll position
     * saved in onPause are restored, and the last payload is handed to the host again.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container)
            .setOnRefreshListener(this)
        if (mAdapter == null) {
            if(!mLoadingLayers) {
                val currentLayerNode = basemapDataModel.getLayerNode(layerNodeId)
                if (currentLayerNode != null) {
                    mLoadingLayers = false
                    showProgress(false)
                    onLayersLoaded(LayerFragmentPayload(currentLayerNode))
                } else {
                    basemapDataModel.saveShouldLoadAllLayersToCache(true)
                    basemapDataModel.getLayersCache()
                }
            }
        }
        val activity = activity
        if (activity != null) {
            activity.contentResolver.registerContentObserver(
                BaseMapContract.LayerNode.CONTENT_URI, true, mLayerNodeContentObserver
            )
            // Recomputes the flags so layers reflect the data model's current subscriptions and
            // saved selections.
            if (mLayerNode != null) {
                invalidateNode()
            }
            if (mAdapter != null) {
                val collapsedLayerHeaders = basemapDataModel.collapsedLayerHeaders
                mAdapter!!.mCollapsedLayerHeaders = collapsedLayerHeaders
                mAdapter!!.inValidate()
                // mLayerNode is non-null here because setupAdapter assigns it before it creates
                // mAdapter.
                basemapDataModel.saveLastVisitedLayerNode(mLayerNode!!.id)
                val llm = requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager?
                llm?.scrollToPositionWithOffset(
                    basemapDataModel.layerIndexPosition,
                    basemapDataModel.layerTopPosition
                )
            }
            if (mLayerFragmentPayload != null && mListener != null) {
                mListener!!.setupLayerFragment(mLayerFragmentPayload!!)
            }
            // Global receiver for activity filter changes; the local one listens for both
            // load-result actions.
            activity.registerReceiver(mLayerFragmentReceiver, IntentFilter(ACTION_ACTIVITIES_CHANGED))
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                mBroadcastReceiver,
                IntentFilter("action_layers_loaded").add("action_layers_failed")
            )
        }
    }

    /**
     * Keeps the payload only if it is for this fragment's node; otherwise it takes this node from
     * the data model, and if that is missing it keeps the previous payload. It then shows the
     * list, stops the spinner and builds the adapter; with no node it hides progress and shows a
     * network error dialog. A null payload goes straight to notifying other tabs, while the early
     * return for missing views skips that.
     */
    override fun onLayersLoaded(layerFragmentPayload: LayerFragmentPayload?) {
        if (layerFragmentPayload != null) {
            if (layerFragmentPayload.layerNode != null && layerFragmentPayload.layerNode!!.id == layerNodeId) {
                mLayerFragmentPayload = layerFragmentPayload
            } else {
                val currentLayerNode = basemapDataModel.getLayerNode(layerNodeId)
                if (currentLayerNode != null) {
                    mLayerFragmentPayload =
                        LayerFragmentPayload(currentLayerNode)
                }
            }
            if (requireView().findViewById<RecyclerView>(R.id.rvLayerNodes) == null ||
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container) == null
            ) {
                return
            }
            requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing =
                false
            if (mLayerFragmentPayload?.layerNode != null) {
                setupAdapter(mLayerFragmentPayload!!.layerNode!!)
                if (mListener != null) {
                    mListener!!.setupLayerFragment(mLayerFragmentPayload!!)
                }
            } else {
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing =
                    false
                AlertDialog.Builder(context)
                    .setTitle(R.string.network_error)
                    .setMessage(R.string.request_failure_message)
                    .setPositiveButton(
                        android.R.string.yes
                    ) { _, _ -> }
                    .setIcon(android.R.drawable.ic_dialog_alert).show()
            }
        }
        notifyOtherTabs()
    }

    /**
     * Sends action_layers_changed with a sender extra to local receivers; needs the fragment to be
     * attached, since activity is asserted non-null.
     */
    private fun notifyOtherTabs() {
        val intent = Intent("action_layers_changed")
        intent.putExtra("extra_sender", LayersFragment::class.java.simpleName)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    /**
     * Same save as in onPause. Index is the first visible position and top is that child's top
     * minus the layout manager's top padding, so a first row scrolled 30 pixels up with padding 8
     * saves top -38, which scrollToPositionWithOffset later restores.
     */
    fun saveRecyclerViewState() {
        LogUtil.d("saveRecyclerViewState")
        basemapDataModel.saveCollapsedLayerHeaders(mAdapter?.mCollapsedLayerHeaders)
        //Save position to return back to same point.
        val llm = requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager
        val index = llm.findFirstVisibleItemPosition()
        var firstChild = (requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager?)?.getChildAt(0)
        val top = if (firstChild == null) 0 else firstChild.top - (requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager).paddingTop
        basemapDataModel.saveLayerIndexPosition(index)
        basemapDataModel.saveLayerTopPosition(top)
    }

    /**
     * Saves state only when an adapter exists, then removes everything onResume registered;
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this pairs with onResume on the same activity.
     */
    override fun onPause() {
        super.onPause()
        if (mAdapter != null) {
            basemapDataModel.saveCollapsedLayerHeaders(mAdapter!!.mCollapsedLayerHeaders)
            val llm = requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager
            val index = llm.findFirstVisibleItemPosition()
            var firstChild = (requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager?)?.getChildAt(0)
            val top = if (firstChild == null) 0 else firstChild.top - (requireView().findViewById<RecyclerView>(R.id.rvLayerNodes).layoutManager as LinearLayoutManager).paddingTop
            basemapDataModel.saveLayerIndexPosition(index)
            basemapDataModel.saveLayerTopPosition(top)
        }
        val activity = activity
        if (activity != null) {
            activity.contentResolver.unregisterContentObserver(mLayerNodeContentObserver)
            activity.unregisterReceiver(mLayerFragmentReceiver)
            LocalBroadcastManager.getInstance(activity)
                .unregisterReceiver(mBroadcastReceiver)
        }
    }

    /**
     * Handles ACTION_ACTIVITIES_CHANGED. A flag value of 0 is stored but does not refilter;
     * otherwise collapsed headers are cleared and saved, and the saved scroll position is reset to
     * the top before the adapter filters by the new flags.
     */
    inner class LayerFragmentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_ACTIVITIES_CHANGED) {
                mFlagsActivites = intent.getIntExtra(ARG_FLAGS_ACTIVITIES, 0)
                if (mAdapter != null && mFlagsActivites != 0) {
                    mAdapter!!.mCollapsedLayerHeaders!!.clear()
                    basemapDataModel.saveCollapsedLayerHeaders(mAdapter!!.mCollapsedLayerHeaders)
                    basemapDataModel.saveLayerIndexPosition(0)
                    basemapDataModel.saveLayerTopPosition(0)
                    mAdapter!!.filterByActivity(mFlagsActivites)
                }
            }
        }
    }

    /**
     * Callbacks the host implements; the fragment forwards list clicks and each loaded payload
     * here.
     */
    interface ILayersFragmentListener {
        fun doNotShowRatingAgain()
        fun launchRating()
        fun onLaunchInstabug()
        fun onLayerNodeClick(layerNodeWrapper: LayerNodeWrapper)
        fun onLayerClick(layer: Layer)
        fun onLayerMoreInfoClick(layerWrapper: Layer)
        fun onLayerHeaderNodeClick(layerNode: LayerNodeHeaderWrapper)
        fun onVendorClick(vendorId: Int, layerNodeId: Int?)
        fun onVendorLocation(vendorId: Int, layerNodeId: Int?)
        fun setupLayerFragment(layerNode: LayerFragmentPayload)
    }

    override fun onSynchronizationDone() {
    }

    /**
     * Refreshes rows for a change from any sender except one named like this class's simple name;
     * a null sender also refreshes.
     */
    override fun onLayerPreferencesChanged(sender: String?) {
        if (sender == null || sender != LayersFragment::class.java.simpleName) {
            if (mAdapter != null) {
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Delegates to LinearLayoutManager but logs and drops an IndexOutOfBoundsException thrown
     * during layout, so that layout pass ends without crashing the app.
     */
    inner class WrapContentLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) { //workaround to suppress IndexOutOfBoundsException
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                LogUtil.d("meet a IOOBE in LayersFragment RecyclerView")
            }
        }
    }

    /**
     * Registered in onResume on the layer node content URI with descendants included, so any
     * change under it redraws the current rows.
     */
    inner class LayerNodeContentOverserver(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Argument keys shared by the factories and onCreateView; ARG_FLAGS_ACTIVITIES and
     * ACTION_ACTIVITIES_CHANGED also form the activity filter broadcast that LayerFragmentReceiver
     * reads.
     */
    companion object {
        private const val ARG_LAYER_NODE = "arg_layer_node"
        const val ARG_FLAGS_ACTIVITIES = "arg_activity_flags"
        const val ARG_DATA_CHANGED = "arg_layer_data_changed"
        const val ACTION_ACTIVITIES_CHANGED = "action_activities_changed"
        const val DISTANCE_TO_TRIGGER_SYNC = 850
        private const val EXTRA_MODE = "extra_mode"
        private const val EXTRA_CURRENT_MAP_TYPE_ID = "extra_current_map_type_id"
        private const val EXTRA_ZOOM_LEVELS = "extra_zoom_levels"
        private const val EXTRA_LAYER_NODE = "extra_layer_node"
        private const val EXTRA_AUTO_SELECTED_LAYERS = "extra_auto_selected_layers"

        const val TAG = "LayerFragment"

        /**
         * Mode 0, with no zoom levels or auto-selected layers.
         */
        fun newInstance(layerNodeId: Int, activityFlags: Int): LayersFragment {
            val layerFragment = LayersFragment()
            val args = Bundle()
            args.putInt(ARG_LAYER_NODE, layerNodeId)
            args.putInt(ARG_FLAGS_ACTIVITIES, activityFlags)
            args.putInt(EXTRA_MODE, 0)
            layerFragment.arguments = args
            return layerFragment
        }

        /**
         * For create-map modes; onCreateView reads the zoom levels and auto-selected ids only when
         * LayersUtil.isCreateMapMode accepts the mode.
         */
        fun newInstanceWithMode(
            layerNodeId: Int,
            activityFlags: Int,
            mode: Int,
            zoomLevels: ArrayList<Int>,
            autoSelectedLayers: ArrayList<Int>
        ): LayersFragment {
            val layerFragment = LayersFragment()
            val args = Bundle()
            args.putInt(ARG_LAYER_NODE, layerNodeId)
            args.putInt(ARG_FLAGS_ACTIVITIES, activityFlags)
            args.putInt(EXTRA_MODE, mode)
            args.putIntegerArrayList(EXTRA_ZOOM_LEVELS, zoomLevels)
            args.putIntegerArrayList(EXTRA_AUTO_SELECTED_LAYERS, autoSelectedLayers)
            layerFragment.arguments = args
            return layerFragment
        }

        /**
         * Mode only; if it is a create-map mode, mZoomLevels becomes null, so no zoom filtering
         * happens and auto-selection stays empty.
         */
        fun newInstanceWithMode(layerNodeId: Int, activityFlags: Int, mode: Int): LayersFragment {
            val layerFragment = LayersFragment()
            val args = Bundle()
            args.putInt(ARG_LAYER_NODE, layerNodeId)
            args.putInt(ARG_FLAGS_ACTIVITIES, activityFlags)
            args.putInt(EXTRA_MODE, mode)
            layerFragment.arguments = args
            return layerFragment
        }

        /**
         * Writes EXTRA_MODE as 1 along with the cached basemaps and map type id, which
         * onCreateView reads only when LayersUtil.isCachedMapMode accepts the mode.
         */
        fun newInstanceCachedMap(
            layerNodeId: Int, activityFlags: Int, mCachedBasemaps: ArrayList<CachedBasemap>,
            mCurrentMapTypeId: Int
        ): LayersFragment {
            val layerFragment = LayersFragment()
            val args = Bundle()
            args.putInt(ARG_LAYER_NODE, layerNodeId)
            args.putInt(ARG_FLAGS_ACTIVITIES, activityFlags)
            args.putInt(EXTRA_MODE, 1)
            args.putParcelableArrayList(EXTRA_LAYER_NODE, mCachedBasemaps)
            args.putInt(EXTRA_CURRENT_MAP_TYPE_ID, mCurrentMapTypeId)
            layerFragment.arguments = args
            return layerFragment
        }
    }
}

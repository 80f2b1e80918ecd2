/*
 * Shows cached basemaps and enabled layers in a RecyclerView built by OfflineLayerCategoryAdapter.
 * newInstance packs the data into the arguments bundle and onCreate unpacks it. onCreateView
 * inflates the layout once and keeps it in mView, so later calls return the same view. The two
 * hidden flags are read only when the adapter is built, so resetAdapter must run after a toggle
 * for the list to change. The host activity supplies the Listener, which the adapter and the close
 * button use.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.OfflineLayerCategoryAdapter
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.libs.maps.tiles.Layer

class OfflineLayerFragment : Fragment() {

    companion object {
        private const val EXTRA_CURRENT_MAP_TYPE_ID = "extra_current_map_type_id"
        const val ARG_DATA_CHANGED = "arg_layer_data_changed"
        const val TAG = "OfflineLayerFragment"
        private const val EXTRA_ENABLED_BASEMAPS = "extra_enabled_basemaps"
        private const val EXTRA_CACHED_BASEMAP = "extra_layer_node"

        @JvmStatic
        fun newInstance(cachedBasemaps: Array<CachedBasemap>?,
                        currentMapTypeId: Int,
                        enabledBaseMaps: Array<Layer>) = OfflineLayerFragment().apply {
            arguments = Bundle().also { bundle ->
                cachedBasemaps?.also { cachedBasemap -> bundle.putParcelableArrayList(EXTRA_CACHED_BASEMAP, ArrayList(cachedBasemap.toList())) }
                bundle.putInt(EXTRA_CURRENT_MAP_TYPE_ID, currentMapTypeId)
                bundle.putParcelableArrayList(EXTRA_ENABLED_BASEMAPS, ArrayList(enabledBaseMaps.toList()))
            }
        }
    }

    interface Listener {
        val dataModel: BasemapDataModel
        fun onTearDownOfflineLayerFragment()
        fun onOfflineCacheClick(layer: Layer)
        fun onOfflineLayerListClick(layer: Layer)
        fun onOfflineCacheHeaderClick(position: Int)
    }

    /**
     * Default flag values handed to the adapter: basemaps hidden true, layers hidden false.
     */
    private var mCachedBasemapHidden = true
    private var mCachedLayerHidden = false
    private var mCurrentMapTypeId = 0

    private var mListener: Listener? = null
    private var mCachedBasemaps: Array<CachedBasemap>? = null
    private var mEnabledBaseMaps: ArrayList<Layer>? = null
    private var mView: View? = null
    private var mHandler: Handler? = null
    private var mAdapter: OfflineLayerCategoryAdapter? = null

    /**
     * Only flips the flag; call resetAdapter to rebuild the list with it.
     */
    fun toggleCachedBasemapHidden() {
        mCachedBasemapHidden = !mCachedBasemapHidden
    }

    fun toggleCachedLayerHidden() {
        mCachedLayerHidden = !mCachedLayerHidden
    }

    fun resetAdapter() {
        setupAdapter(mCachedBasemaps)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.mCachedBasemaps = arguments?.getParcelableArrayList<CachedBasemap>(EXTRA_CACHED_BASEMAP)?.toTypedArray()
        this.mEnabledBaseMaps = arguments?.getParcelableArrayList(EXTRA_ENABLED_BASEMAPS)
        // A missing key or missing arguments yields map type id 0.
        this.mCurrentMapTypeId = arguments?.getInt(EXTRA_CURRENT_MAP_TYPE_ID) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view is inflated only once; later calls return the cached view and its adapter
        // unchanged.
        if (this.mView == null) {
            this.mView = inflater.inflate(R.layout.fragment_offline_layers, container, false)
            this.mView?.also { view ->
                view.findViewById<RecyclerView>(R.id.rvLayerNodes).apply {
                    this.visibility = View.VISIBLE
                }
                mHandler = Handler()
                // Runs after mView is assigned, because setupAdapter finds the RecyclerView
                // through mView.
                setupAdapter(mCachedBasemaps)
                view.findViewById<TextView>(R.id.tvTitle).apply {
                    this.text = getString(R.string.offline_caches)
                }
                view.findViewById<ImageView>(R.id.ivBanner).apply {
                    this.setBackgroundResource(R.drawable.ic_layers_black_24dp)
                }
                view.findViewById<ImageView>(R.id.ivClose).apply {
                    this.visibility = View.GONE
                }
                view.findViewById<ImageView>(R.id.ivFilter).apply {
                    this.visibility = View.GONE
                }
                view.findViewById<ImageButton>(R.id.ivCloseLayer).apply {
                    this.setOnClickListener {
                        // Closing is left to the host through the listener.
                        mListener?.onTearDownOfflineLayerFragment()
                    }
                }
            }
        }
        return mView
    }

    private fun setupAdapter(cachedBasemaps: Array<CachedBasemap>?) {
        // The null check is on the field, but the adapter gets the argument array; resetAdapter
        // passes the field, so both match there. Each call installs a new layout manager and a new
        // adapter.
        this.mCachedBasemaps?.also { layerNodes ->
            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            this.mView?.findViewById<RecyclerView>(R.id.rvLayerNodes)?.apply {
                layoutManager = linearLayoutManager
            }
            mAdapter = OfflineLayerCategoryAdapter(cachedBasemaps, mListener, mCurrentMapTypeId, mEnabledBaseMaps, mCachedBasemapHidden, mCachedLayerHidden)
            this.mView?.findViewById<RecyclerView>(R.id.rvLayerNodes)?.apply {
                adapter = mAdapter
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreateView, so the adapter built there already receives the listener.
        // Throws ClassCastException if the host does not implement Listener.
        this.mListener = context as Listener
    }
}

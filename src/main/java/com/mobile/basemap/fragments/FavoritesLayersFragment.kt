/*
 * Shows the user's favorite map layers in a vertical list and lets them open, inspect or remove
 * entries. Once the view exists, the fragment starts a LoaderManager load. When the result arrives
 * it stores the list, discards the loader and builds or refreshes the RecyclerView adapter. Clicks
 * are forwarded to the host activity, which must implement LayerItemClickListener. A removal
 * updates the data model and the list, then broadcasts a preference change tagged with this class
 * name; this fragment ignores its own change, while changes from other senders trigger a reload.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.FavoriteLayerRecyclerViewAdapter
import com.mobile.basemap.adapters.listeners.IPagerFragment
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.loaders.SingleLayerLoader
import javax.inject.Inject

class FavoritesLayersFragment : BaseLayerFragment(), IPagerFragment,
    LoaderManager.LoaderCallbacks<ArrayList<Layer>> {
    /** Data Model */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /** Favorite layers */
    private var mFavoriteLayers: ArrayList<Layer>? = null

    /** Listener to call parent function for layer click */
    private var mListener: LayerItemClickListener? = null

    /** Adapter */
    private var mFavoriteLayersAdapter: FavoriteLayerRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_layersonmap_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        (requireView().findViewById<RecyclerView>(R.id.rvLayers)).layoutManager =
            LinearLayoutManager(context)

        loadFavoriteLayers()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement LayerItemClickListener fails at attach time with a
        // RuntimeException rather than later on a click.
        if (context is LayerItemClickListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement Listener")
        }
    }

    private fun loadFavoriteLayers() {
        activity?.let {
            // forceLoad starts the load at once, and the fixed loader ID means only one favorites
            // load is tracked at a time.
            LoaderManager.getInstance(it)
                .initLoader(SINGLE_LAYER_LOADER_ID, arguments, this).forceLoad()
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateLoader(i: Int, args: Bundle?): Loader<ArrayList<Layer>> {
        return SingleLayerLoader(context)
    }

    override fun onLoadFinished(
        loader: Loader<ArrayList<Layer>>,
        favoriteLayers: ArrayList<Layer>?
    ) {
        mFavoriteLayers = favoriteLayers
        activity?.let {
            // The loader is destroyed after each result so that the next initLoader with the same
            // ID creates a new loader instead of reusing this one and redelivering its cached
            // list.
            LoaderManager.getInstance(it).destroyLoader(SINGLE_LAYER_LOADER_ID)
        }
        setupAdapter()
        mFavoriteLayersAdapter?.notifyDataSetChanged()
    }

    override fun onLoaderReset(loader: Loader<ArrayList<Layer>>) {}
    override fun onSynchronizationDone() {}

    private fun setupAdapter() {
        val favoriteLayers = mFavoriteLayers ?: return
        // The adapter is built only once, and only from a non-empty list, so an empty first load
        // attaches no adapter. For example, loads of 0 and then 3 layers create the adapter on the
        // second call, and later loads only go through setData.
        if (mFavoriteLayersAdapter == null && favoriteLayers.size != 0) {
            mFavoriteLayersAdapter = FavoriteLayerRecyclerViewAdapter(
                ArrayList(favoriteLayers),
                object : LayerItemClickListener {
                    override fun onClick(layer: Layer) {
                        mListener?.onClick(layer)
                    }

                    override fun onVendorInfoClick(vendorId: Int, layerNodeId: Int?) {}
                    override fun onVendorLocationClick(vendorId: Int, layerNodeId: Int?) {}
                    override fun onMoreLayerInformationClick(layer: Layer) {
                        mListener?.onMoreLayerInformationClick(layer)
                    }

                    override fun onRemoveLayerFromList(adapterPosition: Int) {
                        // The bound check rejects positions beyond the current favorites list.
                        // The data model is updated before the item is removed
                        // from the local list, so the layer can still be read by index when it is
                        // passed on. The adapter then gets the shortened list, keeping its rows in
                        // step with it.
                        val currentLayers = mFavoriteLayers ?: return
                        if (adapterPosition < currentLayers.size) {
                            mDataModel.removeFromLayerFavorites(currentLayers[adapterPosition])
                            currentLayers.removeAt(adapterPosition)
                            mFavoriteLayersAdapter?.setData(currentLayers)
                            // The sender name lets onLayerPreferencesChanged in this fragment skip
                            // the reload that this removal would otherwise cause.
                            notifyLayerPrefencesChanged(FavoritesLayersFragment::class.java.simpleName)
                        }
                    }
                }
            )
            requireView().findViewById<RecyclerView>(R.id.rvLayers).adapter =
                mFavoriteLayersAdapter
        }
        mFavoriteLayersAdapter?.setData(favoriteLayers)
    }

    /** Reloads the favorites unless this fragment itself sent the change */
    override fun onLayerPreferencesChanged(sender: String?) {
        if (sender != null && sender == javaClass.simpleName) {
            return
        }
        loadFavoriteLayers()
    }

    companion object {
        const val TAG = "ActiveLayersFragment"

        /** SingleLayerLoader Loader ID */
        private const val SINGLE_LAYER_LOADER_ID = 13

        fun newInstance(): FavoritesLayersFragment {
            return FavoritesLayersFragment()
        }
    }

}

/*
 * Lists the active map layers from the injected BasemapDataModel in a RecyclerView, and the host
 * activity must implement LayerItemClickListener. While a sync that matches a fixed last-sync
 * value is running, a loading overlay is shown instead, and onSynchronizationDone later hides it
 * and loads the layers. Edits made through the adapter are broadcast with this class's simple name
 * as the sender, and onLayerPreferencesChanged uses that name to ignore its own broadcasts.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.ActiveLayerRecyclerViewAdapter
import com.mobile.basemap.adapters.listeners.IPagerFragment
import com.mobile.basemap.adapters.listeners.LayerItemClickListener
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.gone
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.show

import javax.inject.Inject

/**
 * A fragment providing access to the active map layers
 * Activities containing this fragment MUST implement the [LayerItemClickListener] interface.
 */
class ActiveLayersFragment : BaseLayerFragment(), IPagerFragment {

    private var mListener: LayerItemClickListener? = null
    private var mActiveLayersAdapter : ActiveLayerRecyclerViewAdapter? = null

    @Inject
    internal lateinit var mDataModel: BasemapDataModel
    private var mActiveLayers : ArrayList<Layer>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_layersonmap_list, container, false)

        val context = view.context

        // The layers are loaded only if the sync check fails; otherwise the list stays empty until
        // onSynchronizationDone.
        if(BaseMap.isSyncInProgress && mDataModel.getLastSyncDate() == "1967/1/1T00:00:00")
        {
            val loadingView : ConstraintLayout = view.findViewById(R.id.clLoading)
            loadingView.show()
        } else {
            loadLayers()
        }

        // Set the adapter
        if (mActiveLayers == null)
            mActiveLayers = arrayListOf()
        with(view.findViewById<RecyclerView>(R.id.rvLayers)) {
            layoutManager = LinearLayoutManager(context)

            mActiveLayersAdapter = ActiveLayerRecyclerViewAdapter(
                    mActiveLayers!!,
                    mListener,
                    mDataModel,
                    object : Listener {
                        override fun onLayerDataChanged() {
                            notifyLayerPrefencesChanged(ActiveLayersFragment::class.java.simpleName)
                        }
                    }
            )
            adapter = mActiveLayersAdapter
        }

        return view
    }

    /**
     * The list is replaced with the model's active layers, each flagged active, and a null result
     * becomes an empty list; the adapter still holds the old list until setData is called.
     */
    private fun loadLayers() {
        mActiveLayers = mDataModel.getActiveLayers()
        mActiveLayers?.let { layers ->
            // Make sure all the layers are "active"
            for (layer in layers) {
                layer.isActive = true
            }
        } ?: run { mActiveLayers = arrayListOf() }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LayerItemClickListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement Listener")
        }
    }

    override fun onLayerPreferencesChanged(sender: String?) {
        // A null sender always reloads. A sender of "ActiveLayersFragment" is this fragment's own
        // broadcast and is skipped, and any other sender reloads only once the adapter exists.
        if (sender == null || (sender != ActiveLayersFragment::class.java.simpleName && mActiveLayersAdapter != null)) {
            loadLayers()
            mActiveLayers?.let { layers ->
                mActiveLayersAdapter?.setData(layers)
            }
        }
    }

    override fun onSynchronizationDone() {
        // view is null when no view has been created yet, so the overlay is hidden only when it is
        // present.
        if(view?.findViewById<ConstraintLayout>(R.id.clLoading) != null) {
            view?.findViewById<ConstraintLayout>(R.id.clLoading)?.gone()
        }

        // Without an adapter there is nothing to refresh, and onCreateView will load the layers
        // when it runs.
        if(mActiveLayersAdapter != null) {
            loadLayers()
            mActiveLayers?.let { layers ->
                mActiveLayersAdapter?.setData(layers)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface Listener {
        fun onLayerDataChanged()
    }

    companion object {
        const val TAG = "ActiveLayersFragment"

        fun newInstance(): ActiveLayersFragment {
            return ActiveLayersFragment()
        }
    }
}

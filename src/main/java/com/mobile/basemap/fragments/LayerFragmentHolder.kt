/*
 * Holds a single LayersFragment child inside layerFragmentContainer and picks the factory that
 * builds it from a mode integer passed in the arguments. The companion factories pack the activity
 * flags, the mode and any mode-specific extras into a Bundle. onCreate injects the data model,
 * then unpacks those values, reading either the cached-map extras or the create-map extras
 * according to LayersUtil's mode checks. onCreateView then adds the child, using the data model's
 * lastVisitedNodeId as both the lookup id and the tag, so injection in onCreate must happen before
 * the view is created.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.datamodel.CachedBasemap
import com.mobile.basemap.utils.LayersUtil

import javax.inject.Inject

class LayerFragmentHolder : Fragment() {
    /**
     * The zoom levels and auto-selected layers are filled only in create-map mode; in every other
     * mode they stay empty.
     */
    private var mZoomLevels = arrayListOf<Int>()
    private var mCurrentMode: Int = 0
    private var mActivityFlags: Int = 0
    /**
     * The cached basemaps and mCurrentMapTypeId are filled only in cached-map mode.
     */
    private var mCachedBasemaps = arrayListOf<CachedBasemap>()
    private var mAutoSelectedLayers = arrayListOf<Int>()
    private var mCurrentMapTypeId: Int = 0

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as BaseMap).netComponent.inject(this)

        arguments?.run {
            mActivityFlags = getInt(EXTRA_ACTIVITY_FLAGS)
            // A missing "extra_mode" reads as 0, which is the same value newInstance stores
            // explicitly.
            mCurrentMode = getInt("extra_mode", 0)
        }

        arguments?.run {
            // This block depends on the mCurrentMode read in the block above, so the two must stay
            // in this order; a missing list falls back to an empty one.
            if (LayersUtil.isCachedMapMode(mCurrentMode)) {
                mCachedBasemaps = getParcelableArrayList<CachedBasemap>("extra_layer_node") ?: arrayListOf()
                mCurrentMapTypeId = getInt("extra_current_map_type_id", 0)
            } else if (LayersUtil.isCreateMapMode(mCurrentMode)) {
                mZoomLevels = getIntegerArrayList("extra_zoom_levels") ?: arrayListOf()
                mAutoSelectedLayers = getIntegerArrayList("extra_auto_selected_layers") ?: arrayListOf()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false for attach means the container only supplies layout params, and the
        // fragment manager attaches the returned view.
        val root = inflater.inflate(R.layout.fragment_layer_fragment_holder, container, false)
        // commit() is asynchronous, so the child is added into layerFragmentContainer after this
        // root has been returned and attached.
        setFragment()
        return root
    }

    private fun setFragment() {
        // Looks up an existing child by its tag, which is lastVisitedNodeId as a string; a null
        // result means a new child is built for the current mode.
        val tag = mDataModel.lastVisitedNodeId.toString()
        val childLayersFragment = childFragmentManager.findFragmentByTag(tag) as LayersFragment?
        if (childLayersFragment == null) {
            // The mode checks run in order (cached map, create map, gear drop) and the first match
            // wins; a mode that matches none of them gets the plain factory.
            if (LayersUtil.isCachedMapMode(mCurrentMode)) {
                childFragmentManager.beginTransaction()
                        .add(R.id.layerFragmentContainer, LayersFragment.newInstanceCachedMap(mDataModel.lastVisitedNodeId, mActivityFlags, mCachedBasemaps, mCurrentMapTypeId), tag)
                        .commit()
            } else if (LayersUtil.isCreateMapMode(mCurrentMode)) {
                childFragmentManager.beginTransaction()
                        .add(R.id.layerFragmentContainer, LayersFragment.newInstanceWithMode(mDataModel.lastVisitedNodeId, mActivityFlags, mCurrentMode, mZoomLevels, mAutoSelectedLayers), tag)
                        .commit()
            } else if (LayersUtil.isGearDropMode(mCurrentMode)) {
                // Gear-drop mode passes only the node id, flags and mode, because onCreate reads
                // no extra lists for it.
                childFragmentManager.beginTransaction()
                        .add(R.id.layerFragmentContainer, LayersFragment.newInstanceWithMode(mDataModel.lastVisitedNodeId, mActivityFlags, mCurrentMode), tag)
                        .commit()
            } else {
                childFragmentManager.beginTransaction()
                        .add(R.id.layerFragmentContainer, LayersFragment.newInstance(mDataModel.lastVisitedNodeId, mActivityFlags), tag)
                        .commit()
            }
        } else if (!childLayersFragment.isAdded) {
            childFragmentManager.beginTransaction()
                    .add(R.id.layerFragmentContainer, childLayersFragment, tag)
                    .commit()
        }

    }

    companion object {
        private const val EXTRA_ACTIVITY_FLAGS = "extra_activity_flags"

        /**
         * Stores mode 0, the same value onCreate falls back to when "extra_mode" is missing.
         */
        fun newInstance(activityFlags: Int): LayerFragmentHolder {
            val fragment = LayerFragmentHolder()
            Bundle().apply {
                putInt(EXTRA_ACTIVITY_FLAGS, activityFlags)
                putInt("extra_mode", 0)
                fragment.arguments = this
            }
            return fragment
        }

        /**
         * Carries only flags and mode; if the mode is create-map, the zoom and auto-selected lists
         * are read back as empty.
         */
        fun newInstanceWithMode(activityFlags: Int, mode: Int): LayerFragmentHolder {
            val fragment = LayerFragmentHolder()
            Bundle().apply {
                putInt(EXTRA_ACTIVITY_FLAGS, activityFlags)
                putInt("extra_mode", mode)
                fragment.arguments = this
            }
            return fragment
        }

        /**
         * The two lists are read back in onCreate only when LayersUtil.isCreateMapMode(mode)
         * holds; otherwise they are ignored.
         */
        fun newInstanceWithMode(activityFlags: Int, mode: Int, zoomLevels: ArrayList<Int>, autoSelectedLayers: ArrayList<Int>): LayerFragmentHolder {
            val fragment = LayerFragmentHolder()
            Bundle().apply {
                putInt(EXTRA_ACTIVITY_FLAGS, activityFlags)
                putInt("extra_mode", mode)
                putIntegerArrayList("extra_zoom_levels", zoomLevels)
                putIntegerArrayList("extra_auto_selected_layers", autoSelectedLayers)
                fragment.arguments = this
            }
            return fragment
        }

        /**
         * Fixes the mode at 1, so the basemaps and map type id are read back only if
         * LayersUtil.isCachedMapMode accepts that value.
         */
        fun newInstanceCachedMap(activityFlags: Int, mCachedBasemaps: ArrayList<CachedBasemap>, mCurrentMapTypeId: Int): LayerFragmentHolder {
            val fragment = LayerFragmentHolder()
            Bundle().apply {
                putInt(EXTRA_ACTIVITY_FLAGS, activityFlags)
                putInt("extra_mode", 1)
                putParcelableArrayList("extra_layer_node", mCachedBasemaps)
                putInt("extra_current_map_type_id", mCurrentMapTypeId)
                fragment.arguments = this
            }
            return fragment
        }
    }
}

/*
 * Lists basemap imagery options as selectable rows. The constructor sorts the given layers,
 * filters out unusable ones and wraps the rest as GoogleMapType items, which are fixed from then
 * on. Binding gives each item to the holder, attaches the shared click listener and manages a
 * green border on the selected row. In create-map mode the selected row is the locally selected
 * item. Otherwise it is the item whose id equals the current topo option id. The most recently
 * bound selected border is kept in activeBorder.
 */
package com.mobile.basemap.adapters

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.RecyclerviewMapImageryTypeItemHolder
import com.mobile.basemap.datamodel.GoogleMapType
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.LayersUtil

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class MapImageryTypeAdapter(basemapOptionLayers: ArrayList<Layer>,
                            listener: View.OnClickListener,
                            isOffline: Boolean,
                            currentTopoOptionId: Int,
                            currentMode: Int,
                            imageryListener: MapImageryListener?
)
    : RecyclerView.Adapter<RecyclerviewMapImageryTypeItemHolder>() {
    /**
     * One click listener is shared by every row, so it must work out the tapped row from the view
     * itself.
     */
    val listener: View.OnClickListener
    private val mCurrentTopoOptionId: Int
    val imageryListener: MapImageryListener?
    private val mBaseMapOptions: ArrayList<Parcelable>

    private val mIsOffline: Boolean
    private val mCurrentMode: Int
    /**
     * Set only when a selected row is bound. It keeps pointing at that border view even after the
     * row is recycled.
     */
    var activeBorder: View? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerviewMapImageryTypeItemHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_map_imagery_type_item, parent, false)
        return RecyclerviewMapImageryTypeItemHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerviewMapImageryTypeItemHolder, position: Int) {
        val basemapOption = mBaseMapOptions[position]
        viewHolder.bind(basemapOption, imageryListener)
        viewHolder.itemView.setOnClickListener(listener)
        // Selection is read from the view's tag, not from basemapOption. A row whose tag is not an
        // IMap gets no border handling at all.
        val map = if (viewHolder.itemView.tag is IMap) viewHolder.itemView.tag as IMap? else null
        if (map != null) {
            if (LayersUtil.isCreateMapMode(mCurrentMode)) {
                var mapSelected = false
                if (map is GoogleMapType
                    && map.isLocalSelected) {
                    mapSelected = true
                    activeBorder = viewHolder.itemView.findViewById(R.id.vGreenBoarder)
                    if (viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder) != null) viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder)!!.visibility = View.VISIBLE
                }
                // The border is hidden only if it is currently visible, so a selected row keeps it
                // and a recycled row loses a stale one.
                if (!mapSelected && viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder) != null && viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder).visibility == View.VISIBLE) {
                    if (viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder) != null) viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder)!!.visibility = View.INVISIBLE
                }
            } else {
                var mapSelected = false
                // A zero topo option id means nothing is selected. For example, with current id 3,
                // the item whose id converts to 3 shows the border and every other row hides it.
                if (mCurrentTopoOptionId != 0 && Integer.valueOf(map.id) != null && map.id.toInt() == mCurrentTopoOptionId) {
                    mapSelected = true
                    activeBorder = viewHolder.itemView.findViewById(R.id.vGreenBoarder)
                    if (viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder) != null) viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder)!!.visibility = View.VISIBLE
                }
                if (!mapSelected && viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder) != null && viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder).visibility == View.VISIBLE) {
                    if (viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder) != null) viewHolder.itemView.findViewById<View>(R.id.vGreenBoarder)!!.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mBaseMapOptions.size
    }

    /**
     * The id is the position. This stays stable because mBaseMapOptions is filled only in init and
     * never changes afterwards.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private inner class LayerComparator : Comparator<Layer> {
        override fun compare(layerFirst: Layer, layerSecond: Layer): Int {
            // Boolean.compare puts false before true, so layers that are enabled now come first,
            // and ties are ordered by ascending order. For example, A (disabled, order 1) and B
            // (enabled, order 5) sort as B, A.
            val result = java.lang.Boolean.compare(layerFirst.isDisabledNow, layerSecond.isDisabledNow)
            return if (result == 0) {
                layerFirst.order.compareTo(layerSecond.order)
            } else result
        }
    }

    private inner class LayerOrderComparator : Comparator<Layer> {
        override fun compare(layerFirst: Layer, layerSecond: Layer): Int {
            return layerFirst.order.compareTo(layerSecond.order)
        }
    }

    /**
     * Given to each holder's bind, which reports a "more info" request with the layer id.
     */
    interface MapImageryListener {
        fun onMoreInfoClick(layerId: String)
    }

    init {
        this.listener = listener
        mCurrentTopoOptionId = currentTopoOptionId
        this.imageryListener = imageryListener
        mBaseMapOptions = ArrayList()
        // Stable ids let RecyclerView keep the same views for the same items across updates.
        setHasStableIds(true)
        mIsOffline = isOffline
        mCurrentMode = currentMode
        if (LayersUtil.isCreateMapMode(mCurrentMode)) {
            // Collections.sort reorders the caller's own ArrayList in place.
            Collections.sort(basemapOptionLayers, LayerComparator())
        } else {
            Collections.sort(basemapOptionLayers, LayerOrderComparator())
        }
        val isCreateMapsMode = LayersUtil.isCreateMapMode(mCurrentMode)
        // The list was created empty just above, so this check always passes.
        if (mBaseMapOptions.size == 0) {
            for (layer in basemapOptionLayers) {
                var isLayerUsable = layer.isEnabled
                // && binds tighter than ||. Offline, every layer counts as usable. In create-map
                // mode, cacheable layers also count as usable. Otherwise isEnabled decides.
                if (isOffline || isCreateMapsMode && layer.isAllowToCache) {
                    isLayerUsable = true
                }
                // Even a usable layer is dropped if it is hidden now, disabled now or not
                // available for this platform.
                if (layer.isHiddenNow || layer.isDisabledNow || !layer.availableForPlatform() || !isLayerUsable) {
                    continue
                }
                // The layer id is converted to an Int to serve as the item's id, which is what the
                // topo option id is later compared against.
                mBaseMapOptions.add(GoogleMapType(layer.id.toInt(), layer))
            }
        }
    }
}

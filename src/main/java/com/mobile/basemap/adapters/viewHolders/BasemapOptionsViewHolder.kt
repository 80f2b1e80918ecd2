/*
 * Fills the nested map type list with the enabled layers that are not hidden from the layer menu.
 * It turns each row click into a call on the hosting context, which acts as the Listener. The
 * click handler first reads the row's tag: only a GoogleMapType can be unsubscribed or disabled,
 * and any other IMap counts as subscribed and enabled. Disabled rows do nothing and unsubscribed
 * rows report a not-subscribed click. Subscribed rows follow currentMode: high-res and new-offline
 * create modes toggle several layers, while wide-view topo create mode and non-create modes keep
 * one highlighted row, tracked across clicks in activeBorder.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.adapters.MapImageryTypeAdapter
import com.mobile.basemap.datamodel.GoogleMapType
import com.mobile.basemap.libs.interfaces.IMap
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.toArrayList
import com.mobile.basemap.utils.LayersUtil

class BasemapOptionsViewHolder(val view: View, private val mIsOffline: Boolean, val currentTopoOptionId: Int, val currentMode: Int) : RecyclerView.ViewHolder(view) {

    /**
     * Rebuilt on every bind; the click handler reads its activeBorder only to find the highlight
     * to clear before the first click.
     */
    private var mapImageryTypeAdapter: MapImageryTypeAdapter? = null

    /**
     * Green border of the last clicked row. In single-select modes it is the highlight hidden on
     * the next click; in toggle modes it is simply reset to the clicked row.
     */
    private var activeBorder: View? = null

    fun bind(layers: ArrayList<Layer>) {
        activeBorder = null

        val layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvMaptypes).layoutManager = layoutManager

        // Disabled layers and layers marked hidden never reach the adapter, so if all are filtered
        // out the list is empty.
        val filteredLayers = layers.filter { it.isEnabled && !it.isHideInLayerMenu }

        mapImageryTypeAdapter = MapImageryTypeAdapter(filteredLayers.toArrayList(),
                {
                    // Each row's tag is expected to hold an IMap; the cast throws for anything
                    // else.
                    val layerTag = it.tag as IMap
                    val isSubscribed: Boolean
                    val isDisabledNow: Boolean

                    if (layerTag is GoogleMapType) {
                        isSubscribed = layerTag.isSubscribed
                        isDisabledNow = layerTag.isDisabledNow
                    } else {
                        isDisabledNow = false
                        isSubscribed = true
                    }

                    // A disabled GoogleMapType swallows the click with no callback at all.
                    if (!isDisabledNow) {
                        if (!isSubscribed) {
                            (itemView.context as? Listener)?.onBaseMapOptionsNotSubscribedClick(it.tag as? IMap)
                        } else {
                            if (LayersUtil.isCreateMapMode(currentMode)) {
                                if (LayersUtil.isCustomMapHighResMode(currentMode)) {
                                    // Toggle selection of the clicked layer
                                    activeBorder = it.findViewById(R.id.vGreenBoarder)
                                    // Multi-select: a hidden border is shown and the layer added
                                    // with true. A visible one is hidden and reported with false
                                    // only if canBeRemovedSelectedHighRes allows it; otherwise the
                                    // click changes nothing.
                                    activeBorder?.let { border ->
                                        if (border.visibility != View.VISIBLE) {
                                            activeBorder?.visibility = View.VISIBLE
                                            (itemView.context as Listener).onBaseMapHighResOptionsClick(it.tag as IMap, true)
                                        } else if ((itemView.context as Listener).canBeRemovedSelectedHighRes(it.tag as IMap)) {
                                            activeBorder?.visibility = View.INVISIBLE
                                            (itemView.context as Listener).onBaseMapHighResOptionsClick(it.tag as IMap, false)
                                        }
                                    }
                                } else if (LayersUtil.isCustomMapWideViewTopoMode(currentMode)) {
                                    // On the first click no row has been clicked yet, so the
                                    // adapter's activeBorder is taken as the previous highlight
                                    // and cleared before the clicked row is marked.
                                    if (activeBorder == null) {
                                        activeBorder = mapImageryTypeAdapter?.activeBorder
                                    }
                                    activeBorder?.visibility = View.INVISIBLE

                                    activeBorder = it.findViewById(R.id.vGreenBoarder)
                                    activeBorder?.visibility = View.VISIBLE
                                    (itemView.context as? Listener)?.onBaseMapWideViewTopoOptionsClick(it.tag as? IMap)
                                } else if (!LayersUtil.isStandardMapMode(currentMode) && LayersUtil.isNewOfflineMapMode(currentMode)) {
                                    // Reached only when the mode is not standard and is
                                    // new-offline; each click flips the row's border with no
                                    // removal check and reports add as true or false.
                                    activeBorder = it.findViewById(R.id.vGreenBoarder)
                                    activeBorder?.let { border ->
                                        if (border.visibility != View.VISIBLE) {
                                            activeBorder?.visibility = View.VISIBLE
                                            (itemView.context as Listener).onBaseMapNewCacheClick(it.tag as IMap, true)
                                        } else {
                                            activeBorder?.visibility = View.INVISIBLE
                                            (itemView.context as Listener).onBaseMapNewCacheClick(it.tag as IMap, false)
                                        }
                                    }
                                }
                            } else {
                                // Outside create mode selection is single, with the same
                                // first-click fallback to the adapter's border; the context is
                                // cast safely, so a context that is not a Listener only skips the
                                // callback.
                                if (activeBorder == null) {
                                    activeBorder = mapImageryTypeAdapter?.activeBorder
                                }

                                activeBorder?.visibility = View.INVISIBLE
                                activeBorder = it.findViewById(R.id.vGreenBoarder)
                                activeBorder?.visibility = View.VISIBLE
                                (itemView.context as? Listener)?.onBaseMapOptionsClick(it.tag as? IMap)
                            }
                        }
                    }
                }, mIsOffline, currentTopoOptionId, currentMode, object : MapImageryTypeAdapter.MapImageryListener {
            // Info taps carry just the layer id and are forwarded unchanged.
            override fun onMoreInfoClick(layerId: String) {
                (itemView.context as? Listener)?.onBaseMapInfoClick(layerId)
            }
        })

        // Setting the adapter last, after the vertical layout manager, shows the filtered rows.
        view.findViewById<RecyclerView>(R.id.rvMaptypes).adapter = mapImageryTypeAdapter
    }

    /**
     * BasemapOptionsViewHolder View Listener
     */
    interface Listener {
        fun onBaseMapOptionsNotSubscribedClick(basemapType: IMap?)
        fun onBaseMapOptionsClick(basemapType: IMap?)
        fun onBaseMapInfoClick(layerId: String)
        /**
         * add is true when the row's border was just shown and false when it was just hidden.
         */
        fun onBaseMapHighResOptionsClick(basemapType: IMap, add: Boolean)
        /**
         * Checked before a visible high-res border is hidden; false keeps the layer selected and
         * its border visible.
         */
        fun canBeRemovedSelectedHighRes(basemapType: IMap): Boolean
        fun onBaseMapWideViewTopoOptionsClick(basemapType: IMap?)
        fun canBeRemovedSelectedWideViewTopo(basemapType: IMap): Boolean
        fun onBaseMapNewCacheClick(basemapType: IMap, add: Boolean)
    }
}

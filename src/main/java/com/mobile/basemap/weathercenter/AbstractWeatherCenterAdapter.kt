/*
 * Base RecyclerView adapter that keeps the item list it is given in step with adapter change
 * notifications. The view type of each row is the ordinal of its itemType, so subclasses must
 * create holders by matching those ordinals.
 */
package com.mobile.basemap.weathercenter

import androidx.recyclerview.widget.RecyclerView

/**
 * The list is kept by reference, and getItems returns that same list.
 */
abstract class AbstractWeatherCenterAdapter(val items: MutableList<WeatherCenterItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var huntStandsExpanded: Boolean = false

    open fun reset() {
    }

    @JvmName("getItemsList")
    fun getItems(): MutableList<WeatherCenterItem> {
        return items
    }

    fun size(): Int = itemCount

    fun remove(index: Int) {
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun insert(item: WeatherCenterItem) {
        items.add(0, item)
        notifyItemInserted(0)
    }

    fun getItem(position: Int) = items[position]

    /**
     * Removes from the front one item at a time, then sends a single range notification.
     */
    fun removeAll() {
        val size = items.size
        if (size > 0) {
            for (i in 0 until size) {
                items.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
    }

    /**
     * Replaces all contents and redraws everything.
     */
    fun insertAll(items: List<WeatherCenterItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item.itemType) {
            // Items with no type cannot be shown and throw here.
            null -> throw IllegalStateException("Missing item type for item: $item")
            else -> item.itemType.ordinal
        }
    }

}

/*
 * Keeps a possibly null mutable list of ServerObject items for a RecyclerView and tells
 * IHorizontalRecyclerviewListener when the list becomes empty or non-empty. Subclasses supply the
 * view holders and the binding. The methods here add, replace, find and remove items and send the
 * matching RecyclerView notifications. A null list reads as empty everywhere, and writes to it
 * change nothing.
 */
package com.mobile.basemap.adapters

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.libs.datamodel.ServerObject

abstract class CarouselAdapter<T : ServerObject>(
    items: MutableList<T>?,
    val listener: IHorizontalRecyclerviewListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the list passed to the constructor, not a copy, so the caller sees every change made
     * here.
     */
    private val itemList: MutableList<T>?

    open fun isLimited(position: Int): Boolean {
        return false
    }

    /**
     * A null list gives a new empty list, so callers never receive null.
     */
    val items: List<T> get() {
        val list = itemList
        if (list == null)
            return ArrayList<T>().toList()
        return list
    }

    /**
     * This redraws the whole list after the removal and calls onEmptyAdapter only when the list is
     * empty afterwards.
     */
    fun remove(index: Int, preRemove: () -> Unit = {  }) {
        preRemove()
        itemList?.removeAt(index)
        notifyDataSetChanged()
        if (itemList != null && itemList.isEmpty() && listener != null) listener.onEmptyAdapter()
    }

    /**
     * This adds at the head and calls onNonEmptyAdapter on every insert, even if the list already
     * had items.
     */
    fun insert(item: T) {
        itemList?.add(0, item)
        notifyItemInserted(0)
        if (listener != null) listener.onNonEmptyAdapter()
    }

    fun insertToEnd(item: T) {
        itemList?.add(item)
        notifyDataSetChanged()
        if (listener != null) listener.onNonEmptyAdapter()
    }

    fun updateItem(position: Int, updatedItem: T) {
        if (itemList == null) return
        // A negative position such as the -1 from getPositionOfModel is ignored, so a failed
        // lookup can be passed straight in.
        if (position > -1) {
            itemList[position] = updatedItem
            notifyItemChanged(position)
        }
    }

    /**
     * This is a linear scan comparing getLocalId with id. It returns the first match, or -1 when
     * nothing matches or the list is null.
     */
    fun getPositionOfModel(id: Long): Int {
        if (itemList == null) return -1
        val size: Int = itemList.size
        for (i in 0 until size) {
            if (itemList[i].getLocalId() == id) return i
        }
        return -1
    }

    fun getItem(position: Int): T? {
        // Out-of-range positions give null instead of throwing: with 3 items, positions 3 and -1
        // both return null.
        return if (itemList != null && position >= itemList.size) null else if (position < 0) null else itemList?.get(
            position
        )
    }

    /**
     * This removes from the front one element at a time, then sends one range notification.
     * onEmptyAdapter is called even when the list was already empty.
     */
    fun removeAll() {
        val size = itemList?.size ?: 0
        if (size > 0) {
            for (i in 0 until size) {
                itemList?.removeAt(0)
            }
            notifyItemRangeRemoved(0, size)
        }
        if (listener != null) {
            listener.onEmptyAdapter()
        }
    }

    /**
     * This replaces the contents and calls onNonEmptyAdapter only when the new items are
     * non-empty. Empty input sends no empty callback.
     */
    fun insertAll(items: List<T>) {
        if (itemList != null) itemList.clear()
        if (itemList != null) itemList.addAll(items)
        notifyDataSetChanged()
        if (!items.isEmpty() && listener != null) listener.onNonEmptyAdapter()
    }

    override fun getItemCount(): Int {
        return itemList?.size ?: 0
    }

    init {
        itemList = items
        // An empty non-null list reports empty at construction; a null list sends no callback.
        if (itemList != null && itemList.isEmpty() && listener != null) {
            listener.onEmptyAdapter()
        }
    }
}

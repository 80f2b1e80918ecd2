/*
 * Keeps an ordered list of switchable layers, steps through it in a loop, and parcels only that
 * list.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class LayerSwitchConfig(@field:Expose
                        var layerItems: ArrayList<LayerSwitchItem> = arrayListOf()) : Parcelable {
    /**
     * This flag is not written to the parcel, so an unparceled copy always starts inactive.
     */
    var isActive: Boolean = false

    /**
     * Advances cyclically by id: with ids 3, 5, 8, id 5 gives 8, id 8 wraps to 3, an unknown id
     * also gives 3, and an empty list gives null. If ids repeat, the first match decides.
     */
    fun getNext(currentId: Int): LayerSwitchItem? {
        val current = layerItems.find { it.id == currentId }

        return if (current == null) {
            layerItems.firstOrNull()
        } else if (layerItems.indexOf(current) == layerItems.size - 1) {
            layerItems.firstOrNull()
        } else {
            layerItems[layerItems.indexOf(current) + 1]
        }
    }

    fun getCurrent(currentId: Int): LayerSwitchItem? {
        return layerItems.firstOrNull { it.id == currentId }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size is written first so the Creator knows how many items to read.
        dest.writeInt(this.layerItems.size)
        for (item in this.layerItems) {
            item.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerSwitchConfig> = Creator()
    }

    class Creator : Parcelable.Creator<LayerSwitchConfig> {
        override fun createFromParcel(source: Parcel): LayerSwitchConfig {
            return LayerSwitchConfig((0 until source.readInt()).mapTo(ArrayList<LayerSwitchItem>()) { LayerSwitchItem.CREATOR.createFromParcel(source) })
        }

        override fun newArray(size: Int): Array<LayerSwitchConfig?> {
            return arrayOfNulls(size)
        }
    }
}

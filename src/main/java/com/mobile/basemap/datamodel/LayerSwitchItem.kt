/*
 * Describes one entry of a layer switch, made of an id, a label and a text color, and moves it
 * through a Parcel in the order id, label, textColor.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class LayerSwitchItem(@field:Expose
                      var id: Int,
                      @field:Expose
                      var label: String,
                      @field:Expose
                      var textColor: String) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * LayerSwitchConfig writes and reads these records inline, so this order is part of its parcel
     * layout as well.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(this.label)
        dest.writeString(this.textColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerSwitchItem> = Creator()
    }

    class Creator : Parcelable.Creator<LayerSwitchItem> {
        override fun createFromParcel(source: Parcel): LayerSwitchItem {
            // Both strings must have been written non-null; a null read makes !! throw
            // NullPointerException.
            return LayerSwitchItem(source.readInt(), source.readString()!!, source.readString()!!)
        }

        override fun newArray(size: Int): Array<LayerSwitchItem?> {
            return arrayOfNulls(size)
        }
    }
}

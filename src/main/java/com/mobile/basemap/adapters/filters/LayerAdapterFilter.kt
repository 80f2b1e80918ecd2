/*
 * Android list filter whose filtering step returns null and whose publishing step changes nothing.
 */
package com.mobile.basemap.adapters.filters

import android.widget.Filter

class LayerAdapterFilter: Filter() {
    override fun performFiltering(constraint: CharSequence): FilterResults? {
        return null
    }

    override fun publishResults(constraint: CharSequence, results: FilterResults) {

    }
}

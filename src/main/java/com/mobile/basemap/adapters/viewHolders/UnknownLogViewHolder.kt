/*
 * Fallback row for log entries of an unrecognised type: it inflates a fixed layout unattached, and
 * bind fills nothing.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R

class UnknownLogViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.recyclerview_unknown_log, viewGroup, false)) {
    fun bind() {
    }
}

/*
 * Row holder that inflates the static hide-comment layout without attaching it to the parent,
 * leaving that to RecyclerView; bind has no data to apply.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R

class HideCommentViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup?): RecyclerView.ViewHolder(
    inflater.inflate(R.layout.recyclerview_hide_comment, viewGroup, false)) {

    fun bind(){
       //Just a simple view that does not need to be populated
    }
}

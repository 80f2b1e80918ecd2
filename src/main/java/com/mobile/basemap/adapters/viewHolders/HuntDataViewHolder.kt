/*
 * Base row holder for hunt data lists; each subclass renders a whole list of HarvestData entries
 * in its bind.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.libs.api.HarvestData

import java.util.ArrayList

abstract class HuntDataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    abstract fun bind(harvestData: ArrayList<HarvestData>)
}

/*
 * Shows one feature property as a name and value pair.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R

class RecyclerViewLayerFeatureDetailsItemHolder(val view: View) : RecyclerView.ViewHolder(view){

    /**
     * Null arguments leave the matching TextView empty.
     */
    fun bind(propertyName:String?,propertyValue:String?){
        view.findViewById<TextView>(R.id.tvName).text = propertyName
        view.findViewById<TextView>(R.id.tvValue).text = propertyValue
    }
}

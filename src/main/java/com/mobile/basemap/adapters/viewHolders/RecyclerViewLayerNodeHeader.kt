/*
 * Renders an expandable layer-node header with its name, a direction arrow and an optional bottom
 * divider. Taps pass the LayerNodeHeaderWrapper to the adapter's NodeHeaderClickListener, which
 * owns the expanded state. The adapter can call setArrow and showBottomLine after bind to update
 * the row in place.
 */
package com.mobile.basemap.adapters.viewHolders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.adapters.LayerCategoryAdapter
import com.mobile.basemap.datamodel.LayerNodeHeaderWrapper

class RecyclerViewLayerNodeHeader (itemView: View) :  RecyclerView.ViewHolder(itemView) {
    /**
     * Public so other code can read or replace the arrows, which init loads once per holder.
     */
    var arrowUp : Drawable? = null
    var arrowDown : Drawable? = null

    init {
        arrowUp = ContextCompat.getDrawable(itemView.context, android.R.drawable.arrow_up_float)
        arrowDown = ContextCompat.getDrawable(itemView.context, android.R.drawable.arrow_down_float)
    }

    /**
     * Starts from the down arrow with the divider hidden, then lets setArrow apply the wrapper's
     * isExpanded.
     */
    fun bind(layerNodeWrapper: LayerNodeHeaderWrapper, layerItemClickListener : LayerCategoryAdapter.NodeHeaderClickListener) {
        val layerNode = layerNodeWrapper.layerNode
        itemView.findViewById<TextView>(R.id.tvHeaderName).text = layerNode.name
        itemView.findViewById<TextView>(R.id.tvHeaderName).setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null)
        itemView.findViewById<View>(R.id.header_bottom_line).visibility = View.GONE
        setArrow(layerNodeWrapper.isExpanded)
        itemView.setOnClickListener {
            layerItemClickListener.onClick(layerNodeWrapper)
        }
    }

    /**
     * Nothing else here makes the divider visible, and bind hides it, so the adapter must call
     * this after binding for the line to show.
     */
    fun showBottomLine(){
        itemView.findViewById<View>(R.id.header_bottom_line).visibility = View.VISIBLE
    }

    /**
     * Expanded shows the down arrow. Collapsed shows the up arrow and hides the divider, which is
     * the reverse of the category header's mapping.
     */
    fun setArrow(expanded : Boolean){
        if(expanded){
            itemView.findViewById<TextView>(R.id.tvHeaderName).setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null)
        }else{
            itemView.findViewById<TextView>(R.id.tvHeaderName).setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null)
            itemView.findViewById<View>(R.id.header_bottom_line).visibility = View.GONE

        }
    }
}

/*
 * Fills a plain header row with either one label or two labels.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R

class RecyclerViewItemHeader (val view: View): RecyclerView.ViewHolder(view){
    fun bind(text : String?){
        view.findViewById<TextView>(R.id.tvHeaderName).text = text
    }

    /**
     * A null array returns at once and leaves the previous text in place. One element hides the
     * second label, and elements after the second are ignored. The array must hold at least one
     * element.
     */
    fun bind(headers : Array<String>?){
        if(headers == null)
            return
        if(headers.size > 1){
            view.findViewById<TextView>(R.id.tv_header_name_two).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvHeaderName).text = headers[0]
            view.findViewById<TextView>(R.id.tv_header_name_two).text = headers[1]
        }else{
            view.findViewById<TextView>(R.id.tv_header_name_two).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvHeaderName).text = headers[0]

        }
    }
}

/*
 * Footer row of a paged list that shows a progress bar and loading text while more content is
 * expected.
 */
package com.mobile.basemap.adapters.viewHolders

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R

class LoadingFooterViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup?): RecyclerView.ViewHolder(
    inflater.inflate(R.layout.recyclerview_loading_footer, viewGroup, false)) {


    /**
     * With more content, the spinner and text appear and are hidden again 3000 ms later by a
     * posted Handler callback, whether or not the next page has arrived. Without more content,
     * both are hidden at once.
     */
    fun bind(hasMoreContent: Boolean){

        if (hasMoreContent){
            itemView.findViewById<ContentLoadingProgressBar>(R.id.progress_loading_footer).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvLoading).visibility = View.VISIBLE

            Handler().postDelayed({
                itemView.findViewById<ContentLoadingProgressBar>(R.id.progress_loading_footer).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
            }, 3000)
        }else{
            itemView.findViewById<ContentLoadingProgressBar>(R.id.progress_loading_footer).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvLoading).visibility = View.GONE
        }
    }
}

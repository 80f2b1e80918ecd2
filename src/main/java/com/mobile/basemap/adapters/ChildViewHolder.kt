/*
 * Plain RecyclerView holder that only keeps its item view and binds nothing.
 */
package com.mobile.basemap.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class ChildViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

}

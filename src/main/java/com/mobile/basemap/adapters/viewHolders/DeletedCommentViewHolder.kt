/*
 * Inflates the deleted-comment row layout itself, unattached to the parent, for a placeholder row
 * that needs no data.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R

class DeletedCommentViewHolder(inflater: LayoutInflater, viewGroup: ViewGroup?) : RecyclerView.ViewHolder(inflater.inflate(R.layout.recyclerview_deleted_comment, viewGroup, false)) {

    fun bind() {}
}

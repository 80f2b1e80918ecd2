/*
 * Binds hint rows for a RecyclerView from a nullable list, numbering each row by its adapter
 * position and tinting that number with toYellow. A null list yields zero items, and views are
 * looked up by id on every bind.
 */
package com.mobile.basemap.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.GearDropHintModel
import com.mobile.basemap.spanClickableHint

class GearDropHintsAdapter(val hints: List<GearDropHintModel>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.gear_drop_hint_item_view,
                        parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderView = holder.itemView
        // Null or locked hints get no text set; GearDropHintsDialog filters locked hints out
        // first, so there every row is filled. Position 9 shows as 10, and toYellow tints two
        // leading characters.
        val hint = hints?.get(position)
        if (hint != null && !hint.isLocked()) {
            holderView.findViewById<TextView>(R.id.tvHintNumberLabel).text = holderView.context.applicationContext.getString(R.string.gear_drop_hint_label, position + 1)
            holderView.findViewById<TextView>(R.id.tvHintNumberLabel).toYellow((position + 1).toString())
            holderView.findViewById<TextView>(R.id.tvGearDropHint).text = hint.description

            val url = hint.hintUrl
            // The String cast relies on the text just set from description; only a non-blank
            // hintUrl is passed to spanClickableHint.
            if (!url.isNullOrBlank()) {
                holderView.findViewById<TextView>(R.id.tvGearDropHint).spanClickableHint(holderView.findViewById<TextView>(R.id.tvGearDropHint).text as String, url)
            }
        }
    }

    override fun getItemCount() = hints?.size ?: 0
}

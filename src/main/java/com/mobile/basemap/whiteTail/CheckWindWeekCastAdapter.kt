/*
 * Feeds a RecyclerView with daily wind forecasts, where each row is either a full forecast or a
 * subscribe placeholder. The row kind is decided per position by getItemViewType, which asks the
 * listener whether the user has pro. Taps on full rows report the position and move the highlight.
 * Taps on placeholders open the pro dialog.
 */
package com.mobile.basemap.whiteTail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.WindCast
import com.mobile.basemap.setSafeOnClickListener

class CheckWindWeekCastAdapter (
    private var items: List<WindCast>,
    private var listener: Listener
) : RecyclerView.Adapter<CheckWindWeekCastViewHolder>() {

    companion object {
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_SUBSCRIBE = 1
    }

    interface Listener {
        fun onItemSelected(position: Int)
        fun getWindState(direction: Double?): Pair<String?, String?>
        fun launchProSubscriptionRequiredDialog()
        fun hasPro(): Boolean
    }

    /**
     * Index of the highlighted row, starting at 0, and changed only by tapping a full row.
     */
    var selectedItem = 0

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckWindWeekCastViewHolder {
        val itemView: View
        val vh: CheckWindWeekCastViewHolder

        when (viewType) {
            VIEW_TYPE_ITEM -> {
                itemView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.recyclerview_item_wind_week_cast, parent, false)

                vh = CheckWindWeekCastViewHolder(itemView, viewType)
            }
            VIEW_TYPE_SUBSCRIBE -> {
                itemView = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.recyclerview_item_wind_week_cast_subscribe, parent, false)

                vh = CheckWindWeekCastViewHolder(itemView, viewType)
            }
            else -> {
                throw Exception("Unknown view type")
            }
        }

        return vh
    }

    /**
     * The first row is always a full forecast; for example, without pro, seven items give a full
     * row at 0 and placeholders at 1 to 6.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> {
                VIEW_TYPE_ITEM
            }
            listener.hasPro() -> {
                VIEW_TYPE_ITEM
            }
            else -> {
                VIEW_TYPE_SUBSCRIBE
            }
        }
    }

    override fun onBindViewHolder(holder: CheckWindWeekCastViewHolder, position: Int) {
        // The wind state is looked up on every bind, including placeholder rows, which ignore it.
        holder.bind(items[position], position == selectedItem, listener.getWindState(items[position].direction))

        holder.view.setSafeOnClickListener {
            // The row kind is evaluated again at tap time, so the pro status at the moment of the
            // tap decides the action.
            when (getItemViewType(position)) {
                VIEW_TYPE_ITEM -> {
                    listener.onItemSelected(position)
                    selectedItem = position
                    // Rebinding every row clears the old highlight and draws the new one.
                    notifyDataSetChanged()
                }
                VIEW_TYPE_SUBSCRIBE -> {
                    listener.launchProSubscriptionRequiredDialog()
                }
            }
        }
    }
}

/*
 * Binds one WindCast to a forecast row, using the layout kind fixed when the holder was created
 * from the adapter's view-type constants. Full rows show a short day name, a cardinal direction, a
 * speed and a rotated arrow, with the arrow and state label tinted by the wind-state color.
 * Subscribe rows show only the full day name. The selection flag switches between a highlight
 * drawable and a plain dark background.
 */
package com.mobile.basemap.whiteTail

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.LocationUtil
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.WindCast
import com.mobile.basemap.parseIsoDateTimeWithZone
import com.mobile.basemap.utils.GpsUtils

import java.util.Locale

class CheckWindWeekCastViewHolder(
    val view: View,
    val itemType: Int
) : RecyclerView.ViewHolder(view) {

    fun bind(windCast: WindCast, isSelected: Boolean, windState: Pair<String?, String?>) {
        when (itemType) {
            CheckWindWeekCastAdapter.VIEW_TYPE_ITEM -> {
                // Pattern "E" gives a short day name such as "Mon", always in US English whatever
                // the device locale.
                val dayOfWeek = windCast.timeStamp.parseIsoDateTimeWithZone().toString("E", Locale.US)
                view.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_day_label).text = dayOfWeek

                val direction = windCast.direction
                // A missing direction shows "--" instead of a cardinal value.
                val cardinal = if (direction == null) "--" else LocationUtil.getCardinalValue(windCast.direction!!)
                // Speed is truncated to whole mph before formatting, so 12.8 becomes 12.
                val speed = windCast.speedMph?.let { GpsUtils.mphSpeedToString(it.toInt().toDouble()) } ?: "--"
                view.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_direction_label).text = cardinal
                view.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_speed_label).text = speed
                // The arrow is rotated by the direction plus 180 degrees; for example, 90 gives
                // 270, and a missing direction gives 180.
                view.findViewById<ImageView>(R.id.recyclerview_item_wind_week_cast_direction_icon).rotation = (direction?.toFloat() ?: 0F) + 180
                // The second value of the wind state is a color string parsed here and also used
                // for the state label text.
                view.findViewById<ImageView>(R.id.recyclerview_item_wind_week_cast_direction_icon).setColorFilter(Color.parseColor(windState.second), PorterDuff.Mode.SRC_ATOP)
                view.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_state_label).text = windState.first
                view.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_state_label).setTextColor(Color.parseColor(windState.second))

                if (isSelected) {
                    view.background = ContextCompat.getDrawable(view.context, R.drawable.white_tail_table_selected)
                } else {
                    // Clearing the drawable first means a recycled holder that was once selected
                    // loses its highlight before the solid color is set.
                    view.background = null
                    view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.whitetail_dark_gray))
                }
            }
            CheckWindWeekCastAdapter.VIEW_TYPE_SUBSCRIBE -> {
                // Pattern "EEEE" gives the full day name, such as "Monday".
                val dayOfWeek = windCast.timeStamp.parseIsoDateTimeWithZone().toString("EEEE", Locale.US)
                view.findViewById<TextView>(R.id.recyclerview_item_wind_week_cast_day_label).text = dayOfWeek
            }
        }
    }
}

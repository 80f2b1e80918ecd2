/*
 * Adapter for the daily weather list, resting on the abstract base for item storage and view
 * types. onCreateViewHolder turns a view-type ordinal into one of three layouts: the daily header,
 * a day row or a gear-drop ad. It wraps each one in the same WeatherCenterDailyViewHolder together
 * with the context and listener. onBindViewHolder passes the item at a position, and the position
 * itself, to that holder.
 */
package com.mobile.basemap.weathercenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R

class WeatherCenterDailyAdapter(
    private val context: Context,
    items: MutableList<WeatherCenterItem>,
    private val listener: WeatherCenterDailyViewHolder.Listener
) : AbstractWeatherCenterAdapter(items) {

    public override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WeatherCenterDailyViewHolder {

        // Views are inflated with attachToRoot false so that RecyclerView can attach them itself.
        val view: View =
            when (viewType) {
                WeatherCenterItem.WeatherCenterItemType.WEATHER_DAILY_HEADER.ordinal ->
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.recycleview_weather_center_daily_header, parent, false)
                WeatherCenterItem.WeatherCenterItemType.WEATHER_DAILY_ITEM.ordinal ->
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.recycleview_weather_center_daily_item, parent, false)
                WeatherCenterItem.WeatherCenterItemType.GEAR_DROP_ADVERTISEMENT.ordinal ->
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.recycleview_weather_center_gear_drop_advertisement,
                        parent,
                        false
                    )
                else -> {
                    // Any other item type in this list fails as soon as its view is created.
                    throw IllegalStateException("Cannot find daily weather view for: $viewType")
                }
            }

        return WeatherCenterDailyViewHolder(view, context, listener)
    }

    /**
     * The cast always holds because onCreateViewHolder returns only this holder type.
     */
    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WeatherCenterDailyViewHolder).bindView(getItem(position), position)
    }

}

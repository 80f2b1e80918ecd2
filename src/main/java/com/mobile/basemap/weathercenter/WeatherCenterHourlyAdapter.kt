/*
 * Supplies the hourly forecast list: it inflates a layout chosen by view type and binds every
 * position through WeatherCenterHourlyViewHolder. onCreateViewHolder expects viewType to be a
 * WeatherCenterItemType ordinal. Headers, hourly rows, advertisements and banners all share one
 * holder class, whose bindView branches on the item's own type. Items come from
 * AbstractWeatherCenterAdapter through getItem.
 */
package com.mobile.basemap.weathercenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType

class WeatherCenterHourlyAdapter(private val context: Context, items: MutableList<WeatherCenterItem>, private val listener: WeatherCenterHourlyViewHolder.Listener) :
    AbstractWeatherCenterAdapter(items) {

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherCenterHourlyViewHolder {
        // Each supported ordinal maps to exactly one layout. attachToRoot is false so that the
        // RecyclerView can attach the view itself.
        val view = when (viewType) {
            WeatherCenterItemType.WEATHER_HOURLY_HEADER.ordinal -> LayoutInflater.from(parent.context)
                .inflate(R.layout.recycleview_weather_center_hourly_header, parent, false)
            WeatherCenterItemType.WEATHER_HOURLY_ITEM.ordinal -> LayoutInflater.from(parent.context)
                .inflate(R.layout.recycleview_weather_center_hourly_item, parent, false)
            WeatherCenterItemType.GEAR_DROP_ADVERTISEMENT.ordinal -> LayoutInflater.from(parent.context)
                .inflate(R.layout.recycleview_weather_center_gear_drop_advertisement, parent, false)
            WeatherCenterItemType.GEAR_DROP_BANNER.ordinal -> LayoutInflater.from(parent.context)
                .inflate(R.layout.recycleview_weather_center_gear_drop_banner, parent, false)
            else -> {
                // Any ordinal not listed, such as WEATHER_DAILY_ITEM, throws instead of inflating
                // a layout.
                throw IllegalStateException("Cannot find hourly weather view for: $viewType")
            }
        }

        return WeatherCenterHourlyViewHolder(view, context, listener)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this holder type.
        (holder as WeatherCenterHourlyViewHolder).bindView(getItem(position), position)
    }
}

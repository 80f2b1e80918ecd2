/*
 * Supplies the row views for the current-conditions weather center list. onCreateViewHolder turns
 * a view-type integer, which is a WeatherCenterItemType ordinal, into an inflated row layout.
 * Every branch wraps its view in the same WeatherCenterViewHolder class with the shared listener.
 * onBindViewHolder then takes the item for the position from the base adapter, through getItem,
 * and hands it to the holder to fill the view.
 */
package com.mobile.basemap.weathercenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R

/**
 * The one listener is handed to every holder created, so all rows report to the same callback.
 */
class WeatherCenterNowAdapter(items: MutableList<WeatherCenterItem>, val listener: WeatherCenterViewHolder.Listener) : AbstractWeatherCenterAdapter(items) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherCenterViewHolder {
        // Starts as an empty View, so a type with no branch below, such as WEATHER_HOURLY_ITEM or
        // GEAR_DROP_BANNER, still yields a holder with nothing inflated.
        var view: View = View(parent.context)
        // For example, viewType 0 is ITEM_TYPE_SUN_MOON's ordinal and picks the sun and moon
        // layout, while 1 is ITEM_TYPE_TEMPERATURE's.
        if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_SUN_MOON.ordinal) {
            // Passing false for attachToRoot uses the parent's layout params but leaves attaching
            // the view to the RecyclerView.
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_sun_moon, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_TEMPERATURE.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_temperature, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_WIND.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_wind, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_stands_header, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_HUNT_STAND.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_hunt_stand, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_stands_footer, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_BAROMETER.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_barometer, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.LOADING_HUNT_STAND_CACHE.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_loading, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_HUNT_WIND.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_hunt_wind, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_PLACEHOLDER.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_placeholder, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_NO_STANDS.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_no_stands, parent, false)
        } else if (viewType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_BASIC_USER.ordinal) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.recyclerview_weather_center_basic_user, parent, false)
        }
        // Every path, including the empty fallback, ends in the same holder class.
        return WeatherCenterViewHolder(view, listener)

    }

    /**
     * The cast holds because onCreateViewHolder only ever returns WeatherCenterViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as WeatherCenterViewHolder).bind(getItem(position))
    }
}

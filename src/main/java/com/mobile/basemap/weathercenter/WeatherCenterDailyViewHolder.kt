/*
 * Fills one row of the daily forecast list from a WeatherCenterItem: day label, date, sky icon,
 * low and high temperatures, precipitation chance, wind arrow and wind text, and condition text.
 * Most values are read from the item's daily observation, and each one falls back to the item's
 * fullObservation when the daily value is null. Tapping a row that is not selected reports its
 * adapter position through Listener.onDaySelected. The background colour shows whether the row is
 * selected.
 */
package com.mobile.basemap.weathercenter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.isSameDay
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.WeatherDateTimeUtil
import com.mobile.basemap.utils.WeatherUtil
import com.mobile.basemap.utils.WindDirectionUtil
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType
import org.joda.time.DateTime

class WeatherCenterDailyViewHolder(val view: View, private val context: Context, private val listener: Listener): RecyclerView.ViewHolder(view) {

    fun bindView(item: WeatherCenterItem, position: Int) {
        // Only daily items have the views used below, so the header and advertisement rows the
        // adapter also inflates are left as inflated instead of being bound.
        if (item.itemType != WeatherCenterItemType.WEATHER_DAILY_ITEM) {
            return
        }

        // With no daily observation, the row is reset to placeholder values and the method returns,
        // so it does not keep the values from its previous binding.
        if (item.weatherObservationData == null) {
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_item_day).text = "--"
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_item_date).text = "--"
            Glide.with(context).clear(view.findViewById<ImageView>(R.id.recycle_view_weather_center_daily_item_sky_icon))
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_temperature_min).text = "--"
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_temperature_max).text = "--"
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_pop).text = "--"
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_wind).text = "--"
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_weather).text = "--"
            view.setOnClickListener(null)
            view.setBackgroundColor(ContextCompat.getColor(view.context,
                if (item.isSelected) R.color.basemapGray else R.color.whitetail_dark_gray))
            return
        }
        val fullDayData = item.fullObservation

        //We have the weather daily item now
        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_item_day).text =
                WeatherDateTimeUtil.formattedDayNameString(item.weatherObservationData.timeStamp, "--")

        //Set today
        val now = DateTime.now()
        // The day name written above is replaced by the "today" string when isSameDay finds that
        // the timestamp falls on the current date of its place (the timestamp's own offset).
        val day = item.weatherObservationData.timeStamp.dateTime
        if (day.isSameDay(now)) {
            view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_item_day).text =
                context.getString(R.string.weather_center_today)
        }

        //Set Date
        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_item_date).text =
            WeatherDateTimeUtil.formattedDateString(item.weatherObservationData.timeStamp, "--")

        //Set Icon
        val iconUrl: String? = if(item.weatherObservationData.weatherIconBaseUrl != null && item.weatherObservationData.weatherIcon.isNotEmpty()) {
            // The daily icon is used only when it has both a base URL and a non-empty icon name.
            // Otherwise the URL is built from the full observation's base URL and icon name.
            item.weatherObservationData.weatherIconBaseUrl + item.weatherObservationData.weatherIcon
        } else {
            //Fall back to the full observation url if one is not provided by daily
            fullDayData?.let { if (it.weatherIconBaseUrl != null && it.weatherIcon.isNotEmpty()) it.weatherIconBaseUrl + it.weatherIcon else null }
        }

        // DiskCacheStrategy.ALL stores both the original and the transformed image on disk. Rows
        // that are bound again with the same URL can then load from the cache.
        Glide.with(context)
            .load(iconUrl)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(view.findViewById(R.id.recycle_view_weather_center_daily_item_sky_icon))

        //Set low and high temps
        val minTemp: String
        val maxTemp: String

        // Min and max are chosen the same way in both branches, daily value first and full
        // observation second. Only the UnitsSetting passed to the Fahrenheit converter differs.
        // The degree sign is added to whatever string comes back, including the "--" fallback if
        // that is returned.
        if(item.isMetricTempUnits) {
            val itemMinTemp = item.weatherObservationData.minTempF ?: fullDayData?.minTempF
            minTemp = (WeatherUtil.getTempStringFromFahrenheit(itemMinTemp, UnitsSetting.METRIC, "--", false) + "°")
            val itemMaxTemp = item.weatherObservationData.maxTempF ?: fullDayData?.maxTempF
            maxTemp = (WeatherUtil.getTempStringFromFahrenheit(itemMaxTemp, UnitsSetting.METRIC, "--", false) + "°")
        } else {
            val itemMinTemp = item.weatherObservationData.minTempF ?: fullDayData?.minTempF
            minTemp = (WeatherUtil.getTempStringFromFahrenheit(itemMinTemp, UnitsSetting.IMPERIAL, "--", false) + "°")
            val itemMaxTemp = item.weatherObservationData.maxTempF ?: fullDayData?.maxTempF
            maxTemp = (WeatherUtil.getTempStringFromFahrenheit(itemMaxTemp, UnitsSetting.IMPERIAL, "--", false) + "°")
        }

        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_temperature_min).text = minTemp
        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_temperature_max).text = maxTemp

        //Set PoP
        val precipPercent = item.weatherObservationData.precipPercent ?: fullDayData?.precipPercent
        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_pop).text =
                WeatherUtil.getPrecipitationString(precipPercent)

        //Set Wind
        val windDir = item.weatherObservationData.windDir ?: fullDayData?.windDir ?: "--"
        view.findViewById<ImageView>(R.id.recycle_view_weather_center_daily_wind_icon).rotation =
                WindDirectionUtil.getWindIconRotation(windDir)

        // The wind text takes one whole observation, chosen by whether the daily windSpeedMph is
        // present. The values shown in it then all come from the same observation.
        val windObservation: WeatherObservation? = if(item.weatherObservationData.windSpeedMph != null) {
            item.weatherObservationData
        } else {
            fullDayData
        }

        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_wind).text =
            WeatherUtil.getWindFullString(windObservation, "--")

        //Set weather text
        view.findViewById<TextView>(R.id.recycle_view_weather_center_daily_weather).text =
                item.weatherObservationData.weatherPrimary ?: fullDayData?.weatherPrimary

        //Set Listener
        view.setSafeOnClickListener {
            // Clicks on a row that is already selected do nothing. The item and position used here
            // are the ones captured when the row was last bound.
            if(!item.isSelected) {
                listener.onDaySelected(position)
            }
        }

        // Both branches set a colour, so a recycled row never keeps the selection colour of the
        // item it showed before.
        if(item.isSelected) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.basemapGray))
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.whitetail_dark_gray))
        }
    }

    interface Listener {
        fun onDaySelected(position: Int)
    }
}

/*
 * Binds one row of the hourly forecast list for any of four item types, branching on the item type
 * in bindView. It expects the view to have been inflated from that type's layout. Hourly rows show
 * the time, sky icon, temperature, precipitation, wind arrow, wind direction and speed, pressure,
 * and a barometer trend arrow. Headers show a date. Advertisement and banner rows load an image
 * and forward clicks with their Advertisement. Listener both supplies the barometer units and
 * receives the clicks.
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
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.utils.WeatherDateTimeUtil
import com.mobile.basemap.utils.WeatherUtil
import com.mobile.basemap.utils.WindDirectionUtil
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType

class WeatherCenterHourlyViewHolder(val view: View, private val context: Context, private val listener: Listener): RecyclerView.ViewHolder(view) {

    fun bindView(item: WeatherCenterItem, position: Int) {
        when (item.itemType) {
            WeatherCenterItemType.WEATHER_HOURLY_ITEM -> {

                // Without an observation the row returns unbound and keeps the values from its
                // previous binding.
                item.weatherObservationData ?: return

                //We have the weather hourly item now
                view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_item_time).text =
                        WeatherDateTimeUtil.formattedHoursString(item.weatherObservationData.timeStamp, "--")

                //Set Icon
                val iconUrl = if (item.weatherObservationData.weatherIconBaseUrl != null) {
                    // Unlike daily rows, there is no fallback observation here. With no base URL,
                    // the icon value alone is handed to Glide as the load source.
                    item.weatherObservationData.weatherIconBaseUrl + item.weatherObservationData.weatherIcon
                } else {
                    item.weatherObservationData.weatherIcon
                }

                Glide.with(context)
                    .load(iconUrl)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(view.findViewById(R.id.recycle_view_weather_center_hourly_item_sky_icon))

                //Set Temperature
                if (item.isMetricTempUnits) {
                    view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_temperature).text =
                        (WeatherUtil.getTempStringFromFahrenheit(item.weatherObservationData.tempF, UnitsSetting.METRIC, "--", false) + "°")
                } else {
                    view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_temperature).text =
                        (WeatherUtil.getTempStringFromFahrenheit(item.weatherObservationData.tempF, UnitsSetting.IMPERIAL, "--", false) + "°")
                }

                //Set PoP
                view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_pop).text =
                        WeatherUtil.getPrecipitationString(item.weatherObservationData.precipPercent)

                //Set Wind Icon
                view.findViewById<ImageView>(R.id.recycle_view_weather_center_hourly_wind_icon).rotation =
                        WindDirectionUtil.getWindIconRotation(item.weatherObservationData.windDir ?: "--")

                //Set Wind
                view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_wind).text =
                        WeatherUtil.getWindDirection(item.weatherObservationData, "--")

                //Set Speed
                view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_wind_speed).text =
                    WeatherUtil.getWindSpeed(item.weatherObservationData, "--")

                //Set Pressure
                val units = listener.getBarometerUnits()
                if(units == BarometerUnitsSetting.MBAR) {
                    // Millibars are shown with no decimals and inches with two. For example,
                    // 1013.5 mb becomes "1014" and 29.921 in becomes "29.92". A missing value
                    // shows "--".
                    if(item.weatherObservationData.pressureMb != null) {
                        view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_pressure).text =
                            item.weatherObservationData.pressureMb.decimals(0)
                    } else {
                        view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_pressure).text = "--"
                    }
                } else {
                    if(item.weatherObservationData.pressureIn != null) {
                        view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_pressure).text =
                            item.weatherObservationData.pressureIn.decimals(2)
                    } else {
                        view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_pressure).text = "--"
                    }
                }

                //Set Barometer Arrow
                if(item.barometerState != null) {
                    view.findViewById<ImageView>(R.id.recycle_view_weather_center_hourly_pressure_icon).setImageDrawable(
                        ContextCompat.getDrawable(view.context, if(item.barometerState == true) {
                            R.drawable.ic_barometer_arrow_up_svg
                        } else {
                            R.drawable.ic_barometer_arrow_down_svg
                        })
                    )
                } else {
                    view.findViewById<ImageView>(R.id.recycle_view_weather_center_hourly_pressure_icon).setImageDrawable(null)
                }
            }

            WeatherCenterItemType.WEATHER_HOURLY_HEADER -> {

                // Headers show only a date built from the observation timestamp, and show nothing
                // new when the observation is null.
                item.weatherObservationData ?: return

                view.findViewById<TextView>(R.id.recycle_view_weather_center_hourly_header_date).text =
                    WeatherUtil.getWeatherHeaderDateString(item.weatherObservationData.timeStamp, "--")
            }

            WeatherCenterItemType.GEAR_DROP_ADVERTISEMENT -> {

                // An advertisement row with no Advertisement returns before the image load and
                // click listener are set. A missing image URL is passed to Glide, which clears the image.
                val advertisement = item.advertisement ?: return
                val url = advertisement.imageUrl

                Glide.with(context)
                    .load(url)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(view.findViewById(R.id.recycleview_weather_center_gear_drop_product_image))

                // The click passes the Advertisement captured at bind time to the listener.
                view.setOnClickListener {
                    listener.onAdvertisementClicked(advertisement)
                }
            }

            WeatherCenterItemType.GEAR_DROP_BANNER -> {

                val advertisement = item.advertisement ?: return
                val url = advertisement.imageUrl ?: return

                Glide.with(context)
                    .load(url)
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(view.findViewById(R.id.recycleview_weather_center_gear_drop_banner_image))

                // Banners follow the same path as advertisements but load into the banner image
                // view and report through onBannerClicked.
                view.setOnClickListener {
                    listener.onBannerClicked(advertisement)
                }
            }

            else -> throw IllegalStateException("Unsupported weather item type: ${item.itemType}")
        }
    }

    /**
     * The host returns the pressure units for each bind and handles advertisement and banner taps.
     */
    interface Listener {
        fun getBarometerUnits(): BarometerUnitsSetting?
        fun onAdvertisementClicked(advertisement: Advertisement)
        fun onBannerClicked(advertisement: Advertisement)
    }

    /**
     * The number is formatted with x decimal places using String.format in the default locale.
     * Rounding is half-up, and the decimal separator follows the locale, for example a comma in
     * some regions.
     */
    private fun Double.decimals(x: Int) = "%.${x}f".format(this)
}

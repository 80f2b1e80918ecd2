/*
 * Renders one row of a track's weather list with two value columns, one for the weather at the
 * track's start and one for its end, and writes edits back into the track. bind decides how each
 * row looks by matching the item's label, ignoring case, against localized resource strings. Each
 * display override calls the inherited version for the start column and then mirrors the same mode
 * onto the end-column views, so the two columns always switch together. saveValue sends an edited
 * value either to the start or end WeatherFullInfo or to the Track itself, converting units on the
 * way. It then stores the text on the item, marks the track dirty and notifies the listener.
 */
package com.mobile.basemap.adapters.viewHolders

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.adapters.WeatherAdapter
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.common.Units
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.dialogs.WeatherDetailsBaseDialog
import com.mobile.basemap.utils.WeatherDateTimeUtil

import java.util.Calendar
import java.util.Date

import kotlin.math.roundToInt

/**
 * The start weather goes to the base class, while endWeatherInfo stays here and may be null; a
 * null end info leaves the end column without edit or zoom listeners.
 */
class WeatherTrackViewHolder(
    view: View,
    isMyContent: Boolean,
    listener: WeatherAdapter.WeatherInfoListener?,
    weatherInfo: WeatherFullInfo?,
    private val endWeatherInfo: WeatherFullInfo?,
    private val track: Track
) : WeatherViewHolder(
    view,
    isMyContent,
    listener,
    track,
    weatherInfo
) {
    /**
     * Column selectors passed as weatherObjectPosition; the code tests only against
     * END_WEATHER_POSITION, so any other value, including START_WEATHER_POSITION, is handled as
     * the start column.
     */
    companion object {
        const val START_WEATHER_POSITION = 1
        const val END_WEATHER_POSITION = 2
    }

    /**
     * Runs the inherited bind first and then overrides the row's mode. Own content makes only
     * time, elevation and distance editable. Labels not matched here keep whatever the inherited
     * bind produced.
     */
    override fun bind(weatherItem: WeatherItem, context: Context) {
        super.bind(weatherItem, context)
        if (isMyContent) {
            when {
                weatherItem.label.equals(
                    context.resources.getString(R.string.weather_start_stop_id_label),
                    true
                ) -> {
                    // Start/stop identifier rows clear the type caption and show their values
                    // underlined and read-only.
                    view.findViewById<TextView>(R.id.tvWeatherType).text = ""
                    displayNonEditableTextView(weatherItem, true)
                }
                weatherItem.label.equals(
                    context.resources.getString(R.string.weather_track_info_start_stop_id_label),
                    true
                ) -> {
                    view.findViewById<TextView>(R.id.tvWeatherType).text = ""
                    displayNonEditableTextView(weatherItem, true)
                }
                weatherItem.label.equals(
                    context.resources.getString(R.string.weather_track_info_time_id_label),
                    true
                ) -> {
                    // The number passed after the dialog type is a field code handed on to
                    // addListenerToEditableValue. Time uses 13, distance 14 and elevation 15.
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.TIME_TRACK,
                        context
                    )
                }
                weatherItem.label.equals(
                    context.resources.getString(R.string.weather_track_info_elevation_id_label),
                    true
                ) -> {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.ELEVATION_TRACK,
                        context
                    )
                }
                weatherItem.label.equals(
                    context.resources.getString(R.string.weather_track_info_distance_id_label),
                    true
                ) -> {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.DISTANCE_TRACK,
                        context
                    )
                }
            }
        } else {
            // For other users' content, the station and station-distance rows are shown plain
            // without underline. Every other row is shown read-only in the dark title color.
            if (weatherItem.label.equals(context.resources.getString(R.string.weather_distance_from_station_id_label), true) ||
                weatherItem.label.equals(context.resources.getString(R.string.weather_weather_station_id_label), true)) {
                displayNonEditableTextView(weatherItem, false)
            } else {
                displayNonEditableTextView(weatherItem, ContextCompat.getColor(context, R.color.text_color_title_dark))
            }
        }
    }

    /**
     * Applies one edited value to the column chosen by weatherObjectPosition. It returns with no
     * change when the inherited weatherItem or context is null, when value or unit is null, or
     * when the content is not the user's own.
     */
    override fun saveValue(
        newFieldValue: String?,
        value: String?,
        unit: Units?,
        weatherObjectPosition: Int
    ) {
        val weatherItem = weatherItem ?: return

        val context = context ?: return

        if (value == null) {
            return
        }

        if (unit == null) {
            return
        }

        if (isMyContent) {
            // All three selections follow the same rule: END_WEATHER_POSITION picks the end info,
            // the end TextView and the end source index, and anything else picks the start ones.
            val weInfo = if (weatherObjectPosition == END_WEATHER_POSITION) endWeatherInfo else weatherInfo
            val tvWeatherInfo = if (weatherObjectPosition == END_WEATHER_POSITION)
                view.findViewById<TextView>(R.id.tvEndWeatherValue)
                else view.findViewById<TextView>(R.id.tvWeatherValue)
            val positionInSource = if (weatherObjectPosition == END_WEATHER_POSITION) weatherItem.positionInEndSourceObject else weatherItem.positionInSourceObject
            // Set only when a location point's altitude is written. It is passed to the listener
            // so the server update knows elevation changed.
            var elevationModified = false
            // Value stored in the item once the field is handled
            var fieldValue = newFieldValue

            // Labels are matched against localized strings without regard to case, so every branch
            // depends on the item's label equaling one of these resources.
            when {
                weatherItem.label.equals(context.resources.getString(R.string.weather_track_info_time_id_label), true) -> {
                    if (weatherObjectPosition == END_WEATHER_POSITION) {
                        // Only the hour and minute of the parsed time are used. The track's date
                        // and seconds stay as they were. For example, endTime 1,000,000 s is
                        // turned into milliseconds, gets its hour and minute replaced, and is
                        // divided back into seconds. Nothing changes if the text cannot be parsed.
                        val parsedTime: Date? = getDateFromShortTime(newFieldValue)

                        if (parsedTime != null) {
                            val oldTime = Calendar.getInstance()
                            oldTime.timeInMillis = parsedTime.time

                            val newTime = Calendar.getInstance()
                            newTime.timeInMillis = track.endTime * 1000
                            newTime[Calendar.HOUR_OF_DAY] = oldTime[Calendar.HOUR_OF_DAY]
                            newTime[Calendar.MINUTE] = oldTime[Calendar.MINUTE]

                            (baseMapObject as Track).endTime = newTime.timeInMillis/1000
                        }
                    } else {
                        // The same hour-and-minute merge as the end branch, applied to startTime.
                        // The result is passed to setStartTime as fractional seconds.
                        val parsedTime: Date? = getDateFromShortTime(newFieldValue)

                        if (parsedTime != null) {
                            val oldTime = Calendar.getInstance()
                            oldTime.timeInMillis = parsedTime.time

                            val newTime = Calendar.getInstance()
                            newTime.timeInMillis = track.startTime * 1000
                            newTime[Calendar.HOUR_OF_DAY] = oldTime[Calendar.HOUR_OF_DAY]
                            newTime[Calendar.MINUTE] = oldTime[Calendar.MINUTE]

                            (baseMapObject as Track).setStartTime(newTime.timeInMillis / 1000.0)
                        }
                    }

                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_track_info_elevation_id_label), true) -> {

                    if (weatherObjectPosition == END_WEATHER_POSITION) {
                        // Elevation is written only when the track has a positive time for this
                        // column and at least one location. The end column writes the last point,
                        // and the start column writes the first.
                        if (track.endTime > 0 && track.locations != null && track.locations.isNotEmpty()) {
                            // Points are arrays, and index 2 holds the altitude. The size check on
                            // the first point guards that index for points that store only two
                            // coordinates.
                            if (track.locations[0].size > 2) {
                                (baseMapObject as Track).locations[track.locations.size - 1][2] = convertUnits(value.toDouble(), unit!!, UnitsSetting.METRIC, false).toDouble()
                                elevationModified = true
                            }

                            // Elevation entries keep the value at index 1, rounded to an Int.
                            if (track.elevations != null && track.elevations.isNotEmpty()) {
                                (baseMapObject as Track).elevations[track.elevations.size-1][1] = convertUnits(value.toDouble(), unit!!, UnitsSetting.METRIC, false).toDouble().roundToInt()
                            }
                        }
                    } else {
                        if (track.startTime > 0 && track.locations != null && track.locations.isNotEmpty()) {
                            if (track.locations[0].size > 2) {
                                (baseMapObject as Track).locations[0][2] = convertUnits(value.toDouble(), unit!!,UnitsSetting.METRIC, false).toDouble()
                                elevationModified = true
                            }

                            if (track.elevations != null && track.elevations.isNotEmpty()) {
                                (baseMapObject as Track).elevations[0][1] = convertUnits(value.toDouble(), unit!!, UnitsSetting.METRIC, false).toDouble().roundToInt()
                            }
                        }
                    }
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_track_info_distance_id_label), true) -> {
                    // Distance is stored only from the end column. The metric-converted value is
                    // multiplied by 1000 before going into totalDistance, so a converted 2.5 is
                    // stored as 2500.
                    if (weatherObjectPosition == END_WEATHER_POSITION) {
                        (baseMapObject as Track).totalDistance =
                            1000 * convertUnits(value.toDouble(), unit!!,UnitsSetting.METRIC, false).toFloat()

                        fieldValue = getValueForVisibleField(value, unit)
                        tvWeatherInfo.text = fieldValue
                    }
                }
                // The forecast, moon phase and wind direction fields store the raw text unchanged.
                // The moon phase always goes into the first celestial entry.
                weatherItem.label.equals(context.resources.getString(R.string.weather_forecast_id_label), true) -> {
                    weInfo?.weatherObservation?.weatherPrimary = value
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_moon_phase_id_label), true) -> {
                    (weInfo?.celestial?.celestialData?.get(0))?.moonPhaseName = value
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_wind_direction_id_label), true) -> {
                    weInfo?.weatherObservation?.windDir = value
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_precipitation_id_label), true) -> {
                    weInfo?.weatherObservation?.precipIn = value.toDouble()
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_wind_speed_id_label), true) -> {
                    weInfo?.weatherObservation?.windSpeedMph = convertUnits(value.toDouble(), unit!!,UnitsSetting.IMPERIAL, false).toDouble()

                    fieldValue = getValueForVisibleField(value, unit)
                    tvWeatherInfo.text = fieldValue
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_temperature_id_label), true) -> {
                    // Temperature, wind speed, pressure in inches and tide height are kept in
                    // imperial units whatever unit the user chose. The visible text is rebuilt
                    // from the value as entered.
                    weInfo?.weatherObservation?.tempF = convertUnits(value.toDouble(), unit!!,UnitsSetting.IMPERIAL, false).toDouble()

                    fieldValue = getValueForVisibleField(value, unit)
                    tvWeatherInfo.text = fieldValue
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_pressure_id_label), true) -> {
                    // Pressure is stored twice, once in inches and once in millibars, so both
                    // model fields stay consistent with the edit.
                    weInfo?.weatherObservation?.pressureIn = convertUnits(value.toDouble(), unit!!,UnitsSetting.IMPERIAL, false).toDouble()
                    weInfo?.weatherObservation?.pressureMb = convertUnits(value.toDouble(), unit!!,UnitsSetting.METRIC, false).toDouble()

                    fieldValue = getPressureValueForVisibleField(value, unit)
                    tvWeatherInfo.text = fieldValue
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_sun_rise_id_label), true) -> {
                    val dateTime = weInfo?.weatherObservation?.sunrise
                    // For sunrise, sunset and tide times, the new date and time are merged into
                    // the existing stored date-time string rather than replacing it whole.
                    weInfo?.weatherObservation?.sunrise = WeatherDateTimeUtil.replaceDateAndTimeInWeatherDateTime(newFieldValue, dateTime)

                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_sun_set_id_label), true) -> {
                    val dateTime = weInfo?.weatherObservation?.sunset
                    weInfo?.weatherObservation?.sunset = WeatherDateTimeUtil.replaceDateAndTimeInWeatherDateTime(newFieldValue, dateTime)
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_low_tide_level_id_label), true) ||
                        weatherItem.label.equals(context.resources.getString(R.string.weather_high_tide_level_id_label), true) -> {
                    // A negative source index means the row has no matching tide entry, so the
                    // edit is dropped.
                    if (positionInSource > -1) {
                        weInfo?.tides?.tideData?.get(positionInSource)?.height = convertUnits(value.toDouble(), unit!!, UnitsSetting.IMPERIAL, false).toDouble()

                        fieldValue = getValueForVisibleField(value, unit)
                        tvWeatherInfo.text = fieldValue
                    }
                }
                weatherItem.label.equals(context.resources.getString(R.string.weather_low_tide_time_id_label), true) ||
                        weatherItem.label.equals(context.resources.getString(R.string.weather_high_tide_time_id_label), true) -> {
                    if (positionInSource > -1) {
                        val dateTime = weInfo?.tides?.tideData?.get(positionInSource)?.timestamp
                        weInfo?.tides?.tideData?.get(positionInSource)?.timestamp = WeatherDateTimeUtil.replaceDateAndTimeInWeatherDateTime(
                            newFieldValue,
                            dateTime
                        )
                    }
                }
                // This branch is a no-op, but the row still reaches the store, dirty flag and
                // listener steps below.
                weatherItem.label.equals(context.resources.getString(R.string.weather_water_temperature_id_label),
                    true) -> {
                    // Nothing to update for water temperature
                }
            }

            // The final text goes into endValue or value by column. fieldValue is still the raw
            // newFieldValue unless a branch reformatted it.
            if (weatherObjectPosition == END_WEATHER_POSITION) weatherItem.endValue = fieldValue else weatherItem.value = fieldValue

            // Copying the property into a local value gives the type check a stable reference. The
            // track is then updated and synced only when the object really is a Track.
            val baseMapObject = baseMapObject
            if (baseMapObject is Track) {
                // The whole start or end info object is put back on the track even when only one
                // field changed. Setting dirty to 1 flags the track as modified before the
                // listener is called.
                if (weatherObjectPosition == END_WEATHER_POSITION) {
                    baseMapObject.endWeatherObservation = weInfo
                } else {
                    baseMapObject.startWeatherObservation = weInfo
                }
                baseMapObject.setDirty(1)
                listener?.updateServerObjectWithWeather(baseMapObject, elevationModified)

            }
        }
    }

    /**
     * The inherited call sets up the start column, and the end column is then made editable with
     * the same dialog type and field code.
     */
    override fun displayEditableTextView(
        weatherItem: WeatherItem,
        typeListener: DialogTypeListener?,
        field: Int,
        context: Context
    ) {
        super.displayEditableTextView(weatherItem, typeListener, field, context)

        displayEndEditableTextView(weatherItem, typeListener, field, context)
    }

    /**
     * Shows the end value in the editable TextView and hides the read-only, station and pin views.
     * A click listener is attached only when end weather info exists, so that the edit has
     * somewhere to be saved.
     */
    private fun displayEndEditableTextView(
        weatherItem: WeatherItem?,
        typeListener: DialogTypeListener?,
        field: Int,
        context: Context?
    ) {
        view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvEndWeatherValue).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).visibility = View.GONE
        view.findViewById<ImageView>(R.id.ivEndWeatherLocationPin).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvEndWeatherValue).text = (weatherItem?.endValue)

        if (endWeatherInfo != null) {
            val tvEndWeatherValue = view.findViewById<TextView>(R.id.tvEndWeatherValue)
            addListenerToEditableValue(tvEndWeatherValue, END_WEATHER_POSITION, typeListener, field, context
            )
        }
    }

    /**
     * Read-only display with a text color. The start column is handled by the inherited method,
     * then the end column is mirrored.
     */
    override fun displayNonEditableTextView(weatherItem: WeatherItem, textColor: Int) {
        super.displayNonEditableTextView(weatherItem, textColor)

        displayEndNonEditableTextView(weatherItem, textColor)
    }

    /**
     * Read-only display with optional underline, applied to both columns in the same order.
     */
    override fun displayNonEditableTextView(
        weatherItem: WeatherItem,
        underline: Boolean
    ) {
        super.displayNonEditableTextView(weatherItem, underline)

        displayEndNonEditableTextView(weatherItem, underline)
    }

    /**
     * Shows the end value in the read-only TextView and hides the editable, station and pin views.
     */
    private fun displayEndNonEditableTextView(weatherItem: WeatherItem?, underline: Boolean) {
        view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvEndWeatherValue).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).visibility = View.GONE
        view.findViewById<ImageView>(R.id.ivEndWeatherLocationPin).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).text = (weatherItem?.endValue)

        if (underline) {
            val content = SpannableString(weatherItem?.endValue)
            // The underline span starts at index 2, so the first two characters of the end value
            // are not underlined.
            content.setSpan(UnderlineSpan(), 2, content.length, 0)
            view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).text = content

        } else {
            view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).text = (weatherItem?.endValue)
        }
    }

    /**
     * Reuses the non-underlined end display first, so the color set afterwards is applied to the
     * text it has just assigned.
     */
    private fun displayEndNonEditableTextView(weatherItem: WeatherItem, textColor: Int) {
        displayEndNonEditableTextView(weatherItem, false)

        view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).setTextColor(textColor)
    }

    /**
     * Station-location rows show the station name as a clickable link in both columns.
     */
    override fun displayLocationTextView(weatherItem: WeatherItem, context: Context) {
        super.displayLocationTextView(weatherItem, context)

        displayEndLocationTextView(weatherItem, context)
    }

    /**
     * With end weather info present, the end station text and pin are shown and both zoom to the
     * end observation's station coordinates. Without it, the text is shown grayed, and the pin is
     * INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    private fun displayEndLocationTextView(weatherItem: WeatherItem?, context: Context?) {
        if (endWeatherInfo != null) {
            view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvEndWeatherValue).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).text = (weatherItem?.endValue)
            view.findViewById<ImageView>(R.id.ivEndWeatherLocationPin).visibility = View.VISIBLE

            val weatherObservation = endWeatherInfo.weatherObservation
            // The click listeners are attached only when an end observation exists. Both listeners
            // capture that observation, so a click zooms to the station known at bind time.
            if (weatherObservation != null) {
                view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).setOnClickListener {
                    listener?.onZoomToLocation(
                        weatherObservation.location.stationLatitude,
                        weatherObservation.location.stationLongitude
                    )
                }

                view.findViewById<ImageView>(R.id.ivEndWeatherLocationPin).setOnClickListener {
                    listener?.onZoomToLocation(
                        weatherObservation.location.stationLatitude,
                        weatherObservation.location.stationLongitude
                    )
                }
            }

        } else {
            view.findViewById<TextView>(R.id.tvEndWeatherValueNotEditable).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvEndWeatherValue).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).text = (weatherItem?.endValue)
            view.findViewById<TextView>(R.id.tvEndWeatherStationClickableTextView).setTextColor(
                ContextCompat.getColor(context!!, R.color.grayish_decoration))
            view.findViewById<ImageView>(R.id.ivEndWeatherLocationPin).visibility = View.INVISIBLE
        }
    }
}

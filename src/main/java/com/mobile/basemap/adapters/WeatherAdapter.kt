/*
 * Turns one weather observation into a list of labelled, unit-converted readings and shows one
 * reading per row in a RecyclerView. The secondary constructor does the work: it walks the
 * observation in a fixed order, filters each value through canAddItem and appends WeatherItems to
 * weatherValuesList, whose order is the row order. Tides are gathered into separate low and high
 * arrays by addTideValues and then appended between sunset and water temperature. Row labels are
 * string resource names looked up at runtime, and every view holder gets the adapter's flags,
 * listener, object and weather info.
 */
package com.mobile.basemap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.WeatherItem
import com.mobile.basemap.adapters.viewHolders.WeatherViewHolder
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.common.Units
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.datamodel.WeatherDateTime
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.TideData
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.utils.SettingsUtils
import com.mobile.basemap.utils.WeatherDateTimeUtil
import org.apache.commons.lang3.ArrayUtils
import org.apache.commons.lang3.StringUtils

/**
 * Recycler view adapter for weather. It sets the values to the corresponding view holders.
 */
open class WeatherAdapter(
    protected var context: Context,
    val weatherInfo: WeatherFullInfo?,
    protected var isMyContent: Boolean,
    protected var listener: WeatherInfoListener?,
    protected var baseMapObject: IBasemapObject?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //Weather value list
    protected var weatherValuesList = ArrayList<WeatherItem>()

    /**
     * Four slots after addTideValues, low tides in slots 0–1 and high tides in slots 2–3; slots
     * left null are never turned into rows.
     */
    protected var tideWeatherItems: Array<WeatherItem?> = arrayOfNulls(4)
    /**
     * Number of high tides stored so far, which is also the next free slot in the high array;
     * getTideLabel reads it before the increment to choose the first or second label.
     */
    protected var highLevelIndex: Int = 0
    /**
     * Same counter as highLevelIndex, kept for low tides.
     */
    protected var lowLevelIndex: Int = 0

    /**
     * Read once at construction, so a settings change does not reach an adapter that already
     * exists; the secondary constructor replaces null with IMPERIAL.
     */
    protected var unitsSetting: UnitsSetting? = SettingsUtils.getUnits(context)
    /**
     * Also read once; addPressure treats every value except INHG, null included, as a request for
     * metric pressure.
     */
    protected var barometerUnitsSetting: BarometerUnitsSetting? = SettingsUtils.getBarometerUnits(context)

    /**
     * Network state is sampled once here and never refreshed by this class.
     */
    protected var isOnline: Boolean = NetworkUtil.getInstance().isNetworkAvailable(context)
    /**
     * Suffix added to the distance-from-station text: the comma resource, a space and the station
     * bearing, or an empty string when there is no bearing.
     */
    protected var bearingDirectionToStation: String? = null

    /**
     * Implemented by the host and handed unchanged to each WeatherViewHolder, which makes these
     * calls.
     */
    interface WeatherInfoListener {
        /**
         * Callback for when a user requests a zoom to a location
         * @param latitude
         * @param longitude
         */
        fun onZoomToLocation(latitude: Double, longitude: Double)
        fun updateServerObjectWithWeather(basemapObject: IBasemapObject)
        /**
         * Same as the single-argument overload, with a flag saying whether the object's altitude
         * was changed as well.
         */
        fun updateServerObjectWithWeather(basemapObject: IBasemapObject, updatedAltitude: Boolean)
    }

    /**
     * Constructor for WeatherAdapter
     * @param weatherInfo weather model
     * @param context context of application
     * @param isMyContent flag that indicates whether user is viewing his/her object or not
     * @param listener Listener to deliver callbacks
     * @param baseMapObject Basemap object
     */
    constructor(
        weatherInfo: WeatherFullInfo,
        context: Context,
        isMyContent: Boolean,
        listener: WeatherInfoListener?,
        baseMapObject: IBasemapObject?
    ) : this(context, weatherInfo, isMyContent, listener, baseMapObject) {
        //Check if there is a units value null, if so, default to IMPERIAL
        if (this.unitsSetting == null) {
            // Tide, temperature, wind and distance conversions below all rely on a non-null
            // setting.
            this.unitsSetting = UnitsSetting.IMPERIAL
        }
        // Local copy so the mutable property can be smart-cast to non-null for the conversions
        // below.
        val unitsSetting = unitsSetting
        // Every row comes from the observation, so when it is null the list stays empty and the
        // adapter shows nothing.
        if (unitsSetting != null && weatherInfo.weatherObservation != null) {
            val weatherObservation = weatherInfo.weatherObservation!!
            // When bearingEng is null the elvis result is an empty string, so the distance row
            // then ends with no suffix.
            bearingDirectionToStation = weatherObservation.location.bearingEng?.let { "${context.getString(R.string.comma)} ${weatherObservation.location.bearingEng}" }
                ?: ""
            // Each add below appends, so the order of these blocks is the order the rows appear on
            // screen.
            if (canAddItem(weatherObservation.weatherPrimary)) {
                weatherValuesList.add(WeatherItem(getString(context, WEATHER_FORECAST_ID_LABEL), weatherObservation.weatherPrimary))
            }

            //Add moon phase
            val moonPhase = getMoonPhaseName(weatherInfo)
            // Taken from the first celestial entry only; see getMoonPhaseName.
            if (canAddItem(moonPhase)) {
                weatherValuesList.add(WeatherItem(getString(context, WEATHER_MOON_PHASE_ID_LABEL), moonPhase))
            }

            // Temperature arrives in Fahrenheit and is converted to the user's units setting.
            if (canAddItem(weatherObservation.tempF)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_TEMPERATURE_ID_LABEL),
                        convertUnits(weatherObservation.tempF, Units.FAHRENHEIT, unitsSetting)
                    )
                )
            }

            // Precipitation is always formatted in inches through the resource string, whatever
            // the units setting.
            if (canAddItem(weatherObservation.precipIn)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_PRECIPTATION_ID_LABEL),
                        context.resources.getString(
                            R.string.precipitation_in_inches,
                            weatherObservation.precipIn
                        )
                    )
                )
            }

            if (canAddItem(weatherObservation.windSpeedMph)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WIND_SPEED_ID_LABEL),
                        convertUnits(weatherObservation.windSpeedMph, Units.MPH, unitsSetting)
                    )
                )
            }

            if (canAddItem(weatherObservation.windDir)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WIND_DIRECTION_ID_LABEL),
                        weatherObservation.windDir
                    )
                )
            }

            // Only the presence check happens here; addPressure chooses the units from the
            // barometer setting, not the general units setting.
            if (canAddItem(weatherObservation.pressureIn)) {
                addPressure()
            }

            // Sunrise and sunset are WeatherDateTime values, so they are shown only when their
            // dateTime is set.
            if (canAddItem(weatherObservation.sunrise)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_SUN_RISE_ID_LABEL),
                        WeatherDateTimeUtil.formattedShortTimeString(weatherObservation.sunrise)
                    )
                )

            }
            if (canAddItem(weatherObservation.sunset)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_SUN_SET_ID_LABEL),
                        WeatherDateTimeUtil.formattedShortTimeString(weatherObservation.sunset)
                    )
                )
            }
            // Tides go here so they appear after sunset and before water temperature.
            addTideValues()

            if (canAddItem(weatherObservation.waterTemp)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WATER_TEMPERATURE_ID_LABEL),
                        convertUnits(weatherObservation.waterTemp, Units.FAHRENHEIT, unitsSetting)
                    )
                )
            }
            // The owner sees a generic location label in place of the station name; the
            // coordinates only decide whether the row appears.
            if (isMyContent) {
                val latLng = LatLng(
                    weatherObservation.location?.stationLatitude ?: 0.0,
                    weatherObservation.location?.stationLongitude ?: 0.0
                )
                // A zero on either axis hides the row, so a missing location, which becomes 0.0
                // above, never adds it.
                if (canAddItem(latLng)) {
                    weatherValuesList.add(
                        WeatherItem(
                            getString(context, WEATHER_WEATHER_STATION_ID_LABEL),
                            context.resources.getString(R.string.location)
                        )
                    )
                }
            } else {
                if (canAddItem(weatherObservation.location?.stationName)) {
                    weatherValuesList.add(
                        WeatherItem(
                            getString(context, WEATHER_WEATHER_STATION_ID_LABEL),
                            weatherObservation.location?.stationName
                        )
                    )
                }
            }
            // Distance is converted from miles and the bearing suffix is appended, giving the
            // converted text followed by the comma and bearing, for example ", NE".
            if (canAddItem(weatherObservation.location?.distanceMiles)) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_DISTANCE_FROM_STATION_ID_LABEL),
                        convertUnits(
                            weatherObservation.location?.distanceMiles,
                            Units.MI,
                            unitsSetting
                        ) + bearingDirectionToStation
                    )
                )
            }
        }
    }

    //Pressure is shown in imperial or metric units depending on the barometer setting
    protected open fun addPressure() {
        // With no weather info no pressure row is added.
        weatherInfo ?: return
        // The source value is always inches of mercury; only the target system changes, imperial
        // for INHG and metric for anything else.
        if (barometerUnitsSetting == BarometerUnitsSetting.INHG) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_PRESSURE_ID_LABEL),
                    convertUnits(
                        weatherInfo.weatherObservation?.pressureIn,
                        Units.INHG,
                        UnitsSetting.IMPERIAL
                    )
                )
            )
        } else {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_PRESSURE_ID_LABEL),
                    convertUnits(
                        weatherInfo.weatherObservation?.pressureIn,
                        Units.INHG,
                        UnitsSetting.METRIC
                    )
                )
            )
        }
    }

    //Returns the string for a particular label
    protected fun getString(context: Context, name: String): String {
        // Looks the label up by resource name, so every name passed in must exist as a string
        // resource in the app package; getIdentifier returns 0 for a missing name, and
        // getString(0) then throws Resources.NotFoundException.
        return context.getString(context.resources.getIdentifier(name, "string", context.packageName))
    }

    /**
     * Resource text for a value that has not arrived yet, for subclasses to use.
     */
    protected val pendingValue: String get() = context.getString(R.string.pending_value)

    /**
     * Gate for every row: null is rejected, a String must be non-blank and not UNKNOWN_VALUE, a
     * WeatherDateTime needs a dateTime, a LatLng needs both coordinates non-zero, and any other
     * non-null type passes. For example, LatLng(0.0, 45.0) is rejected and 0.0 as a Double is
     * accepted.
     */
    protected fun canAddItem(value: Any?): Boolean {
        return value?.let {
            when (value) {
                is String -> canAddString(value)
                is Double -> canAddDouble(value)
                is WeatherDateTime -> canAddWeatherDateTime(value)
                is LatLng -> value.latitude != 0.0 && value.longitude != 0.0
                else -> true
            }
        } ?: false

    }

    private fun canAddString(value: String) =
        when {
            StringUtils.isBlank(value) -> false
            // The match is exact and case-sensitive, so "unknown" in lower case still becomes a
            // row.
            UNKNOWN_VALUE == value -> false
            else -> true
        }

    private fun canAddDouble(value: Double?) = value != null

    private fun canAddWeatherDateTime(value: WeatherDateTime) = value.dateTime != null

    /**
     * Returns the moon phase of the first celestial entry, or null when the list is missing or
     * empty, the first entry is null, or its name is blank.
     */
    protected fun getMoonPhaseName(weatherInfo: WeatherFullInfo): String? {
        return weatherInfo.celestial?.celestialData?.run {
            if (isEmpty()) null else get(0)?.run {
                if(StringUtils.isNotBlank(moonPhaseName)) moonPhaseName else null
            }
        }
    }

    /**
     * Keeps at most two low and two high tides, in the order they appear in the source list, and
     * appends them lows first.
     */
    private fun addTideValues() {
        val unitsSetting = unitsSetting
        if (unitsSetting == null) return
        val weatherInfo = weatherInfo ?: return
        // Resets the slots and counters so that each call starts from zero and does not carry over
        // earlier counts.
        tideWeatherItems = arrayOfNulls(4)
        lowLevelIndex = FIRST_LOW_INDEX
        highLevelIndex = ZERO

        // Tides beyond the second of each kind are dropped because the index checks below stop at
        // 1.
        val lowTides = arrayOfNulls<WeatherItem>(2) //Always two max
        val highTides = arrayOfNulls<WeatherItem>(2)

        weatherInfo.tides?.tideData?.forEachIndexed { tidesIndex, tideData ->
            tideData ?: return@forEachIndexed
            // A tide needs both a height and a timestamp; either one missing drops it without
            // using a slot.
            if (canAddItem(tideData.height) && canAddItem(tideData.timestamp)) {
                when {
                    "l".equals(tideData.type, ignoreCase = true) -> {
                        if (lowLevelIndex <= 1) {
                            // getTideLabel runs before the increment, so the first low gets the
                            // first-low label. The third argument records the tide's position in
                            // the source list. Example: types H, L, H, L, H give high slots from
                            // positions 0 and 2 and low slots from 1 and 3, and position 4 is
                            // dropped.
                            lowTides[lowLevelIndex] = WeatherItem(
                                getTideLabel(tideData),
                                String.format(
                                    "%s @ %s",
                                    convertUnits(tideData.height, Units.FT, unitsSetting),
                                    WeatherDateTimeUtil.formattedShortTimeString(tideData.timestamp)
                                ),
                                tidesIndex
                            )
                            ++lowLevelIndex
                        }
                    }
                    "h".equals(tideData.type, ignoreCase = true) -> {
                        if (highLevelIndex <= 1) {
                            highTides[highLevelIndex] = WeatherItem(
                                getTideLabel(tideData),
                                String.format(
                                    "%s @ %s",
                                    convertUnits(tideData.height, Units.FT, unitsSetting),
                                    WeatherDateTimeUtil.formattedShortTimeString(tideData.timestamp)
                                ),
                                tidesIndex
                            )
                            ++highLevelIndex
                        }
                    }
                }
            }
        }
        // Joins the two 2-slot arrays into four slots, lows before highs, so the example above
        // becomes rows for positions 1, 3, 0 and 2.
        tideWeatherItems = ArrayUtils.addAll(lowTides, *highTides)
        addNonEmptyTidesToWeatherValueList()
    }

    /**
     * Appends the filled slots in slot order and skips null slots, so a station with one low and
     * no highs adds a single row.
     */
    protected fun addNonEmptyTidesToWeatherValueList() {
        tideWeatherItems.forEach {
            it ?: return@forEach
            weatherValuesList.add(it)
        }
    }

    /**
     * The result depends on the current counters, so this must be called before the matching index
     * is incremented; a type other than l or h gives an empty label.
     */
    private fun getTideLabel(tideData: TideData): String {
        var label = ""
        when {
            "l".equals(tideData.type, ignoreCase = true) -> {
                label = getString(context,
                    if (lowLevelIndex == 0)
                        WEATHER_1ST_LOW_TIDE_LABEL
                    else
                        WEATHER_2ND_LOW_TIDE_LABEL)
            }
            "h".equals(tideData.type, ignoreCase = true) -> {
                label = getString(context,
                    if (highLevelIndex == 0)
                        WEATHER_1ST_HIGH_TIDE_LABEL
                    else
                        WEATHER_2ND_HIGH_TIDE_LABEL)
            }
        }
        return label
    }

    /**
     * Every row uses the same layout and holder type, so the view type argument is ignored.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.weather_list_item, viewGroup, false)
        return WeatherViewHolder(view, isMyContent, listener, baseMapObject, weatherInfo)
    }

    /**
     * The cast holds because onCreateViewHolder only creates WeatherViewHolder; the position indexes
     * weatherValuesList directly.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as WeatherViewHolder).bind(weatherValuesList[position], context)
    }

    override fun getItemCount(): Int {
        return weatherValuesList.size
    }

    /**
     * The label names below are mutable and live in the companion object, so a new value is shared
     * by every adapter and changes which resource later lookups use.
     */
    companion object {
        const val ZERO = 0
        const val FIRST_LOW_INDEX = 0
        const val SECOND_LOW_INDEX = 4
        const val FIRST_HIGH_INDEX = 2
        const val SECOND_HIGH_INDEX = 6

        //Labels for all the weather attributes
        var WEATHER_START_STOP_ID_LABEL = "weather_start_stop_id_label"
        var WEATHER_FORECAST_ID_LABEL = "weather_forecast_id_label"
        var WEATHER_MOON_PHASE_ID_LABEL = "weather_moon_phase_id_label"
        var WEATHER_TEMPERATURE_ID_LABEL = "weather_temperature_id_label"
        var WEATHER_PRECIPTATION_ID_LABEL = "weather_precipitation_id_label"
        var WEATHER_WIND_SPEED_ID_LABEL = "weather_wind_speed_id_label"
        var WEATHER_WIND_DIRECTION_ID_LABEL = "weather_wind_direction_id_label"
        var WEATHER_PRESSURE_ID_LABEL = "weather_pressure_id_label"
        var WEATHER_SUN_RISE_ID_LABEL = "weather_sun_rise_id_label"
        var WEATHER_SUN_SET_ID_LABEL = "weather_sun_set_id_label"
        var WEATHER_LOW_TIDE_LEVEL_ID_LABEL = "weather_low_tide_level_id_label"
        var WEATHER_LOW_TIDE_TIME_ID_LABEL = "weather_low_tide_time_id_label"
        var WEATHER_HIGH_TIDE_LEVEL_ID_LABEL = "weather_high_tide_level_id_label"
        var WEATHER_HIGH_TIDE_TIME_ID_LABEL = "weather_high_tide_time_id_label"
        var WEATHER_WATER_TEMPERATURE_ID_LABEL = "weather_water_temperature_id_label"
        var WEATHER_WEATHER_STATION_ID_LABEL = "weather_weather_station_id_label"
        var WEATHER_DISTANCE_FROM_STATION_ID_LABEL = "weather_distance_from_station_id_label"
        private const val WEATHER_1ST_LOW_TIDE_LABEL = "weather_1st_low_tide_label"
        private const val WEATHER_2ND_LOW_TIDE_LABEL = "weather_2nd_low_tide_label"
        private const val WEATHER_1ST_HIGH_TIDE_LABEL = "weather_1st_high_tide_label"
        private const val WEATHER_2ND_HIGH_TIDE_LABEL = "weather_2nd_high_tide_label"
        //Value that marks a field as unknown; such values are not shown
        var UNKNOWN_VALUE = "Unknown"
    }
}

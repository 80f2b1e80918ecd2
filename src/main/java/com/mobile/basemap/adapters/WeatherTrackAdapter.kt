/*
 * Builds the rows of a RecyclerView that sets a track's start weather against its stop weather,
 * side by side. Every row is appended to weatherValuesList during construction, in a fixed order:
 * track date, time, distance and elevation, then conditions, forecast, moon, temperature and the
 * other weather rows, tides, water temperature and station. A weather row is added only when each
 * side is either missing (shown as a pending text) or has a value that passes canAddItem. Tide
 * rows go through an eight-slot array so that start and end tides of the same kind line up on one
 * row. At bind time, view type 2 gets a two-column WeatherTrackViewHolder and every other type
 * gets a header holder.
 */
package com.mobile.basemap.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.adapters.viewHolders.WeatherItem
import com.mobile.basemap.adapters.viewHolders.WeatherTrackHeaderViewHolder
import com.mobile.basemap.adapters.viewHolders.WeatherTrackViewHolder
import com.mobile.basemap.common.Units
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.TideData
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.utils.WeatherDateTimeUtil

/**
 * Adapter whose start column comes from track.startWeatherObservation, which is handed to the base
 * class, and whose stop column comes from track.endWeatherObservation.
 */
class WeatherTrackAdapter(
    track: Track,
    context: Context,
    isMyContent: Boolean,
    listener: WeatherAdapter.WeatherInfoListener?
) : WeatherAdapter(
    context,
    track.startWeatherObservation,
    isMyContent,
    listener,
    track
) {

    /**
     * Keys passed to getString(context, …) to look up the labels of the track-info rows, kept
     * apart from the base class's weather label keys.
     */
    companion object {
        private const val WEATHER_TRACK_INFO_TIME_ID_LABEL = "weather_track_info_time_id_label"
        private const val WEATHER_TRACK_INFO_ELEVATION_ID_LABEL = "weather_track_info_elevation_id_label"
        private const val WEATHER_TRACK_INFO_DISTANCE_ID_LABEL = "weather_track_info_distance_id_label"
        private const val WEATHER_TRACK_INFO_START_STOP_ID_LABEL = "weather_track_info_start_stop_id_label"
    }
    /**
     * Read by the pending-value helpers and the isTrack* getters, and passed to every
     * WeatherTrackViewHolder.
     */
    private var track: Track = track
    /**
     * End-side counterpart of weatherInfo; null means the track has no stop observation yet, so
     * stop cells show getEndPendingValue().
     */
    private val endWeatherInfo: WeatherFullInfo? = track.endWeatherObservation
    /**
     * Assigned in init before the distance row reads it; being a val, it must be set exactly once
     * in every constructor path.
     */
    private val endBearingDirectionToStation: String
    /**
     * The order of statements here is the order of rows on screen, because each add appends to
     * weatherValuesList and nothing is sorted afterwards.
     */
    init {
        // Runs first so that the track's own time, distance and elevation rows come before the
        // weather section.
        addTrackInfo()
        weatherValuesList.add(WeatherItem(context.getString(R.string.weather_conditions)))
        // Both bearing strings must exist before the distance-from-station row at the end of init
        // appends them.
        bearingDirectionToStation = getBearingDirectionToStation(weatherInfo)
        endBearingDirectionToStation = getBearingDirectionToStation(endWeatherInfo)
        // A second START/STOP header that opens the weather section, separate from the one
        // addTrackInfo writes for the track section.
        weatherValuesList.add(WeatherItem(getString(context, WEATHER_START_STOP_ID_LABEL), "@ START", "@ STOP"))
        // Same test as every row below: a side that is null still lets the row through (it shows
        // pending), while a present side must pass canAddItem. Dropping either half would hide a
        // row when one side is missing, or show a row built from unusable data.
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.weatherPrimary)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.weatherPrimary))) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_FORECAST_ID_LABEL),
                    if (weatherInfo == null) getStartPendingValue() else weatherInfo.weatherObservation!!.weatherPrimary,
                    if (endWeatherInfo == null) getEndPendingValue() else endWeatherInfo.weatherObservation!!.weatherPrimary
                )
            )
        }
        // The stop side uses let with an elvis fallback, which gives the same result as the
        // if/else on the start side.
        if ((weatherInfo == null || this.canAddItem(getMoonPhaseName(weatherInfo))) && (endWeatherInfo == null || this.canAddItem(getMoonPhaseName(endWeatherInfo)))) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_MOON_PHASE_ID_LABEL),
                    if (weatherInfo == null) getStartPendingValue() else getMoonPhaseName(weatherInfo),
                    (endWeatherInfo?.let { getMoonPhaseName(it) }) ?: getEndPendingValue()
                )
            )
        }
        // Temperature is stored in Fahrenheit and converted to the user's unitsSetting for
        // display.
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.tempF)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.tempF))
        ) {
            // If unitsSetting is null, the temperature row is left out entirely, even when both
            // values are present.
            unitsSetting?.let { unitsSetting ->
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_TEMPERATURE_ID_LABEL),
                        weatherInfo?.weatherObservation?.tempF?.let {
                            convertUnits(
                                it, Units.FAHRENHEIT, unitsSetting
                            )
                        }
                            ?: getStartPendingValue(),
                        (endWeatherInfo?.weatherObservation?.tempF?.let {
                            convertUnits(
                                it, Units.FAHRENHEIT, unitsSetting
                            )
                        }) ?: getEndPendingValue()
                    )
                )
            }
        }
        // The value shown is the raw precipIn number followed by the percent resource string, with
        // no unit conversion.
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.precipIn)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.precipIn))
        ) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_PRECIPTATION_ID_LABEL),
                    if (weatherInfo == null) getStartPendingValue()
                    else weatherInfo.weatherObservation!!.precipIn.toString() + context.resources.getString(R.string.percent),
                    if (endWeatherInfo == null) getEndPendingValue()
                    else endWeatherInfo.weatherObservation!!.precipIn.toString() + context.resources.getString(R.string.percent)
                )
            )
        }
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.windSpeedMph)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.windSpeedMph))
        ) {
            // Wind speed arrives in mph; as with temperature, a null unitsSetting drops the row.
            unitsSetting?.let { unitsSetting ->
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WIND_SPEED_ID_LABEL),
                        weatherInfo?.weatherObservation?.windSpeedMph?.let {
                            convertUnits(
                                it, Units.MPH, unitsSetting
                            )
                        }
                            ?: getStartPendingValue(),
                        (endWeatherInfo?.weatherObservation?.windSpeedMph?.let {
                            convertUnits(
                                it, Units.MPH, unitsSetting
                            )
                        })
                            ?: getEndPendingValue()
                    )
                )
            }
        }
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.windDir)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.windDir))) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_WIND_DIRECTION_ID_LABEL),
                    if (weatherInfo == null) getStartPendingValue() else weatherInfo.weatherObservation!!.windDir,
                    if (endWeatherInfo == null) getEndPendingValue() else endWeatherInfo.weatherObservation!!.windDir
                )
            )
        }
        // Same both-sides rule as the other rows, written as nested ifs; addPressure (overridden
        // below) builds the actual row.
        if (weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.pressureIn)) {
            if (endWeatherInfo != null) {
                if (this.canAddItem(endWeatherInfo.weatherObservation?.pressureIn)) {
                    addPressure()
                }
            } else {
                addPressure()
            }
        }
        // Sunrise and sunset go through WeatherDateTimeUtil.formattedShortTimeString, not TimeUtil
        // as the track times do.
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.sunrise)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.sunrise))) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_SUN_RISE_ID_LABEL),
                    if (weatherInfo == null) getStartPendingValue()
                    else WeatherDateTimeUtil.formattedShortTimeString(weatherInfo.weatherObservation!!.sunrise),
                    if (endWeatherInfo == null) getEndPendingValue()
                    else WeatherDateTimeUtil.formattedShortTimeString(endWeatherInfo.weatherObservation!!.sunrise)
                )
            )
        }
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.sunset)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.sunset))) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_SUN_SET_ID_LABEL),
                    if (weatherInfo == null) getStartPendingValue()
                    else WeatherDateTimeUtil.formattedShortTimeString(weatherInfo.weatherObservation!!.sunset),
                    if (endWeatherInfo == null) getEndPendingValue()
                    else WeatherDateTimeUtil.formattedShortTimeString(endWeatherInfo.weatherObservation!!.sunset)
                )
            )
        }
        // Tide rows are placed between sunset and water temperature because they are appended
        // here.
        addTideValues(weatherInfo, endWeatherInfo)
        // Water temperature is also taken as Fahrenheit and needs a non-null unitsSetting.
        if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.waterTemp)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.waterTemp))
        ) {
            unitsSetting?.let { unitsSetting ->
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WATER_TEMPERATURE_ID_LABEL),
                        weatherInfo?.weatherObservation?.waterTemp?.let {
                            convertUnits(
                                it, Units.FAHRENHEIT, unitsSetting
                            )
                        }
                            ?: getStartPendingValue(),
                        (endWeatherInfo?.weatherObservation?.waterTemp?.let {
                            convertUnits(
                                it, Units.FAHRENHEIT, unitsSetting
                            )
                        })
                            ?: getEndPendingValue()
                    )
                )
            }
        }
        // For the user's own content, the station cell shows the generic location string instead
        // of the station name, and the row requires both latitude and longitude to pass on both
        // sides.
        if (isMyContent) {
            if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.location?.stationLatitude)) && (weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.location?.stationLongitude)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.location?.stationLatitude)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.location?.stationLongitude))
            ) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WEATHER_STATION_ID_LABEL),
                        weatherInfo?.let { context.resources.getString(R.string.location) } ?: getStartPendingValue(),
                        (endWeatherInfo?.let { context.resources.getString(R.string.location) }) ?: getEndPendingValue()
                    )
                )
            }
        } else {
            // For other users' content, the station name itself is shown.
            if ((weatherInfo == null || this.canAddItem(weatherInfo?.weatherObservation?.location?.stationName)) && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.location?.stationName))
            ) {
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_WEATHER_STATION_ID_LABEL),
                        if (weatherInfo == null) getStartPendingValue() else weatherInfo.weatherObservation!!.location.stationName,
                        if (endWeatherInfo == null) getEndPendingValue() else endWeatherInfo.weatherObservation!!.location.stationName
                    )
                )
            }
        }
        // Unlike other rows, the start side also demands a non-null weatherObservation before
        // canAddItem is consulted on its distance.
        if ((weatherInfo == null || (weatherInfo?.weatherObservation != null && this.canAddItem(weatherInfo?.weatherObservation?.location?.distanceMiles)))
            && (endWeatherInfo == null || this.canAddItem(endWeatherInfo.weatherObservation?.location?.distanceMiles))
            ) {
            // The cell is the converted distance followed by the bearing suffix. For example, a
            // bearing of NW gives the converted miles followed by the comma string, a space and
            // NW.
            unitsSetting?.let { unitsSetting ->
                weatherValuesList.add(
                    WeatherItem(
                        getString(context, WEATHER_DISTANCE_FROM_STATION_ID_LABEL),
                        if (weatherInfo == null) getStartPendingValue()
                        else convertUnits(
                            weatherInfo.weatherObservation!!.location.distanceMiles, Units.MI, unitsSetting
                        ) + bearingDirectionToStation,
                        if (endWeatherInfo == null) getEndPendingValue()
                        else convertUnits(
                            endWeatherInfo.weatherObservation!!.location.distanceMiles, Units.MI, unitsSetting
                        ) + endBearingDirectionToStation
                    )
                )
            }
        }
    }
    /**
     * Adds the track section: an optional date row, a START/STOP header, then time, distance and
     * elevation rows. Every value falls back to pendingValue when its sentinel shows it is
     * missing.
     */
    private fun addTrackInfo() {
        // The date row appears only when createdLocal is set.
        if (null != track.createdLocal) {
            weatherValuesList.add(WeatherItem(TimeUtil.millisecondsToDatePrettyPrintForTrackDate(track.createdLocal!!.time)))
        }
        weatherValuesList.add(WeatherItem(getString(context, WEATHER_TRACK_INFO_START_STOP_ID_LABEL), "@ START", "@ STOP"))
        // startTime and endTime are in seconds, so they are multiplied by 1000 for the
        // millisecond-based TimeUtil; 0 means "not yet", so those cells show pendingValue.
        weatherValuesList.add(WeatherItem(
            getString(context, WEATHER_TRACK_INFO_TIME_ID_LABEL),
            if (track.startTime == 0L) pendingValue else TimeUtil.formattedShortTimeString(TimeUtil.millisecondsToDate(track.startTime * 1000)),
            if (track.endTime == 0L) pendingValue else TimeUtil.formattedShortTimeString(TimeUtil.millisecondsToDate(track.endTime * 1000)))
        )
        // Elevation at a location index: the third element of the location tuple when the tuple
        // has more than two entries, otherwise the second element of the matching elevations
        // entry, otherwise -1.0. The -1.0 sentinel means "unknown" and is tested for below.
        fun getStartElevation(index: Int): Double {
            return if (track.startTime > 0 && track.locations != null && track.locations!!.isNotEmpty()) {
                if (track.locations!![index].size > 2) {
                    track.locations!![index][2]
                } else if (track.elevations != null && track.elevations!!.isNotEmpty()) {
                    track.elevations!![index][1].toDouble()
                } else {
                    -1.0
                }
            } else {
                -1.0
            }
        }
        // Start elevation is read at index 0, and only once the track has started and has at least
        // one location.
        val startElevation: Double = getStartElevation(0)
        // The start distance is always 0; -1.0 marks a track that has not started or has no
        // locations, so that cell shows pending.
        val startDistance = if (track.startTime > 0 && track.locations != null && track.locations!!.isNotEmpty()) {
            0.0
        } else {
            -1.0
        }
        // Elevation at the last recorded location of the track
        fun getEndElevation(): Double {
            // Uses the last location tuple, or, failing that, the last elevations entry, which
            // need not have the same index as the last location.
            return if (track.endTime > 0 && track.locations != null && track.locations!!.isNotEmpty()) {
                if (track.locations!![track.locations!!.size - 1].size > 2) {
                    track.locations!![track.locations!!.size - 1][2]
                } else if (track.elevations != null && track.elevations!!.isNotEmpty()) {
                    track.elevations!![track.elevations!!.size - 1][1].toDouble()
                } else {
                    -1.0
                }
            } else {
                -1.0
            }
        }
        val endElevation: Double = getEndElevation()
        // The end distance becomes known only after the track has ended and has locations;
        // otherwise it is -1.0 and the cell shows pending.
        val endDistance = if (track.endTime > 0 && track.locations != null && track.locations!!.isNotEmpty()) {
            track.totalDistance
        } else {
            -1.0
        }
        // With no unitsSetting, both the distance and the elevation rows are skipped.
        unitsSetting?.let {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_TRACK_INFO_DISTANCE_ID_LABEL),
                    if (startDistance == -1.0) pendingValue else convertUnits(0.0, Units.KM, it),
                    if (endDistance == -1.0) pendingValue else convertUnits(track.totalDistance * 0.001, Units.KM, it)
                )
            )
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_TRACK_INFO_ELEVATION_ID_LABEL),
                    if (startElevation == -1.0) pendingValue else convertUnits(startElevation, Units.M, it),
                    if (endElevation == -1.0) pendingValue else convertUnits(endElevation, Units.M, it)
                )
            )
        }
    }
    /**
     * Returns pendingValue when there is no observation, "" when the observation has no English
     * bearing, and otherwise the comma string, a space and the bearing (e.g. ", NE").
     */
    private fun getBearingDirectionToStation(weatherInfo: WeatherFullInfo?): String =
        weatherInfo?.let {
            if (it.weatherObservation?.location?.bearingEng != null) {
                (context.getString(R.string.comma) + " " + it.weatherObservation!!.location.bearingEng)
            } else {
                ""
            }
        } ?: pendingValue

    /**
     * Picks the "pending" string only when the track has started, has no remote id and isOnline()
     * is false; in every other case it returns the pending_value string.
     */
    private fun getStartPendingValue() =
        if (isTrackStarted && !isTrackSynced && !isOnline) {
            context.getString(R.string.pending)
        } else {
            context.getString(R.string.pending_value)
        }

    /**
     * Same choice as the start version, but keyed on the track having ended.
     */
    private fun getEndPendingValue() =
        if (isTrackEnded && !isTrackSynced && !isOnline) {
            context.getString(R.string.pending)
        } else {
            context.getString(R.string.pending_value)
        }

    /**
     * Computed getters, so each call reads the current track times and remoteId rather than a
     * value cached at construction.
     */
    private val isTrackStarted get() = track.startTime > 0
    private val isTrackEnded get() = track.endTime > 0
    private val isTrackSynced get() = track.remoteId > 0

    /**
     * Pressure always arrives in inches of mercury. The barometer setting alone decides IMPERIAL
     * or METRIC output, regardless of the general unitsSetting.
     */
    override fun addPressure() {
        if (barometerUnitsSetting == BarometerUnitsSetting.INHG) {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_PRESSURE_ID_LABEL),
                    weatherInfo?.weatherObservation?.pressureIn?.let {
                        convertUnits(
                            it, Units.INHG, UnitsSetting.IMPERIAL
                        )
                    }
                        ?: getStartPendingValue(),
                    (endWeatherInfo?.weatherObservation?.pressureIn?.let {
                        convertUnits(
                            it, Units.INHG, UnitsSetting.IMPERIAL
                        )
                    })
                        ?: getEndPendingValue()
                )
            )
        } else {
            weatherValuesList.add(
                WeatherItem(
                    getString(context, WEATHER_PRESSURE_ID_LABEL),
                    weatherInfo?.weatherObservation?.pressureIn?.let {
                        convertUnits(
                            it, Units.INHG, UnitsSetting.METRIC
                        )
                    }
                        ?: getStartPendingValue(),
                    (endWeatherInfo?.weatherObservation?.pressureIn?.let {
                        convertUnits(
                            it, Units.INHG, UnitsSetting.METRIC
                        )
                    })
                        ?: getEndPendingValue()
                )
            )
        }
    }
    /**
     * Fills an eight-slot array in pairs of level and time: slots 0/1 hold the first low tide, 2/3
     * the first high, 4/5 the second low and 6/7 the second high. The start pass fills the slots,
     * and the end pass then completes or creates the matching pairs.
     */
    private fun addTideValues(weatherInfo: WeatherFullInfo?, endWeatherInfo: WeatherFullInfo?) {
        // A fresh array on every call, so slots from a previous build never leak in.
        tideWeatherItems = arrayOfNulls(8)
        // The counters are reset before each pass so that the nth high or low tide at the stop is
        // matched with the nth one of the same kind at the start.
        lowLevelIndex = 0
        highLevelIndex = 0

        weatherInfo?.tides?.tideData
            ?.takeIf { it.isNotEmpty() }
            ?.forEachIndexed { index, tideData ->
                if (tideData != null &&
                    canAddItem(tideData.height) &&
                    canAddItem(tideData.timestamp)) {
                    // getIndexToInsert advances a counter, so it must be called exactly once per
                    // accepted tide entry.
                    val indexToInsert = getIndexToInsert(tideData)
                    // A third or later tide of one kind, or an entry whose type matches neither
                    // the high nor the low string, gets -1 and is dropped.
                    if (indexToInsert > -1) {
                        // The stop column starts as pending; the end pass overwrites it if the
                        // stop observation has a tide in the same slot.
                        tideWeatherItems[indexToInsert] =
                            WeatherItem(
                                label = getTideLabelLevel(tideData),
                                value = convertUnits(
                                    tideData.height, Units.FT, unitsSetting ?: UnitsSetting.IMPERIAL
                                ),
                                endValue = getEndPendingValue(),
                                positionInSourceObject = index
                            )
                        // indexToInsert is at most 6, so +1 stays inside the eight slots.
                        tideWeatherItems[indexToInsert+1] =
                            WeatherItem(
                                label = getTideLabelTime(tideData),
                                value = WeatherDateTimeUtil.formattedShortTimeString(tideData.timestamp),
                                endValue = getEndPendingValue(),
                                positionInSourceObject = index
                            )
                    }
                }
            }
        // Example: start tides L, H, L fill slots 0/1, 2/3 and 4/5; end tides H, L then restart
        // the counts and land on 2/3 and 0/1, completing those rows, while 4/5 keeps a pending
        // stop value.
        lowLevelIndex = 0
        highLevelIndex = 0
        (endWeatherInfo?.tides?.tideData)
            ?.takeIf { it.isNotEmpty() }
            ?.forEachIndexed { index, tideData ->
                if (tideData != null &&
                    canAddItem(tideData.height) &&
                    canAddItem(tideData.timestamp)) {
                    val indexToInsert = getIndexToInsert(tideData)
                    if (indexToInsert > -1) {
                        // Both cells of the pair exist only if the start pass filled this slot;
                        // only then are they updated in place with stop values.
                        if (tideWeatherItems[indexToInsert] != null && tideWeatherItems[indexToInsert+1] != null) {
                            tideWeatherItems[indexToInsert]?.apply {
                                endValue = convertUnits(
                                    tideData.height, Units.FT, unitsSetting ?: UnitsSetting.IMPERIAL
                                )
                            }?.also {
                                // Records where in the end tide list this value came from,
                                // alongside the start position stored earlier.
                                it.positionInEndSourceObject = index
                            }
                            tideWeatherItems[indexToInsert+1]?.apply {
                                endValue = WeatherDateTimeUtil.formattedShortTimeString(tideData.timestamp)
                            }?.also {
                                it.positionInEndSourceObject = index
                            }
                        } else {
                            // A stop-only tide gets a new pair with a pending start side, and
                            // positionInStartSourceObject is -1 to mark that there is no start
                            // source.
                            tideWeatherItems[indexToInsert] =
                                WeatherItem(
                                    label = getTideLabelLevel(tideData),
                                    value = getStartPendingValue(),
                                    endValue = convertUnits(
                                        tideData.height, Units.FT, unitsSetting ?: UnitsSetting.IMPERIAL
                                    ),
                                    positionInSourceObject = -1,
                                    positionInEndSourceObject = index
                                )
                            tideWeatherItems[indexToInsert+1] =
                                WeatherItem(
                                    label = getTideLabelTime(tideData),
                                    value = getStartPendingValue(),
                                    endValue = WeatherDateTimeUtil.formattedShortTimeString(tideData.timestamp),
                                    positionInSourceObject = -1,
                                    positionInEndSourceObject = index
                                )

                        }
                    }
                }
            }

        // Runs after both passes, so each tide row already carries its start and stop values when
        // it is handed on.
        addNonEmptyTidesToWeatherValueList()
    }
    /**
     * Matches the tide type against the R.string.h and R.string.l strings, ignoring case; any
     * other type gets an empty label.
     */
    private fun getTideLabelTime(tideData: TideData): String {
        return if (context.resources.getString(R.string.h).equals(tideData.type, ignoreCase = true)) {
            getString(context, WEATHER_HIGH_TIDE_TIME_ID_LABEL)
        } else {
            if (context.resources.getString(R.string.l).equals(tideData.type, ignoreCase = true)) {
                getString(context, WEATHER_LOW_TIDE_TIME_ID_LABEL)
            } else {
                ""
            }
        }
    }
    /**
     * Same type test as getTideLabelTime, but yields the level label for the same tide.
     */
    private fun getTideLabelLevel(tideData: TideData): String {
        return if (context.resources.getString(R.string.h).equals(tideData.type, ignoreCase = true)) {
            getString(context, WEATHER_HIGH_TIDE_LEVEL_ID_LABEL)
        } else {
            if (context.resources.getString(R.string.l).equals(tideData.type, ignoreCase = true)) {
                getString(context, WEATHER_LOW_TIDE_LEVEL_ID_LABEL)
            } else {
                ""
            }
        }
    }
    /**
     * Turns the running count per kind into a slot: the first high goes to 2 and the second to 6,
     * the first low to 0 and the second to 4, and everything else to -1.
     */
    private fun getIndexToInsert(tideData: TideData): Int =
        if (context.resources.getString(R.string.h).equals(tideData.type, ignoreCase = true)) {
            highLevelIndex++
            when (highLevelIndex) {
                1 -> 2
                2 -> 6
                else -> -1
            }
        } else {
            if (context.resources.getString(R.string.l).equals(tideData.type, ignoreCase = true)) {
                lowLevelIndex++
                when (lowLevelIndex) {
                    1 -> 0
                    2 -> 4
                    else -> -1
                }
            } else {
                -1
            }
        }

    /**
     * The view type is whatever type the WeatherItem carries, so onCreateViewHolder's choice
     * follows directly from how each row was built.
     */
    override fun getItemViewType(position: Int) =
        weatherValuesList[position].let { weatherItem ->
            weatherItem.type
        }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Create a new view, which defines the UI of the list item
        val viewHolder: RecyclerView.ViewHolder
        // Type 2 rows get the two-column layout, which also receives both observations and the
        // track; every other type uses the header layout.
        if (viewType == WeatherItem.ITEM_TYPE) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.weather_track_list_item, viewGroup, false)
            viewHolder = WeatherTrackViewHolder(view, isMyContent, listener, weatherInfo, endWeatherInfo, track)
        } else {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.weather_track_header_list_item, viewGroup, false)
            viewHolder = WeatherTrackHeaderViewHolder(view)
        }
        return viewHolder
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Dispatches on the holder's class. The cast in the else branch relies on
        // onCreateViewHolder producing only these two holder kinds.
        if (viewHolder is WeatherTrackHeaderViewHolder) {
            val weatherTrackHeaderViewHolder = viewHolder
            val weatherItem = weatherValuesList[position]
            weatherTrackHeaderViewHolder.bind(weatherItem)
        } else {
            val weatherTrackViewHolder = viewHolder as WeatherTrackViewHolder
            val weatherItem = weatherValuesList[position]
            weatherTrackViewHolder.bind(weatherItem, context)
        }
    }

    // Return the size of the weather values list (invoked by the layout manager)
    override fun getItemCount(): Int {
        // Counts every row appended during construction, headers included.
        return weatherValuesList.size
    }
}

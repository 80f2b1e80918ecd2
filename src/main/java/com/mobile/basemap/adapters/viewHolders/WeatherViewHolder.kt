/*
 * Binds one weather row (a label and a value) of a RecyclerView list and, for the user's own
 * content, lets that value be edited through dialogs and written back into the weather data. bind
 * compares the label, ignoring case, against string resources and picks one of three layouts: a
 * plain read-only value, a clickable station location with a pin, or an editable value whose click
 * opens a standard, single-column, double-column or tide dialog. The dialogs call back into
 * saveValue through WeatherChangedValueInfoListener. saveValue converts the entry to stored units,
 * updates the matching field of weatherInfo, refreshes the visible text, stores it in the
 * WeatherItem and flags the owning map object for the listener. bind must run before any dialog
 * callback, because saveValue and the dialog launchers read the item, context and unit settings it
 * records.
 */
package com.mobile.basemap.adapters.viewHolders

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.adapters.WeatherAdapter
import com.mobile.basemap.common.Units
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.dialogs.TideEditDialog
import com.mobile.basemap.dialogs.WeatherDetailsBaseDialog
import com.mobile.basemap.dialogs.WeatherDetailsDoubleColumnDialog
import com.mobile.basemap.dialogs.WeatherDetailsSingleColumnDialog
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.utils.SettingsUtils
import com.mobile.basemap.utils.TimeUtil
import com.mobile.basemap.utils.WeatherDateTimeUtil
import java.text.ParseException
import java.util.Date

/**
 * weatherInfo is the object that saveValue changes and then assigns back to baseMapObject. When it
 * is null, editable rows get no click listener and saveValue returns without doing anything.
 * isMyContent decides whether a row can be edited at all.
 */
open class WeatherViewHolder constructor(
    val view: View,
    val isMyContent: Boolean,
    val listener: WeatherAdapter.WeatherInfoListener?,
    val baseMapObject: IBasemapObject?,
    val weatherInfo: WeatherFullInfo?
) : RecyclerView.ViewHolder(view), WeatherDetailsBaseDialog.WeatherChangedValueInfoListener {

    /**
     * weatherItem and context stay null until bind runs. saveValue and onTideEditTypeSelected
     * return early while either is missing.
     */
    protected var weatherItem: WeatherItem? = null
    protected var context: Context? = null
    /**
     * Read in bind and later consulted by getPressureValueForVisibleField.
     */
    protected var barometerUnitsSetting: BarometerUnitsSetting? = null
    /**
     * Taken from SettingsUtils in bind. While it is null, getValueForVisibleField returns an empty
     * string and the tide display text is not rebuilt.
     */
    private var currentUnitSettings: UnitsSetting? = null

    /**
     * Each branch is exclusive and the first matching label wins. If no label matches, no display
     * method runs, and the views keep the visibility and text they already had.
     */
    open fun bind(weatherItem: WeatherItem, context: Context) {
        this.weatherItem = weatherItem
        this.context = context
        view.findViewById<TextView>(R.id.tvWeatherType).text = weatherItem.label
        // Both unit settings are read again on every bind, so a changed setting shows up the next
        // time the row is bound.
        currentUnitSettings = SettingsUtils.getUnits(context)
        barometerUnitsSetting = SettingsUtils.getBarometerUnits(context)
        // Only the user's own content gets editable rows; any other content is always shown
        // read-only.
        if (isMyContent) {
            // The distance-from-station row stays read-only even for own content, shown without
            // underline or color change.
            if (weatherItem.label.equals(context.resources.getString(R.string.weather_distance_from_station_id_label), true)) {
                displayNonEditableTextView(weatherItem, false)
            } else if (weatherItem.label.equals(context.resources.getString(R.string.weather_weather_station_id_label), true)) {
                // The station row becomes a clickable location link instead of an editable value.
                displayLocationTextView(weatherItem, context)
            } else {
                if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_forecast_id_label), true)
                ) {
                    // The third argument is a field code that is passed unchanged to the dialog as
                    // its state. The DialogTypeListener value picks which kind of dialog opens.
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.SINGLE,
                        WeatherDetailsBaseDialog.FORECAST,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_moon_phase_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.SINGLE,
                        WeatherDetailsBaseDialog.MOON_PHASES,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_wind_direction_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.SINGLE,
                        WeatherDetailsBaseDialog.WIND_DIRECTION,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_precipitation_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.SINGLE,
                        WeatherDetailsBaseDialog.PRECIPITATION,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_wind_speed_id_label), true)
                ) {
                    // Wind speed is the only field that uses the double-column dialog, and it
                    // passes -1 as its field code.
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.DOUBLE,
                        -1,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_temperature_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.TEMPERATURE,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_pressure_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.PRESSURE,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_sun_rise_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.SUNRISE,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_sun_set_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.SUNSET,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_1st_low_tide_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_1st_high_tide_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_2nd_low_tide_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_2nd_high_tide_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_high_tide_level_id_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_high_tide_time_id_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_low_tide_level_id_label), true)
                    || weatherItem.label
                        .equals(context.resources.getString(R.string.weather_low_tide_time_id_label), true)
                ) {
                    // 16 opens the tide edit dialog
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.TIDE_DATA,
                        context
                    )
                } else if (weatherItem.label
                        .equals(context.resources.getString(R.string.weather_water_temperature_id_label), true)
                ) {
                    displayEditableTextView(
                        weatherItem,
                        DialogTypeListener.STANDARD,
                        WeatherDetailsBaseDialog.WATER_TEMPERATURE,
                        context
                    )
                }
            }
        } else {
            // For someone else's content, the station and distance rows keep the default text
            // color.
            if (weatherItem.label
                    .equals(context.resources.getString(R.string.weather_distance_from_station_id_label), true)
                || weatherItem.label
                    .equals(context.resources.getString(R.string.weather_weather_station_id_label), true)
            ) {
                displayNonEditableTextView(weatherItem, false)
            } else {
                // Every other read-only row goes through the Int overload, which also applies the
                // title text color.
                displayNonEditableTextView(weatherItem, context.resources.getColor(R.color.text_color_title_dark))
            }
        }
    }

    /**
     * Called by the dialogs. newFieldValue is the text the dialog produced, value is the raw
     * number string, and unit is the unit it was entered in. Numeric values have commas turned
     * into dots before parsing, so "12,5" is read as 12.5.
     */
    override fun saveValue(
        newFieldValue: String?,
        value: String?,
        unit: Units?,
        weatherObjectPosition: Int
    ) {
        // The parameter is copied into a local var so that branches can replace the display text
        // before it is stored with setValue.
        var newFieldValue = newFieldValue
        // Edits to content that is not the user's own are ignored.
        if (isMyContent) {
            val finalWeatherItem = weatherItem ?: return
            val finalWeatherInfo = weatherInfo ?: return
            val finalContext = context ?: return
            // unit and value are required for every field, including the time-only fields that
            // never read them.
            if (unit == null) {
                return
            }
            if (value == null) {
                return
            }
            val label = finalWeatherItem.label
            if (label.equals(finalContext!!.getResources().getString(R.string.weather_forecast_id_label), true)) {
                finalWeatherInfo.weatherObservation?.weatherPrimary = value
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_moon_phase_id_label), true)
            ) {
                finalWeatherInfo.celestial.celestialData!![0].moonPhaseName = value
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_wind_direction_id_label), true)
            ) {
                finalWeatherInfo.weatherObservation?.windDir = value
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_precipitation_id_label), true)
            ) {
                // Precipitation is stored exactly as entered, with no unit conversion, and the
                // dialog's text is kept for display.
                finalWeatherInfo.weatherObservation?.precipIn =
                    value.replace(",".toRegex(), ".").toDouble()
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_wind_speed_id_label), true)
            ) {
                // The wind speed is converted from the entered unit to IMPERIAL before being
                // stored. The convertUnits result is turned back into a Double.
                finalWeatherInfo.weatherObservation?.windSpeedMph = convertUnits(
                    value.replace(",".toRegex(), ".").toDouble(),
                    unit,
                    UnitsSetting.IMPERIAL,
                    false
                ).toDouble()
                // The visible text is recomputed in the user's current units setting rather than
                // copied from the dialog.
                newFieldValue = getValueForVisibleField(value, unit)
                view.findViewById<TextView>(R.id.tvWeatherValue).text = newFieldValue
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_temperature_id_label), true)
            ) {
                finalWeatherInfo.weatherObservation?.tempF = convertUnits(
                    value.replace(",".toRegex(), ".").toDouble(),
                    unit,
                    UnitsSetting.IMPERIAL,
                    false
                ).toDouble()
                newFieldValue = getValueForVisibleField(value, unit)
                view.findViewById<TextView>(R.id.tvWeatherValue).text = newFieldValue
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_pressure_id_label), true)
            ) {
                // Pressure is stored twice from the same input: pressureIn after conversion to
                // IMPERIAL, and pressureMb after conversion to METRIC.
                finalWeatherInfo.weatherObservation?.pressureIn = convertUnits(
                    value.replace(",".toRegex(), ".").toDouble(),
                    unit,
                    UnitsSetting.IMPERIAL,
                    false
                ).toDouble()
                finalWeatherInfo.weatherObservation?.pressureMb = convertUnits(
                    value.replace(",".toRegex(), ".").toDouble(), unit, UnitsSetting.METRIC, false
                ).toDouble()
                // The visible pressure text goes through the barometer-specific formatter.
                newFieldValue = getPressureValueForVisibleField(value, unit)
                view.findViewById<TextView>(R.id.tvWeatherValue).text = newFieldValue
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_sun_rise_id_label), true)
            ) {
                // For sunrise and sunset, the dialog text (not value) is merged into the existing
                // date-time string by WeatherDateTimeUtil.
                finalWeatherInfo.weatherObservation?.sunrise =
                    WeatherDateTimeUtil.replaceDateAndTimeInWeatherDateTime(
                        newFieldValue,
                        finalWeatherInfo.weatherObservation?.sunrise
                    )
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_sun_set_id_label), true)
            ) {
                finalWeatherInfo.weatherObservation?.sunset = WeatherDateTimeUtil.replaceDateAndTimeInWeatherDateTime(
                    newFieldValue,
                    finalWeatherInfo.weatherObservation?.sunset
                )
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_1st_low_tide_label), true)
                || label.equals(finalContext!!.getResources().getString(R.string.weather_2nd_low_tide_label), true)
                || label.equals(finalContext!!.getResources().getString(R.string.weather_1st_high_tide_label), true)
                || label.equals(finalContext!!.getResources().getString(R.string.weather_2nd_high_tide_label), true)
            ) {
                // Only the 1st/2nd low/high tide labels are handled here. The other tide labels
                // open the tide dialog in bind but fall through to setValue below with the dialog
                // text unchanged.
                // A value containing ":" is a time, anything else is a tide height
                val isTimeUpdate = newFieldValue?.contains(":") == true
                if (isTimeUpdate) {
                    // getPositionInSourceObject indexes tideData. A value of -1 means the row has
                    // no tide entry, so nothing is written.
                    if (finalWeatherItem.positionInSourceObject > -1) {
                        finalWeatherInfo.tides.tideData!![finalWeatherItem.positionInSourceObject].timestamp =
                            WeatherDateTimeUtil.replaceDateAndTimeInWeatherDateTime(
                                newFieldValue,
                                finalWeatherInfo.tides.tideData!![finalWeatherItem.positionInSourceObject].timestamp
                            )
                    }
                } else {
                    if (finalWeatherItem.positionInSourceObject > -1) {
                        finalWeatherInfo.tides.tideData!![finalWeatherItem.positionInSourceObject].height =
                            convertUnits(
                                value.replace(",".toRegex(), ".").toDouble(),
                                unit,
                                UnitsSetting.IMPERIAL,
                                false
                            ).toDouble()
                    }
                }
                // After either update, the display is rebuilt as "<height> @ <short time>" from
                // the stored entry, with the height converted from FT into the user's units.
                // onTideEditTypeSelected later splits this text on "@".
                currentUnitSettings?.takeIf { finalWeatherItem.positionInSourceObject > -1 }?.let { unitsSettings ->
                    newFieldValue = String.format(
                        "%s @ %s",
                        convertUnits(
                            finalWeatherInfo.tides.tideData!![finalWeatherItem.positionInSourceObject].height,
                            Units.FT,
                            unitsSettings
                        ),
                        WeatherDateTimeUtil.formattedShortTimeString(
                            finalWeatherInfo.tides.tideData!![finalWeatherItem.positionInSourceObject].timestamp
                        )
                    )
                    view.findViewById<TextView>(R.id.tvWeatherValue).text = newFieldValue
                }
            } else if (label.equals(finalContext!!.getResources().getString(R.string.weather_water_temperature_id_label), true)
            ) {
                // Water temperature follows the same pattern as air temperature: it is stored in
                // IMPERIAL and displayed in the current setting.
                finalWeatherInfo.weatherObservation?.waterTemp = convertUnits(
                    value.replace(",".toRegex(), ".").toDouble(),
                    unit,
                    UnitsSetting.IMPERIAL,
                    false
                ).toDouble()
                newFieldValue = getValueForVisibleField(value, unit)
                view.findViewById<TextView>(R.id.tvWeatherValue).text = newFieldValue
            }
            // Storing the display text in the item lets a later rebind show the new value, and
            // lets onTideEditTypeSelected read it.
            finalWeatherItem.value = newFieldValue
            // The updated weather data is attached to the map object according to its concrete
            // type; other types receive no assignment.
            if (baseMapObject is MarkerWrapper) {
                baseMapObject.setWeatherObservation(finalWeatherInfo)
            } else if (baseMapObject is ImageModel) {
                baseMapObject.weatherObservation = finalWeatherInfo
            }
            // The object, or the marker a MarkerWrapper holds, is flagged with dirty = 1 before
            // updateServerObjectWithWeather is called for it.
            if (baseMapObject != null) {
                val serverObject = (baseMapObject as? MarkerWrapper)?.marker ?: baseMapObject
                (serverObject as ServerObject).setDirty(1)
                listener?.updateServerObjectWithWeather(serverObject)
            }
        }
    }

    /**
     * Returns an empty string when the units setting, value or unit is missing. The return inside
     * let exits the whole function. For example, "21,5" is parsed as 21.5 and converted from unit
     * into the current setting, without the final flag.
     */
    protected fun getValueForVisibleField(value: String?, unit: Units?): String {
        return currentUnitSettings?.let { unitsSettings ->
            if (value == null)
                return ""
            if (unit == null)
                return ""
            return convertUnits(
                    value.replace(",", ".").toDouble(),
                    unit, unitsSettings, false
                )
        } ?: ""
    }

    /**
     * Returns an empty string when value or unit is null. Otherwise the comma-normalized number is
     * converted from unit to IMPERIAL for the INHG barometer setting, else to METRIC, with the
     * final flag set to true.
     */
    protected fun getPressureValueForVisibleField(value: String?, unit: Units?): String {
        if (value == null)
            return ""
        if (unit == null)
            return ""
        var returnValue = ""
        if (barometerUnitsSetting == BarometerUnitsSetting.INHG)
            returnValue = convertUnits(
                value.replace(",", ".").toDouble(),
                unit,
                UnitsSetting.IMPERIAL,
                true
            )
        else
            returnValue = convertUnits(value.replace(",", ".").toDouble(), unit, UnitsSetting.METRIC, true)
        return returnValue
    }

    /**
     * Returns null for a null or empty string, or when TimeUtil cannot parse the text. A
     * ParseException is printed and swallowed instead of being thrown.
     */
    protected fun getDateFromShortTime(value: String?) : Date? {
        var dtConverted: Date? = null
        value?.let { value ->
            if (value.isNotEmpty()) {
                try {
                    dtConverted = TimeUtil.formattedShortTimeToDate(value)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        return dtConverted
    }

    /**
     * Shows only the editable TextView, filled with the item's value. A click listener is attached
     * only when weatherInfo exists and the label is not the track-info distance. The position
     * argument is always 1, so getValue later reads value rather than endValue.
     */
    protected open fun displayEditableTextView(
        weatherItem: WeatherItem,
        typeListener: DialogTypeListener?,
        field: Int,
        context: Context
    ) {
        // Every display method sets all four views' visibility. A recycled holder may still carry
        // another row's layout.
        view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).setVisibility(View.GONE)
        view.findViewById<TextView>(R.id.tvWeatherValue).setVisibility(View.VISIBLE)
        view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).setVisibility(View.GONE)
        view.findViewById<ImageView>(R.id.ivWeatherLocationPin).setVisibility(View.GONE)
        view.findViewById<TextView>(R.id.tvWeatherValue).text = weatherItem.value
        if (weatherInfo != null) {
            if (!weatherItem.label
                    .equals(context.resources.getString(R.string.weather_track_info_distance_id_label), true)
            ) {
                addListenerToEditableValue(
                    view.findViewById<TextView>(R.id.tvWeatherValue),
                    WeatherTrackViewHolder.START_WEATHER_POSITION, typeListener,
                    field, context
                )
            }
        }
    }

    /**
     * Attaches one click handler, chosen by dialog type. NONE or null attaches nothing, which
     * leaves any listener already on the view in place. The field code travels unchanged into the
     * dialog as its state.
     */
    protected fun addListenerToEditableValue(
        tvWithValue: TextView,
        weatherObjectPosition: Int,
        typeListener: DialogTypeListener?,
        field: Int,
        context: Context?
    ) {

        when (typeListener) {
            DialogTypeListener.STANDARD -> {
                tvWithValue.setOnClickListener {

                    // Tide fields first ask whether the time or the height is edited
                    if (field == WeatherDetailsBaseDialog.TIDE_DATA) {
                        // The callback ignores the objectPosition the dialog reports and uses the
                        // position captured when the listener was attached.
                        val listener = object: TideEditDialog.TideEditDialogListener {
                            override fun onEditTypeSelected(type: Int, objectPosition: Int) {
                                onTideEditTypeSelected(type, weatherObjectPosition)
                            }
                        }
                        TideEditDialog(context!!, listener,weatherObjectPosition).show()
                    } else {
                        launchWeatherDialog(context, field, tvWithValue, weatherObjectPosition)
                    }
                }
            }
            DialogTypeListener.SINGLE -> {
                tvWithValue.setOnClickListener {
                    launchWeatherDetailsSingleColumnDialog(
                        context, field, tvWithValue, weatherObjectPosition
                    )
                }
            }
            DialogTypeListener.DOUBLE -> {
                tvWithValue.setOnClickListener {
                    launchWeatherDetailsDoubleColumnDialog(
                        context, field, tvWithValue, weatherObjectPosition
                    )
                }
            }
            else -> {}
        }
    }

    /**
     * Splits the stored "<height> @ <time>" text. Type 10 edits the part before "@"; any other
     * type edits the part after it. For "2 ft @ 3:45", type 10 passes "2 ft " and any other type
     * passes " 3:45", spaces included. The chosen type becomes the dialog state, and no TextView
     * is passed.
     */
    internal fun onTideEditTypeSelected(type: Int, weatherObjectPosition: Int) {
        val finalWeatherItem = weatherItem ?: return
        val finalContext = context ?: return
        // The tide value has the form "<height> @ <time>"
        val dialogValue = finalWeatherItem.value?.split("@")?.toTypedArray()
        val stateValue = if (type == WeatherDetailsBaseDialog.TIDE_LEVELS) dialogValue?.get(0) else dialogValue?.getOrNull(1)
        WeatherDetailsBaseDialog(finalContext,
            finalWeatherItem.label,
            stateValue,
            type,
            null,
            this,
            weatherObjectPosition).show()
    }

    /**
     * Applies the Boolean overload without underline, then recolors the read-only text.
     */
    protected open fun displayNonEditableTextView(weatherItem: WeatherItem, textColor: Int) {
        displayNonEditableTextView(weatherItem, false)
        view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).setTextColor(textColor)
    }

    /**
     * Shows only the read-only TextView.
     */
    protected open fun displayNonEditableTextView(weatherItem: WeatherItem, underline: Boolean) {
        view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).setVisibility(View.VISIBLE)
        view.findViewById<TextView>(R.id.tvWeatherValue).setVisibility(View.GONE)
        view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).setVisibility(View.GONE)
        view.findViewById<ImageView>(R.id.ivWeatherLocationPin).setVisibility(View.GONE)
        if (underline) {
            // The UnderlineSpan runs from index 2 to the end, so the first two characters stay
            // plain. For a 10-character value, characters 2 through 9 are underlined.
            val content = SpannableString(weatherItem.value)
            content.setSpan(UnderlineSpan(), 2, content.length, 0)

            view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).text = content
        } else {
            view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).text = weatherItem.value
        }
    }

    /**
     * With weatherInfo present, the station name and pin are shown and clickable. Without it, the
     * name is grayed and the pin is hidden.
     */
    protected open fun displayLocationTextView(weatherItem: WeatherItem, context: Context) {
        if (weatherInfo != null) {
            view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).setVisibility(View.GONE)
            view.findViewById<TextView>(R.id.tvWeatherValue).setVisibility(View.GONE)
            view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).setVisibility(View.VISIBLE)
            view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).text = weatherItem.value
            view.findViewById<ImageView>(R.id.ivWeatherLocationPin).setVisibility(View.VISIBLE)
            // Click handlers are attached only when a weatherObservation exists. Otherwise the
            // views are visible but do nothing on click.
            weatherInfo?.let { weatherInfo ->
                weatherInfo.weatherObservation?.let { weatherObservation ->
                    view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).setOnClickListener {
                        listener?.let { listener ->
                            listener.onZoomToLocation(
                                weatherObservation.location.stationLatitude!!,
                                weatherObservation.location.stationLongitude!!
                            )
                        }
                    }
                    // The pin does the same as the station text: it asks the listener to zoom to
                    // the station coordinates.
                    view.findViewById<ImageView>(R.id.ivWeatherLocationPin).setOnClickListener {
                        listener?.let { listener ->
                            listener.onZoomToLocation(
                                weatherObservation.location.stationLatitude!!,
                                weatherObservation.location.stationLongitude!!
                            )
                        }

                    }
                }
            }
        } else {
            view.findViewById<TextView>(R.id.tvWeatherValueNotEditable).setVisibility(View.GONE)
            view.findViewById<TextView>(R.id.tvWeatherValue).setVisibility(View.GONE)
            view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).setVisibility(View.VISIBLE)
            view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView).text = weatherItem.value
            view.findViewById<TextView>(R.id.tvWeatherStationClickableTextView)
                .setTextColor(ContextCompat.getColor(context, R.color.grayish_decoration))
            // INVISIBLE, unlike the GONE used elsewhere, keeps the pin's layout space while hiding
            // it.
            view.findViewById<ImageView>(R.id.ivWeatherLocationPin).setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Chooses which dialog a click on an editable value opens. NONE attaches no handler.
     */
    enum class DialogTypeListener {
        NONE,
        STANDARD,
        SINGLE,
        DOUBLE
    }

    /**
     * Opens the base dialog with the label, the current value for the given position, and the
     * field code as state. It does nothing without a context.
     */
    private fun launchWeatherDialog(context: Context?, state: Int, tvWithTheValue: TextView?, weatherObjectPosition: Int) {
        if (context == null) return
        val dialog = WeatherDetailsBaseDialog(context,
            weatherItem?.label,
            getValue(weatherObjectPosition),
            state,
            tvWithTheValue, this, weatherObjectPosition)

        dialog.show()
    }

    /**
     * Requires a context and a TextView. A missing value is passed as an empty string.
     */
    private fun launchWeatherDetailsSingleColumnDialog(context: Context?, state: Int, tvWithTheValue: TextView?, weatherObjectPosition: Int) {
        if (context == null) return
        if (tvWithTheValue == null) return
        val dialog = WeatherDetailsSingleColumnDialog(
            context, weatherItem?.label ?: "", getValue(weatherObjectPosition) ?: "",
            state, tvWithTheValue, this, weatherObjectPosition
            )
        dialog.show()
    }

    /**
     * Every input is required here: TextView, context, item, label and value. If any is null, the
     * dialog silently does not open.
     */
    private fun launchWeatherDetailsDoubleColumnDialog(context: Context?, state: Int, tvWithTheValue: TextView?, weatherObjectPosition: Int) {
        if (tvWithTheValue == null) return
        if (context == null) return
        val finalWeatherItem = weatherItem ?: return
        val finalWeatherItemLabel = finalWeatherItem.label ?: return
        val finalWeatherItemValue = getValue(weatherObjectPosition) ?: return

        val dialog = WeatherDetailsDoubleColumnDialog(
            context, finalWeatherItemLabel, finalWeatherItemValue,
            state, tvWithTheValue, this, weatherObjectPosition
        )
        dialog.show()
    }

    /**
     * Position 2 reads the item's endValue; any other position, such as the 1 passed from
     * displayEditableTextView, reads value.
     */
    protected fun getValue(weatherObjectPosition: Int): String? {
        return if (weatherObjectPosition == WeatherTrackViewHolder.END_WEATHER_POSITION) {
            weatherItem?.endValue
        } else {
            weatherItem?.value
        }
    }

}

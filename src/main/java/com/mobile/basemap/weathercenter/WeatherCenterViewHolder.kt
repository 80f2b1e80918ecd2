/*
 * Binds one row of a weather screen's RecyclerView, choosing what to fill from the item's type:
 * wind, barometer, temperature, sun and moon, stand rows with their header and footer, and upgrade
 * or empty-state prompts. Each bind looks its child views up by id, writes text, visibility, tint
 * and images, and wires clicks to the Listener, which receives every user action. The wind and
 * barometer arrows are turned by chained RotateAnimations held in per-holder queues; the stored
 * current angle and in-progress flag are shared between the animate, dequeue and bind calls.
 * Pressure units can be toggled in place, which rewrites the barometer row and reports the new
 * choice.
 */
package com.mobile.basemap.weathercenter

import android.graphics.PorterDuff
import android.view.View
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.formatShortTime
import com.mobile.basemap.gone
import com.mobile.basemap.isSameDay
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.toDoubleSafe
import com.mobile.basemap.common.Units
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.common.fahrenheitToCelsius
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.ui.LocationSwitch
import com.mobile.basemap.ui.TopAlignedTextView
import com.mobile.basemap.utils.BarometerUtil
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.MoonPhaseIconsUtil
import com.mobile.basemap.utils.WeatherUtil
import com.mobile.basemap.utils.WindDirectionUtil
import com.mobile.basemap.weathercenter.WeatherCenterItem.WeatherCenterItemType.*
import java.util.ArrayDeque
import java.util.Queue
import org.joda.time.DateTime

/**
 * A holder may be reused for different items of the same view type, so each branch of bind sets
 * every view it owns; state kept in the animation fields survives between binds.
 */
class WeatherCenterViewHolder constructor(
    val view: View,
    val listener: Listener
) : RecyclerView.ViewHolder(view) {

    // For animating wind arrow
    private var currentWindDir = 0.0
    /**
     * Set true by an animation's start callback and false by its end callback; while true, new
     * arrow animations wait in the queue instead of starting.
     */
    private var windAnimationInProgress = false
    /**
     * Pending wind rotations in arrival order; each one starts from the angle the previous queued
     * one ended at, so they form one continuous turn.
     */
    private var windAnimationQueue: Queue<RotateAnimation> = ArrayDeque()
    /**
     * Sixteen compass points, clockwise from N at 0 degrees in steps of 22.5; any other string,
     * such as the "--" placeholder, has no entry and leaves the arrow untouched.
     */
    private val windHashMap = mapOf(
        "N" to 0.0,
        "NNE" to 22.5,
        "NE" to 45.0,
        "ENE" to 67.5,
        "E" to 90.00,
        "ESE" to 112.5,
        "SE" to 135.0,
        "SSE" to 157.5,
        "S" to 180.0,
        "SSW" to 202.5,
        "SW" to 225.0,
        "WSW" to 247.5,
        "W" to 270.0,
        "WNW" to 292.5,
        "NW" to 315.0,
        "NNW" to 337.5,
    )

    //For animating barometer arrow
    private var currentBarometerAngle = 0.0
    /**
     * Same role as the wind flag, for the barometer arrow.
     */
    private var barometerAnimationInProgress = false
    /**
     * Pending barometer rotations, consumed one at a time by dequeBarometerAnimation.
     */
    private var barometerAnimationQueue: Queue<RotateAnimation> = ArrayDeque()

    /**
     * Dispatches on item.itemType; types with no branch leave the row as it is. Branches that need
     * weatherObservationData return early when it is null, leaving the previous contents of a
     * recycled row in place.
     */
    fun bind(item: WeatherCenterItem) {
        when(item.itemType) {
            ITEM_TYPE_WIND -> {
                // Clearing the flag lets the animation queued below start at once instead of
                // waiting for an end callback that may belong to an earlier binding.
                windAnimationInProgress = false
                val windData = item.weatherObservationData ?: return
                // A null direction is passed as "--"; DiskCacheStrategy.ALL lets Glide cache both
                // the source and the resized image.
                Glide.with(view.context)
                    .load(WindDirectionUtil.displayWindDrawable(windData.windDir ?: "--"))
                    .apply(RequestOptions
                        .diskCacheStrategyOf(DiskCacheStrategy.ALL))
                    .into(view.findViewById<ImageView>(R.id.ivWindDirectionAnimation))

                // Speed is converted from mph to the user's distance setting, falling back to
                // imperial when that setting is null; a null speed shows "--".
                view.findViewById<TextView>(R.id.recyclerview_weather_center_wind_speed).text = windData.windSpeedMph?.convertUnits(unit = Units.MPH, units = DistanceUtil.getUnitSetting() ?: UnitsSetting.IMPERIAL)?: "--"
                view.findViewById<TextView>(R.id.tvWindDirectionInsideCompass).text = windData.windDir ?: "--"
                // Animate after the text is set; an unknown direction makes animateWindIcon
                // return, so the arrow keeps its last angle.
                animateWindIcon(windData.windDir ?: "--")
                view.findViewById<TextView>(R.id.recyclerview_weather_center_wind_gust_label).text = windData.windGustMph?.convertUnits(unit = Units.MPH, units = DistanceUtil.getUnitSetting() ?: UnitsSetting.IMPERIAL) ?: "--"

                // Wind chill follows the item's temperature flag rather than the distance setting
                // used for speed and gust.
                view.findViewById<TextView>(R.id.recyclerview_weather_center_wind_chill_label).text = windData.windChillF?.convertUnits(unit = Units.FAHRENHEIT, units = if (item.isMetricTempUnits) {
                    UnitsSetting.METRIC
                } else {
                    UnitsSetting.IMPERIAL
                }) ?: "--"
            }

            ITEM_TYPE_STANDS_HEADER -> {
                // With text present, one of the two envelopes is shown and the plain label and
                // title are hidden; with null text only the label and title are shown, with the
                // envelopes and tap hint hidden.
                if (item.text != null) {
                    // Case-insensitive match, so "Risky" or "RISKY winds" also take the risky
                    // layout; the tap hint never appears with it.
                    if (item.text?.contains("risky", true) == true) {
                        show(view.findViewById<ConstraintLayout>(R.id.recyclerview_weather_center_stands_header_risky_envelope))
                        gone(view.findViewById<ConstraintLayout>(R.id.recyclerview_weather_center_stands_header_ideal_envelope))
                        gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_header_tap))
                    } else {
                        gone(view.findViewById<ConstraintLayout>(R.id.recyclerview_weather_center_stands_header_risky_envelope))
                        show(view.findViewById<ConstraintLayout>(R.id.recyclerview_weather_center_stands_header_ideal_envelope))
                        // The tap hint appears only for pro users, and only in the ideal layout.
                        if (item.hasPro) {
                            show(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_header_tap))
                        } else {
                            gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_header_tap))
                        }
                    }
                    gone(view.findViewById<TextView>(R.id.recycle_view_weather_center_stands_header_label))
                    gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_header_title))
                } else {
                    gone(view.findViewById<ConstraintLayout>(R.id.recyclerview_weather_center_stands_header_risky_envelope))
                    gone(view.findViewById<ConstraintLayout>(R.id.recyclerview_weather_center_stands_header_ideal_envelope))
                    gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_header_tap))
                    show(view.findViewById<TextView>(R.id.recycle_view_weather_center_stands_header_label))
                    show(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_header_title))
                }
            }

            ITEM_TYPE_HUNT_STAND -> {
                // The whole row is clickable and reports its marker, which may be null.
                view.setSafeOnClickListener {
                    this@WeatherCenterViewHolder.listener.onViewTreeStandPressed(item.markerModel)
                }
                view.findViewById<TextView>(R.id.recyclerview_weather_center_hunt_stand_name_label).text = item.markerModel?.name
                // windState 2 picks the risky-wind color, 1 the green color, and any other value
                // white; both icons get the same tint.
                val tintColor = when {
                    item.windState == 2 -> ContextCompat.getColor(view.context, R.color.weather_center_risky_wind)
                    item.windState == 1 -> ContextCompat.getColor(view.context, R.color.basemapGreen)
                    else -> ContextCompat.getColor(view.context, R.color.White)
                }
                view.findViewById<ImageView>(R.id.recyclerview_weather_center_hunt_stand_view_icon).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                view.findViewById<ImageView>(R.id.recyclerview_weather_center_hunt_stand_direction_icon).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
                // Adding 180 turns the icon to face opposite the stored direction, e.g. a
                // direction of 90 gives a rotation of 270 degrees.
                view.findViewById<ImageView>(R.id.recyclerview_weather_center_hunt_stand_direction_icon).rotation = item.direction.toFloat() + 180f
                // The distance is formatted by the current unit system and followed by that
                // system's unit text.
                val distanceText = if (UomManager.getInstance().isImperial) {
                    DistanceUtil.calculateImperialMeasure(item.distance)
                } else {
                    DistanceUtil.calculateMetricMeasure(item.distance)
                }
                view.findViewById<TextView>(R.id.recyclerview_weather_center_hunt_stand_distance_label).text = "$distanceText ${UomManager.getInstance().uomText}"
            }

            ITEM_TYPE_BAROMETER -> {
                barometerAnimationInProgress = false
                val weatherObservation = item.weatherObservationData ?: return
                // Toggling flips item.inHg on the item itself, so a later rebind of this item
                // keeps the chosen unit, then redraws and reports the new value.
                view.findViewById<LocationSwitch>(R.id.recyclerview_weather_center_barometer_switch).setListener {
                    item.inHg = !item.inHg
                    swapUnits(item.inHg, weatherObservation)
                    this@WeatherCenterViewHolder.listener.onPressureUnitsChanged(item.inHg)
                }
                view.findViewById<TextView>(R.id.recyclerview_weather_center_barometer_altitude_label).text = item.elevationString
                // Humidity is rounded to a whole number, e.g. 64.7 becomes "65", then followed by
                // the percent_sign string; null humidity leaves the label empty.
                view.findViewById<TextView>(R.id.recyclerview_weather_center_barometer_humidity_label).text = weatherObservation.humidity?.let { humidity ->
                    "${humidity.removeDecimals()}${view.context.resources.getString(R.string.percent_sign)}"
                } ?: ""
                // Draws the row in the item's current unit and starts the arrow animation toward
                // the matching value.
                swapUnits(item.inHg, weatherObservation)
            }

            ITEM_TYPE_TEMPERATURE -> {
                val weatherObservation = item.weatherObservationData ?: return
                // When a base URL is present it is prefixed to the icon name; otherwise the icon
                // value is loaded as given.
                var iconUrl = weatherObservation.weatherIconBaseUrl?.let { "$it${weatherObservation.weatherIcon}" } ?: weatherObservation.weatherIcon
                Glide.with(view.context)
                    .load(iconUrl)
                    .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(view.findViewById<ImageView>(R.id.recyclerview_weather_center_temp_icon))

                // Imperial branch: values are already in Fahrenheit and go straight into the
                // degrees_fahrenheit format.
                if (!item.isMetricTempUnits) {
                    val feelsLike = weatherObservation.feelsLikeF?.let { view.context.getString(R.string.degrees_fahrenheit, it) } ?: "--"
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_feels_like_label).text = feelsLike.toString()

                    // The first forecast period's high is preferred, falling back to the
                    // observation's own maxTempF; the low below follows the same rule.
                    val high = weatherObservation.periods?.firstOrNull()?.maxTempF ?: weatherObservation.maxTempF

                    val highString = high?.let { view.context.getString(R.string.degrees_fahrenheit, it) } ?: "--"
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_high_label).text = highString.toString()

                    val low = weatherObservation.periods?.firstOrNull()?.minTempF ?: weatherObservation.minTempF
                    val lowString = low?.let { view.context.getString(R.string.degrees_fahrenheit, it) } ?: "--"
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_low_label).text = lowString.toString()
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_high_label).text = highString.toString()
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_low_label).text = lowString.toString()

                    // Remove decimal point. Int crashes if null.
                    val temp = weatherObservation.tempF?.let { it.toInt().toString() } ?: "--"
                    // toInt truncates toward zero, so 72.9 shows "72" and -3.7 shows "-3".
                    view.findViewById<TopAlignedTextView>(R.id.recyclerview_weather_center_temp_label).text = temp
                    // The unit label is cleared when no temperature is known, so "--" never
                    // carries a degree sign.
                    if (temp != "--") {
                        view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_units).text = "°F"
                    } else {
                        view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_units).text = null
                    }
                } else {
                    // Metric branch: feels-like, high and low are converted from Fahrenheit, and
                    // high and low come only from the first period, with no fallback to the
                    // observation's own values.
                    val feelsLike = weatherObservation.feelsLikeF?.let { it.fahrenheitToCelsius()?.toDoubleSafe() }
                    val high = weatherObservation.periods?.firstOrNull()?.maxTempF?.let { it.fahrenheitToCelsius()?.toDoubleSafe() }
                    val low = weatherObservation.periods?.firstOrNull()?.minTempF?.let { it.fahrenheitToCelsius()?.toDoubleSafe() }
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_feels_like_label).text = feelsLike?.let { view.context.getString(R.string.degrees_celsius, it) } ?: "--"
                    val temp = weatherObservation.tempF?.let { it.fahrenheitToCelsius() } ?: "--"
                    view.findViewById<TopAlignedTextView>(R.id.recyclerview_weather_center_temp_label).text = temp
                    if (temp != "--") {
                        view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_units).text = "°C"
                    } else {
                        view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_units).text = null
                    }
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_high_label).text = high?.let { view.context.getString(R.string.degrees_celsius,it) } ?: "--"
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_low_label).text = low?.let { view.context.getString(R.string.degrees_celsius, it) } ?: "--"
                }
                // Precipitation chance comes from the first period and may be null; WeatherUtil
                // decides how that is shown.
                val precipChance = weatherObservation.periods?.firstOrNull()?.precipPercent
                view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_precip_label).text = WeatherUtil.getPrecipitationString(precipChance)
                view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_precip_amount_label).text = view.context.getString(R.string.precipitation_in_inches, weatherObservation.precipIn)
                view.findViewById<TextView>(R.id.recyclerview_weather_center_temp_forecast).text = weatherObservation.weatherPrimary
            }

            ITEM_TYPE_STANDS_FOOTER -> {
                // Only an explicit false hides "view all"; a null hasMore takes the else branch
                // and shows it.
                if (item.hasMore == false) {
                    gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_view_all))
                    // The footer text is shown only when present and hidden otherwise.
                    if (item.text != null) {
                        show(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_text))
                        view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_text).text = item.text
                    } else {
                        gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_text))
                    }
                } else {
                    gone(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_text))
                    show(view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_view_all))
                    view.findViewById<TextView>(R.id.recyclerview_weather_center_stands_footer_view_all).setSafeOnClickListener {
                        this@WeatherCenterViewHolder.listener.onViewMorePressed()
                    }
                }
            }

            ITEM_TYPE_BASIC_USER -> {
                val viewPlansButton = view.findViewById<Button>(R.id.recyclerview_weather_center_stands_basic_view_plans)
                viewPlansButton.setSafeOnClickListener {
                    this@WeatherCenterViewHolder.listener.onViewPlansPressed()
                }
            }

            ITEM_TYPE_NO_STANDS -> {
                if (item.isDaily) {
                    // On the daily view the divider is hidden; otherwise it is shown.
                    gone(view.findViewById<View>(R.id.recyclerview_weather_center_no_stands_divider))
                } else {
                    show(view.findViewById<View>(R.id.recyclerview_weather_center_no_stands_divider))
                }
                val addButton = view.findViewById<Button>(R.id.recyclerview_weather_center_no_stands_add_button)
                addButton.setSafeOnClickListener {
                    this@WeatherCenterViewHolder.listener.onAddStandPressed()
                }
            }

            ITEM_TYPE_SUN_MOON -> {
                // Both buttons start hidden, so they stay hidden when no entry matches today and
                // the branch returns.
                gone(view.findViewById<Button>(R.id.recyclerview_weather_center_sunriseset_view))
                gone(view.findViewById<Button>(R.id.recyclerview_weather_center_moon_view))
                // Picks the first celestial entry whose timestamp falls on the same day as now;
                // null entries and entries without a timestamp never match.
                val celestialData = item.celestialData?.celestialData?.firstOrNull { celestialData ->
                    celestialData?.timestamp?.dateTime?.let { date ->
                        date.isSameDay(DateTime.now())
                    } ?: false
                } ?: return

                show(view.findViewById<Button>(R.id.recyclerview_weather_center_sunriseset_view))
                show(view.findViewById<Button>(R.id.recyclerview_weather_center_moon_view))

                view.findViewById<TextView>(R.id.recyclerview_weather_center_moonset_label).text = celestialData.moonSet?.dateTime?.formatShortTime()
                view.findViewById<TextView>(R.id.recyclerview_weather_center_moonrise_label).text = celestialData.moonRise?.dateTime?.formatShortTime()
                view.findViewById<TextView>(R.id.recyclerview_weather_center_sunset_label).text = celestialData.sunSet?.dateTime?.formatShortTime()
                view.findViewById<TextView>(R.id.recyclerview_weather_center_sunrise_label).text = celestialData.sunRise?.dateTime?.formatShortTime()
                // Each space becomes a line break, so "Waxing Gibbous" is shown on two lines.
                view.findViewById<TextView>(R.id.recyclerview_weather_center_moonphase).text = celestialData.moonPhaseName?.replace(" ", "\n")

                // A missing illumination is passed as 0.
                Glide.with(view.context)
                    .load(MoonPhaseIconsUtil.populateMoonPhaseIcons(moonPhaseName = celestialData.moonPhaseName, moonPhaseIllumination = celestialData.moonPhaseIllumination ?: 0))
                    .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(view.findViewById<ImageView>(R.id.recyclerview_weather_center_moon_icon))


                view.findViewById<Button>(R.id.recyclerview_weather_center_sunriseset_view).setOnClickListener {
                    this@WeatherCenterViewHolder.listener.onViewSunRiseSetPressed()
                }
                view.findViewById<Button>(R.id.recyclerview_weather_center_moon_view).setSafeOnClickListener {
                    this@WeatherCenterViewHolder.listener.onViewMoonPressed()
                }
            }

            else -> {}
        }
    }

    /**
     *  gets rid of decimal places in a double
     */
    private fun Double.removeDecimals(): String {
        // Uses the default locale, so the decimal rules follow the device; 12.6 gives "13".
        return "%.0f".format(this)
    }

    /**
     * Formats with snapTo digits after the point, e.g. 30.126 with 2 gives "30.13" and 1013.6 with
     * 0 gives "1014".
     */
    private fun Double.decimals(snapTo: Int): String {
        return "%.${snapTo}f".format(this)
    }

    // Wind


    private fun animateWindIcon(windDir: String) {
        // Unknown direction names end here, before currentWindDir or the queue change.
        val targetDir = windHashMap.get(windDir)  ?: return
        // Rotates from the last queued target to the new one about the image's center, e.g. 0 to
        // 90 for "E", then 90 to 180 if "S" follows.
        val anim = RotateAnimation(
            this.currentWindDir.toFloat(),
            targetDir.toFloat(),
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        // Three seconds, and OvershootInterpolator swings briefly past the target before settling
        // on it.
        anim.duration = 3000
        anim.interpolator = OvershootInterpolator()
        // fillAfter keeps the final angle after the animation ends, so the arrow stays pointing at
        // the new direction.
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                this@WeatherCenterViewHolder.windAnimationInProgress = true
            }

            // Each finished animation starts the next queued one, draining the backlog in order.
            override fun onAnimationEnd(animation: Animation?) {
                this@WeatherCenterViewHolder.windAnimationInProgress = false
                dequeWindAnimation()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        // Updated at enqueue time, not when the animation runs, so the next queued rotation starts
        // where this one will finish.
        this.currentWindDir = targetDir
        // Backlog if updates arrive quicker than animation duration
        windAnimationQueue.add(anim)
        // Starts at once only when nothing is running; otherwise the end callback will pick this
        // animation up.
        if (this.windAnimationInProgress.not()) {
            dequeWindAnimation()
        }
    }

    /**
     * Takes one animation from the head of the queue; an empty queue does nothing, which ends the
     * chain.
     */
    private fun dequeWindAnimation() {
        if (windAnimationQueue.size > 0) {
            val nextAnim = windAnimationQueue.poll()
            // startAnimation on the arrow image replaces any animation already running on that
            // view.
            val windImageView = view.findViewById<ImageView>(R.id.recyclerview_weather_center_wind_direction_arrow)
            windImageView.startAnimation(nextAnim)
        }
    }

    /**
     * targetAngle is used directly as the target rotation in degrees, starting from the
     * previously queued pressure angle.
     */
    private fun animateBarometerArrow(targetAngle: Double) {
        val anim = RotateAnimation(
            this.currentBarometerAngle.toFloat(),
            targetAngle.toFloat(),
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim.duration = 3000
        anim.interpolator = OvershootInterpolator()
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                this@WeatherCenterViewHolder.barometerAnimationInProgress = true
            }
            override fun onAnimationEnd(animation: Animation?) {
                this@WeatherCenterViewHolder.barometerAnimationInProgress = false
                dequeBarometerAnimation()
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })

        // Stored before the animation runs so the next queued one chains from this angle.
        this.currentBarometerAngle = targetAngle
        // Backlog if updates arrive quicker than animation duration
        barometerAnimationQueue.add(anim)
        // Starts now only if no barometer animation is running.
        if (this.barometerAnimationInProgress.not()) {
            dequeBarometerAnimation()
        }
    }

    /**
     * Same draining step as dequeWindAnimation, for the barometer arrow image.
     */
    private fun dequeBarometerAnimation() {
        if (barometerAnimationQueue.size > 0) {
            val nextAnim = barometerAnimationQueue.poll()
            val barometerImageView = view.findViewById<ImageView>(R.id.recyclerview_weather_center_barometer_arrow)
            barometerImageView.startAnimation(nextAnim)
        }
    }

    /**
     * Rewrites the pressure text, dial image and arrow for one unit; called both on bind and on
     * every toggle.
     */
    private fun swapUnits(inHg: Boolean, currentWeather: WeatherObservation) {
        // The switch shows checked for millibars and unchecked for inches of mercury.
        view.findViewById<LocationSwitch>(R.id.recyclerview_weather_center_barometer_switch).setChecked(!inHg)
        if (inHg) {
            // Inches of mercury show two decimals, e.g. 29.921 as "29.92"; a missing value shows
            // "--".
            currentWeather.pressureIn?.run {
                view.findViewById<TopAlignedTextView>(R.id.recyclerview_weather_center_barometer_pressure_label).text = this.decimals(2)
            } ?: run {
                view.findViewById<TopAlignedTextView>(R.id.recyclerview_weather_center_barometer_pressure_label).text = "--"
            }

            Glide.with(view.context)
                .load(R.drawable.ic_illustration_barometer_inhg_svg)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(view.findViewById<ImageView>(R.id.recyclerview_weather_center_barometer_circle))

            // A missing reading still moves the arrow, using 29.25 as the input.
            currentWeather.pressureIn?.let {
                animateBarometerArrow(BarometerUtil.setBarometerInHgValue(it))
            } ?: run {
                animateBarometerArrow(BarometerUtil.setBarometerInHgValue(29.25))
            }
        } else {
            // Millibars are shown with no decimals, e.g. 1013.4 as "1013".
            currentWeather.pressureMb?.run {
                view.findViewById<TopAlignedTextView>(R.id.recyclerview_weather_center_barometer_pressure_label).text = this.decimals(0)
            } ?: run {
                view.findViewById<TopAlignedTextView>(R.id.recyclerview_weather_center_barometer_pressure_label).text = "--"
            }
            Glide.with(view.context)
                .load(R.drawable.ic_illustration_barometer_mbar_svg)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(view.findViewById<ImageView>(R.id.recyclerview_weather_center_barometer_circle))

            // A missing reading still moves the arrow, using 1005.0 as the input.
            currentWeather.pressureMb?.let {
                animateBarometerArrow(BarometerUtil.setBarometerMbarValue(it))
            } ?: run {
                animateBarometerArrow(BarometerUtil.setBarometerMbarValue(1005.0))
            }
        }
    }

    /**
     * Callbacks for the row's user actions; onPressureUnitsChanged receives the value after the
     * toggle, true meaning inches of mercury.
     */
    interface Listener {
        fun onViewPlansPressed()
        fun onViewTreeStandPressed(markerModel: MarkerModel?)
        fun onViewMorePressed()
        fun onPressureUnitsChanged(inHg: Boolean)
        fun onAddStandPressed()
        fun onViewMoonPressed()
        fun onViewSunRiseSetPressed()
    }
}

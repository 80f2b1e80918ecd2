/*
 * Holds the data for one row of the weather center list, with itemType deciding which of the other
 * fields matter. Each secondary constructor fills the fields for one kind of row and leaves the
 * rest at their defaults. Code that reads a row should check itemType before using a field, since
 * a given constructor may never set it. setHasPro lets a caller change the pro flag inline while
 * building an item.
 */
package com.mobile.basemap.weathercenter

import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.weather.Celestial
import com.mobile.basemap.datamodel.weather.WeatherObservation

class WeatherCenterItem {
    val itemType: WeatherCenterItemType?
    val weatherObservationData: WeatherObservation?
    /**
     * Shown as given; stays "--" unless the observation constructor receives another string.
     */
    var elevationString: String = "--"
    var isMetricTempUnits: Boolean = false
    var isSelected: Boolean = false
    var inHg = true
    var hasPro = true
    var hasMore = false
    var celestialData: Celestial? = null
    var text: String? = null
    /**
     * Stays null unless the observation constructor is passed a value, so null is distinct from
     * both true and false.
     */
    var barometerState:Boolean? = null
    var markerModel: MarkerModel? = null
    /**
     * Set only by the hunt stand constructor; null for every other kind of row.
     */
    var windState: Int? = null
    var distance: Double = 0.0
    var direction: Double = 0.0
    var advertisement: Advertisement? = null
    var fullObservation: WeatherObservation? = null
    var isDaily = false

    /**
     * Builds an observation-based row whose type defaults to temperature; marker, celestial, text
     * and advertisement fields stay null.
     */
    constructor(weatherObservation: WeatherObservation?, type: WeatherCenterItemType = WeatherCenterItemType.ITEM_TYPE_TEMPERATURE, metricTempUnits: Boolean = false, inHg: Boolean = true, selected: Boolean = false, elevationString: String = "--", barometerState: Boolean? = null, fullObservation: WeatherObservation? = null) {
        // Standard weather variables
        this.weatherObservationData = weatherObservation
        this.inHg = inHg

        // Internal Variables
        this.itemType = type
        this.isSelected = selected
        this.isMetricTempUnits = metricTempUnits
        this.elevationString = elevationString
        this.barometerState = barometerState
        this.fullObservation = fullObservation

    }

    /**
     * Sets only the type, the optional text and hasMore; all weather fields stay null.
     */
    constructor(type: WeatherCenterItemType, hasMore: Boolean = false, text: String? = null) {
        this.itemType = type
        this.text = text
        this.weatherObservationData = null
        this.hasMore = hasMore
    }

    /**
     * Always yields a hunt stand row; distance and direction are stored exactly as passed, with no
     * conversion here.
     */
    constructor(markerModel: MarkerModel, windState: Int, distance: Double, direction: Double) {
        this.itemType = WeatherCenterItemType.ITEM_TYPE_HUNT_STAND
        this.weatherObservationData = null
        this.markerModel = markerModel
        this.windState = windState
        this.distance = distance
        this.direction = direction
    }

    /**
     * Always yields a sun and moon row; either argument may be null.
     */
    constructor(celestial: Celestial?, observation: WeatherObservation?) {
        this.celestialData = celestial
        this.weatherObservationData = observation
        this.itemType = WeatherCenterItemType.ITEM_TYPE_SUN_MOON
    }

    constructor(advertisement: Advertisement, type: WeatherCenterItemType) {
        this.advertisement = advertisement
        this.weatherObservationData = null
        this.itemType = type
    }

    /**
     * hasPro defaults to true here, matching the field's own default.
     */
    constructor(type: WeatherCenterItemType, hasPro:Boolean=true, isDaily:Boolean=false) {
        this.itemType = type
        this.hasPro = hasPro
        this.weatherObservationData = null
        this.isDaily = isDaily
    }

    /**
     * Returns the same item, so the call can be chained right after a constructor.
     */
    fun setHasPro(proFlag:Boolean):WeatherCenterItem {hasPro = proFlag; return this }

    /**
     * The adapter matches view types against these ordinals, so a constant with no branch there
     * gets no layout of its own.
     */
    enum class WeatherCenterItemType {
        ITEM_TYPE_SUN_MOON,
        ITEM_TYPE_TEMPERATURE,
        ITEM_TYPE_WIND,
        ITEM_TYPE_STANDS_HEADER,
        ITEM_TYPE_HUNT_STAND,
        ITEM_TYPE_STANDS_FOOTER,
        ITEM_TYPE_BAROMETER,
        WEATHER_HOURLY_HEADER,
        WEATHER_HOURLY_ITEM,
        WEATHER_DAILY_HEADER,
        WEATHER_DAILY_ITEM,
        GEAR_DROP_ADVERTISEMENT,
        GEAR_DROP_BANNER,
        LOADING_HUNT_STAND_CACHE,
        ITEM_TYPE_HUNT_WIND,
        ITEM_TYPE_PLACEHOLDER,
        ITEM_TYPE_NO_STANDS,
        ITEM_TYPE_BASIC_USER
    }

}

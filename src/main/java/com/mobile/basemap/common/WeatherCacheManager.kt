/*
 * Persists weather data for the map screen in a private SharedPreferences file through the
 * saveObject, getObject and removeObject helpers it inherits. Forecast lists are trimmed by time
 * as they are saved, and for some caches again as they are read, so only periods from the current
 * day or hour onward come back. ensureWeatherCache is the entry point that fills these caches: it
 * starts four background requests, and their main-thread callbacks call the save methods. The
 * current-observation and seven-day callbacks share a flag and a holder, so their results are
 * merged whichever one arrives first. Unit and map-button settings are passed straight to
 * SettingsUtils.
 */
package com.mobile.basemap.common

import android.app.Application
import android.content.Context

import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.MainActivity
import com.mobile.basemap.datamodel.WeatherCenterCache
import com.mobile.basemap.datamodel.WindCast
import com.mobile.basemap.datamodel.WindCastCache
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.DefaultMapButtonSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.datamodel.weather.Celestial
import com.mobile.basemap.datamodel.weather.WeatherObservation
import com.mobile.basemap.isSameDay
import com.mobile.basemap.isSameHour
import com.mobile.basemap.parseIsoDateTimeWithZone
import com.mobile.basemap.toUtc
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.SettingsUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Extends AbstractCacheManager, which supplies the sharedPrefs, sharedPrefsName and temporaryCache
 * state used below, so init must set them before any other method runs.
 */
class WeatherCacheManager(private val mApplication: Application) : AbstractCacheManager() {
    companion object {
        private const val PREFS_WEATHER_SIDEBAR_INFO: String = "prefs_weather_sidebar_info"
        private const val PREFS_WEATHER_OBSERVATION_CACHE: String = "prefs_weather_observation_cache"
        private const val PREFS_HOURLY_WEATHER_INFO_CACHE: String = "prefs_hourly_weather_info_cache"
        private const val PREFS_DAILY_WEATHER_INFO_CACHE: String = "prefs_daily_weather_info_cache"
        private const val PREFS_CELESTIAL_INFO = "prefs_celestial_info_cache"
        private const val PREFS_WEATHER_SEARCHED_PLACE_NAME: String = "prefs_weather_searched_place_name"
        private const val PREFS_WEATHER_SEARCHED_LOCATION: String = "prefs_weather_searched_location"
        /**
         * The %s placeholder is filled with the marker id, so each marker gets its own key; marker
         * 42 gives prefs_wind_marker_cache_hourly_42.
         */
        private const val PREFS_WIND_MARKER_CACHE_HOURLY = "prefs_wind_marker_cache_hourly_%s"
        private const val PREFS_WIND_MARKER_CACHE_DAILY = "prefs_wind_marker_cache_daily_%s"
    }


    init {
        // The file name is the package name with Weather appended, so a package a.b stores its
        // data in a.bWeather.
        sharedPrefsName = mApplication.packageName + "Weather"
        sharedPrefs = mApplication.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }


    /**
     * A null argument is ignored and leaves any earlier value in place. The value is stored as it
     * is, with no WeatherCenterCache wrapper and no time filtering, so the getter below has no
     * expiry check.
     */
    fun saveWeatherSidebarInfo(sidebarInfo: WeatherObservation?) {
        if (sidebarInfo == null)
            return

        saveObject(key = PREFS_WEATHER_SIDEBAR_INFO, value = sidebarInfo)
    }

    fun getWeatherSidebarInfo(): WeatherObservation? {
        return getObject(PREFS_WEATHER_SIDEBAR_INFO, WeatherObservation::class.java)
    }

    /**
     * Keeps only periods whose timestamp falls on today's date or later. At 14:00, a period at
     * 09:00 today is kept and one at 23:00 yesterday is dropped. The passed object's periods list
     * is replaced in place, so the caller sees the trimmed list too.
     */
    fun saveWeatherObservation(weatherObservation: WeatherObservation?) {
        if (weatherObservation == null)
            return
        removeObject(PREFS_WEATHER_OBSERVATION_CACHE)
        var periods: ArrayList<WeatherObservation> = ArrayList()
        weatherObservation.periods?.let { it ->
            for (weatherPeriod in it) {
                if (weatherPeriod.timeStamp.dateTime.isSameDay(DateTime.now()) || weatherPeriod.timeStamp.dateTime.isAfterNow) {
                    periods.add(weatherPeriod)
                }
            }
            // Runs only when periods was non-null, so a null list is saved as null rather than as
            // an empty list.
            weatherObservation.periods = periods
        }
        // Wrapped in WeatherCenterCache so the getter can test isExpired.
        saveObject(key = PREFS_WEATHER_OBSERVATION_CACHE, value = WeatherCenterCache(weatherObservation = weatherObservation))
    }

    /**
     * Any exception raised while reading the entry is logged and turned into null. The hourly and
     * daily getters have no such guard.
     */
    fun getWeatherObservation():WeatherObservation? {
        try {
            val weatherCache = getObject(PREFS_WEATHER_OBSERVATION_CACHE, WeatherCenterCache::class.java)
            return if (weatherCache == null || weatherCache?.isExpired ?: false) {
                null
            } else {
                weatherCache.weatherObservation
            }
        }catch (e : Exception) {
            LogUtil.e(e.message ?: "Exception while parsing weather observation.")
        }
        return null
    }

    /**
     * Same as saveWeatherObservation, but the cutoff is the start of the current hour. At 14:20, a
     * 14:00 period is kept and a 13:00 period is dropped.
     */
    fun saveHourlyWeatherObservation(weatherObservation: WeatherObservation?) {
        if (weatherObservation == null)
            return
        removeObject(PREFS_HOURLY_WEATHER_INFO_CACHE)
        val periods: ArrayList<WeatherObservation> = ArrayList()
        weatherObservation.periods?.let { it ->
            for (weatherPeriod in it) {
                if (weatherPeriod.timeStamp.dateTime.isSameHour(DateTime.now()) || weatherPeriod.timeStamp.dateTime.isAfterNow) {
                    periods.add(weatherPeriod)
                }
            }
            weatherObservation.periods = periods
        }
        saveObject(key = PREFS_HOURLY_WEATHER_INFO_CACHE, value = WeatherCenterCache(weatherObservation = weatherObservation))
    }

    /**
     * Trims the list again when it is read, so an entry saved hours ago still returns only the
     * current hour onward. The trimmed list is set on the loaded object only and is not written
     * back to storage.
     */
    fun getHourlyWeatherObservation():WeatherObservation? {
        val weatherCache = getObject(PREFS_HOURLY_WEATHER_INFO_CACHE, WeatherCenterCache::class.java)
        return if (weatherCache == null || weatherCache.isExpired || weatherCache.weatherObservation == null) {
            null
        } else {
            if(weatherCache.weatherObservation?.periods != null && weatherCache.weatherObservation != null) {
                val periods: ArrayList<WeatherObservation> = ArrayList()
                weatherCache.weatherObservation?.periods?.let { it ->
                    for (weatherPeriod in it) {
                        // Built in UTC for this comparison, while the save path uses
                        // DateTime.now() in the default zone.
                        val now = DateTime(DateTimeZone.UTC)
                        if (weatherPeriod.timeStamp.dateTime.isSameHour(now) || weatherPeriod.timeStamp.dateTime.isAfter(now.millis)) {
                            periods.add(weatherPeriod)
                        }
                    }
                    weatherCache.weatherObservation?.periods = periods
                }
            }
            weatherCache.weatherObservation
        }
    }

    /**
     * Uses the same day-based cutoff as saveWeatherObservation, but under its own key. This is the
     * store for the multi-day forecast.
     */
    fun saveDailyWeatherObservation(weatherObservation: WeatherObservation?) {
        if (weatherObservation == null)
            return
        removeObject(PREFS_DAILY_WEATHER_INFO_CACHE)
        val periods: ArrayList<WeatherObservation> = ArrayList()
        weatherObservation.periods?.let { it ->
            for (weatherPeriod in it) {
                if (weatherPeriod.timeStamp.dateTime.isSameDay(DateTime.now()) || weatherPeriod.timeStamp.dateTime.isAfterNow) {
                    periods.add(weatherPeriod)
                }
            }
            weatherObservation.periods = periods
        }
        saveObject(key = PREFS_DAILY_WEATHER_INFO_CACHE, value = WeatherCenterCache(weatherObservation = weatherObservation))
    }

    /**
     * Unlike the hourly getter, it does not filter again on read, so it returns the periods as
     * they were trimmed at save time.
     */
    fun getDailyWeatherObservation():WeatherObservation? {
        val weatherCache = getObject(PREFS_DAILY_WEATHER_INFO_CACHE, WeatherCenterCache::class.java)
        return if (weatherCache == null || weatherCache?.isExpired ?: false) {
            null
        } else {
            weatherCache.weatherObservation
        }
    }

    /**
     * The settings getters and savers below only delegate to SettingsUtils with the application
     * context. The savers ignore a null setting.
     */
    fun getUnits(): UnitsSetting {
        return SettingsUtils.getUnits(mApplication)
    }

    fun getBarometerUnits(): BarometerUnitsSetting {
        return SettingsUtils.getBarometerUnits(mApplication)!!
    }

    fun getDefaultMapButton(): DefaultMapButtonSetting {
        return SettingsUtils.getDefaultMapButton(mApplication)!!
    }

    fun saveUnits(unitsSetting: UnitsSetting?) {
        if (unitsSetting == null) {
            return
        }

        SettingsUtils.saveUnits(mApplication, unitsSetting)
    }

    fun saveBarometerUnits(barometerUnitsSetting: BarometerUnitsSetting?) {
        if (barometerUnitsSetting == null) {
            return
        }

        SettingsUtils.saveBarometerUnits(mApplication, barometerUnitsSetting)
    }

    fun saveDefaultMapButton(defaultMapButtonSetting: DefaultMapButtonSetting?) {
        if (defaultMapButtonSetting == null) {
            return
        }

        SettingsUtils.saveDefaultMapButton(mApplication, defaultMapButtonSetting)
    }

    /**
     * Place name and coordinates go under two separate keys, so each getter can return a value
     * even if the other key is missing.
     */
    fun storeSearchedResults(placeName : String, latLng : LatLng){
        saveObject(key = PREFS_WEATHER_SEARCHED_PLACE_NAME, value = placeName)
        saveObject(key = PREFS_WEATHER_SEARCHED_LOCATION, value = latLng)
    }

    fun getSearchedPlaceName() : String? {
        return getObject(key = PREFS_WEATHER_SEARCHED_PLACE_NAME, clazz = String::class.java)
    }

    fun getSearchedLocation() : LatLng? {
        return getObject(key = PREFS_WEATHER_SEARCHED_LOCATION, clazz = LatLng::class.java)
    }

    /**
     * Each key is removed only if present. commit() writes synchronously, and the temporaryCache
     * entry for the same key is dropped as well, so a later getObject cannot return the old value.
     */
    fun clearSearchedLocation(){
        if (sharedPrefs.contains(PREFS_WEATHER_SEARCHED_PLACE_NAME)) {
            sharedPrefs.edit().remove(PREFS_WEATHER_SEARCHED_PLACE_NAME).commit()
            temporaryCache.remove(PREFS_WEATHER_SEARCHED_PLACE_NAME)
        }
        if (sharedPrefs.contains(PREFS_WEATHER_SEARCHED_LOCATION)) {
            sharedPrefs.edit().remove(PREFS_WEATHER_SEARCHED_LOCATION).commit()
            temporaryCache.remove(PREFS_WEATHER_SEARCHED_LOCATION)
        }
    }

    /**
     * Clears the four time-based caches only. Sidebar info, searched place, per-marker wind caches
     * and settings are left as they are.
     */
    fun clearCache() {
        removeObject(PREFS_CELESTIAL_INFO)
        removeObject(PREFS_DAILY_WEATHER_INFO_CACHE)
        removeObject(PREFS_WEATHER_OBSERVATION_CACHE)
        removeObject(PREFS_HOURLY_WEATHER_INFO_CACHE)
    }

    /**
     * The celestial data uses the same WeatherCenterCache wrapper, so it shares its isExpired
     * check.
     */
    fun saveCelestial(celestial: Celestial){
        removeObject(PREFS_CELESTIAL_INFO)
        saveObject(key = PREFS_CELESTIAL_INFO, value = WeatherCenterCache(celestial = celestial))
    }

    fun getSavedCelestial(): Celestial? {
        // Returns null when nothing is stored and also when the stored entry has expired.
        val it =  getObject(PREFS_CELESTIAL_INFO, WeatherCenterCache::class.java)?: return null
        if(!it.isExpired){
            return it.celestial
        }
        return null
    }

    /**
     * Each call replaces the earlier list for this marker. No time filtering happens here; it is
     * done when the list is read.
     */
    fun saveMarkerHourlyWindCache(windCasts: ArrayList<WindCast>, markerId: Long) {
        val key = String.format(PREFS_WIND_MARKER_CACHE_HOURLY, markerId)
        saveObject(key = key, value = WindCastCache(windCasts = windCasts))
    }

    fun saveMarkerDailyWindCache(windCasts: ArrayList<WindCast>, markerId: Long) {
        val key = String.format(PREFS_WIND_MARKER_CACHE_DAILY, markerId)
        saveObject(key = key, value = WindCastCache(windCasts = windCasts))
    }

    /**
     * Keeps wind casts from the current hour onward, judged by parsing each timestamp string. A
     * null cache returns null. The trimmed list replaces windCasts on the returned object only and
     * is not saved back.
     */
    fun getMarkerHourlyWindCache(markerId : Long) : WindCastCache? {
        val key = String.format(PREFS_WIND_MARKER_CACHE_HOURLY, markerId)
        val cache = getObject(key = key, clazz = WindCastCache::class.java)
        val valid = ArrayList<WindCast>()
        cache?.windCasts?.forEach {
            if(it.timeStamp.parseIsoDateTimeWithZone().isSameHour(DateTime.now()) || it.timeStamp.parseIsoDateTimeWithZone().isAfterNow){
                valid.add(it)
            }
        }
        cache?.windCasts = ArrayList(valid)
        return cache
    }

    /**
     * Same as the hourly version, but it keeps casts from any time today onward, today taken in the cast's own (the place's) offset.
     */
    fun getMarkerDailyWindCache(markerId : Long) : WindCastCache? {
        val key = String.format(PREFS_WIND_MARKER_CACHE_DAILY, markerId)
        val cache = getObject(key = key, clazz = WindCastCache::class.java)
        val valid = ArrayList<WindCast>()
        cache?.windCasts?.forEach {
            if(it.date.let { date -> date.isSameDay(DateTime.now()) || date.isAfterNow }){
                valid.add(it)
            }
        }
        cache?.windCasts = ArrayList(valid)
        return cache
    }

    /**
     * Removes both the daily and hourly entries for the marker. A null id does nothing.
     */
    fun clearMarkerWindCache(markerId: Long?) {
        if (markerId != null) {
            val dailyKey = String.format(PREFS_WIND_MARKER_CACHE_DAILY, markerId)
            removeObject(dailyKey)
            val hourlyKey = String.format(PREFS_WIND_MARKER_CACHE_HOURLY, markerId)
            removeObject(hourlyKey)
        }
    }

    /**
     * Returns at once if the activity has already been released. The four requests run on the io
     * scheduler and deliver on the main thread, so the shared locals below are only read and
     * written on that one thread.
     */
    fun ensureWeatherCache(mainActivityRef: WeakReference<MainActivity>, latLng: LatLng) {
        val activity = mainActivityRef.get() ?: return
        // While the current observation is still loading, the forecast is held here and merged into it on arrival
        var loadingCurrentObservation: Boolean = true
        // Holds the seven-day result if it arrives before the current observation.
        var oneDayForecast : WeatherObservation? = null
        val manager = this
        // Requests the current observation. The third argument is 0 here and 7 in the next
        // request.
        activity.disposables.add(activity.dataModel.getWeatherForLocation(latLng.latitude,  latLng.longitude, 0, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { weatherObservation ->
                            loadingCurrentObservation = false
                            if (weatherObservation != null) {
                                // If the seven-day forecast arrived first, its periods replace
                                // those of the current observation before saving, so the saved
                                // observation carries the forecast list either way.
                                oneDayForecast?.let { currentObservation ->
                                    currentObservation.periods?.let{
                                        weatherObservation.periods = it
                                    }
                                }
                                manager.saveWeatherObservation(weatherObservation)
                                // Prefetches the current weather icon into Glide's cache. The URL
                                // is the base URL joined to the icon name.
                                Glide.with(activity.applicationContext).downloadOnly().load(weatherObservation.weatherIconBaseUrl + weatherObservation.weatherIcon).submit()
                            }
                        },
                        { it?.printStackTrace() })
        )

        // Requests the seven-day forecast.
        activity.disposables.add(activity.mDataModel.getWeatherForLocation(latLng.latitude,  latLng.longitude, 7, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { weatherObservation ->
                            if (weatherObservation != null) {
                                // When the current observation is already saved, this reads it
                                // back, swaps in the forecast periods and saves it again. Either
                                // way the forecast is saved in the daily cache.
                                // getWeatherObservation can return null, and in that case only the
                                // daily save and the icon prefetch have any effect.
                                if(!loadingCurrentObservation) {
                                    var currentObservation: WeatherObservation? = manager.getWeatherObservation()
                                    currentObservation?.periods = weatherObservation.periods
                                    manager.saveWeatherObservation(currentObservation)
                                } else {
                                    // The current observation is still loading, so this result is
                                    // kept for the first callback to merge.
                                    oneDayForecast = weatherObservation
                                }
                                manager.saveDailyWeatherObservation(weatherObservation)
                                weatherObservation.periods?.let { periods ->
                                    for(period in periods) {
                                        var imgUrl = period.weatherIconBaseUrl
                                        val imgPath = period.weatherIcon
                                        // A period's own base URL and icon are used only when
                                        // the base URL is non-null and the icon name is
                                        // non-empty. Otherwise the observation-level icon is
                                        // fetched instead.
                                        var iconUrl = if(imgUrl != null && imgPath.length > 0) imgUrl + imgPath
                                                else weatherObservation.weatherIconBaseUrl + weatherObservation.weatherIcon
                                        Glide.with(activity.applicationContext).downloadOnly().load(iconUrl).submit()
                                    }
                                }
                            }
                        },
                        { it?.printStackTrace() })
        )

        // The range starts at midnight on the first day of the current month. endDate keeps the
        // current time of day and is used only to read the month length.
        val startDate = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
        val endDate = DateTime.now().dayOfMonth().withMaximumValue()

        // The count passed is the number of days in the current month, for example 31 in a 31-day
        // month, starting from startDate converted by toUtc.
        activity.disposables.add(activity.mDataModel.getCelestialForLocation(latLng.latitude, latLng.longitude, endDate.dayOfMonth().maximumValue, startDate.millis.toUtc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it != null) {
                                manager.saveCelestial(it)
                            }
                        },
                        { error ->
                            error?.printStackTrace()
                        }
                )
        )

        // Requests hourly data with 48 as the count. The result is trimmed to the current hour
        // onward by saveHourlyWeatherObservation, and then each period's icon is prefetched.
        activity.disposables.add(activity.mDataModel.getHourlyWeatherForLocation(latLng.latitude, latLng.longitude, 48)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { weatherObservation ->
                            if (weatherObservation != null) {
                                manager.saveHourlyWeatherObservation(weatherObservation)
                                weatherObservation.periods?.let { periods ->
                                    for(period in periods) {
                                        var imgUrl = period.weatherIconBaseUrl
                                        val imgPath = period.weatherIcon
                                        // Uses the same icon URL fallback as the seven-day
                                        // callback.
                                        var iconUrl = if(imgUrl != null && imgPath.length > 0) imgUrl + imgPath else weatherObservation.weatherIconBaseUrl + weatherObservation.weatherIcon
                                        Glide.with(activity.applicationContext).downloadOnly().load(iconUrl).submit()
                                    }
                                }
                            }
                        },
                        { it?.printStackTrace() })
        )
    }


}

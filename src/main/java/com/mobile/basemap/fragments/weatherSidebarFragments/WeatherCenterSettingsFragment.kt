/*
 * Shows a settings screen for the weather center with three radio groups: the default map button,
 * the measurement units and the barometer units. Each choice is read from and written to the
 * injected WeatherCacheManager. onCreate injects the dependencies, and onCreateView inflates the
 * layout and attaches the radio listeners. setupUI then reads each stored setting, stores a
 * default when none is cached, and checks the matching button. A map button choice also loads its
 * preview icon through Glide, and a units choice is also pushed to the UomManager singleton.
 */
package com.mobile.basemap.fragments.weatherSidebarFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.common.WeatherCacheManager
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.DefaultMapButtonSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting

import javax.inject.Inject

class WeatherCenterSettingsFragment : Fragment(), View.OnClickListener {

    /**
     * Assigned in onCreateView; every helper that looks up views goes through it, so none of them
     * may run before inflation.
     */
    private lateinit var root: View

    @Inject
    internal lateinit var weatherCacheManager: WeatherCacheManager

    /**
     * Injection must happen here, before onCreateView, because setupUI reads weatherCacheManager
     * and an unset lateinit property throws on access.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (context?.applicationContext as BaseMap).netComponent?.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_center_settings, container, false)

        /**
         * Set listeners between UI elements and methods
         */
        root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.btnForecast -> setAndStoreDefaultMapButton(
                        R.drawable.default_weather_icon_forecast_map, DefaultMapButtonSetting.FORECAST)
                    R.id.btnWind -> setAndStoreDefaultMapButton(
                        R.drawable.default_weather_icon_wind_map, DefaultMapButtonSetting.WIND)
                    R.id.btnMoon -> setAndStoreDefaultMapButton(
                        R.drawable.default_weather_icon_moon_map, DefaultMapButtonSetting.MOON)
                    R.id.btnSunrise -> setAndStoreDefaultMapButton(
                        R.drawable.default_weather_icon_sunrise_map, DefaultMapButtonSetting.SUNRISE)
                    R.id.btnSunset -> setAndStoreDefaultMapButton(
                        R.drawable.default_weather_icon_sunset_map, DefaultMapButtonSetting.SUNSET)
                    R.id.btnBarometer -> setAndStoreDefaultMapButton(
                        R.drawable.default_weather_icon_pressure_map, DefaultMapButtonSetting.BAROMETER)
                }
            }

        root.findViewById<RadioGroup>(R.id.rgMeasurementsButtons)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.btnImperial -> setAndStoreUnits(UnitsSetting.IMPERIAL)
                    R.id.btnMetric ->setAndStoreUnits(UnitsSetting.METRIC)
                }
            }

        root.findViewById<RadioGroup>(R.id.rgBarometerButtons)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.btnInhg -> setAndStoreBarometerUnits(BarometerUnitsSetting.INHG)
                    R.id.btnMbar -> setAndStoreBarometerUnits(BarometerUnitsSetting.MBAR)
                }
            }

        // Must stay after the listeners are attached. If it ran first, check() would change the
        // buttons without loading the preview icon or updating UomManager for the stored choice.
        setupUI()

        return root
    }

    private fun setupUI() {
        /**
         * Default Map Button Setting
         */
        setupDefaultMapButton()

        /**
         * Units Setting
         */
        setupUnits()

        /**
         * Barometer Units Setting
         */
        setupBarometerUnits()

    }

    private fun setupDefaultMapButton() {
        // A null result means nothing is cached yet. FORECAST is stored as the default in that
        // case. Example: on a first run FORECAST is saved and its icon loaded, then
        // check(btnForecast) fires the listener, which saves and loads it a second time.
        var defaultMapButton = weatherCacheManager.getDefaultMapButton()
        if(defaultMapButton == null){
            defaultMapButton = DefaultMapButtonSetting.FORECAST
            setAndStoreDefaultMapButton(R.drawable.default_weather_icon_forecast_map, defaultMapButton)
        }

        when(defaultMapButton) {
            DefaultMapButtonSetting.BAROMETER -> root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons).check(R.id.btnBarometer)
            DefaultMapButtonSetting.SUNSET -> root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons).check(R.id.btnSunset)
            DefaultMapButtonSetting.SUNRISE -> root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons).check(R.id.btnSunrise)
            DefaultMapButtonSetting.MOON -> root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons).check(R.id.btnMoon)
            DefaultMapButtonSetting.WIND -> root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons).check(R.id.btnWind)
            DefaultMapButtonSetting.FORECAST -> root.findViewById<RadioGroup>(R.id.rgDefaultMapIcons).check(R.id.btnForecast)
            else -> return
        }
    }

    /**
     * Shared by the radio listener and the first-run default, so the preview icon and the stored
     * value change together.
     */
    private fun setAndStoreDefaultMapButton(resourceId: Int, defaultMapButton: DefaultMapButtonSetting) {
        setMapDefaultIcon(resourceId)
        saveDefaultMapButtonToCache(defaultMapButton)
    }

    private fun setMapDefaultIcon(resourceId: Int){
        // Glide is given the host activity, so the icon load is skipped when the fragment is not
        // attached. The stored setting is still saved by the caller.
        val activity = activity
        if(activity != null) {
            // DiskCacheStrategy.ALL lets Glide keep the loaded drawable in its disk cache, so
            // switching back to an icon shown before can be served from there.
            Glide.with(activity)
                .load(resourceId)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .into(root.findViewById<ImageView>(R.id.ivDefaultMapIcon))
        }
    }

    private fun saveDefaultMapButtonToCache(defaultMapButton: DefaultMapButtonSetting) {
        weatherCacheManager.saveDefaultMapButton(defaultMapButton)
    }

    /**
     * Units Setting
     */
    private fun setupUnits() {
        // Same pattern as the map button: a missing value defaults to IMPERIAL, and that default
        // is saved before the matching button is checked.
        var units = weatherCacheManager.getUnits()
        if(units == null){
            units = UnitsSetting.IMPERIAL
            setAndStoreUnits(units)
        }

        when(units) {
            UnitsSetting.IMPERIAL -> root.findViewById<RadioGroup>(R.id.rgMeasurementsButtons).check(R.id.btnImperial)
            UnitsSetting.METRIC -> root.findViewById<RadioGroup>(R.id.rgMeasurementsButtons).check(R.id.btnMetric)
            else -> return
        }
    }

    /**
     * Writes the cache before updating the UomManager singleton, so both hold the same units after
     * the call.
     */
    private fun setAndStoreUnits(units: UnitsSetting){
        saveUnitsToCache(units)
        UomManager.getInstance().setUom(units)
    }

    private fun saveUnitsToCache(units: UnitsSetting){
        weatherCacheManager.saveUnits(units)
    }

    /**
     * Barometer Units Setting
     */
    private fun setupBarometerUnits() {
        // A missing barometer unit defaults to INHG. As with the other settings, the following
        // check() fires the listener and saves it again.
        var barometerUnits = weatherCacheManager.getBarometerUnits()
        if(barometerUnits == null){
            barometerUnits = BarometerUnitsSetting.INHG
            setAndStoreBarometerUnits(barometerUnits)
        }

        when(barometerUnits) {
            BarometerUnitsSetting.INHG -> root.findViewById<RadioGroup>(R.id.rgBarometerButtons).check(R.id.btnInhg)
            BarometerUnitsSetting.MBAR -> root.findViewById<RadioGroup>(R.id.rgBarometerButtons).check(R.id.btnMbar)
            else -> return
        }
    }

    /**
     * Unlike the units setting, this only updates the cache; no other component is notified here.
     */
    private fun setAndStoreBarometerUnits(barometerUnits: BarometerUnitsSetting) {
        saveBarometerUnitsToCache(barometerUnits)
    }

    private fun saveBarometerUnitsToCache(barometerUnits: BarometerUnitsSetting) {
        weatherCacheManager.saveBarometerUnits(barometerUnits)
    }

    override fun onClick(v: View) {
    }

    companion object {
        const val TAG = "WeatherCenterSettingsFragment"

        /**
         * Takes no arguments; all initial state comes from WeatherCacheManager when the view is
         * created.
         */
        @JvmStatic
        fun newInstance() =
            WeatherCenterSettingsFragment()
    }
}

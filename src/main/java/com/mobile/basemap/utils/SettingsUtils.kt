/*
 * Reads and writes user settings in one private SharedPreferences file, with each key taken from a
 * string resource. Enum-like settings are stored as their integer id written as a string, and each
 * type's getById turns that id back into the enum. Flags are stored as plain booleans. The getters
 * can be called in any order, and a missing key falls back to a fixed default.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.content.SharedPreferences
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.enums.settings.BarometerUnitsSetting
import com.mobile.basemap.datamodel.enums.settings.CoordsSetting
import com.mobile.basemap.datamodel.enums.settings.DefaultMapButtonSetting
import com.mobile.basemap.datamodel.enums.settings.DownloadLocationSetting
import com.mobile.basemap.datamodel.enums.settings.SyncingSetting
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting

object SettingsUtils {
    /**
     * Reads the value as a string and parses it to an Int. A missing key yields "1", so an unset
     * setting resolves to id 1, and a stored string that is not a number makes toInt throw.
     */
    private fun getSharedPreferencesIntValue(context: Context, id: Int) = context.getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE)
        .getString(context.resources.getString(id), "1")!!.toInt()

    /**
     * Writes the id as a string so it matches what the int getter parses back; for example, id 2
     * is stored as "2". apply writes to disk in the background, but later reads in this process
     * already see the new value.
     */
    private fun saveSharedPreferencesIntValue(context: Context, id: Int, value: Int) {
        with(context.getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE).edit()) {
            putString(context.resources.getString(id), value.toString())
            apply()
        }
    }

    /**
     * Missing boolean keys default to true, so every flag is on until it is saved as false.
     */
    private fun getSharedPreferencesBooleanValue(context: Context, id: Int) = context.getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE)
        .getBoolean(context.resources.getString(id), true)

    private fun saveSharedPreferencesBooleanValue(context: Context, id: Int, value: Boolean) {
        with(context.getSharedPreferences("com.mobile.basemap", Context.MODE_PRIVATE).edit()) {
            putBoolean(context.resources.getString(id), value)
            apply()
        }
    }

    /**
     * Each enum getter maps the stored id through getById, which decides what the default id 1
     * selects.
     */
    fun getSyncing(context: Context) = SyncingSetting.getById(getSharedPreferencesIntValue(context, R.string.settings_key_syncing))

    fun getDownloadLocation(context: Context) = DownloadLocationSetting.getById(getSharedPreferencesIntValue(context, R.string.settings_key_download_location))

    fun getMapRotation(context: Context) = getSharedPreferencesBooleanValue(context, R.string.settings_key_map_rotation)

    fun getLabelOfflineMapVisibility(context: Context) = getSharedPreferencesBooleanValue(context, R.string.settings_key_offline_maps_labels)

    fun getOfflineMapVisibilityInOnline(context: Context) = getSharedPreferencesBooleanValue(context, R.string.settings_key_offline_maps_visiblity)

    fun saveOfflineMapVisibilityInOnline(context: Context, value: Boolean) {
        saveSharedPreferencesBooleanValue(context, R.string.settings_key_offline_maps_visiblity, value)
    }

    fun getUnits(context: Context) = UnitsSetting.getById(getSharedPreferencesIntValue(context, R.string.settings_key_units))

    fun getCoords(context: Context) = CoordsSetting.getById(getSharedPreferencesIntValue(context, R.string.settings_key_coords))

    fun getBarometerUnits(context: Context) = BarometerUnitsSetting.getById(getSharedPreferencesIntValue(context, R.string.settings_key_barometer_units))

    fun getDefaultMapButton(context: Context) = DefaultMapButtonSetting.getById(getSharedPreferencesIntValue(context, R.string.settings_key_default_map_button))

    fun saveUnits(context: Context, unitsSetting: UnitsSetting) {
        saveSharedPreferencesIntValue(context, R.string.settings_key_units, unitsSetting.id)
    }

    fun saveBarometerUnits(context: Context, barometerUnitsSetting: BarometerUnitsSetting) {
        saveSharedPreferencesIntValue(
            context,
            R.string.settings_key_barometer_units,
            barometerUnitsSetting.id
        )
    }

    fun saveDefaultMapButton(context: Context, defaultMapButtonSetting: DefaultMapButtonSetting) {
        saveSharedPreferencesIntValue(
            context,
            R.string.settings_key_default_map_button,
            defaultMapButtonSetting.id
        )
    }
}

/*
 * Lists map button settings with fixed integer ids; getById searches values() in order and returns
 * null for unknown ids like 0 or 7.
 */
package com.mobile.basemap.datamodel.enums.settings

enum class DefaultMapButtonSetting(val id: Int) {
    FORECAST(id = 1),
    WIND(id = 2),
    MOON(id = 3),
    SUNRISE(id = 4),
    SUNSET(id = 5),
    BAROMETER(id = 6);

    companion object {
        fun getById(id: Int): DefaultMapButtonSetting? {
            for (env in values()) {
                if (env.id == id) {
                    return env
                }
            }
            return null
        }
    }
}

/*
 * Maps stored integer ids to barometer unit settings; getById scans all constants and returns null
 * for an unmatched id such as 3.
 */
package com.mobile.basemap.datamodel.enums.settings

enum class BarometerUnitsSetting(val id: Int) {
    INHG(id = 1),
    MBAR(id = 2);

    companion object {
        fun getById(id: Int): BarometerUnitsSetting? {
            for (env in values()) {
                if (env.id == id) {
                    return env
                }
            }
            return null
        }
    }
}

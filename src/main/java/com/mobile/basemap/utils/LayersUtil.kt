/*
 * Defines integer map-layer mode codes 0 to 6 and predicates that test a mode value against them.
 * Each single-mode check uses equality, so a value outside 0 to 6 makes every predicate false. The
 * grouped checks combine the single ones.
 */
package com.mobile.basemap.utils

object LayersUtil {
    @JvmField
    val MODE_NORMAL = 0
    @JvmField
    val MODE_CACHED_MAP = 1
    @JvmField
    val MODE_STANDARD_MAP = 2
    @JvmField
    val MODE_CUSTOM_MAP_HIGH_RES = 3
    @JvmField
    val MODE_CUSTOM_MAP_WIDE_VIEW_TOPO = 4
    @JvmField
    val MODE_GEAR_DROP = 5
    @JvmField
    val MODE_NEW_OFFLINE_MAP = 6

    fun isNewOfflineMapMode(mode: Int): Boolean {
        return MODE_NEW_OFFLINE_MAP == mode
    }

    /**
     * Covers high-res (3) and wide-view topo (4) only.
     */
    fun isCustomMapMode(mode: Int): Boolean {
        return isCustomMapHighResMode(mode) || isCustomMapWideViewTopoMode(mode)
    }

    fun isCustomMapHighResMode(mode: Int): Boolean {
        return MODE_CUSTOM_MAP_HIGH_RES == mode
    }

    fun isCustomMapWideViewTopoMode(mode: Int): Boolean {
        return MODE_CUSTOM_MAP_WIDE_VIEW_TOPO == mode
    }

    fun isStandardMapMode(mode: Int): Boolean {
        return MODE_STANDARD_MAP == mode
    }

    /**
     * True for 2, 3, 4 and 6; normal (0), cached (1) and gear drop (5) return false.
     */
    fun isCreateMapMode(mode: Int): Boolean {
        return isStandardMapMode(mode) ||
                isCustomMapMode(mode) ||
                isNewOfflineMapMode(mode)
    }

    fun isCachedMapMode(mode: Int): Boolean {
        return MODE_CACHED_MAP == mode
    }

    fun isNormalMode(mode: Int): Boolean {
        return MODE_NORMAL == mode
    }

    fun isGearDropMode(mode: Int): Boolean {
        return MODE_GEAR_DROP == mode
    }
}

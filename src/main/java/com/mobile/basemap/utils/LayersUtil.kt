package com.mobile.basemap.utils

/**
 * Modes are plain ints compared for equality, so a value outside 0..6 matches none of the
 * predicates.
 */
object LayersUtil {
    /**
     * JvmField exposes each mode to Java callers as a static field rather than a getter.
     */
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

    fun isNewOfflineMapMode(mCurrentMode: Int): Boolean {
        return MODE_NEW_OFFLINE_MAP == mCurrentMode
    }

    fun isCustomMapMode(mCurrentMode: Int): Boolean {
        return isCustomMapHighResMode(mCurrentMode) || isCustomMapWideViewTopoMode(mCurrentMode)
    }

    fun isCustomMapHighResMode(mCurrentMode: Int): Boolean {
        return MODE_CUSTOM_MAP_HIGH_RES == mCurrentMode
    }

    fun isCustomMapWideViewTopoMode(mCurrentMode: Int): Boolean {
        return MODE_CUSTOM_MAP_WIDE_VIEW_TOPO == mCurrentMode
    }

    fun isStandardMapMode(mCurrentMode: Int): Boolean {
        return MODE_STANDARD_MAP == mCurrentMode
    }

    /**
     * Create-map modes are 2, 3, 4 and 6. Normal, cached-map and gear-drop modes are not included.
     */
    fun isCreateMapMode(mCurrentMode: Int): Boolean {
        return isStandardMapMode(mCurrentMode) ||
                isCustomMapMode(mCurrentMode) ||
                isNewOfflineMapMode(mCurrentMode)
    }

    fun isCachedMapMode(mCurrentMode: Int): Boolean {
        return MODE_CACHED_MAP == mCurrentMode
    }

    fun isNormalMode(mCurrentMode: Int): Boolean {
        return MODE_NORMAL == mCurrentMode
    }

    fun isGearDropMode(mCurrentMode: Int): Boolean {
        return MODE_GEAR_DROP == mCurrentMode
    }
}

/*
 * Stores the current gear drop, the user's rank and streak as objects in a dedicated
 * SharedPreferences file through the saveObject, getObject and removeObject helpers of
 * AbstractCacheManager. Each kind of value lives under its own key, and each getter returns null
 * when nothing has been stored under that key.
 */
package com.mobile.basemap.common

import android.app.Application
import android.content.Context
import com.mobile.basemap.datamodel.GearDropModel
import com.mobile.basemap.datamodel.GearDropStreak

/**
 * Facade for gear drop data in app cache.
 *
 * @param application Global application context
 */
class GearDropCacheManager(val application: Application) : AbstractCacheManager() {

    private val prefsGearDropModel = "prefs_gear_drop_model"
    private val prefsGearDropRank = "prefs_gear_drop_rank"
    private val prefsGearDropStreak = "prefs_gear_drop_streak"

    init {
        // The file name is built from the package name plus a suffix so it stays apart from other
        // preference files; both fields must be set here before any save or get call.
        sharedPrefsName = application.packageName + "GearDrop"
        sharedPrefs = application.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }

    /*
     * GearDropModel
     */

    fun saveGearDropModel(gearDrop: GearDropModel) {
        val oldGearDrop = getGearDropCache()
        if (oldGearDrop != null && oldGearDrop.gearDropId != gearDrop.gearDropId) {
            removeObject(prefsGearDropRank)
            removeObject(prefsGearDropStreak)
        }
        saveObject(prefsGearDropModel, gearDrop)
    }

    /**
     * Removes only the model; rank and streak stay cached under their own keys.
     */
    fun removeGearDropModel() {
        removeObject(prefsGearDropModel)
    }

    fun getGearDropCache(): GearDropModel? {
        return getObject(prefsGearDropModel, GearDropModel::class.java)
    }

    /*
     * GearDropRank
     */

    fun saveGearDropRank(rank: Int) {
        saveObject<Int>(prefsGearDropRank, rank)
    }

    fun getGearDropRank(): Int? {
        return getObject(prefsGearDropRank, Int::class.java)
    }

    /*
     * GearDropStreak
     */
    fun getGearDropStreak(): GearDropStreak? {
        return getObject(prefsGearDropStreak, GearDropStreak::class.java)
    }

    /**
     * A null streak is ignored, so any previously stored streak stays in place rather than being
     * cleared.
     */
    fun saveGearDropStreak(streak: GearDropStreak?) {
        if (streak == null) {
            return
        }
        saveObject(prefsGearDropStreak, streak)
    }
}

/*
 * Keeps an in-progress harvest log and the options picked for it, along with cached lists of hunt
 * types, species and traps. Everything lives in one private shared-preferences file, written and
 * read through the inherited saveObject and getObject helpers. Each value has its own fixed key,
 * so a save replaces only that key's previous value. The lists are saved as Lists but read back as
 * arrays, then narrowed to enabled entries, and species and traps also to one hunt type.
 * isCacheValid checks only the timestamp written by saveCacheDate, never the lists, so the date
 * has to be saved whenever the lists are.
 */
package com.mobile.basemap.common

import android.app.Application
import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.api.responses.HuntTypes
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.harvest.HarvestLogModel
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval

class HarvestLogCacheManager(val application: Application) : AbstractCacheManager() {
    private val prefsHarvestLogModel = "prefs_harvest_log_model"
    private val prefsHarvestState = "prefs_harvest_state"
    private val prefsHarvestHuntType = "prefs_harvest_hunt_type"
    private val prefsHarvestSpecies = "prefs_harvest_species"
    private val prefsHarvestTrap = "prefs_harvest_trap"
    private val prefsHarvestPhotoLatLng = "prefs_harvest_photo_lat_lng"
    private val prefsHarvestHuntTypeCache = "prefs_harvest_hunt_type_cache"
    private val prefsHarvestSpeciesCache = "prefs_harvest_species_cache"
    private val prefsHarvestTrapCache = "prefs_harvest_trap_cache"
    private val prefsHarvestCacheDate = "prefs_harvest_cache_date"
    private val maxHarvestCacheAge = 259200 // seconds (3 days)

    /**
     * Sets the inherited preferences name and handle while the object is built, before any save or
     * get call. Every instance uses the same private file, named from the package name plus
     * HarvestLogs.
     */
    init {
        sharedPrefsName = application.packageName + "HarvestLogs"
        sharedPrefs = application.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }

    fun saveHarvestLogCache(harvestLogModel: HarvestLogModel) {
        saveObject(prefsHarvestLogModel, harvestLogModel)
    }

    fun getHarvestLogCache(): HarvestLogModel? {
        return getObject(prefsHarvestLogModel, HarvestLogModel::class.java)
    }

    fun saveHarvestLogState(state: State) {
        saveObject(prefsHarvestState, state)
    }

    fun getHarvestLogState(): State? {
        return getObject(prefsHarvestState, State::class.java)
    }

    fun saveHarvestLogHuntType(huntType: Int) {
        saveObject(prefsHarvestHuntType, huntType)
    }

    fun getHarvestLogHuntType(): Int? {
        return getObject(prefsHarvestHuntType, Int::class.java)
    }
    
    fun saveHarvestLogSpecies(species: String) {
        saveObject(prefsHarvestSpecies, species)
    }

    fun getHarvestLogSpecies(): String? {
        return getObject(prefsHarvestSpecies, String::class.java)
    }

    fun saveHarvestLogTrap(trap: String) {
        saveObject(prefsHarvestTrap, trap)
    }

    fun getHarvestLogTrap(): String? {
        return getObject(prefsHarvestTrap, String::class.java)
    }

    fun saveHarvestLogPhotoLatLng(latLng: LatLng) {
        saveObject(prefsHarvestPhotoLatLng, latLng)
    }

    fun getHarvestLogPhotoLatLng(): LatLng? {
        return getObject(prefsHarvestPhotoLatLng, LatLng::class.java)
    }

    fun getHarvestHuntTypeCache(): List<HuntTypes>? {
        // A null from getObject passes through as null. Otherwise the result holds only enabled
        // hunt types and may be empty.
        val huntTypes = getObject(prefsHarvestHuntTypeCache, Array<HuntTypes>::class.java)
        return huntTypes?.asList()?.filter { it.enabled }
    }

    /**
     * Keeps entries whose huntTypeId equals the argument and that are enabled. With no match the
     * result is an empty list, not null.
     */
    fun getHarvestSpeciesCache(huntTypeId: Int): List<SpeciesType>? {
        val species = getObject(prefsHarvestSpeciesCache, Array<SpeciesType>::class.java)
        return species?.asList()?.filter { it.huntTypeId == huntTypeId && it.enabled }
    }

    fun getHarvestTrapCache(huntTypeId: Int): List<Trap>? {
        val traps = getObject(prefsHarvestTrapCache, Array<Trap>::class.java)
        return traps?.asList()?.filter { it.huntTypeId == huntTypeId && it.enabled }
    }

    /**
     * Searches every cached species, disabled ones included, unlike getHarvestSpeciesCache.
     * Returns null when the cache is missing or no entry has this id.
     */
    fun getHarvestSpeciesById(id: Int): SpeciesType? {
        val species = getObject(prefsHarvestSpeciesCache, Array<SpeciesType>::class.java)
        return species?.asList()?.find { it.id == id }
    }

    /**
     * Reads the trap cache, with no enabled or hunt-type filter. Returns the first trap with a
     * matching id, or null.
     */
    fun getHarvestWeaponById(id: Int): Trap? {
        val traps = getObject(prefsHarvestTrapCache, Array<Trap>::class.java)
        return traps?.asList()?.find { it.id == id }
    }

    fun saveHarvestHuntTypeCache(huntTypes: List<HuntTypes>) {
        saveObject(prefsHarvestHuntTypeCache, huntTypes)
    }

    fun saveHarvestSpeciesCache(species: List<SpeciesType>) {
        saveObject(prefsHarvestSpeciesCache, species)
    }

    fun saveHarvestTrapsCache(traps: List<Trap>) {
        saveObject(prefsHarvestTrapCache, traps)
    }

    /**
     * Stores the current time as UTC epoch milliseconds, the value isCacheValid reads back as a
     * Long.
     */
    fun saveCacheDate() {
        saveObject(prefsHarvestCacheDate, DateTime.now(DateTimeZone.UTC).millis)
    }

    /**
     * Valid only when a date was saved and it is less than three days old. Saved 2 days ago:
     * 172800 s < 259200, so true. Saved exactly 3 days ago: 259200 is not < 259200, so false.
     */
    fun isCacheValid(): Boolean {
        val cacheDate = getObject(prefsHarvestCacheDate, Long::class.java)

        if (cacheDate != null) {
            val now = DateTime.now(DateTimeZone.UTC).millis

            // A saved date equal to or later than now, such as after the clock moved back, falls
            // through to false.
            if (now > cacheDate) {
                val interval = Interval(cacheDate, now)
                // Integer division drops the leftover milliseconds, so 259199.9 s counts as 259199
                // and is still valid.
                val timeDuration = interval.toDurationMillis() / 1000 // get difference in seconds

                return timeDuration < maxHarvestCacheAge
            }
        }

        return false
    }
}

/*
 * Keeps key/value data in a synchronized in-memory map and also persists each added value, through
 * AbstractCacheManager, to a private preferences file named from the package name. Reads, removals
 * and contains checks use only the in-memory map, which starts empty for each instance.
 */
package com.mobile.basemap.common

import android.app.Application
import android.content.Context

@Suppress("unused")
class ConversionDataCacheManagerImpl(val application: Application) : ConversionDataCacheManager, AbstractCacheManager() {

    private val cache = mutableMapOf<String, Any>()

    init {
        // init sets the lateinit fields before any cache method can run.
        sharedPrefsName = "${application.packageName}AppsFlyerConversionData"
        sharedPrefs = application.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
    }

    @Synchronized
    override fun add(key: String, value: Any?) {
        // Null values are ignored rather than stored.
        if (value != null) {
            cache[key] = value
            saveObject(key, value)
        }
    }

    @Synchronized
    override fun remove(key: String) {
        cache.remove(key)
    }

    @Synchronized
    override fun contains(key: String) =
            cache.containsKey(key)

    @Synchronized
    private fun getSync(key: String) =
            cache[key]

    @Suppress("UNCHECKED_CAST")
    override fun <ReturnType> get(key: String, default: ReturnType): ReturnType =
            getSync(key) as? ReturnType ?: default
}

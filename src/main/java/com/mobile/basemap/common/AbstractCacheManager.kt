/*
 * Layers an in-memory map over SharedPreferences. saveObject writes the object as Gson JSON and
 * keeps the live object in temporaryCache, and removeObject clears both. getObject prefers the
 * cached instance when it matches the requested class and otherwise parses the stored JSON.
 * Subclasses must set sharedPrefsName and sharedPrefs before any of these calls, or the lateinit
 * access throws.
 */
package com.mobile.basemap.common

import android.content.SharedPreferences

import com.mobile.basemap.libs.utils.JSONUtils

@Suppress("unused")
abstract class AbstractCacheManager {

    val temporaryCache = HashMap<String, Any>()
    protected lateinit var sharedPrefsName: String
    protected lateinit var sharedPrefs: SharedPreferences

    protected fun <T : Any> saveObject(key: String, value: T) {
        // apply() writes to disk asynchronously, but the map is updated at once, so a following
        // getObject sees the new value straight away.
        sharedPrefs
            .edit()
            .also { it.putString(key, JSONUtils.GSON.toJson(value)) }
            .apply()

        temporaryCache[key] = value
    }

    protected fun removeObject(key: String) {
        sharedPrefs
            .edit()
            .also { it.remove(key) }
            .apply()

        temporaryCache.remove(key)
    }

    protected fun <T> getObject(key: String, clazz: Class<T>): T? =
            if (temporaryCache[key] != null && clazz.isInstance(temporaryCache[key])) {
                clazz.cast(temporaryCache[key])
            } else {
                val jsonString = sharedPrefs.getString(key, null)
                if (jsonString != null) {
                    JSONUtils.GSON.fromJson(jsonString, clazz)
                } else {
                    null
                }
            }
}

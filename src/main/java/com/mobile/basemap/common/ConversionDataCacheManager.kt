/*
 * A string-keyed cache contract where reads take a fallback value and `contains` enables `key in
 * cache`.
 */
package com.mobile.basemap.common

interface ConversionDataCacheManager {
    fun <ReturnType> get(key: String, ifNull: ReturnType): ReturnType
    fun add(key: String, value: Any?)
    fun remove(key: String)
    operator fun contains(key: String): Boolean
}

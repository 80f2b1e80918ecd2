/*
 * Caches vendor records and per-vendor object layers in a private shared-preferences store through
 * the base class's saveObject and getObject, stamping each write with the current UTC time in
 * epoch milliseconds. Vendor lists are stamped per layer node and object layers per vendor. The
 * two validity checks compare those stamps against an age limit, but the getters ignore age, so
 * callers check validity first. getVendorById puts a small in-memory SparseArray in front of the
 * stored vendors.
 */
package com.mobile.basemap.common

import android.app.Application
import android.content.Context
import android.util.SparseArray
import com.mobile.basemap.BaseMap
import com.mobile.basemap.datamodel.Vendor
import com.mobile.basemap.datamodel.VendorObjectsLayer
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval

class VendorCacheManager(val application: Application) : AbstractCacheManager() {
    /**
     * Each %s is filled with a vendor id or a layer node id, so vendor 7 is stored under
     * prefs_vendors_cache_7.
     */
    private val prefsVendorsCache = "prefs_vendors_cache_%s"
    private val prefsVendorsTime = "prefs_vendors_time_%s"
    private val prefsVendorObjects = "prefs_vendor_objects_%s"
    private val prefsVendorObjectsTime = "prefs_vendor_objects_time_%s"

    // Memory cache for vendor details
    private val saMemoryCache = SparseArray<Vendor>()
    /**
     * Age limit for vendor lists; objectsCacheAge starts at the same 600 seconds.
     */
    private val maxCacheAge = 10 * 60 // 10 minutes in seconds
    private var objectsCacheAge: Int = maxCacheAge

    init {
        // These base-class fields must be set here, before any save or get call reads them.
        sharedPrefsName = application.packageName + "Vendors"
        sharedPrefs = application.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE)
        if (BaseMap.isDevelopmentBuild()) {
            objectsCacheAge = 60 * 60 // 1 hour in seconds
        }
    }

    fun saveVendors(vendors: List<Vendor>, layerNodeId: Int) {
        for (vendor in vendors) {
            val vendorKey = String.format(prefsVendorsCache, vendor.id)
            saveObject(vendorKey, vendor)
            saMemoryCache.remove(vendor.id)
        }
        // Save the current time to the layer-specific time key
        val timeKey = String.format(prefsVendorsTime, layerNodeId)
        // The stamp is keyed by the layer, not by each vendor, and an empty list still refreshes
        // it.
        saveObject(timeKey, DateTime.now(DateTimeZone.UTC).millis)
    }

    fun saveVendorObjects(objects: VendorObjectsLayer, vendorId: Int) {
        val vendorObjectsKey = String.format(prefsVendorObjects, vendorId)
        saveObject(vendorObjectsKey, objects)
        // Update the time for this vendor's objects
        val timeKey = String.format(prefsVendorObjectsTime, vendorId)
        saveObject(timeKey, DateTime.now(DateTimeZone.UTC).millis)
    }

    fun saveLastCacheDate(layerNodeId: Int) {
        val timeKey = String.format(prefsVendorsTime, layerNodeId)
        saveObject(timeKey, DateTime.now(DateTimeZone.UTC).millis)
    }

    fun isCacheValid(layerNodeId: Int): Boolean {
        val timeKey = String.format(prefsVendorsTime, layerNodeId)
        // Null or 0 means this layer was never stamped.
        val cachedTime: Long? = getObject(timeKey, Long::class.javaPrimitiveType!!)

        if (cachedTime == null || cachedTime == 0L) {
            return false
        }

        val nowTime = DateTime.now(DateTimeZone.UTC).millis
        // A stamp at or after the current time counts as invalid, which also keeps Interval from
        // getting an end before its start.
        if (nowTime <= cachedTime)
            return false

        val diff = Interval(cachedTime, nowTime)
        // Integer division truncates: a stamp 599,999 ms old gives 599 s and is valid, while
        // 600,000 ms gives 600 and is not.
        return diff.toDurationMillis() / 1000 < maxCacheAge
    }

    fun isObjectsCacheValid(vendorId: Int): Boolean {
        val timeKey = String.format(prefsVendorObjectsTime, vendorId)
        val cachedTime: Long? = getObject(timeKey, Long::class.javaPrimitiveType!!)

        if (cachedTime == null || cachedTime == 0L) {
            return false
        }

        val nowTime = DateTime.now(DateTimeZone.UTC).millis
        if (nowTime <= cachedTime)
            return false

        val diff = Interval(cachedTime, nowTime)
        // Same test as isCacheValid, against 3600 seconds in development builds.
        return diff.toDurationMillis() / 1000 < objectsCacheAge
    }

    fun getVendorById(vendorId: Int): Vendor? {
        // Try memory cache first
        val memoryCached = saMemoryCache.get(vendorId)
        if (memoryCached != null) {
            return memoryCached
        }

        // If not found, check shared preferences
        val vendorKey = String.format(prefsVendorsCache, vendorId)
        val vendor = getObject(vendorKey, Vendor::class.java)

        // Cache in memory if found
        if (vendor != null) {
            // Caps the memory cache at 50 entries; SparseArray keeps keys sorted, so removeAt(0)
            // drops the smallest vendor id rather than the oldest entry.
            if (saMemoryCache.size() >= 50) {
                saMemoryCache.removeAt(0)
            }
            saMemoryCache.put(vendorId, vendor)
        }

        return vendor
    }

    fun getVendorObjectsById(vendorId: Int): VendorObjectsLayer? {
        val vendorObjectsKey = String.format(prefsVendorObjects, vendorId)
        // Object layers skip the memory cache and are read from preferences on every call.
        return getObject(vendorObjectsKey, VendorObjectsLayer::class.java)
    }
}

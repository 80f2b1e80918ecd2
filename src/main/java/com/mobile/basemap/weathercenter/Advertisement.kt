/*
 * Holds an ad image URL and an optional page URL.
 */
package com.mobile.basemap.weathercenter

data class Advertisement(val imageUrl: String, val pageUrl: String?)

/*
 * Builds a string key for a Mapbox GeoJSON feature, which the query task uses to drop repeated
 * features.
 */
@file:JvmName("BasemapVectorTilesQueryTaskKt")

package com.mobile.basemap.libs.tasks

import com.mapbox.geojson.Feature
import java.util.UUID

/**
 * Returns the source identifier plus the id, or else plus gid, so "roads" with id "42" gives
 * "roads42"; with neither, it returns a random UUID.
 */
fun Feature.getIdentifier(): String {
    var id = getProperty("sourceIdentifier")?.asString ?: ""
    if (!this.id().isNullOrBlank()) {
        id += this.id()!!
    } else {
        if (this.getNumberProperty("gid") != null) {
            id += this.getNumberProperty("gid")!!
        } else {
            id = UUID.randomUUID().toString()
        }
    }
    return id
}

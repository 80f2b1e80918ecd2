/*
 * Enumerates the two UTM hemispheres, northern and southern, as constants.
 */
package com.mobile.basemap.utils

enum class UTMHemisphere {
    hemisphereNorthren,
    hemisphereSouthern,
}

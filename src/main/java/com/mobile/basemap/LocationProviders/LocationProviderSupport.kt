package com.mobile.basemap.LocationProviders

import android.location.Location
import com.mobile.basemap.common.BaseMapLocationManager

/**
 * The usual better-fix test both providers share: a much newer fix wins, a much older one loses;
 * otherwise the more accurate one wins, or a newer one that is not much less accurate, or a newer
 * one from the same provider that is not significantly less accurate.
 */
internal fun isBetterFix(location: Location, currentBestLocation: Location): Boolean {
    val timeDelta = location.time - currentBestLocation.time
    val isSignificantlyNewer = timeDelta > BaseMapLocationManager.TWO_MINUTES
    val isSignificantlyOlder = timeDelta < -BaseMapLocationManager.TWO_MINUTES
    val isNewer = timeDelta > 0

    if (isSignificantlyNewer) {
        return true
    } else if (isSignificantlyOlder) {
        return false
    }

    val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
    val isLessAccurate = accuracyDelta > 0
    val isMoreAccurate = accuracyDelta < 0
    val isSignificantlyLessAccurate = accuracyDelta > 200
    val isFromSameProvider = location.provider == currentBestLocation.provider

    return when {
        isMoreAccurate -> true
        isNewer && !isLessAccurate -> true
        isNewer && !isSignificantlyLessAccurate && isFromSameProvider -> true
        else -> false
    }
}

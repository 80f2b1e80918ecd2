/*
 * Reports whether a package is installed by requesting its info and treating NameNotFoundException
 * as absent.
 */
package com.mobile.basemap.extensions

import android.content.pm.PackageManager

fun PackageManager.isAppInstalled(appId: String): Boolean {
    return try {
        this.getPackageInfo(appId, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/*
 * Groups stateless Android helpers: reading the secure Android ID, hiding the soft keyboard,
 * copying text to the clipboard, turning a ground distance at a latitude into a map zoom level,
 * and reading the status bar height. Each helper works only from its arguments and system
 * services, so they can be called in any order.
 */
package com.mobile.basemap.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager

import kotlin.math.PI
import kotlin.math.log2

object BaseMapUtils {
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun hideKeyboard(activity: Activity) {
        // If the service is missing, the as? cast leaves the manager null, and the hide call at
        // the end is then skipped.
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun copyTextToClipboard(context: Context?, text: String, callback: () -> Unit) {
        // With a null context or no clipboard service, the function returns without running
        // callback.
        context?.also { context ->
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    ?: return
            val clip = ClipData.newPlainText("Link copied!", text)
            clipboard.setPrimaryClip(clip)
            callback()
        }
    }

    /**
     * Zoom is log2(cos(lat) * circumference / distance) - 8; at latitude 0 and a distance of
     * 156543 m, that is log2(256) - 8 = 0.
     */
    fun zoom(latitude: Double, distance: Double): Double {
        // 4.0075016686E7 is the Earth's equatorial circumference in meters
        return log2(Math.cos(latitude * PI / 180) * 4.0075016686E7 / distance) - 8
    }

    fun getStatusBarHeight(context: Context?): Int {
        var statusBarHeight = 0
        context?.also { context ->
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            // getIdentifier returns 0 when the platform has no such resource, which leaves the
            // height at 0.
            if (resourceId > 0) {
                statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
            }
        }

        return statusBarHeight
    }
}

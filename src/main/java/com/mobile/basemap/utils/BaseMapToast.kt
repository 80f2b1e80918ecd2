/*
 * Shows a toast from either a string or a string resource id, returning without effect when the
 * context (or the string) is null, and sends API 25 (N_MR1) devices through ToastCompat instead of
 * the platform Toast.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.os.Build
import android.widget.Toast
import me.drakeet.support.toast.ToastCompat

object BaseMapToast {

    fun makeText(context: Context?, message: String?, duration: Int) {
        if (context == null || message == null) return

        // Only API level 25 exactly takes this path; every older or newer level uses the platform
        // Toast.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(context, message, duration).show()
        } else {
            Toast.makeText(context, message, duration).show()
        }
    }

    fun makeText(context: Context?, messageId: Int, duration: Int) {
        // An id with no string resource makes getString throw instead of returning early.
        if (context == null) return
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            ToastCompat.makeText(context, context.getString(messageId), duration)
                    .show()
        } else {
            Toast.makeText(context, context.getString(messageId), duration)
                    .show()
        }
    }
}

/*
 * A single shared Runnable instance whose run method does nothing.
 */
package com.mobile.basemap

internal object BottomSheetStateRunnable : Runnable {
    override fun run() {
    }
}

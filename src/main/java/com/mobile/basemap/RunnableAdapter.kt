/*
 * Adapts a Kotlin lambda into a Runnable for APIs that expect one.
 */
package com.mobile.basemap

internal class RunnableAdapter(private val function: () -> Any?) : Runnable {
    override fun run() {
        // The return value is discarded, and exceptions propagate out of run.
        function.invoke()
    }
}

package com.mobile.basemap

/**
 * Lets a finished landowner search start the next queued one through the search listener that
 * launched it.
 */
class SearchPressedListener(val owner: SearchListener, private val launchNext: () -> Unit) {
    fun runSearch() {
        launchNext()
    }
}

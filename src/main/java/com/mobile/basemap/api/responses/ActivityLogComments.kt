/*
 * Holds one page of Comment results plus cursors and flags for fetching the neighbouring pages.
 */
package com.mobile.basemap.api.responses

import com.google.gson.annotations.Expose

class ActivityLogComments {
    @Expose val beforeCursor: String? = null
    @Expose val afterCursor: String? = null
    @Expose val hasBefore: Boolean = false
    @Expose val hasAfter: Boolean = false
    @Expose val results: List<Comment>? = null
}

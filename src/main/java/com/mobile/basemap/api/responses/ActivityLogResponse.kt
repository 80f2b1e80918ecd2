/*
 * Holds one page of ActivityLog entries alongside before/after cursors and flags telling whether
 * more pages exist.
 */
package com.mobile.basemap.api.responses

import com.google.gson.annotations.Expose
import com.mobile.basemap.api.ActivityLog

class ActivityLogResponse {
    @Expose val beforeCursor: String? = null
    @Expose val afterCursor: String? = null
    @Expose val hasBefore: Boolean = false
    @Expose val hasAfter: Boolean = false
    @Expose val results: List<ActivityLog>? = null
}

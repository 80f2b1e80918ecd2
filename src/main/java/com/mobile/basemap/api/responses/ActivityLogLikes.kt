/*
 * Holds one page of ActivityLogLike results, with cursors and flags for stepping to earlier or
 * later pages.
 */
package com.mobile.basemap.api.responses

import com.google.gson.annotations.Expose
import com.mobile.basemap.api.ActivityLogLike

class ActivityLogLikes {
    @Expose val beforeCursor: String? = null
    @Expose val afterCursor: String? = null
    @Expose val hasBefore: Boolean = false
    @Expose val hasAfter: Boolean = false
    @Expose val results: List<ActivityLogLike>? = null
}

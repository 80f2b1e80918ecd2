/*
 * Base holding Gson-exposed cursor paging fields; hasBefore and hasAfter are kept as nullable
 * strings.
 */
package com.mobile.basemap.api.responses

import com.google.gson.annotations.Expose

abstract class AbstractPagedResult {
    @Expose
    var beforeCursor: String? = null
    @Expose
    var afterCursor: String? = null
    @Expose
    var hasBefore: String? = null
    @Expose
    var hasAfter: String? = null
}

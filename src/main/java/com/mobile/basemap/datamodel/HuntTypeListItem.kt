/*
 * List row pairing a hunt type with its check state, unchecked by default.
 */
package com.mobile.basemap.datamodel

import com.mobile.basemap.api.responses.HuntTypes

/**
 * HuntTypeListItem: Class representing the hunt type.
 */
class HuntTypeListItem(var huntType: HuntTypes) {
    var isChecked: Boolean = false
}

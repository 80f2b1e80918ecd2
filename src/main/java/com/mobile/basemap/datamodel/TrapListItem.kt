/*
 * Wraps a Trap with a mutable checked flag that starts false.
 */
package com.mobile.basemap.datamodel

import com.mobile.basemap.api.responses.Trap

/**
 * Trap list item, used to track isChecked
 */
class TrapListItem(var trapType: Trap) {

    var isChecked: Boolean = false
}

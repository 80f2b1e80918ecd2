/*
 * Wraps a SpeciesType with a mutable checked flag that starts false.
 */
package com.mobile.basemap.datamodel

import com.mobile.basemap.api.responses.SpeciesType

/**
 * Species list item, used to track isChecked
 */
class SpeciesListItem(var speciesType: SpeciesType) {

    var isChecked: Boolean = false
}

/*
 * Plain model for weather list rows. A row is either a header that carries only a label, or an
 * item with a label, a value and an optional end value. The constructors chain so that each one
 * adds a field to a shorter form, and type tells the adapter which row holder to use.
 */
package com.mobile.basemap.adapters.viewHolders

class WeatherItem {
    var label: String? = ""
    var value: String? = ""
    var endValue: String? = ""
    var type = ITEM_TYPE
    /**
     * -1 means no source position was given, and only the constructors that take a position change
     * it.
     */
    var positionInSourceObject = -1
    var positionInEndSourceObject = -1

    constructor(label: String?, value: String?) {
        this.label = label
        this.value = value
    }

    constructor(label: String?, value: String?, positionInSourceObject: Int) : this(label, value) {
        this.positionInSourceObject = positionInSourceObject
    }

    constructor(label: String?, value: String?, endValue: String?) : this(label, value) {
        this.endValue = endValue
    }

    constructor(label: String?, value: String?, endValue: String?, positionInSourceObject: Int) : this(
        label,
        value,
        endValue
    ) {
        this.positionInSourceObject = positionInSourceObject
    }

    constructor(
        label: String?, value: String?, endValue: String?,
        positionInSourceObject: Int,
        positionInEndSourceObject: Int
    ) : this(label, value, endValue, positionInSourceObject) {
        this.positionInEndSourceObject = positionInEndSourceObject
    }

    /**
     * A single non-null String argument selects this overload, so WeatherItem("Today") makes a
     * header whose value stays empty.
     */
    constructor(label: String) {
        this.label = label
        type = HEADER_TYPE
    }

    companion object {
        const val HEADER_TYPE = 1
        const val ITEM_TYPE = 2
    }
}

/*
 * Vendor kinds, each paired with a fixed integer id.
 */
package com.mobile.basemap.datamodel

enum class VendorTypeId(val id: Int) {
    /**
     * Takes id 0, so named kinds start at 1.
     */
    UNUSED_PLACEHOLDER(0),
    Outfitter(1),
    Guide(2),
    GearShop(3)
}

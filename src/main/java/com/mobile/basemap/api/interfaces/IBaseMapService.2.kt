package com.mobile.basemap.api.interfaces

const val VERSION_1 = "api/v1.0"
const val VERSION_2 = "api/v2.0"
const val VERSION_3 = "api/v3.0"
/**
 * VERSION_DEFAULT aliases VERSION_1, so both resolve to the v1.0 path.
 */
const val VERSION_DEFAULT = VERSION_1

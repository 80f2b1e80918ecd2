/*
 * Enumerates hunt types with fixed integer ids 1 to 6, after a 0 placeholder entry.
 */
package com.mobile.basemap.api.responses

enum class HuntTypeId(val id: Int) {

    UNUSED_PLACEHOLDER(0),
    BigGame(1),
    SmallGame(2),
    Trapping(3),
    UplandGame(4),
    Waterfowl(5),
    Turkey(6)

}

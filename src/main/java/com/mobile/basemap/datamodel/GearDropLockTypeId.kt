/*
 * Assigns each gear drop lock type a fixed integer id, running from 0 to 10 in declaration order.
 */
package com.mobile.basemap.datamodel

/**
 * Enum of available GearDropLockTypeIds
 */
enum class GearDropLockTypeId(val id: Int) {
    UNUSED_PLACEHOLDER(0),
    UNLOCKED(1),
    LOCKED(2),
    SHARE_TO_FACEBOOK(3),
    SHARE_WITH_FRIEND(4),
    POST_PUBLIC_PHOTO(5),
    VIEW_LINK(6),
    SURVEY(7),
    YOUTUBE(8),
    INSTAGRAM(9),
    STREAK(10)
}

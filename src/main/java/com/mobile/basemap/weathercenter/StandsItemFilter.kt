/*
 * Predicate that is true for item types of the hunt stands section: its header, stands, footer,
 * cache-loading row, no-stands row and basic-user row. Every other type, and a null itemType,
 * gives false.
 */
package com.mobile.basemap.weathercenter

internal object StandsItemFilter : (WeatherCenterItem) -> Boolean {
    override fun invoke(item: WeatherCenterItem): Boolean {
        return item.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_HEADER
                || item.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_HUNT_STAND
                || item.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_STANDS_FOOTER
                || item.itemType == WeatherCenterItem.WeatherCenterItemType.LOADING_HUNT_STAND_CACHE
                || item.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_NO_STANDS
                || item.itemType == WeatherCenterItem.WeatherCenterItemType.ITEM_TYPE_BASIC_USER
    }
}

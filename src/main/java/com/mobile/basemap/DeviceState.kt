/*
 * Lists the two states a device can be in: available or paired.
 */
package com.mobile.basemap

enum class DeviceState {
    available,
    paired
}

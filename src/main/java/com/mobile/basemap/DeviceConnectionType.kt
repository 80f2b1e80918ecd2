/*
 * Defines a connection-type enum with exactly one constant, so every non-null value equals
 * abDevice.
 */
package com.mobile.basemap

enum class DeviceConnectionType {
    abDevice;
}

/*
 * Lists three device kinds: unknown, rangeFinder and trailCamera.
 */
package com.mobile.basemap

enum class DeviceType {
    unknown, rangeFinder, trailCamera
}

/*
 * Gson response model holding device status and trial status codes, each defaulting to 0.
 */
package com.mobile.basemap.api.responses

import com.google.gson.annotations.Expose

class DeviceStatus {

    @Expose
    val deviceStatus = 0
    @Expose
    var deviceTrialStatus = 0

}

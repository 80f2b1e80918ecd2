/*
 * Gson-mapped geocoding result that carries coordinates, address parts and a status string, with
 * each property bound to its JSON key through @SerializedName.
 */
package com.mobile.basemap.api.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Geocode {
    @SerializedName("latitude")
    @Expose
    var geocodeLatitude: Double = 0.0

    /**
     * The private setter leaves setName as the only way for outside code to change the longitude
     * after parsing.
     */
    @SerializedName("longitude")

    @Expose
    var geocodeLongitude: Double = 0.0
        private set

    @SerializedName("city")

    @Expose
    var geocodeCity: String = ""

    @SerializedName("state")

    @Expose
    var geocodeState: String = ""

    @SerializedName("zipCode")

    @Expose
    var geocodeZipCode: String = ""

    @SerializedName("country")

    @Expose
    var geocodeCountry: String = ""

    @SerializedName("status")

    @Expose
    var geocodeStatus: String = ""

    // Sets the longitude, despite the name
    fun setName(longitude: Double) {
        this.geocodeLongitude = longitude
    }
}

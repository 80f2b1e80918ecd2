/*
 * Represents a map point with an id, coordinates, a marker type and its distance in meters from
 * the current map camera. Instances are built from a database Cursor row or from a Parcel. The
 * cursor factories create the object with distance 0.0 and then call setDistance, which fills in
 * the distance only when MapController has a camera location. The parcel layout includes all five
 * fields, so a parceled copy keeps the distance that was last computed.
 */
package com.mobile.basemap.datamodel

import android.database.Cursor
import android.location.Location
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.map.MapController

class MapObjectLocation(@field:Expose
                        val id: Long,
                        @field:Expose
                        val latitude: Double,
                        @field:Expose
                        val longitude: Double,
                        @field:Expose
                        var distance: Double, // Meters
                        @field:Expose
                        val markerTypeId: Long = 0) : Parcelable {
    /**
     * A new Location is built on every access from the stored coordinates and serves only as the
     * start point for distanceTo.
     */
    private val location: Location
        get() {
            val objectLocation = Location("")
            objectLocation.latitude = this.latitude
            objectLocation.longitude = this.longitude

            return objectLocation
        }

    /**
     * When MapController.cameraLocation is null, distance keeps its previous value, which is 0.0
     * for objects built from a cursor.
     */
    fun setDistance() {
        MapController.getCameraLocation()?.let {
            distance = location.distanceTo(it).toDouble()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(this.id)
        dest.writeDouble(this.latitude)
        dest.writeDouble(this.longitude)
        dest.writeDouble(this.distance)
        dest.writeLong(this.markerTypeId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapObjectLocation> = Creator()

        @JvmStatic
        fun fromCursor(cursor: Cursor): MapObjectLocation {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"))
            val longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"))
            var markerTypeId : Long;

            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
            // catching it lets rows without markerTypeId still load, with marker type 0.
            try {
                markerTypeId = cursor.getLong(cursor.getColumnIndexOrThrow("markerTypeId"))
            } catch(e: Exception){
                e.printStackTrace();
                markerTypeId = 0
            }

            val mapObjectLocation = MapObjectLocation(id, latitude, longitude, 0.0, markerTypeId)
            mapObjectLocation.setDistance()

            return mapObjectLocation
        }

        @JvmStatic
        fun fromTrackCursor(cursor: Cursor): MapObjectLocation {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("column_latitude"))
            val longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("column_longitude"))

            val mapObjectLocation = MapObjectLocation(id, latitude, longitude, 0.0)
            mapObjectLocation.setDistance()

            return mapObjectLocation
        }
    }

    class Creator : Parcelable.Creator<MapObjectLocation> {
        override fun createFromParcel(source: Parcel): MapObjectLocation {
            return MapObjectLocation(source.readLong(), source.readDouble(),
                    source.readDouble(), source.readDouble(), source.readLong())
        }

        override fun newArray(size: Int): Array<MapObjectLocation?> {
            return arrayOfNulls(size)
        }
    }
}

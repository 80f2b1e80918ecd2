/*
 * Holds one vendor's map objects (markers, photos, measurements and tracks) and an optional
 * vendor, and lets them travel as a Parcelable. writeToParcel writes the id, then each list as a
 * count followed by its items, then a 0 or 1 vendor flag. createFromParcel reads the same fields
 * in the same order. Each list uses its own item encoding, so the write and read sides of a list
 * must change together. The add methods append to the lists the object was built with.
 */
package com.mobile.basemap.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.map.MeasurementWrapper
import com.mobile.basemap.map.TrackWrapper

data class VendorObjectsLayer (
    @Expose
    var id: Int,
    @Expose
    var markers: ArrayList<MarkerWrapper>,
    @Expose
    var photos: ArrayList<ImageModel>,
    @Expose
    var measurements: ArrayList<MeasurementWrapper>,
    @Expose
    var tracks: ArrayList<TrackWrapper>,
    @Expose
    var vendor: Vendor?
): Parcelable{
    companion object CREATOR : Parcelable.Creator<VendorObjectsLayer> {
        override fun createFromParcel(parcel: Parcel): VendorObjectsLayer {
            val id = parcel.readInt()

            val markersLength = parcel.readInt()
            val markers = ArrayList<MarkerWrapper>(markersLength)
            // For a zero count the range 0..-1 is empty, so no items are read. Markers carry no
            // type header, so MarkerWrapper.createFromParcel must consume exactly what its
            // writeToParcel wrote.
            for (i in 0..markersLength-1) {
                val marker = MarkerWrapper.createFromParcel(parcel)
                markers.add(marker)
            }

            val photosLength = parcel.readInt()
            val photos = ArrayList<ImageModel>(photosLength)
            for (i in 0..photosLength-1) {
                // readParcelable uses the class name that writeParcelable stored, and the !!
                // throws if a null photo comes back.
                val photo = parcel.readParcelable<ImageModel>(VendorObjectsLayer::class.java.classLoader)!!
                photos.add(photo)
            }

            val measurementsLength = parcel.readInt()
            val measurements = ArrayList<MeasurementWrapper>(measurementsLength)
            for (i in 0..measurementsLength-1) {
                // readValue returns the value as tagged by writeValue, and the cast throws if
                // another type was written at this position.
                val measurement = parcel.readValue(VendorObjectsLayer::class.java.classLoader) as MeasurementWrapper
                measurements.add(measurement)
            }

            val tracksLength = parcel.readInt()
            val tracks = ArrayList<TrackWrapper>(tracksLength)
            for (i in 0..tracksLength-1) {
                val track = parcel.readValue(VendorObjectsLayer::class.java.classLoader) as TrackWrapper
                tracks.add(track)
            }

            var vendor:Vendor? = null
            // Example: a layer with no vendor ends with a single 0, and reading stops there.
            val readExistVendor = parcel.readInt()
            if (readExistVendor != 0)
                vendor = Vendor.createFromParcel(parcel)

            return VendorObjectsLayer(id, markers, photos, measurements, tracks, vendor)
        }

        override fun newArray(size: Int): Array<VendorObjectsLayer?> {
            // Creates a typed array whose slots are all null.
            return java.lang.reflect.Array.newInstance(VendorObjectsLayer::class.java, size) as Array<VendorObjectsLayer?>
        }
    }

    fun addMarker(marker: MarkerWrapper){
        markers.add(marker)
    }

    fun addImage(image: ImageModel){
        photos.add(image)
    }

    fun addMeasurement(measurement: MeasurementWrapper){
        measurements.add(measurement)
    }

    fun addTrack(track: TrackWrapper){
        tracks.add(track)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)

        dest.writeInt(markers.size)
        markers.forEach{
            it.writeToParcel(dest, flags)
        }

        dest.writeInt(photos.size)
        photos.forEach{
            dest.writeParcelable(it, flags)
        }

        dest.writeInt(measurements.size)
        measurements.forEach{
            dest.writeValue(it)
        }

        dest.writeInt(tracks.size)
        tracks.forEach{
            dest.writeValue(it)
        }

        if (vendor == null) {
            dest.writeInt(0)
        }else {
            dest.writeInt(1)
            vendor!!.writeToParcel(dest, flags)
        }
    }
}

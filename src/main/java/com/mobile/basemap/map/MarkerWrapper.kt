/*
 * Adapts a MarkerModel to the map, clustering, sync and weather interfaces. It does this by
 * forwarding almost every getter and setter straight to the wrapped model, so edits made through
 * the wrapper change that shared model. The wrapper holds only three pieces of its own state: the
 * clustering flag, the vendor id and the vendor-item flag. Local storage goes through the model's
 * cursor and ContentValues helpers, and network sync hands the model to BasemapAPI. Drawing on the
 * map is not done here, because show, hide and remove have empty bodies.
 */
package com.mobile.basemap.map

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.ISingleWeatherObject
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.Measurement
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData

import io.reactivex.Observable

import java.util.Date

class MarkerWrapper(val marker: MarkerModel) : IBasemapObject, BaseMapClusterItem, ISingleWeatherObject, Parcelable {

    /**
     * Defaults to true, so a new or unparcelled wrapper takes part in clustering until
     * setShouldCluster changes it; a null set through that setter is stored and returned
     * unchanged.
     */
    override var shouldCluster: Boolean? = true
    /**
     * Kept only in the wrapper, not in the model, so writeToParcel does not write it and
     * createFromParcel restores it as null.
     */
    override var vendorId: Int? = null
    /**
     * Also wrapper-only and not parcelled, so it comes back as false after a parcel round trip;
     * setVendorItem is its only setter.
     */
    private var isVendorItem: Boolean = false

    /**
     * Always returns the fixed type code 2, whatever the wrapped model holds.
     */
    override val objectType: Int
        get() = 2

    /**
     * Makes no API call and always reports 0.
     */
    override fun delete(basemapAPI: BasemapAPI?): Int {
        return 0
    }

    override fun getName(): String {
        return marker.name
    }

    override fun getNotes(): String? {
        return marker.notes
    }

    override fun getLatLngText(): String {
        return marker.latLngText
    }

    override fun getPrivacy(): Int {
        return marker.privacy
    }

    override fun getActivityId(): Int {
        return marker.activityId
    }

    override fun setName(name: String) {
        marker.name = name
    }

    override fun setNotes(notes: String?) {
        marker.notes = notes
    }

    override fun setActivityID(currentActivityId: Int) {
        marker.setActivityID(currentActivityId)
    }

    override fun setLatitude(latitude: Double) {
        marker.latitude = latitude
    }

    override fun setLongitude(longitude: Double) {
        marker.longitude = longitude
    }

    override fun setPrivacyID(currentPrivacyId: Int) {
        marker.setPrivacyID(currentPrivacyId)
    }

    /**
     * Built from getLatitude and getLongitude, so it reflects the model's latitude and longitude
     * fields, whereas getPosition returns the model's own position value.
     */
    override fun getLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }

    override fun getLocation(): Location {
        return marker.location
    }

    override fun getScreenTitle(): String {
        return "Marker"
    }

    override var created: Date?
        get() = marker.created
        set(created) { marker.created = created }

    override fun getCreatedLocal(): Date? {
        return marker.createdLocal
    }

    override fun show(map: GoogleMapWrapper?) {

    }

    override fun hide(map: GoogleMapWrapper?) {

    }

    override fun remove(map: GoogleMapWrapper?) {

    }

    /**
     * Does not touch this wrapper's marker: it builds a fresh model from the cursor's current row
     * and returns that model as an IBasemapObject, not a new MarkerWrapper.
     */
    override fun from(cursor: Cursor): IBasemapObject {
        return MarkerModel.fromCursor(cursor)
    }

    override fun getLatitude(): Double {
        return marker.latitude
    }

    override fun getLongitude(): Double {
        return marker.longitude
    }

    override fun getPosition(): LatLng {
        return marker.position
    }

    override fun getTitle(): String? {
        return marker.title
    }

    override fun getSnippet(): String? {
        // The cluster snippet comes from the model's description, not from its notes.
        return marker.getDescription()
    }

    override var localId: Long
        get() = marker.localId
        set(localId) { marker.localId = localId }

    override val uri: Uri?
        get() = marker.uri

    override val action: String?
        get() = marker.action

    override fun setDirty(dirty: Int) {
        marker.setDirty(dirty)
    }

    /**
     * Building the database row is left to the model, with the deleted marker passed straight
     * through.
     */
    override fun getContentValues(deleted: String?): ContentValues {
        return marker.getContentValues(deleted)
    }

    override val isDeleted: Boolean
        get() = marker.isDeleted

    override val updateDate: Date?
        get() = marker.updateDate

    override fun getLocalImageUri(context: Context?): String? {
        return marker.getLocalImageUri(context)
    }

    /**
     * post sends the model through createMarker, while update sends it through updateMarker; both
     * return the API's Observable without subscribing to it.
     */
    override fun post(basemapAPI: BasemapAPI): Observable<*> {
        return basemapAPI.createMarker(marker)
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the model is written, with the caller's flags passed on, so the clustering flag, vendor
     * id and vendor-item flag are not part of the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(marker, flags)
    }

    companion object CREATOR : Parcelable.Creator<MarkerWrapper> {
        override fun createFromParcel(parcel: Parcel): MarkerWrapper {
            // Reads the model with this class's class loader and wraps it in a new instance; the
            // non-null assertion throws NullPointerException if the parcel holds a null model.
            return MarkerWrapper(parcel.readParcelable(MarkerWrapper::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<MarkerWrapper?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Writes straight into the model, so getRemoteId returns the new value at once.
     */
    override var remoteId: Long
        get() = marker.remoteId
        set(remoteId) { marker.remoteId = remoteId }

    override val dataTypeName: String?
        get() = marker.dataTypeName

    override fun update(basemapAPI: BasemapAPI): Observable<*> {
        return basemapAPI.updateMarker(marker)
    }

    override fun setPhotoId(id: Int) {
        marker.setPhotoId(id)
    }

    override fun merge(cursor: Cursor?) {
        marker.merge(cursor)
    }

    override val photoType: PhotoTypeEnum?
        get() = marker.photoType

    override fun setImageUrl(imageUrl: String?) {
        marker.setImageUrl(imageUrl)
    }

    override fun setUserId(userId: String?) {
        marker.setUserId(userId)
    }

    override val createDateFormatted: String?
        get() = marker.createDateFormatted

    override fun setUpdated(date: Date) {
        marker.setUpdated(date)
    }

    override fun getWeatherObservation(): WeatherFullInfo? {
        return marker.weatherObservation
    }

    override fun setWeatherObservation(weatherObservation: WeatherFullInfo) {
        marker.weatherObservation = weatherObservation
    }

    override fun shouldUpload(): Boolean {
        return marker.shouldUpload()
    }

    /**
     * Returns the wrapper's own non-nullable flag, so the result is never null despite the
     * nullable return type.
     */
    override fun isVendorItem(): Boolean? {
        return isVendorItem
    }

    /**
     * Always returns null, whatever the arguments.
     */
    override fun newLogMapItem(mMap: GoogleMap, context: Context, marker: String?, measurement: Measurement): IMapLogItem? {
        return null
    }

    fun setVendorItem(vendorItem: Boolean){
        isVendorItem = vendorItem
    }

    /**
     * Answers from the model's isHuntStand flag.
     */
    fun isTreeStand(): Boolean {
        return marker.isHuntStand
    }

    fun getExtendedData(): MarkerExtendedData? {
        return marker.extendedData
    }
}

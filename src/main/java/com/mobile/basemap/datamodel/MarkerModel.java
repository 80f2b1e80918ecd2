package com.mobile.basemap.datamodel;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.JSONUtils;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.FeatureTypeEnum;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.weather.WeatherFullInfo;
import com.mobile.basemap.datamodel.whiteTail.MarkerExtendedData;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.map.IMapLogItem;
import com.mobile.basemap.map.LogItemMarker;
import com.mobile.basemap.map.MapController;
import com.mobile.basemap.utils.GpsUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.util.Date;

/**
 * Map marker that is also a cluster item. It is stored as JSON in the data column, and location,
 * type, activity and dates are also kept in their own columns.
 */
public class MarkerModel  extends ServerObject implements IMap, Cloneable, ClusterItem, IBasemapObject, ISingleWeatherObject, IRelocateServerObject {

    @Expose
    private int userId;

    /**
     *  Name of the marker
     */
    @Expose
    private String name;

    @Expose
    private String notes;

    /**
     *  Reference to the marker type that underlies the marker
     */
    @Expose
    private Long markerTypeId=1L;

    @Expose
    private MarkerType markerType;

    @Expose
    private Integer featureTypeId;

    @Expose
    private Integer featureId=null;

    @Expose
    private Integer photoId=null;

    /**
     *  Latitude of marker's location
     */
    @Expose
    private double latitude;

    /**
     *  Longitude of marker's location
     */
    @Expose
    private double longitude;

    @Expose
    @SerializedName("public")
    private boolean isPublic;

    @Expose
    @SerializedName("photo")
    private ImageModel image;

    @Expose
    private int activityId;

    @Expose
    private boolean deleted;

    @Expose
    private int mPrivacy = 1;

    @Expose
    private int privacyId;

    /**
     * Set when the marker has no location and has to be relocated.
     */
    private boolean shouldUpdate=false;

    @Expose
    private WeatherFullInfo weatherObservation;


    public String getCreateDateFormatted(){
        return created.toString();
    }

    /**
     * Create a complete copy;
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
	
	}

    /**
     * Creates a new marker model
     */
    public MarkerModel(String name, String notes ) {
        this.name = name;
        this.notes = notes;
        // New markers always get the Marker feature type and a UTC creation time.
        this.featureTypeId=(FeatureTypeEnum.Marker.getValue());
        this.created = TimeUtil.currentTimeUtc();

    }

    /**
     * Creates a new marker model
     */
    public MarkerModel(String name, String notes, MarkerType markerType, double latitude, double longitude) {
        this.name = name;
        this.notes = notes;
        this.markerType =markerType;
            // With no type given, markerTypeId keeps its default of 1. This constructor uses only
            // the local id, with no remote-id fallback.
            if(markerType!=null) {
                this.markerTypeId = markerType.getLocalId();
            }
        this.latitude = latitude;
        this.longitude = longitude;
        this.created = TimeUtil.currentTimeUtc();
        this.featureTypeId=(FeatureTypeEnum.Marker.getValue());

    }

    /**
     * Gets the userId that owns this

     */
    public int getUserId() { return userId; }

    /**
     * Sets the userId that owns this

     */
    public void setUserId(int userId) { this.userId = userId; }


    @Override
    public void setUserId(String id) {
        // Throws NumberFormatException when the id is not a decimal integer.
        this.userId = Integer.parseInt(id);
    }

    /**
     * Gets the name/title of the marker.
     * @return the title of the marker's model.
     */
    @Override
    public String getName() { return name; }

    @Override
    public void setName(String name) {
        this.name=name;
    }

    /**
     * Gets the notes of the marker.
     * @return the notes of the marker.
     */
    @Override
    public String getNotes() {  return notes; }

    /**
     * Gets the GPS lat/lon location of the marker.
     * @return the GPS location of the marker.
     */
    @Override
    public String getLatLngText(){
        // A latitude of 0 is treated as no location and yields an empty string. Line breaks are
        // replaced by spaces so the text fits on one line.
        return  latitude == 0 ? "" : GpsUtils.INSTANCE.latitudeLongitudeToString(this.latitude, this.longitude).replace("\n", " ");
    }

    /**
     * Returns privacy setting of the marker.
     * @return Privacy of the marker
     */
    @Override
    public int getPrivacy () {
        return privacyId;
    }

    /**
     * Sets the notes of the marker.
     * @param notes The notes of the marker.
     */
    @Override
    public void setNotes(String notes) { this.notes = notes; }

    /**
     * Sets the activityId of the marker
     * @param activityId The activityId of the maker
     */
    @Override
    public void setActivityID(int activityId) { this.activityId = activityId; }

    /**
     * Sets the privacy id of the marker
     * @param privacyId The privacy id of the marker
     */
    @Override
    public void setPrivacyID(int privacyId) { this.privacyId = privacyId; }

    /**
     * Gets the map location of the marker.
     * @return the GPS location of the marker.
     */
    @Override
    public LatLng getLatLng() {
        return new LatLng(this.getLatitude(), this.getLongitude());
    }

    @Override
    public IMapLogItem newLogMapItem(GoogleMap map, Context context, String tag, Measurement measurement) {
        return LogItemMarker.Companion.newInstance(map, context, this.getLatLng(), tag);
    }

    /**
     * Gets the category of a marker.
     * @return the category of a marker
     */
    public Long getMarkerTypeId() {
        return markerTypeId;
    }

    /**
     * Sets the category of a marker.
     * @param markerTypeId The category of a marker
     */
    public void setMarkerTypeId(Long markerTypeId) {
        this.markerTypeId = markerTypeId;
    }

    public MarkerType getMarkerType() {
        return markerType;
    }

    public void setMarkerType(MarkerType markerType) {
        this.markerType = markerType;
        if(markerType!=null) {
            // Uses the type's local id, or its remote id when the local id is 0.
            this.markerTypeId = markerType.getLocalId() == 0 ?
                    markerType.getRemoteId() : markerType.getLocalId();
        }
    }

    public int getFeatureTypeId() {
        return featureTypeId;
    }

    public void setFeatureTypeId(int featureTypeId) {
        this.featureTypeId = featureTypeId;
    }

    public int getFeatureId() {
        return featureId != null ? featureId : 0;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    /**
     * Gets the latitude of the marker.
     * @return the latitude of the marker.
     */
    @Override
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets the latitude of the marker.
     * @param latitude The latitude of the point.
     */
    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Gets the longitude of the marker.
     * @return the longitude of the marker.
     */
    @Override
    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets the longitude of the marker.
     * @param longitude The longitude of the marker.
     */
    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Is the marker public
     */
    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Set the isPublic property of the marker.
     * @param isPublic True if it's a public marker, false if otherwise
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * Gets the photo of the marker.
     */
    public ImageModel getImage() {
        return image;
    }

    /**
     * Sets the photo of the marker.
     */
    public void setImage(ImageModel image) {
        this.image = image;
    }

    /**
     * Gets the activity which contains this marker.
     */
    @Override
    public int getActivityId() {
        return activityId;
    }

    /**
     * Sets the activity of the marker.
     */
    public void setActivityId(int activityId) { this.activityId = activityId; }

    @Override
    public WeatherFullInfo getWeatherObservation() {
        return weatherObservation;
    }

    /**
     * Store the supplied weather information.
     */
    @Override
    public void setWeatherObservation(WeatherFullInfo wo) {
        weatherObservation =wo;
    }

    /**
     * True if the marker seems to lack a location so it should be relocated if connected to the api.
     */
    public boolean shouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    @Expose
    @SerializedName("extendedData")
    private String extendedDataJson;


    private MarkerExtendedData markerExtendedData;

    public MarkerExtendedData getExtendedData() {
        // With no JSON string this returns null. Otherwise the parsed object is cached, and later
        // calls return that same instance.
        if(extendedDataJson == null) return null;

        if(markerExtendedData == null) {
            markerExtendedData = JSONUtils.CUSTOMIZED_GSON.fromJson(extendedDataJson, MarkerExtendedData.class);
        }
        return markerExtendedData;
    }

    public void setExtendedData(MarkerExtendedData data) {
        this.markerExtendedData = data;
        // Keeps the cached object and its JSON string in step.
        this.extendedDataJson = com.mobile.basemap.libs.utils.JSONUtils.GSON.toJson(markerExtendedData);
    }

    /**
     * Call after changing the object returned by getExtendedData, so the JSON string that is
     * stored and sent matches it.
     */
    public void refreshExtendedDataJSON() {
        extendedDataJson = com.mobile.basemap.libs.utils.JSONUtils.GSON.toJson(markerExtendedData);
    }

    public boolean isHuntStand(){
        if(markerType == null) return false;
        return markerType.isHuntStand();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(this.latitude, this.longitude);
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * No z-index of its own: the cluster renderer's default order applies.
     */
    @Override
    public Float getZIndex() {
        return null;
    }

    @Override
    public String getId() {
        // The cluster item id is the local id written as text.
        return String.valueOf(this.getLocalId());
    }


    @Override
    public Uri getUri() {
        return BaseMapContract.Marker.INSTANCE.getCONTENT_URI();
    }

    @Override
    public int delete(BasemapAPI serverAPI) {
        try {
            // Returns the API result, or -1 after logging when BasemapError is thrown.
            return serverAPI.deleteMarker(this.getRemoteId());
        } catch (BasemapError e) {
            e.printStackTrace();
            LogUtil.e(e.getMessage());
        }
        return -1;
    }

    public ContentValues getContentValues(String action) {
        // The action is set before serializing, so the JSON in data carries the same action as the
        // action column.
        this.setAction(action);
        ContentValues values = new ContentValues();
        values.put("name", getName());
        values.put("data",
                com.mobile.basemap.libs.utils.JSONUtils.GSON.toJson(this));
    values.put("dirty", isDirty());
	values.put("action", getAction());
        values.put("activity_id",
                getActivityId());
        values.put("column_create_date", created.getTime());

		values.put("latitude",getLatitude());
		values.put("longitude", getLongitude());
		values.put("markerTypeId", getMarkerTypeId());
        values.put("remote_id", this.getRemoteId());

        // An update action forces the update date to be set here.
        if (this.updated == null && action.equals("updated"))
            this.setUpdateDate(TimeUtil.currentTimeUtc());


        // With no update date, the update column is left out of the values entirely.
        if(this.updated != null){
            values.put("column_update_date", this.updated.getTime());
        }



        // Stores only a 1 or 0 flag for whether a photo is attached, not the photo.
        if (getImage() != null) {
            values.put("image", 1);
        } else {
            values.put("image", 0);
        }

        return values;
    }

    /**
     * Whether or not this object has been deleted in communication with the server.
     */
    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Get the precise creation time that the user made the mark.
     */
    public Date getCreatedLocal() {
        return TimeUtil.utcToLocalDate(created);
    }

    /**
     * Get the update date for this object.
     */
    @Override
    public Date getUpdateDate() {
        return this.updated;
    }


    @Override
    public PhotoTypeEnum getPhotoType() {
       return null;
    }

    /**
     * Used by other classes to get title of the object
     * @return Title of the object
     */
    @Override
    public String getScreenTitle() {
        return null;
    }

    /**
     * Used by information window
     */
    @Override
    public String getThumbNailUri(Context c) {
        return null;
    }

    /**
     * Get the local uri of a representative image of this object
     */
    @Override
    public String getLocalImageUri(Context c) {
        return image != null ? image.getThumbnailUrl() : null;
    }

    /**
     * Get the local of the image default drawable
     */
    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    /**
     * Used by description screen to fetch name of the image on server
     * @return name of the thumbnail
     */
    @Override
    public String getThumbNailName() {
        return null;
    }

    /**
     * Used by description screen to fetch URL of the image on server
     * @return URL of the thumbnail
     */
    @Override
    public String getUrl() {
        return null;
    }

    /**
     * Gets the description of the object
     * @return Description of the object
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Post this object to the server
     */
    @Override
    public Observable post(BasemapAPI serverAPI) {
        return serverAPI.createMarker(this);
    }

    /**
     * Distinguishes between the kinds of server objects.
     *
     * @return descendant identifier.
     */
    @Override
    public int getObjectType() {
        return 2;
    }

    @Override
    public String getDataTypeName() {
        return MarkerModel.class.getSimpleName();
    }

    /**
     * Update the supplied object on the server
     */
    @Override
    public Observable update(BasemapAPI serverAPI) {
        return serverAPI.updateMarker(this);
    }

    /**
     * Markers are never active in the filter list.
     *
     * @return always false
     */
    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Has no effect for markers.
     */
    @Override
    public void setActive(boolean active) {

    }

    @Override
    public void setPhotoId(int id) {
        this.photoId = id;
    }

    @Override
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }



    /** {@inheritDoc} */
    @Override
    public void merge(Cursor existingRecord) {}

    @Override
    public IBasemapObject from(Cursor cursor) {


        return null;
    }

    public static MarkerModel fromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        int activityId = cursor.getInt(cursor.getColumnIndexOrThrow("activity_id"));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        long update = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long create = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));
        double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));



        // The JSON in data is the starting point. Action, activity id, local id, type id, dates,
        // remote id and dirty are then taken from their columns and override it.
        MarkerModel marker = com.mobile.basemap.libs.utils.JSONUtils.GSON.fromJson(data, MarkerModel.class);
        marker.setAction(action);
        marker.setActivityId(activityId);
        marker.setLocalId(id);
		// Read inside a try so a cursor without a markerTypeId column still loads;
		// getColumnIndexOrThrow throws when the column is missing. A stored 0 keeps the type id
		// taken from the JSON.
		try{
            long markerTypeId=cursor.getLong(cursor.getColumnIndexOrThrow("markerTypeId"));
            if(markerTypeId!=0) {
                marker.setMarkerTypeId(markerTypeId);
            }
		}catch(Exception exception){
			exception.printStackTrace();
		}

        marker.setCreated(TimeUtil.millisecondsToDate(create));
        marker.setUpdated(TimeUtil.millisecondsToDate(update));

        if (remoteId != null) {
            marker.setRemoteId(Long.parseLong(remoteId));
        }

        marker.setDirty(dirty);

        // A coordinate of exactly 0 on either axis marks the marker for relocation. This flag is
        // not written to the JSON, so it is set only here or through its setter.
        if(latitude==0 || longitude==0){
            marker.setShouldUpdate(true);
        }


        return marker;
    }

	@Override
    public String toString() {
        return "MarkerModel{" +
                "remoteId=" + remoteId +
                ", localId=" + localId +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", notes='" + notes + '\'' +
                ", markerTypeId=" + markerTypeId +
				", markerType=" + markerType +
				", featureTypeId=" + featureTypeId +
				", featureId=" + featureId +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", isPublic=" + isPublic +
                ", image=" + image +
                ", activityId=" + activityId +
                ", deleted=" + deleted +
                ", photoId=" + photoId +
                ", updated=" + updated +
                ", created=" + created +
                '}';
    }

    /**
     * {@inheritDoc}
     */
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor field for field;
        // changing one side alone corrupts every later field.
        super.writeToParcel(out, flags);
        out.writeInt(userId);
        out.writeString(name);
        out.writeString(notes);
        // A null type id is written as 1, the field default, so reading always gives a non-null
        // value.
        out.writeLong(markerTypeId!=null?markerTypeId:1L);
        out.writeValue(featureTypeId);
        out.writeValue(featureId);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeByte((byte) (isPublic ? 1 : 0));
        out.writeParcelable(image, flags);
        out.writeInt(activityId);
        // -1 stands for a null date, and the constructor turns -1 back into null. A date of
        // exactly -1 ms would also come back as null.
        out.writeLong(created != null ? created.getTime() : -1L);
        out.writeByte((byte) (deleted ? 1 : 0));
        out.writeValue(photoId);

        out.writeLong(updated != null ? updated.getTime() : -1L);
        out.writeParcelable(weatherObservation, flags);
        out.writeByte((byte) (shouldUpdate ? 1 : 0));
        out.writeString(extendedDataJson);
        // Both the JSON string and the parsed object are parceled, so the cached object survives
        // the round trip.
        out.writeParcelable(markerExtendedData, flags);
    }

    protected MarkerModel(Parcel in) {
        super(in);
        userId=in.readInt();
        name=in.readString();
        notes=in.readString();
        markerTypeId=in.readLong();
        featureTypeId=(Integer)	in.readValue(Integer.class.getClassLoader());
        featureId=(Integer)in.readValue(Integer.class.getClassLoader());
        latitude=in.readDouble();
        longitude=in.readDouble();
        isPublic=in.readByte() != 0;     // isPublic == true if byte != 0
        image=in.readParcelable(ImageModel.class.getClassLoader());
        activityId=in.readInt();
        long createdDate = in.readLong();
        created = createdDate == -1L ? null : new Date(createdDate);
        deleted=in.readByte()!= 0;
        photoId=(Integer)in.readValue(Integer.class.getClassLoader());
        long modDate=in.readLong();
        updated=modDate==-1L ? null : new Date(modDate);
        weatherObservation=in.readParcelable(WeatherFullInfo.class.getClassLoader());
        shouldUpdate = in.readByte() != 0;
        extendedDataJson = in.readString();
        markerExtendedData = in.readParcelable(MarkerExtendedData.class.getClassLoader());
    }

    public static final Parcelable.Creator<MarkerModel> CREATOR = new Parcelable.Creator<MarkerModel>() {
        public MarkerModel createFromParcel(Parcel in) {
            return new MarkerModel(in);
        }

        public MarkerModel[] newArray(int size) {
            return new MarkerModel[size];
        }
    };

    //    ----------------------------------------------------------

    /**
     * Location of the marker.
     */
    public Location getLocation() {
        // A Location with an empty provider name, used only to carry coordinates.
        Location loc = new Location ("");
        loc.setLatitude(this.latitude);
        loc.setLongitude(this.longitude);
        return loc;
    }

    /**
     *  Return the current distance between this marker and the last recorded camera location.
     */
    public Double getDistanceFromCameraLocation() {
        Location locationToCompare = MapController.INSTANCE.getCameraLocation();
        if(locationToCompare != null) {
            Location loc = this.getLocation();
            // Straight-line distance in meters. Returns 0.0 when there is no camera location,
            // which looks the same as a marker sitting at the camera.
            return (double)loc.distanceTo(locationToCompare);
        }
        return 0.0;
    }

    public static Uri getUri(long markerModelId) {
        return ContentUris.withAppendedId(BaseMapContract.Marker.INSTANCE.getCONTENT_URI(), markerModelId);
    }

    @Override
    public Uri getUpdateUri(long id) {
        // Update URI with the given id appended.
        return ContentUris.withAppendedId(BaseMapContract.Marker.INSTANCE.getCONTENT_URI_UPDATE(), id);
    }

    @Override
    public boolean shouldUpload() {
        // A remote id of 0 marks a marker the server has not assigned yet.
        return getRemoteId() == 0;
    }
}

/*
 * Holds one gear drop record that arrives as Gson JSON, is stored as a content provider row, and
 * is passed between Android components as a Parcel. Dates are kept as strings in
 * GEAR_DROP_DATE_FORMAT and parsed as UTC by their getters. The database row stores start and end
 * as epoch milliseconds, along with the whole object as JSON in "data" and the hints as separate
 * JSON. getContentValues writes the row, and fromCursor reverses it by parsing "data" and then
 * overwriting fields from the other columns. The Parcel carries only the base class state plus
 * start and end dates, marker counts, icon URL, layer id and hints, so other fields come back at
 * their defaults.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class GearDropModel extends ServerObject implements Cloneable, IServerObject
{
	/**
	 * Read from and written to the JSON key gearDropHints rather than the field name.
	 */
	@SerializedName("gearDropHints")
	@Expose
	private List<GearDropHintModel> hints = new ArrayList<>();

	@Expose
	private List<GearDropWinningMarkerModel> winners;
	@Expose
	private List<GearDropMarkerModel> usersMarkersForDrop;

	@Expose
	private int participantCount;

	@Expose
	private List<GearDropContestMarkerModel> contestMarkers;
	@Expose
	private String sponsorName;
	@Expose
	private String sponsorUrl;
	@Expose
	private String closeDate;
	@Expose
	private Float value;
	@Expose
	private int createdByUserId;
	@Expose
	private int updatedByUserId;
	@Expose
	private String name;
	@Expose
	private String sponsorLogoUrl;
	@Expose
	private String gearPageUrl;
	@Expose
	private String marketingImageUrl;
	@Expose
	private int gearDropId;
	@Expose
	private String bannerImageUrl;
	@Expose
	private String bannerImageLink;
	@Expose
	private double latitude;
	@Expose
	private double longitude;
	@Expose
	private String productImageUrl;

	/**
	 * The pattern has no zone or fraction of a second, so the getters apply UTC. Sub-second
	 * precision is dropped when a millisecond value is formatted with it.
	 */
	private static final String GEAR_DROP_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	@Expose
	private String startDate;
	@Expose
	private String endDate;
	@Expose
	private int totalMarkers;
	@Expose
	private int maxMarkers;
	@Expose
	private String markerIconUrl;
	@Expose
	private int layerId;

	/** @return start date, parsed as UTC */
	public Date getStartDate()
	{
		// Parses on every call, reading the string as UTC wall time. A string that does not match
		// the pattern makes Joda throw IllegalArgumentException.
		return DateTimeFormat.forPattern( GEAR_DROP_DATE_FORMAT ).withZoneUTC().parseDateTime( startDate ).toDate();
	}

	public void setStartDate( String startDate )
	{
		this.startDate = startDate;
	}

	/** @return end date, parsed as UTC */
	public Date getEndDate()
	{
		return DateTimeFormat.forPattern( GEAR_DROP_DATE_FORMAT ).withZoneUTC().parseDateTime( endDate ).toDate();
	}

	public void setEndDate( String endDate )
	{
		this.endDate = endDate;
	}

	public Date getCloseDate()
	{
		// closeDate is optional, so null gives a null Date instead of a parse attempt.
		if ( closeDate == null )
		{
			return null;
		}

		return DateTimeFormat.forPattern( GEAR_DROP_DATE_FORMAT ).withZoneUTC().parseDateTime( closeDate ).toDate();
	}

	public void setCloseDate( String closeDate )
	{
		this.closeDate = closeDate;
	}

	public int getTotalMarkers()
	{
		return totalMarkers;
	}

	/**
	 * Compares the markers the local data model holds for this drop with the server's count and
	 * returns the larger. For example, 3 local markers with totalMarkers 5 gives 5, while 7 local
	 * markers with totalMarkers 5 gives 7.
	 */
	public int getRealTotalMarkers( BasemapDataModel dataModel )
	{
		List<GearDropMarkerModel> gearDropMarkers = dataModel.getGearDropMarkersByGearDrop( this );
		return Math.max( gearDropMarkers.size(), getTotalMarkers() );
	}

	public void setTotalMarkers( int totalMarkers )
	{
		this.totalMarkers = totalMarkers;
	}

	public int getMaxMarkers()
	{
		return maxMarkers;
	}

	public void setMaxMarkers( int maxMarkers )
	{
		this.maxMarkers = maxMarkers;
	}

	public String getMarkerIconUrl()
	{
		return markerIconUrl;
	}

	public void setMarkerIconUrl( String iconUrl )
	{
		markerIconUrl = iconUrl;
	}

	public int getLayerId()
	{
		return layerId;
	}

	public void setLayerId( int layerId )
	{
		this.layerId = layerId;
	}

	public List<GearDropHintModel> getHints()
	{
		return hints;
	}

	public void setHints( List<GearDropHintModel> hingsList )
	{
		hints = hingsList;
	}

	public List<GearDropContestMarkerModel> getContestMarkers()
	{
		return contestMarkers;
	}

	/**
	 * Keeps, in their original order, the contest markers whose lock type id equals the id of a
	 * GearDropLockTypeId constant. Markers with any other id are dropped, and a marker is added
	 * once for each constant it matches.
	 */
	public List<GearDropContestMarkerModel> getAvailableMarkers()
	{
		List<GearDropContestMarkerModel> availableContestMarkers = new ArrayList<>();

		for ( GearDropContestMarkerModel contestMarker : contestMarkers )
		{
			for ( GearDropLockTypeId lockTypeId : GearDropLockTypeId.values() )
			{
				if ( contestMarker.getGearDropLockTypeId() == lockTypeId.getId() )
				{
					availableContestMarkers.add( contestMarker );
				}
			}
		}

		return availableContestMarkers;
	}

	public void setContestMarkers( List<GearDropContestMarkerModel> contestMarkers )
	{
		this.contestMarkers = contestMarkers;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude( double latitude )
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude( double longitude )
	{
		this.longitude = longitude;
	}

	public int getCreatedByUserId()
	{
		return createdByUserId;
	}

	public void setCreatedByUserId( int createdByUserId )
	{
		this.createdByUserId = createdByUserId;
	}

	public int getUpdatedByUserId()
	{
		return updatedByUserId;
	}

	public void setUpdatedByUserId( int updatedByUserId )
	{
		this.updatedByUserId = updatedByUserId;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getSponsorName()
	{
		return sponsorName;
	}

	public void setSponsorName( String sponsorName )
	{
		this.sponsorName = sponsorName;
	}

	public String getSponsorUrl()
	{
		return sponsorUrl;
	}

	public void setSponsorUrl( String sponsorUrl )
	{
		this.sponsorUrl = sponsorUrl;
	}

	public String getSponsorLogoUrl()
	{
		return sponsorLogoUrl;
	}

	public void setSponsorLogoUrl( String sponsorLogoUrl )
	{
		this.sponsorLogoUrl = sponsorLogoUrl;
	}

	public String getGearPageUrl()
	{
		return gearPageUrl;
	}

	public void setGearPageUrl( String gearPageUrl )
	{
		this.gearPageUrl = gearPageUrl;
	}

	public String getMarketingImageUrl()
	{
		return marketingImageUrl;
	}

	public void setMarketingImageUrl( String marketingImageUrl )
	{
		this.marketingImageUrl = marketingImageUrl;
	}

	public int getParticipantCount()
	{
		return participantCount;
	}

	public void setParticipantCount( int participantCount )
	{
		this.participantCount = participantCount;
	}

	public List<GearDropWinningMarkerModel> getWinners()
	{
		return winners;
	}

	public void setWinners( List<GearDropWinningMarkerModel> winners )
	{
		this.winners = winners;
	}

	public int getGearDropId()
	{
		return gearDropId;
	}

	public void setGearDropId( int gearDropId )
	{
		this.gearDropId = gearDropId;
	}

	public String getBannerImageUrl()
	{
		return bannerImageUrl;
	}

	public void setBannerImageUrl( String bannerImageUrl )
	{
		this.bannerImageUrl = bannerImageUrl;
	}

	public String getBannerImageLink()
	{
		return bannerImageLink;
	}

	public void setBannerImageLink( String bannerImageLink )
	{
		this.bannerImageLink = bannerImageLink;
	}

	public List<GearDropMarkerModel> getUsersMarkersForDrop()
	{
		return usersMarkersForDrop;
	}

	public String getProductImageUrl()
	{
		return productImageUrl;
	}

	public Float getValue()
	{
		return value;
	}

	/**
	 * Rebuilds instances through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<GearDropModel> CREATOR = new Parcelable.Creator<GearDropModel>()
	{
		@Override
        public GearDropModel createFromParcel( Parcel in )
		{
			return new GearDropModel( in );
		}

		@Override
        public GearDropModel[] newArray( int size )
		{
			return new GearDropModel[size];
		}
	};

	@Override
	public PhotoTypeEnum getPhotoType()
	{
		return null;
	}

	@Override
	public void setUserId(String userId) {
	}

	@Override
	public void setPhotoId(int photoId) {
	}

	@Override
	public int getObjectType()
	{
		return 0;
	}

	@Override
	public int delete( BasemapAPI apiService )
	{
		return 0;
	}

	/**
	 * @return If not created yet and should be uploaded to server
	 */
	@Override
	public boolean shouldUpload()
	{
		// True while the remote id is still 0.
		return getRemoteId() == 0;
	}

	@Override
	public Observable post(BasemapAPI apiService)
	{
		return null;
	}

	@Override
	public Observable update(BasemapAPI apiService)
	{
		return null;
	}

	/**
	 * Must read in exactly the order writeToParcel writes. The super call comes first because the
	 * base class writes its state before this class's fields.
	 */
	protected GearDropModel( Parcel in )
	{
		super(in);
		startDate = in.readString();
		endDate = in.readString();
		totalMarkers = in.readInt();
		maxMarkers = in.readInt();
		markerIconUrl = in.readString();
		layerId = in.readInt();

		// readList appends into the list it is given, so a new empty list is supplied first.
		hints = new ArrayList<>();
		in.readList(hints, GearDropHintModel.class.getClassLoader());
	}

	/**
	 * This method builds a <code>GearDropModel</code> object from the specified
	 * <code>Cursor</code> object.
	 * 
	 * @param cursor
	 *            the <code>Cursor</code> object to extract the
	 *            <code>GearDropModel</code> object from.
	 * 
	 * @return a <code>GearDropModel</code> object.
	 */
	public static GearDropModel fromCursor(final Cursor cursor)
	{
		// A null or empty cursor gives null. Otherwise the cursor must already be positioned on a
		// row, because every read below uses its current position.
		if ( ( cursor == null ) || ( cursor.getCount() <= 0 ) ) { return null; }

		cursor.getLong( cursor.getColumnIndexOrThrow( "_id" ) );

		String json = cursor.getString( cursor.getColumnIndexOrThrow( "data" ) );
		final String remoteId = cursor.getString( cursor.getColumnIndexOrThrow( "remote_id" ) );
		final long dateUpdated = cursor.getLong( cursor.getColumnIndexOrThrow( "column_update_date" ) );
		final long dateCreated = cursor.getLong( cursor.getColumnIndexOrThrow( "column_create_date" ) );

		final long startDate = cursor.getLong( cursor.getColumnIndexOrThrow( "start_date" ) );
		final long endDate = cursor.getLong( cursor.getColumnIndexOrThrow( "end_date" ) );
		final int maxMarkers = cursor.getInt( cursor.getColumnIndexOrThrow( "max_markers" ) );
		final int totalMarkers = cursor.getInt( cursor.getColumnIndexOrThrow( "total_markers" ) );
		final String markerIconUrl = cursor.getString( cursor.getColumnIndexOrThrow( "icon_url" ) );

		// Starts from the full JSON snapshot. The dates, marker counts, icon URL and hints are
		// then overwritten from their own columns.
		GearDropModel model = JSONUtils.GSON.fromJson( json, GearDropModel.class );

		// Both ids come from remote_id, which must hold a numeric string; anything else makes
		// Long.parseLong throw NumberFormatException.
		model.setLocalId( Long.parseLong( remoteId ) );
		model.setRemoteId( Long.parseLong( remoteId ) );

		model.setCreated( TimeUtil.millisecondsToDate( dateCreated ) );
		model.setUpdated( TimeUtil.millisecondsToDate( dateUpdated ) );

		DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern( GEAR_DROP_DATE_FORMAT ).withZoneUTC();
		// Turns the stored milliseconds back into the UTC pattern string, reversing what
		// getContentValues wrote through getStartDate and getEndDate.
		model.setStartDate( new DateTime( startDate ).toString( dateTimeFormat ) );
		model.setEndDate( new DateTime( endDate ).toString( dateTimeFormat ) );
		model.setMaxMarkers( maxMarkers );
		model.setTotalMarkers( totalMarkers );
		model.setMarkerIconUrl( markerIconUrl );

		// The separate hints column replaces any hints that came from the data JSON.
		json = cursor.getString( cursor.getColumnIndexOrThrow( "hints" ) );
		Type listType = new TypeToken<List<GearDropHintModel>>(){}.getType();
		model.setHints( JSONUtils.GSON.<List<GearDropHintModel>>fromJson( json, listType ) );

		return model;
	}

	@Override
	public boolean isDeleted()
	{
		return false;
	}

	@Override
	public Uri getUri()
	{
		return BaseMapContract.GearDrop.INSTANCE.getCONTENT_URI();
	}

	@Override
	public ContentValues getContentValues( String action )
	{

		final ContentValues values = new ContentValues();

		// The row key and remote_id are both the remote id, so one row exists per server-side gear
		// drop.
		values.put( "_id", getRemoteId() );
		values.put( "data", JSONUtils.GSON.toJson( this ) );
		// A missing updated or created date is recorded as the current UTC time.
		values.put( "column_update_date", updated == null ? TimeUtil.currentMillisecondsUtc() : updated.getTime() );
		values.put( "column_create_date", created == null ? TimeUtil.currentMillisecondsUtc() : created.getTime() );
		values.put( "remote_id", getRemoteId() );
		values.put( "dirty", Integer.valueOf( isDirty() ) );
		values.put( "action", getAction() );

		// getStartDate and getEndDate parse their strings here, so a malformed start or end date
		// makes building the row throw.
		values.put( "start_date", getStartDate().getTime() );
		values.put( "end_date", getEndDate().getTime() );
		values.put( "max_markers", getMaxMarkers() );
		values.put( "total_markers", getTotalMarkers() );
		values.put( "icon_url", getMarkerIconUrl() );

		// Hints are stored as their own JSON so that fromCursor can restore them independently of
		// the data snapshot.
		values.put( "hints", JSONUtils.GSON.toJson(hints) );

		return values;
	}

	@Override
	public Date getUpdateDate()
	{
		// Falls back to the creation date when no update date is set; the result is null only if
		// both are null.
		if ( updated != null )
		{
			return updated;
		}
		return created;
	}

	@Override
	public String getCreateDateFormatted() {
		return null;
	}

	@Override
	public void merge( Cursor cursor )
	{
	}

	// Parcelable
	@Override
	public void writeToParcel( Parcel out, int flags )
	{

		super.writeToParcel( out, flags );

		// The order must match the Parcel constructor: start date, end date, total markers, max
		// markers, icon URL, layer id, then hints.
		out.writeString( startDate );
		out.writeString( endDate );
		out.writeInt( totalMarkers );
		out.writeInt( maxMarkers );
		out.writeString( markerIconUrl );
		out.writeInt( layerId );
		out.writeList( hints );
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String getLocalImageUri(Context context)
	{
		// Returns the marker icon URL whatever the context.
		return markerIconUrl;
	}

	@Override
	public String getDataTypeName()
	{
		return GearDropModel.class.getSimpleName();
	}

	@Override
	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	/**
	 * The remote id plus ".png", so remote id 42 gives "42.png".
	 */
	public String getCachedFileName() { return getRemoteId() + ".png"; }

	/**
	 * Joins the gear drop cache directory and the cached file name with the platform separator.
	 */
	public String getImageFilePath(Context context) { return FileUtil.INSTANCE.getGearDropCache(context) + File.separator + getCachedFileName(); }
}

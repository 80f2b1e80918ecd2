package com.mobile.basemap.datamodel;
import android.database.Cursor;
import android.net.Uri;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.Track;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogLike;
import com.mobile.basemap.api.ActivityLogObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.map.MarkerWrapper;
import com.mobile.basemap.utils.LogUtil;
import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.Date;
import javax.inject.Inject;

/**
 * Local data model. Flags and counters are kept in the session manager, objects and activity log
 * entries go through the content resolver, and user edits are written as dirty (1) rows.
 */
public class BasemapDataModel implements IBasemapDataModel {
	
	
	@Inject
	public BasemapAPI basemapAPI;
	@Inject
	SessionManager mSessionManager;



	
	@Override
	public boolean getNoInternetConnectionDialogState() {
		return mSessionManager.getNoInternetConnectionDialogState();
	}
	
	@Override
	public void setNoInternetConnectionDialogState(boolean hasOrNot) {
		mSessionManager.setNoInternetConnectionDialogState(hasOrNot);
	}

	@Override
	public boolean getShowOfflineCacheTabSavedContent() {
		return mSessionManager.getShowOfflineCacheTabSavedContent();
	}
	@Override
	public void setShowOfflineCacheTabSelectedSavedContent(boolean isSaved) {
		 mSessionManager.setShowOfflineCacheTabSelectedSavedContent(isSaved);
	}

	@Override
	public int getNoInternetConnectionDialogSessionCount() {
		return mSessionManager.getNoInternetConnectionDialogSessionCount();
	}
	
	@Override
	public void setNoInternetConnectionDialogSessionCount(int count) {
		mSessionManager.setNoInternetConnectionDialogSessionCount(count);
	}
	
	@Override
	public void savedMapContentOn(boolean saved) {
		mSessionManager.setShouldShowSavedMapContent(saved);
	}
	
	@Override
	public boolean shouldShowSavedMapContent() {
		return mSessionManager.shouldShowSavedContent();
	}
	
	/**
	 * Returns a state code, as set by setGearDropDialogVisibilityState, not a yes/no flag.
	 */
	@Override
	public int shouldShowGearDropDialog() {
		return mSessionManager.getShouldShowGearDropDialog();
	}
	
	@Override
	public void setGearDropDialogVisibilityState(int stateCode) {
		mSessionManager.setShouldShowGearDropDialog(stateCode);
	}

	@Override
	public void setShowProfile(boolean show) {
		mSessionManager.setShouldShowProfile(show);
	}

	@Override
	public void setShowGearDrop(boolean show) {
		mSessionManager.setShouldShowGearDrop(show);
	}
	
	@Override
	public boolean shouldShowRating() {
		// This build always returns false, whatever setting is stored.
		if (BaseMap.isIgaapBuild()) {
			return false;
		} else {
			return mSessionManager.shouldShowRating();
		}
	}
	
	@Override
	public void setShowRating(boolean show) {
		mSessionManager.setShouldShowRating(show);
	}
	
	@Override
	public String shouldShowRatingBasedOffDaysLeft() {
		return mSessionManager.shouldShowRatingBasedOffDaysLeft();
	}
	
	@Override
	public void setShouldShowRatingBasedOffDaysLeft(String daysLeft) {
		mSessionManager.setShouldShowRatingBasedOffDaysLeft(daysLeft);
	}
	
	@Override
	public boolean shouldShowRatingFromDays() {
		return mSessionManager.shouldShowRatingFromDays();
	}
	
	@Override
	public void setShowRatingFromDays(boolean daysHit) {
		mSessionManager.setShouldShowRatingFromDays(daysHit);
	}
	
	@Override
	public int getRatingSessionCount() {
		return mSessionManager.getRatingSessionCount();
	}
	
	@Override
	public void setRatingSessionCount(int count) {
		mSessionManager.setRatingSessionCount(count);
	}
	
	@Override
	public boolean getRatingDaysHit() {
		return mSessionManager.getRatingDaysHit();
	}
	
	@Override
	public void setRatingDaysHit(boolean daysHit) {
		 mSessionManager.setRatingDaysHit(daysHit);
	}
	
	@Override
	public boolean getRatingHiddenVisibility() {
		return mSessionManager.getRatingHiddenVisibility();
	}
	
	@Override
	public void setRatingHiddenVisibility(boolean ratingHidden) {
		mSessionManager.setRatingHiddenVisibility(ratingHidden);
	}
	
	@Override
	public int getRatingSessionCountFromLayers() {
		return mSessionManager.getRatingSessionCountFromLayers();
	}
	
	@Override
	public void setRatingSessionCountFromLayers(int count) {
		mSessionManager.setRatingSessionCountFromLayers(count);
	}

	@Override
	public boolean shouldShowProfile() {
		return mSessionManager.getShouldShowProfile();
	}

	@Override
	public boolean shouldShowGearDrop() {
		return mSessionManager.getShouldShowGearDrop();
	}

	/**
	 * Returns the local id of the new activity log entry, or 0 if the object could not be stored.
	 * A remote id of 0 means the object has no server id yet.
	 */
	@Override
	public long createLog(IBasemapObject basemapObject, ImageModel photo, Date createDate) {
		if (basemapObject.getRemoteId() != 0) {
			LogUtil.d("createLog() - createLogForBaseMapObject " + basemapObject.toString());
			return createLogForBaseMapObject(basemapObject, photo, createDate);
		} else {
			// If there is no remote id set, try to refresh the object to get one
			LogUtil.d("createLog() - remote id is 0 try to refresh object "+basemapObject.toString());
			// The object is refreshed first so that a server id assigned since the object was
			// loaded is used instead of treating the object as new.
			IBasemapObject serverObjectObj = getBaseMapObject(basemapObject);
			if(serverObjectObj != null && serverObjectObj.getRemoteId()!=0){
				// The server id is copied onto the caller's object, not the refreshed one, so the
				// log entry and the cached row both carry it.
				basemapObject.setRemoteId(serverObjectObj.getRemoteId());
				LogUtil.d("createLog() - createLogForBaseMapObject after refresh " + basemapObject.toString());
				return createLogForBaseMapObject(basemapObject, photo, createDate);
			}else{
				LogUtil.d("createLog() - uploadObjectCreateLogPost "+basemapObject.toString());
				return uploadObjectCreateLogPost(basemapObject, photo, createDate);
			}
		}
	}
	
	
	/**
	 * Same caching as createLogForBaseMapObject, but without the follow-up updateServerObject
	 * call.
	 */
	private long uploadObjectCreateLogPost(IBasemapObject basemapObject, ImageModel photo, Date createDate) {
		long localId;
		basemapObject.setDirty(1);
		localId = cacheBasemapLogEntry(basemapObject, photo, createDate);
		return localId;
	}

	private long createLogForBaseMapObject(IBasemapObject basemapObject, ImageModel photo, Date createDate) {
		long localId;
		
		// mark as dirty
		basemapObject.setDirty(1);
		
		// write all objects to the database (including photo if specified) and
		// then create an activity log entry for the uploaded object
		localId = cacheBasemapLogEntry(basemapObject, photo, createDate);
		
		// Writes the object again after the log entry exists, so the stored row holds the dirty
		// flag set above.
		updateServerObject(basemapObject);

		// return the local id of the created activity log entry
		return localId;
	}
	
	@SuppressWarnings("unused")
	private void cacheBasemapObject(IBasemapObject basemapObject) {
		long localId;
		if (basemapObject.getLocalId() <= 0) {
			Uri insertUri = insertServerObject(basemapObject);
			if (insertUri != null) {
				localId = Long.parseLong(insertUri.getLastPathSegment());
			}
		} else {
			updateServerObject(basemapObject);
		}
	}

	/**
	 * Stores the object and optional photo, then one activity log entry that refers to them by
	 * local id. If the object insert returns null, localId stays at 0 or below, no log entry is
	 * made and 0 is returned.
	 */
	private long cacheBasemapLogEntry(IBasemapObject basemapObject, ImageModel photo, Date createDate) {		
		long localId = basemapObject.getLocalId();
		long photoLocalId = 0;
		long logLocalId = 0;
		
		if (localId <= 0) {
			
			Uri insertUri = insertServerObject(basemapObject);
			if (insertUri != null) {
				localId = Long.parseLong(insertUri.getLastPathSegment());
			}
		} else {
			updateServerObject(basemapObject);
		}

		// save the photo to the local db
		if (photo != null) {
			photoLocalId = photo.getLocalId();
			if (photoLocalId <= 0) {
				Uri insertUri = insertServerObject(photo);
				if (insertUri != null) {
					long insertedId = Long.parseLong(insertUri.getLastPathSegment());
					photoLocalId = insertedId;
				}
			} else {
				updateServerObject(photo);
			}
		}

		// now create the activity log
		// create activity log entry based on basemap object type and insert
		// the activity log entry into the local database for later
		// retrieval for display in the activity log
		if (localId > 0) {
			// The id must be on the object before ActivityLogObject.newInstance reads it,
			// otherwise the entry would point at no row.
			basemapObject.setLocalId(localId);
			ActivityLogObject alo = ActivityLogObject.newInstance(basemapObject);

			ActivityLogObject photoAlo = null;
			// The photo is linked only if it has a local id. When there is no photo, photoLocalId
			// stays 0.
			if (photoLocalId > 0) {
				photo.setLocalId(photoLocalId);
				photoAlo = ActivityLogObject.newInstance(photo);
			}

			ActivityLog activityLogEntry = ActivityLog.newInstance(basemapObject, alo, photoAlo);
			activityLogEntry.setPhotoLocalObjectId(photoLocalId);

			if (createDate != null) {
				activityLogEntry.setDisplayDate(createDate);
			} else {
				// no date given, use the current time
				activityLogEntry.setDisplayDate(new Date());
			}

			// The photo, measurement and marker below are set after this insert. They only reach
			// the in-memory entry handed to setLastAddedActivityLog.
			Uri insertedLogUri = insertLogIntoLocalDb(activityLogEntry);
			if (insertedLogUri != null) {
				// set the log entry local id
				activityLogEntry.setLocalId(Long.parseLong(insertedLogUri.getLastPathSegment()));
			}
			
			// attach the object details to the activity log
			if (basemapObject instanceof ImageModel) {
				// this is a photo so we can set it
				activityLogEntry.setPhoto((ImageModel) basemapObject);
			} else if(basemapObject instanceof Track){	
				// A track entry carries its measurement and, if given, the separate photo as well.
				activityLogEntry.setMeasurement(Measurement.fromTrack((Track)basemapObject));
				if (photo != null) {
					activityLogEntry.setPhoto(photo);
				}
			} else if(basemapObject instanceof MarkerWrapper){
				
				activityLogEntry.setMarker(((MarkerWrapper) basemapObject).getMarker());
			
			}

			// remember the last added activity log entry
			setLastAddedActivityLog(activityLogEntry);
			
			// This is the id taken from the inserted log Uri when the insert returned one.
			logLocalId = activityLogEntry.getLocalId();
			LogUtil.d("inserted: " + insertedLogUri);
		}
		return logLocalId;
	}
	
	/**
	 * Looks up by local id first, then by remote id. Each id is paired with its object type so
	 * that objects of different types with the same id are kept apart. Deleted entries are
	 * skipped. Returns the first match, or null.
	 */
	public ActivityLog getLogEntry(IServerObject basemapObject) {
		if (basemapObject.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(), null,
					"action != 'deleted' and localObjectId = ? and objectTypeId = ? ", new String[] {
							String.valueOf(basemapObject.getLocalId()), String.valueOf(basemapObject.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLog logEntry = ActivityLog.from(cursor);
				cursor.close();
				return logEntry;
			}
		}

		// This query also runs when the local id is set but found nothing.
		if (basemapObject.getRemoteId() != 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(), null,
					"action != 'deleted' and objectId = ? and objectTypeId = ? ", new String[] {
							String.valueOf(basemapObject.getRemoteId()), String.valueOf(basemapObject.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLog logEntry = ActivityLog.from(cursor);
				cursor.close();
				return logEntry;
			}
		}
		return null;
	}

	public ActivityLog getLogEntryByLog(ActivityLog activityLog) {
		ActivityLog activityLogToReturn = null;

		// first check by local id
		activityLogToReturn = getLogEntryByLocalId(activityLog.getLocalId());
		if (activityLogToReturn != null) {
			return activityLogToReturn;
		}

		// check by remote id
		activityLogToReturn = getLogEntryByRemoteId(activityLog.getRemoteId());
		if (activityLogToReturn != null) {
			return activityLogToReturn;
		}

		// give up return null
		return null;
	}

	/**
	 * Ids of 0 or below return null without querying.
	 */
	public ActivityLog getLogEntryByRemoteId(long remoteId) {
		if (remoteId > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntry.INSTANCE.getCONTENT_URI(), null,
					"action != 'deleted' and remote_id = ? ", new String[] {
							String.valueOf(remoteId) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLog logEntry = ActivityLog.from(cursor);
				cursor.close();
				return logEntry;
			}
		}

		return null;
	}

	@Override
	public void showImportContacts(boolean shouldShow) {
		mSessionManager.setShouldShowImportContacts(shouldShow);
	}
	
	@Override
	public boolean shouldShowImportContacts() {
		return mSessionManager.shouldShowImportContacts();
	}

	@Override
	public void showActivities(boolean shouldShow) {
		mSessionManager.setShouldShowActivities(shouldShow);
	}

	@Override
	public boolean shouldShowActivities() {
		return mSessionManager.shouldShowActivities();
	}

	
	
	
	/**
	 * Mirrors a server-side like into the local table. If a like row already exists, nothing is
	 * inserted, so repeated calls add no duplicate.
	 */
	@Override
	public ActivityLog initLogLike(ActivityLog activityLog) {
		if (activityLog.isUserLiked()) {
			if (getActivityLogLikeByActivityLog(activityLog) == null) {
				ActivityLogLike like = ActivityLogLike.newInstance(activityLog);
				like.setDirty(1);
				insertLogLikeIntoLocalDb(like);
			}
		}
		
		return activityLog;
	}
	
	@Override
	public ActivityLog updateObjectIdForLogLike(ActivityLog activityLog) {
		// Only runs once the log has both ids. Likes made while the log had no server id were
		// stored with objectId 0 and get it filled in here.
		if (activityLog.getLocalId() > 0 && activityLog.getRemoteId() > 0) {
			ActivityLogLike like = getActivityLogLikeByActivityLog(activityLog);
			// A non-zero objectId is never overwritten.
			if (like != null && like.getObjectId() == 0) {
				like.setObjectId(activityLog.getRemoteId());
				updateLogLikeIntoLocalDb(like);
			}
		}
		
		return activityLog;
	}
	
	@Override
	public ActivityLog updateObjectIdForComments(ActivityLog activityLog) {
		if (activityLog.getLocalId() > 0 && activityLog.getRemoteId() > 0) {
			// Because the local id is set, this returns the comments matched by localObjectId.
			ArrayList<Comment> comments = getCommentsByActivityLog(activityLog);
			for (Comment comment : comments) {
				if (comment != null && comment.getObjectId() == 0) {
					comment.setObjectId(activityLog.getRemoteId());
					updateCommentIntoLocalDb(comment);
				}
			}
		}
		
		return activityLog;
	}
	
	@Override
	public ActivityLog performLogLike(ActivityLog activityLog, boolean like) {
		// The lookup includes rows whose action is "deleted". A liked state and an existing
		// "deleted" row means the row is saved again as dirty instead of a second row being added.
		// Other combinations change nothing.
		ActivityLogLike aLike = getActivityLogLikeByActivityLog(activityLog);
		if (aLike == null) {
			if (like) {
				aLike = ActivityLogLike.newInstance(activityLog);
				aLike.setDirty(1);
				insertLogLikeIntoLocalDb(aLike);
			}
		} else if (aLike != null) {
			// A stored like must have a non-null action here.
			if (like && aLike.getAction().equals("deleted")) {
				aLike.setDirty(1);
				updateLogLikeIntoLocalDb(aLike);
			} else if (!like && !aLike.getAction().equals("deleted")) {
				deleteLogLikeIntoLocalDb(aLike);
			}
		}
		
		return activityLog;
	}

	/**
	 * Only comments not yet on the server (remote_id = 0) are returned. "action is null" is needed
	 * because a NULL action makes "!= 'deleted'" false in SQL, which would drop such rows.
	 */
	@Override
	public ArrayList<Comment> getLocalCommentsByActivityLog(ActivityLog activityLog) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		
		Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
				"(action is  null or action != 'deleted') and ((localObjectId = ? and localObjectId != 0 ) or (objectId = ? and objectId != 0 )) and objectTypeId = ? and remote_id = 0 ",
				new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				comments.add(Comment.Companion.from(cursor));
			}
		}
		cursor.close();
		
		return comments;
	}
	
	/**
	 * Same match as getLocalCommentsByActivityLog, but includes comments that already have a
	 * remote id.
	 */
	@Override
	public ArrayList<Comment> getAllLocalCommentsByActivityLog(ActivityLog activityLog) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		
		Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
				"(action is  null or action != 'deleted') and ((localObjectId = ? and localObjectId != 0 ) or (objectId = ? and objectId != 0 )) and objectTypeId = ?  ",
				new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				comments.add(Comment.Companion.from(cursor));
			}
		}
		cursor.close();
		
		return comments;
	}
	
	/**
	 * When a local id exists, only the local id is searched, with no fallback to the remote id.
	 * Returns an empty list when neither id is set.
	 */
	@Override
	public ArrayList<Comment> getCommentsByActivityLog(ActivityLog activityLog) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		if (activityLog.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
					"(action is  null or action != 'deleted') and localObjectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					comments.add(Comment.Companion.from(cursor));
				}
			}
			cursor.close();
		} else {
			if (activityLog.getRemoteId() != 0) {
				Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Comment.INSTANCE.getCONTENT_URI(), null,
						"(action is  null or action != 'deleted') and objectId = ? and objectTypeId = ? ",
						new String[] { String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
				if (cursor.getCount() > 0) {
					while(cursor.moveToNext()) {
						comments.add(Comment.Companion.from(cursor));
					}
				}
			}
		}
		
		return comments;
	}
	
	@Override
	public Observable createSettings(long basemapSubscriptionId, String volumeSettings) {
		return basemapAPI.createSettings(basemapSubscriptionId, volumeSettings);
	}
	
	@Override
	public Observable<ArrayList<UserSetting>> getUserSettings() {
		return basemapAPI.getUserSettings();
	}
	
	@Override
	public ActivityLog performComment(ActivityLog activityLog, String content) {
		// Both ids are stored. If the log has no server id yet, objectId is 0 until
		// updateObjectIdForComments fills it in.
		Comment comment = Comment.Companion.newInstance(activityLog.getRemoteId(), activityLog.getLocalId(), content);
		comment.setDirty(1);
		insertCommentIntoLocalDb(comment);
		return activityLog;
	}

	/**
	 * Looks for the track by its local row id first, then by remote id. Returns null if neither
	 * finds it.
	 */
	private Track getTrackByActivityLog(ActivityLog activityLog) {
		if (activityLog.getLocalObjectId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Track.INSTANCE.getCONTENT_URI(), null,
					"_id = ?  ",
					new String[] { String.valueOf(activityLog.getLocalObjectId()) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Track track = Track.fromCursor(cursor);
				cursor.close();
				return track;
			}
		}

		if (activityLog.getObjectId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Track.INSTANCE.getCONTENT_URI(), null,
					"remote_id = ? ",
					new String[] { String.valueOf(activityLog.getObjectId()) }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Track track = Track.fromCursor(cursor);
				cursor.close();
				return track;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first like for the log, including rows marked "deleted", looking by local id and
	 * then by remote id.
	 */
	@Override
	public ActivityLogLike getActivityLogLikeByActivityLog(ActivityLog activityLog) {
		if (activityLog.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
					"localObjectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLogLike like = ActivityLogLike.from(cursor);
				cursor.close();
				return like;
			}
		} 

		if (activityLog.getRemoteId() != 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
					"objectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ActivityLogLike like = ActivityLogLike.from(cursor);
				cursor.close();
				return like;
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the log has neither id, and an empty list when the ids match no rows.
	 */
	@Override
	public ArrayList<ActivityLogLike> getActivityLogLikesByActivityLog(ActivityLog activityLog) {
		ArrayList<ActivityLogLike> likes = new ArrayList<ActivityLogLike>();
		if (activityLog.getLocalId() > 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
					"localObjectId = ? and objectTypeId = ? ",
					new String[] { String.valueOf(activityLog.getLocalId()), String.valueOf(activityLog.getObjectType()) }, null);
			if (cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					likes.add(ActivityLogLike.from(cursor));
				}
			}
			cursor.close();
			return likes;
		} 

		if (activityLog.getRemoteId() == 0) {
			return null;
		}

		Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.LogEntryLike.INSTANCE.getCONTENT_URI(), null,
				"objectId = ? and objectTypeId = ? ",
				new String[] { String.valueOf(activityLog.getRemoteId()), String.valueOf(activityLog.getObjectType()) }, null);
		if (cursor.getCount() > 0) {
			while(cursor.moveToNext()) {
				likes.add(ActivityLogLike.from(cursor));
			}
		}
		return likes;
	}

	@Override
	public ImageModel getActivityPhotoByActivityLog(ActivityLog activityLog) {
		if(activityLog.getPhotoLocalObjectId() > 0){
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null,
					"_id = ? ",
					new String[] { String.valueOf(activityLog.getPhotoLocalObjectId()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ImageModel image = ImageModel.fromCursor(cursor);
				cursor.close();
				return image;
			}
		}
		
		if (activityLog.getPhotoObjectId() != 0) {
			Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null,
					"remote_id = ? ",
					new String[] { String.valueOf(activityLog.getPhotoObjectId()) }, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				ImageModel image = ImageModel.fromCursor(cursor);
				cursor.close();
				return image;
			}
		}
		return null;
	}
	
}

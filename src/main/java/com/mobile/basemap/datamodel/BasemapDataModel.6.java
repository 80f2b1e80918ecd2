package com.mobile.basemap.datamodel;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IBasemapObject;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.ActivityLog;
import com.mobile.basemap.api.ActivityLogObject;
import com.mobile.basemap.api.BasemapError;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.api.responses.ActivityLogComments;
import com.mobile.basemap.api.responses.ActivityLogLikes;
import com.mobile.basemap.api.responses.BlockedUser;
import com.mobile.basemap.api.responses.Comment;
import com.mobile.basemap.api.responses.DeviceStatus;
import com.mobile.basemap.api.responses.Geocode;
import com.mobile.basemap.api.token.AccessToken;
import com.mobile.basemap.common.SessionManager;
import com.mobile.basemap.datamodel.enums.PendingLocationSharingStatusEnum;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.db.BaseMapDatabaseController;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.map.MarkerWrapper;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;
import io.reactivex.Observable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import javax.inject.Inject;

import okhttp3.ResponseBody;

public class BasemapDataModel implements IBasemapDataModel {

    @Inject
    public BasemapAPI basemapAPI;

    private  SubscriptionPlanController mSubscriptionPlanController;
    //Cache Variables
    HashMap<Long, BaseMapUser> hmBaseMapUserFollowersById = new HashMap<>();


    @Inject
    SessionManager mSessionManager;
    private UserProfile profile;

    private BaseMapDatabaseController databaseController;



    public ArrayList<BaseMapUser> getAllFollowers() throws IOException, BasemapError {
        ArrayList<BaseMapUser> lstFollowersApi = basemapAPI.getBasemapUserFollowers();//api call to get all followers
        // Pending statuses are merged into the API objects before setAllFollowers replaces the
        // cache, so the cached users already carry the merged status.
        mergeWitchCache(lstFollowersApi);
        // The cache gets its own list, separate from the one the API returned. The user objects
        // themselves are shared between both.
        ArrayList<BaseMapUser> allFollowers = new ArrayList<>(lstFollowersApi);
        // The cache is cleared and rebuilt from this response, so users missing from it drop out.
        // An empty response empties the cache.
        setAllFollowers(allFollowers);
        return allFollowers;
    }

    public void refreshFollowers()  {
        try {
            // If the API call throws, the error is printed and the cache keeps its previous
            // contents.
            this.getAllFollowers();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BasemapError basemapError) {
            basemapError.printStackTrace();
        }
    }

    public void mergeWitchCache(ArrayList<BaseMapUser> lstFollowersApi) {
        for (BaseMapUser baseMapUser : lstFollowersApi) {
            // The pending status comes only from the earlier copy found by getUser; fields from
            // the API object take precedence for everything else. The remote id is cast to int for
            // this lookup.
            BaseMapUser currentFollowersCacheFollower = getUser((int) baseMapUser.getRemoteId());
            if (currentFollowersCacheFollower != null) {
                switch (currentFollowersCacheFollower.getPendingLocationSharingStatus()) {
                    case None:
                        baseMapUser.setPendingLocationSharingStatus(PendingLocationSharingStatusEnum.None);
                        break;
                    // A pending On is cleared once the server reports that we are sharing with
                    // this user. Until then the pending value is copied onto the fresh API object,
                    // so the user's request is not lost in the refresh.
                    case On:
                        if (baseMapUser.isSharingLocationWithThem()) {
                            baseMapUser.setPendingLocationSharingStatus(PendingLocationSharingStatusEnum.None);
                        } else
                            baseMapUser.setPendingLocationSharingStatus(currentFollowersCacheFollower.getPendingLocationSharingStatus());
                        break;
                    case Off:
                        // Off is the reverse of On: the pending flag clears once the server
                        // reports that we are not sharing, and is kept while it still reports
                        // sharing.
                        if (!baseMapUser.isSharingLocationWithThem()) {
                            baseMapUser.setPendingLocationSharingStatus(PendingLocationSharingStatusEnum.None);
                        } else
                            baseMapUser.setPendingLocationSharingStatus(currentFollowersCacheFollower.getPendingLocationSharingStatus());
                        break;
                }
            }
            // Every user from the API is written back, whether or not an earlier copy was found.
            updateUser(baseMapUser);
        }
    }

    public void setAllFollowers(List<BaseMapUser> allFollowers) {
        hmBaseMapUserFollowersById.clear();
        for (BaseMapUser user : allFollowers) {
            // Entries are keyed by remote id. Duplicate remote ids keep the last user in list
            // order.
            hmBaseMapUserFollowersById.put(user.getRemoteId(), user);
        }
    }

    public Observable<ArrayList<BaseMapUser>> getAllFollowersObservable() {

        return this.basemapAPI.getBasemapUserFollowersObservable();
    }

    public Observable<BaseMapUser> getUserFollowingUser(long remoteId) {
        return this.basemapAPI.getUserFollowingUser(remoteId);
    }

    public Observable<ActivityLogLikes> getLikes(int activityPostId) {
        return this.basemapAPI.getLikes(activityPostId);
    }

    public Observable<ActivityLogLikes> getTopLikes(int activityPostId, String qParam) {
        return this.basemapAPI.getTopLikes(activityPostId, qParam);
    }

    public Observable<ActivityLogLikes> getNextLikes(int activityPostId, String qParam) {
        return this.basemapAPI.getNextLikes(activityPostId, qParam);
    }

    public Observable<ResponseBody> likePost(int postId) {
        return this.basemapAPI.likePost(postId);
    }

    public Observable<ResponseBody> deleteLike(int like_id) {
        return this.basemapAPI.deleteLike(like_id);
    }

    public Observable<ResponseBody> getCommentLikes(int remoteId) {
        return this.basemapAPI.getCommentLikes(remoteId);
    }

    public Observable<ResponseBody> commentLikePost(int commentId) {
        return this.basemapAPI.commentLikePost(commentId);
    }

    public Observable<ResponseBody> deleteCommentLike(int commentId, int like_id) {
        return this.basemapAPI.deleteCommentLike(commentId, like_id);
    }

    public Observable<ActivityLogComments> getComments(int postId) {
        return this.basemapAPI.getComments(postId);
    }

    public Observable<ActivityLogComments> getTopComments(int postId, String qParam) {
        return this.basemapAPI.getTopComments(postId, qParam);
    }

    public Observable<ActivityLogComments> getNextComments(int postId, String qParam) {
        return this.basemapAPI.getNextComments(postId, qParam);
    }

    public Observable<Comment> createComment(Comment.CommentPostBody body) {
        return basemapAPI.createComment(body);
    }

    public Observable<ResponseBody> updateComment(Comment.CommentUpdateBody body) {
        return basemapAPI.updateComment(body);
    }

    public Observable<ResponseBody> deleteComment(long commentId) {
        return basemapAPI.deleteComment(commentId);
    }


    public Observable<ResponseBody> hideComment(long commentId) {
        return basemapAPI.hideComment(commentId);
    }

    public Observable<ResponseBody> showComment(long commentId) {
        return basemapAPI.showComment(commentId);
    }

    public Observable<ResponseBody> reportComment(long commentId, ArrayList<String> reasons) {
        return basemapAPI.reportComment(commentId, reasons);
    }





    public Observable<BaseMapWhoIAmFollowing> getFollowing() {
        // 0 routes through the overload below to the endpoint without an id.
        return getFollowing(0);
    }

    public Observable<BaseMapWhoFollowsMe> getFollowers() {
        return basemapAPI.getFollowers(0);
    }

    public Observable<BaseMapWhoIAmFollowing> getTopFollowing(CursorPosition cursorPosition) {

        return getTopFollowing(0, cursorPosition);
    }

    public Observable<BaseMapWhoFollowsMe> getTopFollowers(CursorPosition cursor) {

        return basemapAPI.getTopFollowers(0, cursor);
    }

    public Observable<BaseMapWhoIAmFollowing> getNextFollowing(CursorPosition cursor) {

        return getNextFollowing(0, cursor);
    }

    public Observable<BaseMapWhoFollowsMe> getNextFollowers(CursorPosition cursor) {

        return basemapAPI.getNextFollowers(0, cursor);
    }

    public Observable<BaseMapWhoIAmFollowing> getFollowing(long remoteId) {
        // A positive remote id selects that user's list. Zero or below uses the endpoint without
        // an id.
        if (remoteId > 0)
            return basemapAPI.getFollowing(remoteId);
        return basemapAPI.getFollowing();
    }

    public Observable<BaseMapWhoFollowsMe> getFollowers(long remoteId) {

        if (remoteId > 0)
            return basemapAPI.getFollowers(remoteId);
        return basemapAPI.getFollowers();
    }

    public Observable<BaseMapWhoIAmFollowing> getTopFollowing(long remoteId, CursorPosition cursor) {

        if (remoteId > 0)
            return basemapAPI.getTopFollowing(remoteId, cursor);
        return basemapAPI.getTopFollowing(cursor);
    }

    public Observable<BaseMapWhoFollowsMe> getTopFollowers(long remoteId, CursorPosition cursor) {

        if (remoteId > 0)
            return basemapAPI.getTopFollowers(remoteId, cursor);
        return basemapAPI.getTopFollowers(cursor);
    }

    public Observable<BaseMapWhoIAmFollowing> getNextFollowing(long remoteId, CursorPosition cursor) {

        if (remoteId > 0)
            return basemapAPI.getNextFollowing(remoteId, cursor);
        return basemapAPI.getNextFollowing(cursor);
    }

    public Observable<BaseMapWhoFollowsMe> getNextFollowers(long remoteId, CursorPosition cursor) {

        if (remoteId > 0)
            return basemapAPI.getNextFollowers(remoteId, cursor);
        return basemapAPI.getNextFollowers(cursor);
    }

    public Observable<BaseMapUser> unfollow(long userId) {
        return basemapAPI.unfollow(userId);
    }

    public Observable<ResponseBody> unfollowMultiple(List<Long> remoteIds) {
        return basemapAPI.unfollowMultiple(remoteIds);
    }

    public Observable<BaseMapUser> follow(long remoteId) {
        return basemapAPI.follow(remoteId);
    }

    public Observable<ResponseBody> follow1(long remoteId) {
        return basemapAPI.follow1(remoteId);
    }

    public Observable<ResponseBody> unfollow1(long remoteId) {
        return basemapAPI.unfollow1(remoteId);
    }

    public Observable<ResponseBody> followMultiple(List<Long> remoteIds) {
        return basemapAPI.followMultiple(remoteIds);
    }

    public Observable<List<BasemapActivity>> getActivitiesIAmFollowing(){
        return basemapAPI.getActivitiesIAmFollowing();
    }

    public Observable<Integer> followActivity(long activityId) {
        return basemapAPI.followActivity(activityId);
    }

    public Observable<Integer> unfollowActivity(long activityId) {
        return basemapAPI.unfollowActivity(activityId);
    }

    public Observable<ResponseBody> followMultipleActivities(List<Integer> activityIds) {
        return basemapAPI.followMultipleActivities(activityIds);
    }

    public Observable<ResponseBody> unfollowMultipleActivities(List<Integer> activityIds) {
        return basemapAPI.unfollowMultipleActivities(activityIds);
    }

    public Observable<BlockedUser> getBlockedUsers() {

        return basemapAPI.getBlockedUsers();
    }

    public Observable<ResponseBody> blockUser(long userId) {
        return basemapAPI.blockUser(userId);
    }

    public Observable<ResponseBody> unblockUser(long userId) {
        return basemapAPI.unblockUser(userId);
    }


    public Observable<ResponseBody> cancelTrial() {
        return basemapAPI.cancelTrial();
    }

    public Observable<Integer> getFreeTrialStatus() {
        return basemapAPI.getFreeTrialStatus();
    }

        public boolean isOnFreeTrial(){
            // A missing controller or a null answer both count as false. This also avoids unboxing
            // a null Boolean.
            if(mSubscriptionPlanController == null)
                return false;
            if(mSubscriptionPlanController.hasFreeTrial() == null)
                return false;
            return mSubscriptionPlanController.hasFreeTrial();
        }
    public boolean hasProSubscription(){
            // Same rule as isOnFreeTrial: a missing controller or a null answer both count as
            // false.
            if(mSubscriptionPlanController == null)
                return false;
            if(mSubscriptionPlanController.hasProSubscription() == null)
                return false;
            return mSubscriptionPlanController.hasProSubscription();
        }

    public Observable<DeviceStatus> getDeviceStatus(String deviceId){
            return basemapAPI.getDeviceStatus(deviceId);
        }

    public Observable<Geocode> getCurrentLocation(double latitude, double longitude){
        return basemapAPI.getCurrentLocation(latitude, longitude);
    }

    public Observable<Geocode> getCurrentLocationFromZipcode(String zipCode){
        return basemapAPI.getCurrentLocationFromZipcode(zipCode);
    }

    /**
     * Report post
     */
    public Observable<ResponseBody> reportPost(long postId, ArrayList<String>reasons){
        return basemapAPI.reportPost(postId, reasons);
    }

    /**
     * hide post
     */
    public Observable<ResponseBody> hidePost(long postId){
        return basemapAPI.hidePost(postId);
    }

    /**
     * show post
     */

    public Observable<ResponseBody> showPost(long postId){
        return basemapAPI.showPost(postId);
    }

    public Observable<ResponseBody> deletePost(long postId){
        return basemapAPI.deletePost(postId);
    }
    public String getNewTrackName() {

        // The name uses the current track count, for example 4 stored tracks give "Track - 4". Two
        // calls with no insert in between return the same name.
        int trackCount = databaseController.getTrackCount() ;
        return "Track - " + trackCount;

    }

    // ______________________Access Token________________________________________________

    public void saveAccessToken(AccessToken accessToken) {
        // The session token is saved first. When a profile is loaded, its copy is updated and the
        // profile saved again so both agree. With no profile, only the session token is saved.
        mSessionManager.saveAccessToken(accessToken);
        if (profile != null) {
            profile.setAccessToken(accessToken);
            mSessionManager.userProfile(profile);
        }
    }

    public AccessToken getAccessToken() {
        return mSessionManager.getAccessToken();
    }


    public Uri insertServerObject(IServerObject serverObject) {
        // The "inserted" tag is passed to getContentValues. Updates pass "updated" instead.
        return getApplication().getContentResolver().insert(serverObject.getUri(), serverObject.getContentValues("inserted"));
    }

    public int updateServerObject(IServerObject serverObject) {
        return updateServerObject(serverObject, true);
    }

    public int updateServerObject(IServerObject serverObject, boolean tryToRefreshRemoteId) {

        if (tryToRefreshRemoteId) {
            if (serverObject.getRemoteId() == 0) {

                LogUtil.d("photo/upload remote id is 0 try to refresh object from local db by local id:" + serverObject.getLocalId());

                // If the in-memory copy has no remote id yet, the stored row may already have one.
                // Copying it here means the written values carry the stored id rather than 0.
                ServerObject fromDB = getServerObject(serverObject);
                if (fromDB != null && fromDB.getRemoteId() != 0) {
                    LogUtil.d("photo/upload remote id was refreshed to " + fromDB.getRemoteId());
                    serverObject.setRemoteId(fromDB.getRemoteId());
                }
            }
        }

        if (serverObject instanceof ActivityLog) {
            ActivityLog activityLogModel = ((ActivityLog) serverObject);
            // Index 1 of the activity log objects holds the photo log object. When the photo has a
            // local id but no remote id, the remote id and that entry are taken from the stored
            // log.
            if (activityLogModel.getPhotoLocalObjectId() > 0 && activityLogModel.getPhotoObjectId() == 0) {
                LogUtil.d("photo/upload activity log photo remote id is empty - try to refresh remote id from log in db:" + serverObject.getLocalId());

                ActivityLog fromDB = getLogEntryByLocalId(serverObject.getLocalId());
                if (fromDB != null && fromDB.getPhotoObjectId() != 0) {
                    activityLogModel.setPhotoObjectId(fromDB.getPhotoObjectId());
                    LogUtil.d("photo/upload activity log photo remote id was refreshed to " + fromDB.getPhotoObjectId());

                    if (fromDB.getActivityLogObjects() != null && fromDB.getActivityLogObjects().size() > 1) {
                        LogUtil.d("photo/upload photo log object for photo exists:" + fromDB.getActivityLogObjects().get(1).getObjectId());
                        // With more than one entry, slot 1 is replaced. With exactly one, the
                        // stored entry is appended so it lands at index 1. An empty list is left
                        // unchanged.
                        if (activityLogModel.getActivityLogObjects().size() > 1) {
                            LogUtil.d("photo/upload replace photo log object id:" + fromDB.getActivityLogObjects().get(1).getObjectId());
                            activityLogModel.getActivityLogObjects().set(1, fromDB.getActivityLogObjects().get(1));
                        } else if (activityLogModel.getActivityLogObjects().size() == 1) {
                            LogUtil.d("photo/upload add photo log object id:" + fromDB.getActivityLogObjects().get(1).getObjectId());
                            activityLogModel.getActivityLogObjects().add(fromDB.getActivityLogObjects().get(1));
                        }
                    }

                }

            }
        }

        // The timestamp is set before getContentValues builds the values, so the stored row gets
        // the current UTC time.
        serverObject.setUpdated(TimeUtil.currentTimeUtc());
        return getApplication().getContentResolver()
                .update(serverObject.getUri(), serverObject.getContentValues("updated"), BaseColumns._ID, new String[]{String.valueOf(serverObject.getLocalId())});
    }

    public int updateUserByRemoteId(BaseMapUser user) {
        long remoteId = user.getRemoteId();
        // Users without a positive remote id are not written, and their timestamp is not touched.
        // The method reports 0 rows updated.
        if (remoteId <= 0)
            return 0;
        user.setUpdated(TimeUtil.currentTimeUtc());
        return getApplication().getContentResolver()
                .update(user.getUri(), user.getContentValues("updated"), "remote_id", new String[]{String.valueOf(user.getRemoteId())});
    }

    public ServerObject getServerObject(IServerObject serverObject) {

        Cursor cursor = getApplication().getContentResolver()
                .query(Uri.withAppendedPath (serverObject.getUri(), String.valueOf(serverObject.getLocalId())), null, null, null, null);
        // The row is looked up by local id appended to the object's uri. Null is returned when no
        // row matches.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ServerObject model = ServerObject.fromCursor(cursor);
            cursor.close();
            return model;
        }
        return null;
    }

    public IBasemapObject getBaseMapObject(IBasemapObject object) {

        Cursor cursor = getApplication().getContentResolver()
                .query(Uri.withAppendedPath (object.getUri(), String.valueOf(object.getLocalId())), null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            IBasemapObject localObject =  object.from(cursor);
            if(localObject == null)
                return null;
            else if (localObject instanceof MarkerModel) {
                // Markers are returned as a MarkerWrapper rather than the MarkerModel itself,
                // after createMarkerType has run on the model.
                MarkerWrapper markerWrapper = new MarkerWrapper((MarkerModel) localObject);
                createMarkerType(((MarkerModel) localObject));
                return markerWrapper;
            } else {
                return localObject;
            }
        }
        return null;
    }

    public IBasemapObject getBaseMapObjectByActivityLog(ActivityLog activityLog) {

        IBasemapObject object = null;
        int activityLogType = activityLog.getLogType();
        // -2: shared log, the object type comes from the first log object
        if (activityLogType == -2){
            if (activityLog.getActivityLogObjects() != null && activityLog.getActivityLogObjects().size() > 0) {
                ActivityLogObject logObject0 = activityLog.getActivityLogObjects().get(0);
                int objectType = logObject0.getObjectTypeId();
                // Types 1, 2 and 3 map to image, marker and track, the same as the plain log types
                // below. Any other type, or an empty or null object list, returns null.
                switch (objectType) {
                    case 1:
                        activityLog.setObjectId(logObject0.getObjectId());
                        return getImageByActivityLog(activityLog);
                    case 2:
                        activityLog.setObjectId(logObject0.getObjectId());
                        return getMarkerByActivityLog(activityLog);
                    case 3:
                        activityLog.setObjectId(logObject0.getObjectId());
                        return getTrackByActivityLog(activityLog);
                }
            }
        } else {
            switch (activityLog.getLogType()) {
                case 1:
                    return getImageByActivityLog(activityLog);
                case 2:
                    return getMarkerByActivityLog(activityLog);
                case 3:
                    return getTrackByActivityLog(activityLog);
            }
        }
        return object;
    }

    private MarkerWrapper getMarkerByActivityLog(ActivityLog activityLog){
        // The local id is tried first and the remote id second, each only when positive. Only the
        // first matching row is used.
        if (activityLog.getLocalObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Marker.INSTANCE.getCONTENT_URI(), null, BaseColumns._ID + " = ?  ", new String[]{String.valueOf(activityLog.getLocalObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                MarkerModel object = MarkerModel.fromCursor(cursor);
                MarkerWrapper markerWrapper = new MarkerWrapper(object);
                // A marker read from the database is returned inside a MarkerWrapper, and
                // createMarkerType is run on its model before returning.
                createMarkerType(markerWrapper.getMarker());
                cursor.close();
                return markerWrapper;
            }
        }
        if (activityLog.getObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.Marker.INSTANCE.getCONTENT_URI(), null, "remote_id = ? ", new String[]{String.valueOf(activityLog.getObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                MarkerModel object = MarkerModel.fromCursor(cursor);
                MarkerWrapper markerWrapper = new MarkerWrapper(object);
                createMarkerType(markerWrapper.getMarker());
                cursor.close();
                return markerWrapper;
            }
        }
        return null;
    }

    private ImageModel getImageByActivityLog(ActivityLog activityLog){
        if (activityLog.getLocalObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null, BaseColumns._ID + " = ?  ", new String[]{String.valueOf(activityLog.getLocalObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ImageModel object = ImageModel.fromCursor(cursor);
                cursor.close();
                return object;
            }
        }
        if (activityLog.getObjectId() > 0) {
            Cursor cursor = getApplication().getContentResolver().query(BaseMapContract.ImageModel.INSTANCE.getCONTENT_URI(), null, "remote_id = ? ", new String[]{String.valueOf(activityLog.getObjectId())}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ImageModel object = ImageModel.fromCursor(cursor);
                cursor.close();
                return object;
            }
        }
        return null;

    }




}

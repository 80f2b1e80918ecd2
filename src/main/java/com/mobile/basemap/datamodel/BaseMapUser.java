/*
 * Models a user of the app, with profile, subscription, follow, sharing and location data, and
 * converts it between Gson JSON, a content-provider row and an Android Parcel. getContentValues
 * stores the whole object as one JSON string in a data column next to sync columns. fromCursor
 * parses that string back and then overrides the sync fields from their own columns. The Parcel
 * constructor and writeToParcel must handle fields in exactly the same order. Location getters
 * fall back to the nested userLocation when the object's own coordinates are zero, and pro status
 * combines the pro flag with the subscription plans.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PendingLocationSharingStatusEnum;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.enums.TrialStatusEnum;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanController;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Mutable bean whose instances are shared through setters. Even a getter-style call,
 * getSubsscriptionStatusText, writes subscriptionId to keep a computed value, so reading an
 * instance can change it.
 */
public class BaseMapUser extends ServerObject implements IServerObject, Serializable {

    @Expose
    private String lastName;

    @Expose
    private String enabled;

    @Expose
    private String termsId;

    @Expose
    private String city;

    /**
     * Mapped from the singular JSON key userSubscription. It stays null when the key is absent,
     * and getUserSubscriptions hides that behind temp.
     */
    @Expose
    @SerializedName("userSubscription")
    private UserSubscriptionPlan[] userSubscriptions;

    @Expose
    private String lastLogin;

    @Expose
    private String invalidAttempts;

    @Expose
    private String stateId;

    @Expose
    private String termsAcceptDate;

    @Expose
    private String loginProviderId;

    @Expose
    private String fullName;

    @Expose
    private String locked;

    @Expose
    private String firstName;

    @Expose
    private String roleId;

    @Expose
    private String email;

    @Expose
    private String phone;

    @Expose
    private String imageProfileUrl;

    @Expose
    private String name;

    @Expose
    private boolean hasBaseMapAccount;

    /**
     * Mapped from the JSON key isPro. When this flag is false, hasPro goes on to consult the
     * subscription plans.
     */
    @SerializedName("isPro")
    @Expose
    private boolean pro;

    @Expose
    private boolean deleted;

    @Expose
    private int friendStatus;

    @Expose
    private boolean sharingLocationWith;

    @Expose
    private String thumbnailUrl;

    /**
     * An exact 0 here or in latitude counts as unset. The coordinate getters then fall back to
     * userLocation, and hasLocation returns false.
     */
    @Expose
    private double longitude;

    @Expose
    private double latitude;

    @Expose
    private String locationUpdateDate;

    @Expose
    private String locationUpdateTime;

    @Expose
    private int declinedCount;

    @Expose
    private boolean sharingLocationWithMe;

    @Expose
    private boolean sharingLocationWithThem;

    @Expose
    private int usersFollowing;

    @Expose
    private int usersFollowingMe;

    @Expose
    private boolean followingMe;

    @Expose
    private boolean followingThem;

    private UserSubscriptionPlan[] temp = new UserSubscriptionPlan[0]; // Don't use it in any other place other then return which doesn't have subscription

    /**
     * Second source for coordinates and update time, used when the flat fields are 0 or null.
     */
    @Expose
    private UserLocation userLocation;

    /**
     * Starts at -1. getSubsscriptionStatusText scans the plans only while this is 0 and stores the
     * highest active plan id here, so later calls reuse it.
     */
    int subscriptionId = -1;

    @Expose
    private boolean blocked;

    @Expose
    private TrialStatusEnum trialStatus;

    /**
     * Defaults to None. The Parcel round trip also turns a null or a written 0 back into None.
     */
    @Expose
    private PendingLocationSharingStatusEnum pendingLocationSharingStatus = PendingLocationSharingStatusEnum.None;

    public BaseMapUser() {
    }

    /**
     * Private, and in this class only the UserProfile constructor calls it; JSON parsing fills the
     * field directly.
     */
    private void setIsPro(boolean pro) {
        this.pro = pro;
    }

    private void setCity(String city) {
        this.city = city;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFollowingThem() {
        return followingThem;
    }

    public void setFollowingThem(boolean followingThem) {
        this.followingThem = followingThem;
    }

    public boolean isFollowingMe() {
        return followingMe;
    }

    public void setFollowingMe(boolean followingMe) {
        this.followingMe = followingMe;
    }

    public boolean isSharingLocationWithMe() {
        return sharingLocationWithMe;
    }

    public void setSharingLocationWithMe(boolean sharingLocationWithMe) {
        this.sharingLocationWithMe = sharingLocationWithMe;
    }

    public boolean isSharingLocationWithThem() {
        return sharingLocationWithThem;
    }

    public void setSharingLocationWithThem(boolean sharingLocationWithThem) {
        this.sharingLocationWithThem = sharingLocationWithThem;
    }

    public void setUsersFollowing(int usersFollowing) {
        this.usersFollowing = usersFollowing;
    }

    public int getUsersFollowingMe() {
        return usersFollowingMe;
    }

    public void setUsersFollowingMe(int usersFollowingMe) {
        this.usersFollowingMe = usersFollowingMe;
    }

    public int getUsersFollowing() {
        return usersFollowing;
    }

    public void setTrialStatus(TrialStatusEnum trialStatus) {
        this.trialStatus = trialStatus;
    }

    public TrialStatusEnum getTrialStatus() {
        return trialStatus;
    }

    public PendingLocationSharingStatusEnum getPendingLocationSharingStatus() {
        return pendingLocationSharingStatus;
    }

    public void setPendingLocationSharingStatus(PendingLocationSharingStatusEnum pendingLocationSharingStatus) {
        this.pendingLocationSharingStatus = pendingLocationSharingStatus;
    }

    /**
     * Prefers the full profile image and returns the thumbnail only while imageProfileUrl is null.
     */
    public String getProfileUrl() {
        return imageProfileUrl == null ? thumbnailUrl : imageProfileUrl;
    }

    /**
     * Writes the same field as setImageUrl, so whichever of the two runs last wins.
     */
    public void setProfileUrl(String profileUrl) {
        this.imageProfileUrl = profileUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasBasemapAccount() {
        return hasBaseMapAccount;
    }

    /**
     * Copies profile fields through setters. The remote id is set only when the profile has one;
     * otherwise it is left as it was. A null or empty plan list leaves userSubscriptions null,
     * which getUserSubscriptions reports as an empty array.
     */
    public BaseMapUser(UserProfile userProfile) {
        setFirstName(userProfile.getFirstName());
        setLastName(userProfile.getLastName());
        setEmail(userProfile.getEmail());
        setImageUrl(userProfile.getImageProfileUrl());
        setCity(userProfile.getCity());
        setStateId(userProfile.getStateId());
        setIsPro(userProfile.isPro());
        setTrialStatus(userProfile.getTrialStatus());

        if (userProfile.getId() != null) {
            setRemoteId(Long.valueOf(userProfile.getId()));
        }
        setFullName(userProfile.getFullName());

        List<UserSubscriptionPlan> plans = userProfile.getUserSubscription();
        if (plans != null && !plans.isEmpty()) {
            setUserSubscriptions(plans.toArray(new UserSubscriptionPlan[0]));
        }
    }

    /**
     * Fills only the fields a search result carries. Names other than fullName, location, counts
     * and subscriptions stay at their defaults.
     */
    public BaseMapUser(BasemapSearchResult result) {
        fullName = result.getFullName();
        remoteId = result.getId();
        email = result.getEmail();
        pro = result.getPro();
        thumbnailUrl = result.getThumbnailUrl();
        followingMe = result.getFollowingMe();
        followingThem = result.getFollowingThem();
        blocked = result.getBlocked();
    }

    /**
     * Builds a user from contact details alone, with no remote id, location or subscriptions set.
     */
    public BaseMapUser(String name, String email, String phone) {
        this.name = name;
        this.email = email;
        this.phone = phone;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getTermsId() {
        return termsId;
    }

    public void setTermsId(String termsId) {
        this.termsId = termsId;
    }

    public UserSubscriptionPlan[] getUserSubscriptions() {
        // Returns the empty temp array in place of null, so callers can loop over the result
        // without a null check.
        return userSubscriptions != null ? userSubscriptions : temp;
    }

    public void setUserSubscriptions(UserSubscriptionPlan[] userSubscriptionsArray) {
        this.userSubscriptions = userSubscriptionsArray;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getInvalidAttempts() {
        return invalidAttempts;
    }

    public void setInvalidAttempts(String invalidAttempts) {
        this.invalidAttempts = invalidAttempts;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getTermsAcceptDate() {
        return termsAcceptDate;
    }

    public void setTermsAcceptDate(String termsAcceptDate) {
        this.termsAcceptDate = termsAcceptDate;
    }

    public String getLoginProviderId() {
        return loginProviderId;
    }

    public void setLoginProviderId(String loginProviderId) {
        this.loginProviderId = loginProviderId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLocked() {
        return locked;
    }

    public void setLocked(String locked) {
        this.locked = locked;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setHasBasemapAccount(boolean hasBasemapAccount) {
        this.hasBaseMapAccount = hasBasemapAccount;
    }

    /**
     * Every instance points at the same user table URI, whatever its state.
     */
    @Override
    public Uri getUri() {
        return BaseMapContract.User.INSTANCE.getCONTENT_URI();
    }

    /**
     * Builds a row for the user table: the JSON payload plus dirty flag, action, remote id and
     * dates under the column names that fromCursor reads back.
     */
    @Override
    public ContentValues getContentValues(String action) {
        // The action is stored on the object first, so the getAction call below returns the value
        // passed in.
        setAction(action);
        ContentValues contentValues = new ContentValues();
        // The whole object is stored as one JSON string, and fromCursor parses this column to
        // rebuild the profile.
        contentValues.put("data", JSONUtils.GSON.toJson(this));
        contentValues.put("dirty", isDirty());
        contentValues.put("action", getAction());
        contentValues.put("remote_id", getRemoteId());

        // The update date is written only when set. The create date falls back to the current UTC
        // milliseconds, so every row built here has a creation stamp.
        if (updated != null)
            contentValues.put("column_update_date", updated.getTime());
        if (created != null)
            contentValues.put("column_create_date", created.getTime());
        else
            contentValues.put("column_create_date", TimeUtil.currentMillisecondsUtc());
        return contentValues;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns created when the object was never updated, and null when neither date is set.
     */
    @Override
    public Date getUpdateDate() {
        return updated == null ? created : updated;
    }

    @Override
    public void merge(Cursor cursor) {

    }

    /**
     * Lists fields straight from storage without the userLocation fallbacks. city,
     * sharingLocationWith, declinedCount, followingMe, followingThem, userLocation, trialStatus
     * and pendingLocationSharingStatus are not included.
     */
    @Override
    public String toString() {
        return "BaseMapUser{" +
                "lastName='" + lastName + '\'' +
                ", enabled='" + enabled + '\'' +
                ", termsId='" + termsId + '\'' +
                ", userSubscriptions=" + Arrays.toString(userSubscriptions) +
                ", lastLogin='" + lastLogin + '\'' +
                ", invalidAttempts='" + invalidAttempts + '\'' +
                ", stateId='" + stateId + '\'' +
                ", termsAcceptDate='" + termsAcceptDate + '\'' +
                ", loginProviderId='" + loginProviderId + '\'' +
                ", fullName='" + fullName + '\'' +
                ", locked='" + locked + '\'' +
                ", firstName='" + firstName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", imageProfileUrl='" + imageProfileUrl + '\'' +
                ", name='" + name + '\'' +
                ", hasBaseMapAccount=" + hasBaseMapAccount +
                ", pro=" + pro +
                ", deleted=" + deleted +
                ", friendStatus=" + friendStatus +
                ", sharingLocationWithMe=" + sharingLocationWithMe +
                ", sharingLocationWithThem=" + sharingLocationWithThem +
                ", usersFollowing=" + usersFollowing +
                ", usersFollowingMe=" + usersFollowingMe +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", locationUpdateDate='" + locationUpdateDate + '\'' +
                ", locationUpdateTime='" + locationUpdateTime + '\'' +
                ", subscriptionId=" + subscriptionId +
                ", blocked=" + blocked +
                '}';
    }

    @Override
    public Observable post(BasemapAPI basemapAPI) {
        return null;
    }

    @Override
    public Observable update(BasemapAPI basemapAPI) {
        return null;
    }

    @Override
    public int delete(BasemapAPI basemapAPI) {
        return 0;
    }

    @Override
    public String getDataTypeName() {
        return BaseMapUser.class.getSimpleName();
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    @Override
    public String getLocalImageUri(Context context) {
        return null;
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return PhotoTypeEnum.ProfilePicture;
    }

    @Override
    public void setPhotoId(int photoId) {

    }

    /**
     * Fills imageProfileUrl, so once this is non-null getProfileUrl no longer falls back to the
     * thumbnail.
     */
    @Override
    public void setImageUrl(String imageUrl) {
        this.imageProfileUrl = imageUrl;
    }

    /**
     * Long.parseLong throws NumberFormatException for null or non-numeric text, and in that case
     * remoteId keeps its previous value.
     */
    @Override
    public void setUserId(String userId) {
        remoteId = Long.parseLong(userId);
    }

    /**
     * True only while the remote id is 0.
     */
    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    /**
     * Reverses getContentValues. The JSON in data supplies the profile, then local id, remote id,
     * dirty flag, action and both dates are taken from their columns and override whatever the
     * JSON set. getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
     * and Long.parseLong throws NumberFormatException when remote_id is null or not numeric.
     */
    public static BaseMapUser fromCursor(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        long updateDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

        BaseMapUser baseMapUser = JSONUtils.GSON.fromJson(data, BaseMapUser.class);
        baseMapUser.setAction(action);
        baseMapUser.setLocalId(localId);
        baseMapUser.setRemoteId(Long.parseLong(remoteId));
        baseMapUser.setDirty(dirty);
        baseMapUser.setCreated(TimeUtil.millisecondsToDate(createDate));
        baseMapUser.setUpdated(TimeUtil.millisecondsToDate(updateDate));

        return baseMapUser;

    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    /**
     * When subscriptionId is 0 and plans exist, it keeps the largest id among plans that are not
     * expired. For example, plan 1 expired and plans 2 and 3 active give 3. That id stays in the
     * field, so later calls skip the scan. Any other starting value, including the initial -1, is
     * passed straight to the controller.
     */
    public String getSubsscriptionStatusText(Context context) {
        if (userSubscriptions != null && subscriptionId == 0) {
            for (UserSubscriptionPlan plan : userSubscriptions) {
                if (!plan.isExpired() && plan.getSubscriptionPlanId() > subscriptionId) {
                    subscriptionId = plan.getSubscriptionPlanId();
                }
            }
        }
        return SubscriptionPlanController.getSubscriptionStatusText(context, subscriptionId);
    }

    public void setSharingLocationWith(boolean sharingLocationWith) {
        this.sharingLocationWith = sharingLocationWith;
    }

    public boolean sharingLocationWith() {
        return sharingLocationWith;
    }

    /**
     * A stored 0 is treated as unset, so when userLocation exists its longitude is returned
     * instead, even if 0 was meant literally.
     */
    public double getLongitude() {
        if (this.longitude == 0 && userLocation != null) {
            return userLocation.getLongitude();
        }
        return longitude;
    }

    /**
     * Same rule as getLongitude: a stored 0 defers to userLocation when one is present.
     */
    public double getLatitude() {
        if (latitude == 0 && userLocation != null) {
            return userLocation.getLatitude();
        }
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Only latitude is tested for unset. Latitude 0 with no userLocation gives null, and latitude
     * 0 with a userLocation gives its LatLng. Otherwise the object's own pair is used, even when
     * longitude is 0.
     */
    public LatLng getLatLng() {
        if (this.latitude == 0 && userLocation == null) {
            return null;
        }
        if (this.latitude == 0 && userLocation != null) {
            return userLocation.getLatLng();
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * Uses the fallback getters. For example, 12.3456789 and -7.1 give 12.3457, -7.1000. Each %.4f
     * call uses the default locale, so the decimal separator follows the device; only the joining
     * format is fixed to US.
     */
    public String getLatLngDisplay() {
        String lat = String.format("%.4f", getLatitude());
        String lng = String.format("%.4f", getLongitude());
        return String.format(Locale.US, "%s, %s", lat, lng);
    }

    /**
     * Day of location update
     */
    public String getLocationUpdateDate() {
        return locationUpdateDate;
    }

    /**
     * Time of location update, falling back to the user location's update time
     */
    public String getLocationUpdateTime() {
        if (locationUpdateTime == null && this.userLocation != null) {
            return userLocation.getUpdated();
        }
        return locationUpdateTime;
    }

    public void setLocationUpdateDate(String locationUpdateDate) {
        this.locationUpdateDate = locationUpdateDate;
    }

    public void setLocationUpdateTime(String locationUpdateTime) {
        this.locationUpdateTime = locationUpdateTime;
    }

    /**
     * Looks only at the object's own fields, unlike the getters. A user whose coordinates exist
     * only in userLocation reports false, and so does any point with either coordinate exactly 0.
     */
    public boolean hasLocation() {
        return latitude != 0 && longitude != 0;
    }


    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * The pro flag decides first. Otherwise the plan array, never null from getUserSubscriptions,
     * goes to the controller.
     */
    public boolean hasPro() {
        if (pro) {
            return true;
        }
        return SubscriptionPlanController.hasPro(getUserSubscriptions());
    }

    public UserLocation getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }

    public int getDeclineCount() {
        return declinedCount;
    }

    public void setDeclineCount(int declineCount) {
        this.declinedCount = declineCount;
    }

    /**
     * Reads the superclass part first, then each field in the same order writeToParcel writes
     * them. Adding, removing or reordering a field on only one side shifts every later read.
     */
    protected BaseMapUser(Parcel in) {
        super(in);
        lastName = in.readString();
        enabled = in.readString();
        termsId = in.readString();
        city = in.readString();
        // createTypedArray returns null when writeToParcel wrote a null array, so a missing
        // subscription list stays missing.
        userSubscriptions = in.createTypedArray(UserSubscriptionPlan.CREATOR);
        lastLogin = in.readString();
        invalidAttempts = in.readString();
        stateId = in.readString();
        termsAcceptDate = in.readString();
        loginProviderId = in.readString();
        fullName = in.readString();
        locked = in.readString();
        firstName = in.readString();
        roleId = in.readString();
        email = in.readString();
        phone = in.readString();
        imageProfileUrl = in.readString();
        name = in.readString();
        hasBaseMapAccount = in.readByte() != 0;
        pro = in.readByte() != 0;
        deleted = in.readByte() != 0;
        friendStatus = in.readInt();
        sharingLocationWith = in.readByte() != 0;
        thumbnailUrl = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        locationUpdateDate = in.readString();
        locationUpdateTime = in.readString();
        declinedCount = in.readInt();
        sharingLocationWithMe = in.readByte() != 0;
        sharingLocationWithThem = in.readByte() != 0;
        usersFollowing = in.readInt();
        usersFollowingMe = in.readInt();
        followingMe = in.readByte() != 0;
        followingThem = in.readByte() != 0;
        // temp travels through the parcel too, so after a round trip it is whatever array was
        // written.
        temp = in.createTypedArray(UserSubscriptionPlan.CREATOR);
        userLocation = in.readParcelable(UserLocation.class.getClassLoader());
        subscriptionId = in.readInt();
        blocked = in.readByte() != 0;
        int tmpTrialStatus = in.readInt();
        // The enum is carried as its ordinal, with -1 for null. A value outside values() throws
        // ArrayIndexOutOfBoundsException, and reordering the enum constants between writer and
        // reader changes the result.
        this.trialStatus = tmpTrialStatus == -1 ? null : TrialStatusEnum.values()[tmpTrialStatus];
        int tmpLocationSharingStatus = in.readInt();
        // A 0 maps straight to None, and any other value indexes values(). Because writeToParcel
        // writes 0 for null, a null status comes back as None.
        this.pendingLocationSharingStatus = tmpLocationSharingStatus == 0 ? PendingLocationSharingStatusEnum.None  : PendingLocationSharingStatusEnum.values()[tmpLocationSharingStatus];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(lastName);
        dest.writeString(enabled);
        dest.writeString(termsId);
        dest.writeString(city);
        dest.writeTypedArray(userSubscriptions, flags);
        dest.writeString(lastLogin);
        dest.writeString(invalidAttempts);
        dest.writeString(stateId);
        dest.writeString(termsAcceptDate);
        dest.writeString(loginProviderId);
        dest.writeString(fullName);
        dest.writeString(locked);
        dest.writeString(firstName);
        dest.writeString(roleId);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(imageProfileUrl);
        dest.writeString(name);
        dest.writeByte((byte) (hasBaseMapAccount ? 1 : 0));
        dest.writeByte((byte) (pro ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeInt(friendStatus);
        dest.writeByte((byte) (sharingLocationWith ? 1 : 0));
        dest.writeString(thumbnailUrl);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(locationUpdateDate);
        dest.writeString(locationUpdateTime);
        dest.writeInt(declinedCount);
        dest.writeByte((byte) (sharingLocationWithMe ? 1 : 0));
        dest.writeByte((byte) (sharingLocationWithThem ? 1 : 0));
        dest.writeInt(usersFollowing);
        dest.writeInt(usersFollowingMe);
        dest.writeByte((byte) (followingMe ? 1 : 0));
        dest.writeByte((byte) (followingThem ? 1 : 0));
        dest.writeTypedArray(temp, flags);
        // writeParcelable writes a null marker when userLocation is missing, and readParcelable on
        // the reading side returns null for it.
        dest.writeParcelable(userLocation, flags);
        dest.writeInt(subscriptionId);
        dest.writeByte((byte) (blocked ? 1 : 0));
        dest.writeInt(this.trialStatus == null ? -1 : this.trialStatus.ordinal());
        dest.writeInt(this.pendingLocationSharingStatus == null ? 0 : this.pendingLocationSharingStatus.ordinal());
    }

    public static final Parcelable.Creator<BaseMapUser> CREATOR = new Parcelable.Creator<BaseMapUser>() {
        @Override
        public BaseMapUser createFromParcel(Parcel in) {
            return new BaseMapUser(in);
        }

        @Override
        public BaseMapUser[] newArray(int size) {
            return new BaseMapUser[size];
        }
    };

    public String getPhone() {
        return phone;
    }

    public String getImageProfileUrl() {
        return imageProfileUrl;
    }

    public boolean isHasBaseMapAccount() {
        return hasBaseMapAccount;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isSharingLocationWith() {
        return sharingLocationWith;
    }

    public int getDeclinedCount() {
        return declinedCount;
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }


    /**
     * With a stored date, returns the time, a space and the date; a null time then shows as the
     * text null. Without a stored date, both parts come from the location update time, which may
     * come from userLocation. That value is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and
     * formatted once as h:mma and once as M/d/yyyy, so a value ending in 14:05:00 yields 2:05PM
     * followed by its date. A null or unparseable value leaves that part empty, so the result can
     * be a single space.
     */
    public String getLocationUpdateDateTimeText() {
        if (getLocationUpdateDate() != null) {
            return getLocationUpdateTime() + ' ' + getLocationUpdateDate();
        } else {
            String updateTimeGiven = getLocationUpdateTime();
            String time = getLocationUpdateTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            SimpleDateFormat outgoingDateFormat = new SimpleDateFormat("M/d/yyyy", Locale.getDefault());
            // Reads the same pattern from the same string as dateFormat; the two parsers differ
            // only in the locale they are built with.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat outgoingTimeFormat = new SimpleDateFormat("h:mma");
            String updateTime = "";
            if (time != null) {
                try {
                    updateTime = outgoingTimeFormat.format(inputDateFormat.parse(time));
                } catch (ParseException e) {
                    Log.w(BaseMapUser.class.getCanonicalName(), "Time is not in right format:" + e.getMessage());
                }
            }
            String dateUpdated = "";
            if (updateTimeGiven != null) {
                try {
                    dateUpdated = outgoingDateFormat.format(dateFormat.parse(updateTimeGiven));
                } catch (ParseException e) {
                    Log.w(BaseMapUser.class.getCanonicalName(), "Date is not in right format:" + e.getMessage());

                }
            }
            return updateTime + ' ' + dateUpdated;
        }
    }

    /**
     * String concatenation renders a missing part as the text null, so a first name of Sam with no
     * last name gives Sam null.
     */
    public String getFirstLastName() {
        return firstName + " " + lastName;
    }

    public String getCity() {
        return city;
    }
}

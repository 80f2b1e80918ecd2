/*
 * Models a user's subscription period: start and expiry timestamps kept as text, plus plan and
 * duration ids. For local storage the whole object is serialized to JSON in a "data" column
 * alongside sync bookkeeping columns, and fromCursor rebuilds it from that row. from(duration,
 * startAt) creates a period locally by adding months or years to a start time. post uploads it,
 * while update returns null and delete returns 0, so only creation reaches the server from here.
 * Expiry parsing tries a second layout and flags a refresh action when the first fails. The object
 * can also be passed through a Parcel.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.BaseMap;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration;
import com.mobile.basemap.libs.datamodel.ServerObject;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.TimeUtil;

import io.reactivex.Observable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UserSubscriptionPlan extends ServerObject implements IServerObject {

    public static final int FREE_TRIAL = 2;
    public static final int BASIC_SUBSCRIPTION_ID = 1;
    public static final int PRO_SUBSCRIPTION_ID = 4;
    public static final int HUNT_RESEARCH_SUBSCRIPTION_ID = 8;
    public static final int FREE_TRIAL_WEEK = 16;
    public static final int PRO_BUNDLE = 44;
    public static final int PRO_SUBSCRIPTION_FLAG = 22;

    public static final int GLOBAL_RESCUE_DURATION_ID = 9;
    public static final int PRO_BUNDLE_DURATION_ID = 10;

    public static final int GLOBAL_RESCUE_SUBSCRIPTION_ID = 32;

    /**
     * Shares the value 8 with HUNT_RESEARCH_SUBSCRIPTION_ID, so the two cannot be told apart by
     * value alone.
     */
    public static final int PRO_SUBSCRIPTION_MONTHLY_NEW = 8;

    public static final int PRO_2021_DURATION_ID = 12;

    @Expose
    private String effDate;

    @Expose
    private String expDate;

    @Expose
    private int subscriptionPlanId;

    @Expose
    private int subscriptionPlanDurationId;

    @Expose
    private String userId;

    @Expose
    private String platformCode;

    @Expose
    private String orderId;

    @Override
    public boolean shouldUpload() {
        return getRemoteId() == 0;
    }

    public void setEffDate(String effDate) {
        this.effDate = effDate;
    }

    public String getEffDate() {
        return effDate;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public int getSubscriptionPlanId() {
        return subscriptionPlanId;
    }

    public void setSubscriptionPlanId(int subscriptionPlanId) {
        this.subscriptionPlanId = subscriptionPlanId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * A missing or unparseable expiry counts as expired. Each getExpAsDate call re-parses the text
     * and may set the refresh action.
     */
    public boolean isExpired() {
        Date now = TimeUtil.currentTimeUtc();
        if (getExpAsDate() == null)
            return true;
        return getExpAsDate().before(now);
    }

    /**
     * Both layouts parse in the default time zone, because no zone is set on either format.
     */
    public Date getExpAsDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en", "US"));
        if (expDate != null) {
            try {
                return format.parse(expDate);
            } catch (ParseException e) {
                // Fall back to the older date layout and flag a refresh
                if (BaseMap.refreshAction != 5) {
                    BaseMap.setRefreshAction(5);
                }
                format = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", new Locale("en", "US"));
                try {
                    return format.parse(this.expDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    public String getExpDateFormatted() {
        // Needs a parseable expiry; a null from getExpAsDate makes getTime throw
        // NullPointerException.
        return TimeUtil.millisecondsToUTC(getExpAsDate().getTime());
    }

    public String getDateYearFormatted() {
        // Same precondition as getExpDateFormatted.
        return TimeUtil.millisecondsToDatePrettyPrint(getExpAsDate().getTime());
    }

    public String getExpAsString() {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", new Locale("en", "US"));
        Date date = getExpAsDate();
        // Formatting a null date throws NullPointerException, so this also needs a parseable
        // expiry.
        return format.format(date);
    }

    /**
     * Re-formats the start from the stored layout to a short month-day-year form. Text in any
     * other layout prints a stack trace and returns null.
     */
    public String getEffAsString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en", "US"));
        Date date = null;
        try {
            date = format.parse(effDate);
            format = new SimpleDateFormat("MMM dd, yyyy", new Locale("en", "US"));
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    @Override
    public String getCreateDateFormatted() {
        return null;
    }

    @Override
    public Date getUpdateDate() {
        return updated;
    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public void merge(Cursor cursor) {

    }

    @Override
    public Observable post(BasemapAPI basemapAPI) {
        // Sends the whole object; the API decides which fields go in the request.
        return basemapAPI.createSubscriptionPlan(this);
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
    public String getLocalImageUri(Context context) {
        return null;
    }

    @Override
    public String getDataTypeName() {
        return UserSubscriptionPlan.class.getSimpleName();
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public void setImageUrl(String s) {
        this.imageUrl = s;
    }

    @Override
    public Uri getUri() {
        return BaseMapContract.UserSubscription.INSTANCE.getCONTENT_URI();
    }

    @Override
    public ContentValues getContentValues(String action) {
        // Does not call the base getContentValues; every field is folded into the "data" JSON, and
        // only the sync bookkeeping gets its own columns.
        ContentValues cv = new ContentValues();

        cv.put("data", JSONUtils.GSON.toJson(this));
        cv.put("dirty", isDirty());
        cv.put("action", action);
        cv.put("remote_id", getRemoteId());
        // Missing update or create dates are stored as the current time, so the columns always
        // hold a number.
        cv.put("column_update_date", updated == null ? TimeUtil.currentMillisecondsUtc() : updated.getTime());
        cv.put("column_create_date", created == null ? TimeUtil.currentMillisecondsUtc() : created.getTime());

        return cv;
    }

    /**
     * Gson rebuilds the fields from "data", and the row's bookkeeping columns then overwrite the
     * local id, action, dates, remote id and dirty flag. Writing uses JSONUtils.GSON but reading
     * uses the api package's CUSTOMIZED_GSON.
     */
    public static UserSubscriptionPlan fromCursor(Cursor cursor) {
        long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String json = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        // The value is discarded, but the column must still exist or getColumnIndexOrThrow throws.
        cursor.getInt(cursor.getColumnIndexOrThrow("activity_id"));
        String remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"));
        int dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"));
        String action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        long updated = cursor.getLong(cursor.getColumnIndexOrThrow("column_update_date"));
        long created = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"));

        UserSubscriptionPlan subscription = com.mobile.basemap.api.JSONUtils.CUSTOMIZED_GSON.fromJson(json,
                UserSubscriptionPlan.class);

        subscription.setAction(action);
        subscription.setLocalId(localId);
        subscription.setCreated(TimeUtil.millisecondsToDate(created));
        subscription.setUpdated(TimeUtil.millisecondsToDate(updated));

        // remote_id is read as text; null leaves the remote id unset, and non-numeric text throws
        // NumberFormatException.
        if (remoteId != null) {
            subscription.setRemoteId(Long.parseLong(remoteId));
        }
        subscription.setDirty(dirty);

        return subscription;
    }

    /**
     * Adds months when the duration type is "M" and years for any other type. For example, type
     * "M" with duration 3 sets expiry three calendar months after startAt, and a start on the 31st
     * plus one month clamps to the last day of a shorter month. The duration id must be numeric
     * text. userId, platformCode and orderId stay unset.
     */
    public static UserSubscriptionPlan from(SubscriptionPlanDuration subscriptionPlanDuration, long startAt) {
        UserSubscriptionPlan subscriptionPlan = new UserSubscriptionPlan();

        subscriptionPlan.setSubscriptionPlanDurationId(Integer.parseInt(subscriptionPlanDuration.getId()));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(startAt);
        subscriptionPlan.setEffDate(getFormattedDate(calendar.getTime()));

        int calendarUnit =  subscriptionPlanDuration.getDurationType().equals("M") ?
                Calendar.MONTH : Calendar.YEAR;
        calendar.add(calendarUnit, subscriptionPlanDuration.getDuration());
        subscriptionPlan.setExpDate(getFormattedDate(calendar.getTime()));

        subscriptionPlan.setSubscriptionPlanId(subscriptionPlanDuration.getSubscriptionPlanId());

        return subscriptionPlan;
    }

    public static String getFormattedDate(Date date){
        // Uses the default time zone and locale, not the UTC calendar zone. The instant is still
        // kept, and getExpAsDate parses it back in the same default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        return simpleDateFormat.format(date);

    }

    public int getSubscriptionPlanDurationId() {
        return subscriptionPlanDurationId;
    }

    public void setSubscriptionPlanDurationId(int subscriptionPlanDurationId) {
        this.subscriptionPlanDurationId = subscriptionPlanDurationId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UserSubscriptionPlan{");
        sb.append("effDate='").append(effDate).append('\'');
        sb.append(", expDate='").append(expDate).append('\'');
        sb.append(", subscriptionPlanId='").append(subscriptionPlanId).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", platformCode='").append(platformCode).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public UserSubscriptionPlan() {
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return null;
    }

    @Override
    public void setPhotoId(int photoId) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.effDate);
        dest.writeString(this.expDate);
        dest.writeInt(this.subscriptionPlanId);
        dest.writeInt(this.subscriptionPlanDurationId);
        dest.writeString(this.userId);
        dest.writeString(this.orderId);
    }

    protected UserSubscriptionPlan(Parcel in) {
        super(in);
        this.effDate = in.readString();
        this.expDate = in.readString();
        this.subscriptionPlanId = in.readInt();
        this.subscriptionPlanDurationId = in.readInt();
        this.userId = in.readString();
        this.orderId = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<UserSubscriptionPlan> CREATOR = new Parcelable.Creator<UserSubscriptionPlan>() {
        @Override
        public UserSubscriptionPlan createFromParcel(Parcel source) {
            return new UserSubscriptionPlan(source);
        }

        @Override
        public UserSubscriptionPlan[] newArray(int size) {
            return new UserSubscriptionPlan[size];
        }
    };
}

/*
 * Models one user setting that is synced with the server. Its value is kept as text: a bracketed,
 * comma-joined list of strings under a numeric setting id. valuesToString turns a set into that
 * text and toSet parses it back with JSONArray. from(Cursor) and getContentValues read and write
 * the same two columns on top of the base class columns. post and update send the id and raw text
 * through BasemapAPI, and shouldUpload stays true until a remote id is assigned.
 */
package com.mobile.basemap.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.interfaces.BasemapAPI;
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum;
import com.mobile.basemap.libs.datamodel.ServerObject;

import io.reactivex.Observable;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class UserSetting extends ServerObject implements IServerObject {

    public static final int SETTINGS_ACTIVE_LAYER_ID = 1;

    @Expose
    private String userId;
    @Expose
    private String value = "[]";
    @Expose
    private long settingId;
    @Expose
    private boolean deleted = false;
    public static final int FAVORITE_LAYER_ID = 2;
    public static final int SETTINGS_ENABLE_SHARE_LOCATION_ID = 4;

    @Override
    public Uri getUri() {
        return BaseMapContract.UserSetting.INSTANCE.getCONTENT_URI();
    }

    /**
     * The base constructor reads the shared columns; only the setting id and value are read here,
     * and a missing column throws IllegalArgumentException.
     */
    public static UserSetting from(Cursor cursor) {
        UserSetting setting = new UserSetting(cursor);
        long settingId = cursor.getLong(cursor.getColumnIndexOrThrow("collum_setting_id"));
        String value = cursor.getString(cursor.getColumnIndexOrThrow("column_value"));

        setting.setValue(value);
        setting.setSettingId(settingId);

        return setting;
    }

    /**
     * The setting id is left at 0 here, so callers must set it before post or update.
     */
    public static UserSetting from(Set<String> set){
        UserSetting setting = new UserSetting();
        setting.setValue(valuesToString(set));
        return setting;
    }

    @Override
    public boolean shouldUpload() {
        // A remote id of 0 means the server has never stored this setting.
        return getRemoteId() == 0;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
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
        return deleted;
    }

    @Override
    public void merge(Cursor cursor) {

    }

    @Override
    public Observable post(BasemapAPI basemapAPI) {
        // Sends the raw bracketed text, not the parsed set.
        return basemapAPI.createSettings(settingId, value);
    }

    @Override
    public Observable update(BasemapAPI basemapAPI) {
        return basemapAPI.updateSettings(settingId, value);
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
        return UserSetting.class.getSimpleName();
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public void setImageUrl(String s) {

    }

    @Override
    public ContentValues getContentValues(String action){
        // Column names must match the ones from(Cursor) reads, or saved settings come back without
        // their id and value.
        ContentValues contentValues = super.getContentValues(action);
        contentValues.put("collum_setting_id",  settingId);
        contentValues.put("column_value",  value);
        return contentValues;
    }


    public UserSetting() {
    }

    public UserSetting(Cursor cursor) {
        super(cursor);
    }

    @Override
    public PhotoTypeEnum getPhotoType() {
        return null;
    }

    @Override
    public void setPhotoId(int photoId) {

    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(Set<String> ids){
        this.setValue(valuesToString(ids));
    }

    public long getSettingId() {
        return settingId;
    }

    public void setSettingId(long settingId) {
        this.settingId = settingId;
    }

    /**
     * Elements are appended with no quoting or escaping. {"3","7"} builds "[3,7," and then
     * "[3,7]", while an empty set gives "[]". An element containing a comma splits into two when
     * toSet parses it back, and element order follows the set's iteration order.
     */
    private static String valuesToString(Set<String> set) {
        boolean hasElement = false;
        StringBuilder builder = new StringBuilder("[");
        for (String element : set) {
            builder.append(element);
            builder.append(",");
            hasElement = true;
        }
        if (hasElement) {
            // Drops the trailing comma left by the last element.
            builder.delete(builder.length() - 1, builder.length());
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Duplicates collapse into one entry. On malformed text the stack trace is printed and the set
     * holds only what was read before the failure, often nothing.
     */
    public Set<String> toSet(){
        Set<String> values = new HashSet<>();
        try {
            JSONArray array = new JSONArray(value);
            for(int i=0; i < array.length(); i++){
                values.add(array.getString(i));
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return values;
    }
}

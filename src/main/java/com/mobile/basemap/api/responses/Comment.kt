/*
 * Represents a comment on an activity log entry and converts it between four forms: Gson JSON for
 * the API, ContentValues for the local content provider, Cursor rows read back from that provider,
 * and an Android Parcel. newInstance builds a new post comment, and getContentValues turns it into
 * a provider row. from(cursor) rebuilds it from such a row, and createComment or updateComment
 * turn it into a request body for BasemapAPI. Sync state inherited from ServerObject (remoteId,
 * dirty flag, action and dates) goes to and from the row columns. The parcel carries only the
 * constructor properties.
 */
package com.mobile.basemap.api.responses

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mobile.basemap.DataSynchronization.BaseMapContract
import com.mobile.basemap.IServerObject
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import com.mobile.basemap.libs.datamodel.ServerObject
import com.mobile.basemap.libs.utils.JSONUtils
import com.mobile.basemap.utils.TimeUtil

import io.reactivex.Observable

import java.util.Date

import okhttp3.ResponseBody

import org.apache.commons.lang3.NotImplementedException

data class Comment(
    @Expose @SerializedName("activityLogId")
    var objectId: Long = 0,
    @Expose
    var localObjectId: Long = 0,
    @Expose
    var likeCount: Int = 0,
    @Expose @SerializedName("userId")
    var commenterId: String? = null,
    @Expose
    var comment: String? = null,
    @Expose
    private var deleted: Boolean = false,
    @Expose
    var objectTypeId: Int = 0,
    @Expose
    var isHide: Boolean = false,
    @Expose @SerializedName("user")
    var commenter: BaseMapUser? = null
) : ServerObject(), IServerObject {


    /**
     * Leaves this object unchanged; rows become comments through from(cursor) instead.
     */
    override fun merge(cursor: Cursor?) {

    }


    override val uri: Uri?
        get() = BaseMapContract.Comment.CONTENT_URI

    override fun delete(basemapAPI: BasemapAPI?): Int {
        throw NotImplementedException("Not implemented")
    }

    /**
     * Builds the provider row: the whole object as JSON under data, plus the sync columns and the
     * fields that from(cursor) reads back. When created is null, column_create_date gets the
     * current UTC milliseconds, so every row has a create date. column_update_date is left out
     * when updated is null.
     */
    override fun getContentValues(dbAction: String?): ContentValues {
        val cv = ContentValues()
        cv.put("data", JSONUtils.GSON.toJson(this))
        cv.put("dirty", isDirty())
        cv.put("localObjectId", localObjectId)
        cv.put("objectId", objectId)
        cv.put("action", action)
        cv.put("remote_id", remoteId)
        cv.put("objectTypeId", objectTypeId)
        cv.put("comment", comment)

        if (updated == null && action == "updated") {
            setUpdateDate(TimeUtil.currentTimeUtc())
        }
        if (created != null) {
            cv.put("column_create_date", created!!.time)
        } else {
            cv.put("column_create_date", TimeUtil.currentMillisecondsUtc())
        }
        if (updated != null) {
            cv.put("column_update_date", updated.time)
        }
        return cv
    }

    override val isDeleted: Boolean
        get() = deleted

    override val updateDate: Date?
        get() = updated

    override val createDateFormatted: String?
        get() = ""

    override fun getLocalImageUri(context: Context?): String? {
        return null
    }

    override fun setImageUrl(imageUrl: String?) {

    }

    val updateBody: CommentUpdateBody
        get() = CommentUpdateBody(this)

    private val postBody: CommentPostBody
        get() = CommentPostBody(this)

    // only comments on posts (object type 4) are sent to the server
    fun createComment(basemapAPI: BasemapAPI): Observable<Comment>? {
        // Any other type, such as 5 or 0, yields null, so callers get no request and must handle a
        // null Observable.
        if (objectTypeId == 4) {
            return basemapAPI.createComment(postBody)

        }
        return null
    }

    fun updateComment(basemapAPI: BasemapAPI): Observable<ResponseBody>? {
        if (objectTypeId == 4) {
            // Unlike the post body, the update body also carries remoteId as id, next to the text
            // and objectId.
            return basemapAPI.updateComment(updateBody)

        }
        return null
    }

    override val dataTypeName: String?
        get() = Comment::class.java.simpleName

    override fun update(basemapAPI: BasemapAPI): Observable<IServerObject> {
        throw NotImplementedException("Not implemented")
    }

    override fun setUserId(userId: String?) {
        this.commenterId = userId
    }

    /**
     * Reports 5 as this object's own type, separate from objectTypeId, which is the type of what
     * is commented on (4 for posts).
     */
    override val objectType: Int
        get() = 5

    override val photoType: PhotoTypeEnum?
        get() = PhotoTypeEnum.Unused

    /**
     * IServerObject's properties are kept by ServerObject's fields; a Kotlin property can't take
     * over ServerObject's Java accessors, so these accessors carry other JVM names and delegate.
     */
    override var created: Date?
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getCreatedDate") get() = super.getCreated()
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("setCreatedDate") set(value) { super.setCreated(value) }

    override var localId: Long
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getLocalIdValue") get() = super.getLocalId()
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("setLocalIdValue") set(value) { super.setLocalId(value) }

    override var remoteId: Long
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getRemoteIdValue") get() = super.getRemoteId()
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("setRemoteIdValue") set(value) { super.setRemoteId(value) }

    override val action: String?
        @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("getActionValue") get() = super.getAction()

    override fun getUpdated(): Date {
        return updated
    }

    override fun setUpdated(updated: Date) {
        this.updated = updated
    }

    // only comments that have never reached the server are uploaded
    override fun shouldUpload(): Boolean {
        return remoteId == 0L
    }

    override fun setPhotoId(id: Int) {

    }



    override fun post(basemapAPI: BasemapAPI): Observable<IServerObject>? {
        return null
    }



    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the argument order that Creator.createFromParcel reads back, and
     * booleans travel as 1 or 0 ints. remoteId, dates, action and dirty are not written, so they
     * do not survive a parcel round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(objectId)
        dest.writeLong(localObjectId)
        dest.writeInt(likeCount)
        dest.writeString(commenterId)
        dest.writeString(comment)
        dest.writeInt((if (deleted) 1 else 0))
        dest.writeInt(objectTypeId)
        dest.writeInt((if (isHide) 1 else 0))
        dest.writeParcelable(commenter, flags)

    }

    /**
     * Request body for creating a comment: only the text and the activity log id taken from
     * objectId.
     */
    inner class CommentPostBody(comment: Comment) {

        @Expose
        private val comment = comment.comment

        @Expose
        private val activityLogId: Long = comment.objectId

    }

    inner class CommentUpdateBody(comment: Comment) {

        @Expose
        private val id = comment.remoteId

        @Expose
        private val comment = comment.comment

        @Expose
        private val activityLogId: Long = comment.objectId

    }

    class Creator : Parcelable.Creator<Comment> {
        override fun newArray(size: Int): Array<Comment?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads values in exactly the order writeToParcel wrote them and passes them positionally
         * to the constructor; a nonzero int becomes true.
         */
        override fun createFromParcel(source: Parcel): Comment {
            return Comment(
                source.readLong(),
                source.readLong(),
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readInt() != 0,
                source.readInt(),
                source.readInt() != 0,
                source.readParcelable(Comment::class.java.classLoader))
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = Creator()

        /**
         * Creates a post comment (objectTypeId 4) for the given activity log. It stamps created
         * and updated with the current UTC time, so getContentValues writes both date columns.
         */
        fun newInstance(activityLogId: Long, activityLogLocalId: Long, commentText: String): Comment {
            val comment = Comment()
            comment.created = TimeUtil.currentTimeUtc()
            comment.updated = TimeUtil.currentTimeUtc()
            comment.localObjectId = activityLogLocalId
            comment.objectId = activityLogId
            comment.objectTypeId = 4
            comment.comment = commentText
            return comment
        }

        /**
         * Appends the id to the comment content URI; for example, postId 42 gives CONTENT_URI
         * followed by /42.
         */
        fun getUri(postId: Long): Uri {
            return ContentUris.withAppendedId(BaseMapContract.Comment.CONTENT_URI, postId)
        }

        /**
         * Rebuilds a comment from a row written by getContentValues, ignoring the JSON data
         * column. getColumnIndexOrThrow throws if any listed column is missing from the cursor.
         */
        fun from(cursor: Cursor): Comment {
            val _id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val remoteId = cursor.getString(cursor.getColumnIndexOrThrow("remote_id"))
            val dirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty"))
            val action = cursor.getString(cursor.getColumnIndexOrThrow("action"))
            val updateIndex = cursor.getColumnIndexOrThrow("column_update_date")
            val updateDate = cursor.getLong(updateIndex)
            val createDate = cursor.getLong(cursor.getColumnIndexOrThrow("column_create_date"))

            val localObjectId = cursor.getLong(cursor.getColumnIndexOrThrow("localObjectId"))
            val objectId = cursor.getLong(cursor.getColumnIndexOrThrow("objectId"))
            val objectTypeId = cursor.getInt(cursor.getColumnIndexOrThrow("objectTypeId"))
            val comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"))

            var unifiedComment = Comment()
            unifiedComment.setAction(action)
            unifiedComment.localId = _id
            unifiedComment.created = TimeUtil.millisecondsToDate(createDate)
            if (!cursor.isNull(updateIndex)) {
                unifiedComment.updated = TimeUtil.millisecondsToDate(updateDate)
            }
            unifiedComment.localObjectId = localObjectId
            unifiedComment.objectId = objectId
            // rows without a stored object type belong to posts
            unifiedComment.objectTypeId = if (objectTypeId == 0) 4 else objectTypeId
            unifiedComment.comment = comment

            // remote_id is read as text and parsed; a null column leaves remoteId unset here, and
            // non-numeric text makes parseLong throw NumberFormatException.
            if (remoteId != null) {
                unifiedComment.remoteId = java.lang.Long.parseLong(remoteId)
            }
            unifiedComment.setDirty(dirty)

            return unifiedComment
        }

    }
}

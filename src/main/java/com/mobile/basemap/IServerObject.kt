/*
 * Describes a parcelable record with both a local and a remote ID. It is read from a database
 * cursor through merge and written back as ContentValues through getContentValues. It is sent to
 * the server through the post, update and delete calls on BasemapAPI.
 */
package com.mobile.basemap

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcelable
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import io.reactivex.Observable
import java.util.Date

interface IServerObject : Parcelable {
    var remoteId: Long
    var localId: Long
    var created: Date?
    val createDateFormatted: String?

    val photoType: PhotoTypeEnum?
    val updateDate: Date?
    fun getLocalImageUri(context: Context?): String?

    fun shouldUpload(): Boolean
    fun delete(basemapAPI: BasemapAPI?): Int
    fun setUserId(userId: String?)
    fun setDirty(value: Int)
    val uri: Uri?
    fun merge(cursor: Cursor?)
    fun getContentValues(deleted: String?): ContentValues
    val dataTypeName: String?
    fun setUpdated(date: Date)
    /**
     * The type lets post return a null Observable, while update must always return one.
     */
    fun post(basemapAPI: BasemapAPI): Observable<*>?
    fun update(basemapAPI: BasemapAPI): Observable<*>
    val isDeleted: Boolean
    fun setImageUrl(imageUrl: String?)
    fun setPhotoId(id: Int)

    val objectType: Int
    val action: String?
}

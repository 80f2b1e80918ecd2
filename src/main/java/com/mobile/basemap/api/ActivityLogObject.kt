/*
 * Identifies a server object for the activity log by its remote id and its object type. Instances
 * are built by two newInstance factories, one from raw values and one from an IServerObject. Both
 * fields carry Gson's Expose annotation, and the class also implements Parcelable.
 */
package com.mobile.basemap.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.mobile.basemap.IServerObject

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class ActivityLogObject : Parcelable {
    @Expose
    var objectId: Long = 0

    @Expose
    var objectTypeId = 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Creator reads these values back in the same order, so writeToParcel and
        // createFromParcel must stay in step.
        dest.writeInt(1)
        dest.writeLong(objectId)
        dest.writeInt(objectTypeId)
    }

    class Creator : Parcelable.Creator<ActivityLogObject> {
        override fun createFromParcel(source: Parcel): ActivityLogObject {
            source.readInt()

            val logObject = ActivityLogObject()
            logObject.objectId = source.readLong()
            logObject.objectTypeId = source.readInt()
            return logObject
        }

        override fun newArray(size: Int): Array<ActivityLogObject?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(objectTypeId: Int, objectId: Long): ActivityLogObject {
            val logObject = ActivityLogObject()
            logObject.objectId = objectId
            logObject.objectTypeId = objectTypeId
            return logObject
        }

        /**
         * Android rebuilds Parcelables through a static field named CREATOR, which is why it is
         * marked JvmField.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityLogObject> = Creator()

        @JvmStatic
        fun newInstance(basemapObject: IServerObject): ActivityLogObject {
            val logObject = ActivityLogObject()
            logObject.objectId = basemapObject.remoteId
            logObject.objectTypeId = basemapObject.objectType
            return logObject
        }
    }
}

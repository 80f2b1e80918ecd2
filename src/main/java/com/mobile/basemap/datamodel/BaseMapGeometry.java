/*
 * Holds a geometry type and a four-level nested array of coordinate strings, both marked @Expose
 * for Gson, and carries them across Android Parcels. writeToParcel writes the type, then writes
 * each array's length before its contents, level by level. The Parcel constructor, reached through
 * CREATOR, reads these values back in the same order to rebuild arrays of the same shape.
 */
package com.mobile.basemap.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class BaseMapGeometry implements Parcelable {

    /**
     * Android calls CREATOR to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor below.
     */
    public static final Creator<BaseMapGeometry> CREATOR = new Creator<BaseMapGeometry>()
    {
        @Override
        public BaseMapGeometry createFromParcel(Parcel source) {
            return new BaseMapGeometry(source);
        }

        @Override
        public BaseMapGeometry[] newArray(int size) {
            return new BaseMapGeometry[size];
        }
    };

    @Expose
    private String type;
    @Expose
    private String[][][][] coordinates;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[][][][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String[][][][] coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String toString() {
        return "ClassPojo [type = " + type + ", coordinates = " + coordinates + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);

        dest.writeInt(coordinates.length);
        for(int i=0; i<coordinates.length; i++)
        {
            dest.writeInt(coordinates[i].length);
            for(int j=0; j<coordinates[i].length; j++)
            {
                dest.writeInt(coordinates[i][j].length);
                for(int k=0; k<coordinates[i][j].length; k++)
                {
                    // The explicit count lets the reader allocate the innermost array before
                    // filling it. For a 1×1×1 array holding two strings, the parcel carries the
                    // type, then 1, 1, 1, 2, then the string array with its own count.
                    dest.writeInt(coordinates[i][j][k].length);
                    dest.writeStringArray(coordinates[i][j][k]);
                }
            }
        }
    }

    /**
     * Reads must match writeToParcel exactly in order and in type, or every later value is read
     * from the wrong position.
     */
    public BaseMapGeometry(Parcel in)
    {
        this.type = in.readString();
        int arrayLength = in.readInt();
        coordinates = new String[arrayLength][][][];
        for(int x=0; x<arrayLength; x++)
        {
            int arrayLength1 = in.readInt();
            coordinates[x] = new String[arrayLength1][][];
            for(int y=0; y<arrayLength1; y++ )
            {
                int arrayLength2 = in.readInt();
                coordinates[x][y] = new String[arrayLength2][];
                for(int z=0; z<arrayLength2; z++)
                {
                    int arrayLength3 = in.readInt();
                    coordinates[x][y][z] = new String[arrayLength3];
                    // readStringArray fills the array allocated with the length read just before,
                    // so that length must equal the count stored with the strings.
                    in.readStringArray(coordinates[x][y][z]);
                }
            }
        }
    }
}

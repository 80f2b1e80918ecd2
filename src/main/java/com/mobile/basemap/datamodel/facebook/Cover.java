package com.mobile.basemap.datamodel.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The Graph API cover photo of a profile: its id, image URL and vertical offset.
 */
public class Cover implements Parcelable {
   private String id;
   private String source;
   @SerializedName("offset_y")
   private int offsetY;

   public String getId() {
      return id;
   }

   public String getSource() {
      return source;
   }

   @Override
   public String toString() {
      return "Cover{id='" + id + "', source='" + source + "', offsetY=" + offsetY + '}';
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.id);
      dest.writeString(this.source);
      dest.writeInt(this.offsetY);
   }

   protected Cover(Parcel in) {
      this.id = in.readString();
      this.source = in.readString();
      this.offsetY = in.readInt();
   }

   public static final Creator<Cover> CREATOR = new Creator<Cover>() {
      @Override
      public Cover createFromParcel(Parcel source) {
         return new Cover(source);
      }

      @Override
      public Cover[] newArray(int size) {
         return new Cover[size];
      }
   };
}

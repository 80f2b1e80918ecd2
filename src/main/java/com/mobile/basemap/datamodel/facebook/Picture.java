package com.mobile.basemap.datamodel.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The Graph API profile picture: {"data": {"url", "width", "height", "is_silhouette"}}.
 */
public class Picture implements Parcelable {
   private Data data;

   public Data getData() {
      return data;
   }

   public String getUrl() {
      return data == null ? null : data.url;
   }

   @Override
   public String toString() {
      return "Picture{url='" + getUrl() + "'}";
   }

   public static class Data {
      private String url;
      private int width;
      private int height;
      @SerializedName("is_silhouette")
      private boolean isSilhouette;

      public String getUrl() {
         return url;
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeByte((byte) (data != null ? 1 : 0));
      if (data != null) {
         dest.writeString(data.url);
         dest.writeInt(data.width);
         dest.writeInt(data.height);
         dest.writeByte((byte) (data.isSilhouette ? 1 : 0));
      }
   }

   protected Picture(Parcel in) {
      if (in.readByte() != 0) {
         data = new Data();
         data.url = in.readString();
         data.width = in.readInt();
         data.height = in.readInt();
         data.isSilhouette = in.readByte() != 0;
      }
   }

   public static final Creator<Picture> CREATOR = new Creator<Picture>() {
      @Override
      public Picture createFromParcel(Parcel source) {
         return new Picture(source);
      }

      @Override
      public Picture[] newArray(int size) {
         return new Picture[size];
      }
   };
}

package com.mobile.basemap.datamodel.facebook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Graph API location of a profile: a page id and its name ("City, State").
 */
public class Location implements Parcelable {
   private String id;
   private String name;

   public String getId() {
      return id;
   }

   public String getName() {
      return name;
   }

   @Override
   public String toString() {
      return "Location{id='" + id + "', name='" + name + "'}";
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.id);
      dest.writeString(this.name);
   }

   protected Location(Parcel in) {
      this.id = in.readString();
      this.name = in.readString();
   }

   public static final Creator<Location> CREATOR = new Creator<Location>() {
      @Override
      public Location createFromParcel(Parcel source) {
         return new Location(source);
      }

      @Override
      public Location[] newArray(int size) {
         return new Location[size];
      }
   };
}

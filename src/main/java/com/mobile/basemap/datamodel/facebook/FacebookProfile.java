/*
 * Holds a social-network user profile: picture, id, cover, email, link, gender, first and last
 * name, and a location. Most fields have getters and setters, the two names have getters only, and
 * location is reached only through getState, which takes the text after the first comma of the
 * location name. The object can be flattened into an Android Parcel and rebuilt through CREATOR.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.mobile.basemap.datamodel.facebook;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"WeakerAccess", "unused", "SpellCheckingInspection", "deprecation"})
public class FacebookProfile implements Parcelable {
   private Picture picture;
   private String id;
   private Cover cover;
   private String email;
   private String link;
   private String gender;
   private String first_name;
   private String last_name;
   private Location location;

   public Picture getPicture() {
      return picture;
   }

   public void setPicture(Picture picture) {
      this.picture = picture;
   }

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public Cover getCover() {
      return cover;
   }

   public void setCover(Cover cover) {
      this.cover = cover;
   }

   public String getEmail() {
      return email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getLink() {
      return link;
   }

   public void setLink(String link) {
      this.link = link;
   }

   public String getGender() {
      return gender;
   }

   public void setGender(String gender) {
      this.gender = gender;
   }

   @Override
   public String toString() {
      // Location is not included in this text, only the other eight fields.
      return "FacebookProfile{" +
            "picture=" + picture +
            ", id='" + id + '\'' +
            ", cover=" + cover +
            ", email='" + email + '\'' +
            ", link='" + link + '\'' +
            ", gender='" + gender + '\'' +
            ", first_name='" + first_name + '\'' +
            ", last_name='" + last_name + '\'' +
            '}';
   }

   public String getFirst_name() {
      return first_name;
   }

   public String getLast_name() {
      return last_name;
   }

   // location name is expected to be like "City, State"
   public String getState() {
      if (location == null) return null;
      // For "Austin, Texas" the split gives ["Austin", " Texas"] and trim returns "Texas". A name
      // with no comma gives one part and null. For "A, B, C" only "B" is returned.
      final String[] parts = location.getName().split(",");
      if (parts.length > 1) {
         return parts[1].trim();
      }
      return null;
   }

   // parcelable methods
   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The write order here is the contract the Parcel constructor reads against. Picture, Cover
      // and Location are nested parcelables and carry the same flags.
      dest.writeParcelable(this.picture, flags);
      dest.writeString(this.id);
      dest.writeParcelable(this.cover, flags);
      dest.writeString(this.email);
      dest.writeString(this.link);
      dest.writeString(this.gender);
      dest.writeString(this.first_name);
      dest.writeString(this.last_name);
      dest.writeParcelable(this.location, flags);
   }

   // Gives an empty profile whose fields start null until setters fill them.
   public FacebookProfile() {
   }

   // Each read must follow the write order exactly; a swapped line would put values into the wrong
   // fields without any error. Nested parcelables are rebuilt with their own class's class loader.
   protected FacebookProfile(Parcel in) {
      this.picture = in.readParcelable(Picture.class.getClassLoader());
      this.id = in.readString();
      this.cover = in.readParcelable(Cover.class.getClassLoader());
      this.email = in.readString();
      this.link = in.readString();
      this.gender = in.readString();
      this.first_name = in.readString();
      this.last_name = in.readString();
      this.location = in.readParcelable(Location.class.getClassLoader());
   }

   // Android looks up this static CREATOR field to rebuild profiles and to allocate typed arrays
   // of them.
   public static final Parcelable.Creator<FacebookProfile> CREATOR = new Parcelable.Creator<FacebookProfile>() {
      @Override
      public FacebookProfile createFromParcel(Parcel source) {
         return new FacebookProfile(source);
      }

      @Override
      public FacebookProfile[] newArray(int size) {
         return new FacebookProfile[size];
      }
   };
}

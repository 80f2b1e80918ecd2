/*
 * Holds one subscription record read from JSON by Jackson through the setters marked
 * @JsonProperty; unknown JSON properties are ignored. The expiry is kept twice: as separate year,
 * day and month strings and as an Expiry object. Created_at and Expiry each wrap a "$date"
 * property, as text and as a long. They are Serializable rather than Parcelable, so writeToParcel
 * stores them with writeSerializable and the Parcel constructor casts them back. Reads must stay
 * in write order.
 */
package com.mobile.basemap.datamodel.subscriptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@SuppressWarnings({"NonJREEmulationClassesInClientCode", "UnusedDeclaration"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Subscription implements Parcelable {
   private String zone_id;
   private String expiry_year;
   private Created_at created_at;
   private String expiry_day;
   private String expiry_month;
   private Expiry expiry;

   public String getZone_id() {
      return zone_id;
   }

   // The annotation binds the JSON key "zone_id" to this setter. The other annotated setters do
   // the same for their own keys.
   @JsonProperty("zone_id")
   public void setZone_id(final String zone_id) {
      this.zone_id = zone_id;
   }

   public String getExpiry_year() {
      return expiry_year;
   }

   @JsonProperty("expiry_year")
   public void setExpiry_year(final String expiry_year) {
      this.expiry_year = expiry_year;
   }

   public Created_at getCreated_at() {
      return created_at;
   }

   @JsonProperty("created_at")
   public void setCreated_at(final Created_at created_at) {
      this.created_at = created_at;
   }

   public String getExpiry_day() {
      return expiry_day;
   }

   @JsonProperty("expiry_day")
   public void setExpiry_day(final String expiry_day) {
      this.expiry_day = expiry_day;
   }

   public String getExpiry_month() {
      return expiry_month;
   }

   @JsonProperty("expiry_month")
   public void setExpiry_month(final String expiry_month) {
      this.expiry_month = expiry_month;
   }

   public Expiry getExpiry() {
      return expiry;
   }

   @JsonProperty("expiry")
   public void setExpiry(final Expiry expiry) {
      this.expiry = expiry;
   }

   @Override
   public String toString() {
      return "ClassPojo [zone_id = " + zone_id + ", expiry_year = " + expiry_year + ", created_at = " + created_at + ", expiry_day = " + expiry_day + ", expiry_month = " + expiry_month + ", expiry = " + expiry + "]";
   }

   // Wraps the creation time that arrives as a nested object with a "$date" field, kept as an
   // unparsed string. Java serialization is how it passes through the Parcel.
   public static class Created_at implements Serializable {
      private String $date;

      public String get$date() {
         return $date;
      }

      @JsonProperty("$date")
      public void set$date(final String $date) {
         this.$date = $date;
      }

      @Override
      public String toString() {
         return "ClassPojo [$date = " + $date + "]";
      }
   }

   // Same wrapper shape as Created_at, but "$date" is a long here, so JSON for this field must
   // hold a number.
   public static class Expiry implements Serializable {
      private long $date;

      public long get$date() {
         return $date;
      }

      @JsonProperty("$date")
      public void set$date(final long $date) {
         this.$date = $date;
      }

      @Override
      public String toString() {
         return "ClassPojo [$date = " + $date + "]";
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The strings and the two serialized wrappers are interleaved. The constructor below must
      // repeat this exact sequence.
      dest.writeString(this.zone_id);
      dest.writeString(this.expiry_year);
      dest.writeSerializable(this.created_at);
      dest.writeString(this.expiry_day);
      dest.writeString(this.expiry_month);
      dest.writeSerializable(this.expiry);
   }

   public Subscription() {
   }

   protected Subscription(Parcel in) {
      this.zone_id = in.readString();
      this.expiry_year = in.readString();
      // readSerializable returns Serializable, so the cast restores the nested type; it holds only
      // if the write order matched.
      this.created_at = (Created_at) in.readSerializable();
      this.expiry_day = in.readString();
      this.expiry_month = in.readString();
      this.expiry = (Expiry) in.readSerializable();
   }

   // The static CREATOR lets Android rebuild subscriptions from a Parcel and allocate typed
   // arrays.
   public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
      @Override
      public Subscription createFromParcel(Parcel source) {
         return new Subscription(source);
      }

      @Override
      public Subscription[] newArray(int size) {
         return new Subscription[size];
      }
   };
}

/*
 * One priced duration of a plan: its id, length, owning plan id, name, duration type, cost, an
 * obsolete flag and a country id. Fields are filled by Gson through @Expose, and the object can
 * also travel in an Android Parcel. The three constants are string codes of the same type as the
 * id field.
 */
package com.mobile.basemap.datamodel.subscriptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

@SuppressWarnings({"WeakerAccess", "unused"})
public class SubscriptionPlanDuration implements Parcelable {

   public static final String PRO_SUBSCRIPTION_ANNUAL = "3";
   public static final String PRO_SUBSCRIPTION_MONTHLY = "4";
   public static final String HUNT_RESEARCH = "5";

   @Expose
   private String id;

   @Expose
   private int duration;

   @Expose
   private int subscriptionPlanId;

   @Expose
   private String name;

   @Expose
   private String durationType;

   @Expose
   private double cost;

   // There is no setter, so this flag is set only by JSON parsing or by reading from a Parcel.
   @Expose
   private boolean obsolete;

   // Country the price applies to; the plans screen shows the durations of country 1.
   @Expose
   private int countryId;

   public String getId() {
      return id;
   }

   public void setId(String id) {
      this.id = id;
   }

   public int getDuration() {
      return this.duration;
   }

   public void setDuration(int duration) {
      this.duration = duration;
   }

   public int getSubscriptionPlanId() {
      return subscriptionPlanId;
   }

   public void setSubscriptionPlanId(int subscriptionPlanId) {
      this.subscriptionPlanId = subscriptionPlanId;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDurationType() {
      return durationType;
   }

   public void setDurationType(String durationType) {
      this.durationType = durationType;
   }

   public double getCost() {
      return cost;
   }

   public void setCost(double cost) {
      this.cost = cost;
   }

   public boolean isObsolete() {
      return obsolete;
   }

   public int getCountryId() {
      return countryId;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The constructor below reads in this same order.
      dest.writeString(this.id);
      dest.writeInt(this.duration);
      dest.writeInt(this.subscriptionPlanId);
      dest.writeString(this.name);
      dest.writeString(this.durationType);
      dest.writeDouble(this.cost);
      // The boolean is stored as a byte, 1 or 0.
      dest.writeByte(this.obsolete ? (byte) 1 : (byte) 0);
      dest.writeInt(this.countryId);
   }

   public SubscriptionPlanDuration() {
   }

   protected SubscriptionPlanDuration(Parcel in) {
      this.id = in.readString();
      this.duration = in.readInt();
      this.subscriptionPlanId = in.readInt();
      this.name = in.readString();
      this.durationType = in.readString();
      this.cost = in.readDouble();
      // Any nonzero byte reads back as true, matching the 1 written for true.
      this.obsolete = in.readByte() != 0;
      this.countryId = in.readInt();
   }

   // Android uses this static CREATOR to rebuild durations from a Parcel and to allocate typed
   // arrays.
   public static final Parcelable.Creator<SubscriptionPlanDuration> CREATOR = new Parcelable.Creator<SubscriptionPlanDuration>() {
      @Override
      public SubscriptionPlanDuration createFromParcel(Parcel source) {
         return new SubscriptionPlanDuration(source);
      }

      @Override
      public SubscriptionPlanDuration[] newArray(int size) {
         return new SubscriptionPlanDuration[size];
      }
   };
}

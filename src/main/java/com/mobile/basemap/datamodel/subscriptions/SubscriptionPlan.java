/*
 * Describes a subscription plan as parsed by Gson: a feature list, KML import and export flags,
 * cache and object limits, an id, an enabled value kept as text, a name, and the plan's priced
 * durations. hasPaidSubscriptions scans those durations for any positive cost.
 */
package com.mobile.basemap.datamodel.subscriptions;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SubscriptionPlan {

   @Expose
   private ArrayList<SubscriptionPlanFeature> features;

   @Expose
   private boolean exportKml;

   @Expose
   private boolean importKml;

   @Expose
   private int cacheLimit;

   @Expose
   private int objectLimit;

   @Expose
   private int id;

   @Expose
   private String enabled;

   @Expose
   private String name;

   @Expose
   private ArrayList<SubscriptionPlanDuration> subscriptionPlanDuration;

   public int getCacheLimit() {
      return cacheLimit;
   }

   public void setCacheLimit(int cacheLimit) {
      this.cacheLimit = cacheLimit;
   }

   public boolean getImportKml() {
      return importKml;
   }

   public void setImportKml(boolean importKml) {
      this.importKml = importKml;
   }

   public boolean getExportKml() {
      return exportKml;
   }

   public void setExportKml(boolean exportKml) {
      this.exportKml = exportKml;
   }

   public int getObjectLimit() {
      return objectLimit;
   }

   public void setObjectLimit(int objectLimit) {
      this.objectLimit = objectLimit;
   }

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public String getEnabled() {
      return enabled;
   }

   public void setEnabled(String enabled) {
      this.enabled = enabled;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setFeatures(ArrayList<SubscriptionPlanFeature> features) {
      this.features = features;
   }

   public ArrayList<SubscriptionPlanFeature> getFeatures() {
      return features;
   }

   public ArrayList<SubscriptionPlanDuration> getSubscriptionPlanDuration() {
      return subscriptionPlanDuration;
   }

   public void setSubscriptionPlanDuration(ArrayList<SubscriptionPlanDuration> subscriptionPlanDuration) {
      this.subscriptionPlanDuration = subscriptionPlanDuration;
   }

   /**
    * The duration list must be set before this is called; a null list throws NullPointerException.
    * It returns true at the first cost above zero: costs 0.0 and 9.99 give true, all 0.0 or an
    * empty list give false.
    */
   public boolean hasPaidSubscriptions() {
      if (subscriptionPlanDuration.size() == 0)
         return false;
      for (SubscriptionPlanDuration duration: subscriptionPlanDuration) {
         if (duration.getCost() > 0.0)
            return true;
      }
      return false;
   }
}

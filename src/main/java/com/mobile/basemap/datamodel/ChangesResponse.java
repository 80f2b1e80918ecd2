/*
 * Receives one batch of server changes from JSON through Gson and regroups them. getServerObjects
 * merges every list, plus the single gearDrop, into one Stack of IServerObject. getVendorObjects
 * does the same for measurements, markers and photos only. getSize counts the items across the ten
 * lists. Setters exist only for photos and map boundaries; the other fields are set by Gson.
 */
package com.mobile.basemap.datamodel;

import com.google.gson.annotations.Expose;
import com.mobile.basemap.IServerObject;
import com.mobile.basemap.api.ActivityLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

@SuppressWarnings({"unused"})
// For use with GSON.fromJson
public class ChangesResponse {

    @Expose
    private Date fromDate;
    @Expose
    private Date toDate;
    @Expose
    private ArrayList<UserSubscriptionPlan> userSubscriptions;
    @Expose
    private ArrayList<UserSetting> userSettings;
    @Expose
    private ArrayList<MapBoundary> mapBoundaries;
    @Expose
    private ArrayList<MarkerType> markerTypes;
    @Expose
    private ArrayList<MarkerGroup> markerGroups;
    @Expose
    private ArrayList<ImageModel> photos;
    @Expose
    private ArrayList<MarkerModel> markers;
    @Expose
    private ArrayList<Measurement> measurements;
    @Expose
    private ArrayList<GearDropMarkerModel> gearDropMarker;
    @Expose
    private GearDropModel gearDrop;
    @Expose
    private ArrayList<ActivityLog> activityLogs;

    public ArrayList<UserSetting> getUserSettings() {
        return userSettings;
    }

    public ArrayList<ImageModel> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<ImageModel> photos) {
        this.photos = photos;
    }

    public ArrayList<MapBoundary> getMapBoundaries() {
        return mapBoundaries;
    }

    public void setMapBoundaries(ArrayList<MapBoundary> mapBoundaries) {
        this.mapBoundaries = mapBoundaries;
    }

    // Boundaries, marker types, marker groups, subscriptions, settings and activity logs are
    // appended in that order. Measurements, markers, photos and gear-drop markers are then each
    // inserted at index 0, and gearDrop goes on top. Popping therefore yields gearDrop first, then
    // the appended lists in reverse, then measurements, markers, photos and gear-drop markers,
    // each in their original order. For markers k1 and k2, the stack becomes [k2, k1, …] and pops
    // k1 before k2.
    public Stack<IServerObject> getServerObjects() {
        Stack<IServerObject> serverObjects = new Stack<>();
        serverObjects.addAll(mapBoundaries);
        serverObjects.addAll(markerTypes);
        serverObjects.addAll(markerGroups);
        serverObjects.addAll(userSubscriptions);
        serverObjects.addAll(userSettings);
        serverObjects.addAll(activityLogs);

        if (measurements != null) {
            for (Measurement measurement : measurements) {
                // A measurement whose toServerObject returns null is left out of the stack.
                IServerObject measurementObject = measurement.toServerObject();
                if (measurementObject != null) {
                    serverObjects.add(0, measurementObject);
                }
            }
        }
        if (markers != null) {
            for (IServerObject marker : markers) {
                serverObjects.add(0, marker);
            }
        }

        if (photos != null) {
            for (IServerObject photo : photos) {
                serverObjects.add(0, photo);
            }
        }

        if (gearDropMarker != null) {
            for (IServerObject dropMarker : gearDropMarker) {
                serverObjects.add(0, dropMarker);
            }
        }

        serverObjects.add(gearDrop);

        return serverObjects;
    }

    // Uses the same index-0 insertion as getServerObjects, so popping returns measurements, then
    // markers, then photos, each in original order; null lists add nothing.
    public Stack<IServerObject> getVendorObjects() {
        Stack<IServerObject> vendorObjects = new Stack<>();
        if (measurements != null) {
            for (Measurement measurement : measurements) {
                IServerObject measurementObject = measurement.toServerObject();
                if (measurementObject != null) {
                    vendorObjects.add(0, measurementObject);
                }
            }
        }

        if (markers != null) {
            for (IServerObject marker : markers) {
                vendorObjects.add(0, marker);
            }
        }

        if (photos != null) {
            for (IServerObject photo : photos) {
                vendorObjects.add(0, photo);
            }
        }

        return vendorObjects;
    }

    // Counts items in the ten lists, skipping null ones; the single gearDrop object is not
    // counted.
    public int getSize() {
        int size = 0;

        if (markers != null) size += markers.size();
        if (photos != null) size += photos.size();
        if (gearDropMarker != null) size += gearDropMarker.size();
        if (measurements != null) size += measurements.size();
        if (activityLogs != null) size += activityLogs.size();
        if (userSettings != null) size += userSettings.size();
        if (userSubscriptions != null) size += userSubscriptions.size();
        if (markerGroups != null) size += markerGroups.size();
        if (markerTypes != null) size += markerTypes.size();
        if (mapBoundaries != null) size += mapBoundaries.size();

        return size;
    }

    public ArrayList<ActivityLog> getActivityLogs() {
        return activityLogs;
    }
}

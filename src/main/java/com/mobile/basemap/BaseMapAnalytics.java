package com.mobile.basemap;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

/**
 * Records the app's analytics events through Countly, which BaseMap initialises. Events that
 * were meant for Firebase Analytics go to Countly too, with the bundle's values as segmentation.
 * Before Countly is initialised (or in IGAAP builds, which record no analytics) nothing is sent.
 */
public class BaseMapAnalytics {

    private BaseMapAnalytics() {
    }

    /**
     * Records eventName with one segment, key = value (for example "Initiated From" = "Layers"
     * for "Upgrade").
     */
    public static void newCountlyEvent(String key, String value, String eventName) {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put(key, value == null ? "" : value);
        record(eventName, segmentation);
    }

    public static void recordEvent(String eventName) {
        record(eventName, null);
    }

    /**
     * Records eventName with its value as the segment of the same name.
     */
    public static void recordEvent(String eventName, String value) {
        newCountlyEvent(eventName, value, eventName);
    }

    public static void recordFirebaseEvent(Bundle params, String eventName) {
        Map<String, Object> segmentation = new HashMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    segmentation.put(key, value instanceof Number || value instanceof Boolean ? value : value.toString());
                }
            }
        }
        record(eventName, segmentation);
    }

    private static void record(String eventName, Map<String, Object> segmentation) {
        if (eventName == null || BaseMap.isIgaapBuild() || !Countly.sharedInstance().isInitialized()) {
            return;
        }
        if (segmentation == null || segmentation.isEmpty()) {
            Countly.sharedInstance().events().recordEvent(eventName);
        } else {
            Countly.sharedInstance().events().recordEvent(eventName, segmentation);
        }
    }
}

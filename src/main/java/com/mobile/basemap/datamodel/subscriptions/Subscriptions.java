/*
 * Holds the single constant LAYER_ID, fixed at 4.
 */
package com.mobile.basemap.datamodel.subscriptions;

@SuppressWarnings("WeakerAccess")
public class Subscriptions {
   public static final int LAYER_ID = 4;
}

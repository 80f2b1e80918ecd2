/*
 * A checked exception with no fields; callers must catch or declare it.
 */
package com.mobile.basemap;

public class BasemapIntentMarkerException extends Exception {
}

/*
 * Declares what a map shape must support: building its outline point by point with undo, turning
 * it into a Measurement for a given elevation, placing, hiding and removing it on a GoogleMap, and
 * managing an info-window marker and one update listener. It also reports area and perimeter text,
 * bounds, zoom level, and fill and stroke styling. The interface holds no state, so all behaviour
 * and any call order rest with the classes that implement it.
 */
package com.mobile.basemap.libs.shapes;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mobile.basemap.datamodel.Measurement;

import java.util.List;

public interface IShape {
   void addPoint(LatLng latLng);
   void undoLastPoint();
   void finish();
   void preSave();
   Measurement toMeasurement(float elevation);
   List<LatLng> getPoints();
   void setName(String text);
   void setInfoWindowMarker(Marker infoWindowMarker);
   void setColor(String color);
   void addtoMap(GoogleMap googleMap, Context context);
   void updateMeasurementsDistanceVisibility(Context context, GoogleMap map);
   void removeInfoWindowMarker();
   void remove();
   void hide();
   void setZoomLevel(float zoomLevel);
   String getSquareAreaText(Context context);
   String getPerimeterText(Context context);
   void setMap(GoogleMap googleMap);
   void hideInfoWindow();
   LatLngBounds getLatLngBounds();
   void setShapeUpdateListener(IShapeUpdateListener listener);
   void setOptions(PolygonOptions options);
   void setTag(Object tag);
   void setThumbnailName(String name);
   int getFillColor();
   float getFillOpacity();
   int getStrokeColor();
   float getStrokeWidth();
   float getZoomLevel();
}

/*
 * Models a measured line on a Google Map as an ordered list of points, its polyline, and edit
 * markers for joints and segment distances. Points enter through addPoint, which creates the
 * polyline on the first point once a map is set and adds a distance marker for each later segment.
 * The camera listener from setMap redraws the line up to the map centre and reports the live
 * length. undoLastPoint reverses addPoint. addtoMap redraws a stored line, and Parcel and
 * Measurement conversions persist it.
 */
package com.mobile.basemap.libs.shapes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.mobile.basemap.GeoJson.BasemapGeoJson;
import com.mobile.basemap.R;
import com.mobile.basemap.UomManager;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.ImageUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BasemapLine extends BaseMapShape {

    private Polyline polyline;
    private PolylineOptions polylineOptions;
    /**
     * Vertices in drawing order. getPoints returns this same list, so callers see the temporary
     * centre point while onCameraMove runs.
     */
    private ArrayList<LatLng> points = new ArrayList<>();

    public BasemapLine(Context context, String name, String color) {
        super(context, name, color);
    }

    public BasemapLine(String name, String color) {
        super(name, color);
    }

    /**
     * Reads the points after the base fields, the same order writeToParcel writes them.
     */
    protected BasemapLine(Parcel in) {
        super(in);
        points = in.createTypedArrayList(LatLng.CREATOR);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        if (polyline != null)
            polyline.setTag(tag);
    }

    @Override
    public void addPoint(LatLng point) {
        // Only a repeat of the immediately previous point is skipped, and only on an exact
        // coordinate match. Revisiting an earlier point still adds a vertex.
        if (points.size() > 0) {
            LatLng lastPoint = points.get(points.size() - 1);
            if (lastPoint.longitude == point.longitude && lastPoint.latitude == point.latitude)
                return;
        }

        PolylineOptions polylineOptions = new PolylineOptions()
                .zIndex(100)
                .color(getStrokeColor())
                .width(getStrokeWidth());

        points.add(point);
        addJointMarker(point);

        // The polyline is built from all points only when none exists yet and a map reference is
        // set. Otherwise a segment marker is added for the new point and its predecessor. For a
        // third point, that marker covers points[1] to points[2] and lands at distanceTextMarkers
        // index 1.
        if (polyline == null && googleMapWeakReference != null) {
            polylineOptions.addAll(points);
            polyline = googleMapWeakReference.get().addPolyline(polylineOptions);
        } else {
            // Markers are added only while the list holds 2 to 99 points.
            if (points.size() > 1 && points.size() < 100) {
                Marker distanceMarker = addSegmentDistanceTextMarker(point, points.get(points.size() - 2));
                if (distanceMarker != null)
                    distanceTextMarkers.add(distanceMarker);
            }
        }
    }

    /**
     * Replaces the list reference only. It does not redraw the polyline or reset the cached
     * bounds.
     */
    public void setPoints(ArrayList<LatLng> points) {
        this.points = points;
    }

    public Polyline getPolyline() {
        return polyline;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void remove() {
        if (polyline != null)
            polyline.remove();

        removeJointMarkers();
        removeDistanceTextMarkers();
    }

    /**
     * Returns early if already hidden. The polyline is only made invisible, but the joint and
     * distance markers are removed outright.
     */
    @Override
    public void hide() {
        if (isHidden)
            return;

        if (polyline != null)
            polyline.setVisible(false);

        removeJointMarkers();
        removeDistanceTextMarkers();

        isHidden = true;
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setMap(GoogleMap map) {
        // Registering the listener below replaces any camera-move listener already on this map.
        googleMapWeakReference = new WeakReference<GoogleMap>(map);

        setBearingZero();

        googleMapWeakReference.get().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (polyline != null && points.size() > 0) {
                    LatLng pos = googleMapWeakReference.get().getCameraPosition().target;
                    // The centre point is removed again after the length is computed, so it never
                    // becomes a real vertex. The reported length includes the segment from the
                    // last point to the camera target.
                    points.add(pos);        // temporarily draw line to map centre
                    polyline.setPoints(points);

                    double dist = SphericalUtil.computeLength(getPoints());
                    // Sends 0 as the first value and the length in metres, since SphericalUtil
                    // measures in metres.
                    shapeUpdateListener.onUpdate(0, dist);

                    points.remove(points.size() - 1);
                }

                shapeUpdateListener.onCameraMove();
            }
        });
    }

    @Override
    public void setColor(String color) {
        strokeColor = Color.parseColor(color);
        // An alpha of 102 out of 255 gives a fill at about 40% opacity.
        fillColor = ColorUtils.setAlphaComponent(strokeColor, 102);
        if (polyline != null) {
            polyline.setColor(strokeColor);

            // Each joint icon is tinted with the new stroke colour and rasterised at 20 by 20, but
            // only while a polyline exists.
            for (Marker jointMarker : jointMarkers) {
                Resources resources = context.get().getResources();
                GradientDrawable jointIcon = (GradientDrawable) resources.getDrawable(R.drawable.marker_polygon_joint);
                jointIcon.setColor(strokeColor);
                jointMarker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(jointIcon, 20, 20)));
            }
        }
    }

    @Override
    public void undoLastPoint() {
        if (polyline != null && points.size() > 0) {
            // This relies on marker indices matching addPoint. Joint marker k belongs to point k,
            // and distance marker k-1 belongs to the segment ending at point k. With 3 points,
            // point 2 and joint 2 are removed, then distance marker 1.
            int index = points.size() - 1;
            points.remove(index);
            if (jointMarkers.size() > index) {
                Marker jointMarker = jointMarkers.remove(index);
                jointMarker.remove();
            }
            index -= 1;
            if (distanceTextMarkers.size() > 0 && index < distanceTextMarkers.size()) {
                Marker distanceMarker = distanceTextMarkers.remove(index);
                distanceMarker.remove();
            }
            // The camera recentres on the new last point, which is points[index] after the
            // decrement.
            if (points.size() > 0)
                googleMapWeakReference.get().animateCamera(CameraUpdateFactory.newLatLng(points.get(index)));

            // Removing the last point discards the polyline, so the next addPoint creates a fresh
            // one.
            if (points.size() == 0) {
                polyline.remove();
                polyline = null;
            }
        }
    }

    @Override
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Bounds are computed once and cached. Later point changes are not reflected, and an empty
     * line yields null.
     */
    @Override
    public LatLngBounds getLatLngBounds() {
        if (latLngBounds != null)
            return latLngBounds;

        if (points.isEmpty())
            return null;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        latLngBounds = builder.build();

        return latLngBounds;
    }

    /**
     * Drops the editing markers and keeps the polyline on the map.
     */
    @Override
    public void finish() {
        removeDistanceTextMarkers();
        removeJointMarkers();
    }

    /**
     * Needs a map reference. It detaches the live-length camera listener and stamps both created
     * and updated with the current UTC time.
     */
    @Override
    public void preSave() {
        googleMapWeakReference.get().setOnCameraMoveListener(null);
        created = TimeUtil.currentTimeUtc();
        updated = TimeUtil.currentTimeUtc();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Serialises the shape as GeoJSON through Gson, including the zoom level, under measurement
     * type 4.
     */
    @Override
    public Measurement toMeasurement(float zoomLevel) {
        Measurement measurement = new Measurement();
        BasemapGeoJson basemapGeoJson = BasemapGeoJson.from(this, zoomLevel);

        basemapGeoJson.setZoomLevel(zoomLevel);

        measurement.setGeoJson(JSONUtils.GSON.toJson(basemapGeoJson));
        measurement.setMeasurementTypeId(4);
        measurement.setCreated(created);
        measurement.setName(name);
        measurement.setUpdated(updated);
        measurement.setThumbnailName(thumbnailName);

        return measurement;
    }

    @Override
    public void setOptions(PolygonOptions options) {

    }

    /**
     * The options are built from the stored points on the first call only and reused afterwards. A
     * later call unhides the existing polyline instead of redrawing it. No joint or distance
     * markers are recreated.
     */
    @Override
    public void addtoMap(GoogleMap map, Context context) {
        if (map == null)
            return;

        if (polylineOptions == null) {
            polylineOptions = new PolylineOptions()
                    .zIndex(100)
                    .color(getStrokeColor())
                    .width(getStrokeWidth())
                    .clickable(false);

            for (LatLng point : points) {
                polylineOptions.add(point);
            }
        }

        if (polyline == null) {
            polyline = map.addPolyline(polylineOptions);
        } else {
            polyline.setVisible(true);
        }
        isHidden = false;
    }

    /**
     * Uses the total path length in metres rather than a closed perimeter, formatted through
     * UomManager's units.
     */
    @Override
    public String getPerimeterText(Context context) {
        double perimeter = SphericalUtil.computeLength(getPoints());
        return String.format(context.getString(R.string.perimeter_unformatted), UomManager.getInstance().getDistanceWithMultipleUnits(perimeter), UomManager.getInstance().getUomText());
    }

    /**
     * A line encloses no area, so there is no area text.
     */
    @Override
    public String getSquareAreaText(Context context) {
        return null;
    }

    /**
     * Returns null and logs an error when the GeoJSON parses to null. The vendor flag is copied
     * from the measurement.
     */
    public static IShape fromMeasurement(Measurement measurement) {
        BasemapGeoJson trackGeoJson = JSONUtils.GSON.fromJson(measurement.getGeoJson(), BasemapGeoJson.class);
        if (trackGeoJson != null) {
            BasemapLine item = trackGeoJson.toBasemapLine();
            if (item != null) {
                item.setVendorItem(measurement.isVendorItem());
            }
            return item;
        }
        LogUtil.e("BasemapLine", "Creating BasemapLine failed, trackGeoJson is null!");
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Base fields are written first, then the points, mirroring the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(points);
    }

    @Override
    public float getFillOpacity() {
        // Same 0–255 alpha scale as the fill colour set in setColor.
        return 102.0f;
    }

    @Override
    public float getStrokeWidth() {
        return 6;
    }

    public static final Creator<BasemapLine> CREATOR = new Creator<BasemapLine>() {
        @Override
        public BasemapLine createFromParcel(Parcel in) {
            return new BasemapLine(in);
        }

        @Override
        public BasemapLine[] newArray(int size) {
            return new BasemapLine[size];
        }
    };
}

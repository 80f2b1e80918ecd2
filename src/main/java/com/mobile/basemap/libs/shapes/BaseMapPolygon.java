/*
 * Keeps a user-drawn area measurement as a list of LatLng points and mirrors it onto a Google Maps
 * Polygon, along with the joint markers and segment distance labels held by BaseMapShape. setMap
 * must run before points are added: it stores the map and installs a camera listener. That
 * listener previews the camera target as a temporary next vertex and reports the live area and
 * perimeter. addPoint creates the map polygon on its first call once the map is known, and
 * undoLastPoint unwinds the last point together with its marker and label. preSave closes the ring
 * before saving, toMeasurement and fromMeasurement convert to and from the stored GeoJSON form,
 * and the Parcelable members carry the points across a Parcel.
 */
package com.mobile.basemap.libs.shapes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.mobile.basemap.GeoJson.BasemapGeoJson;
import com.mobile.basemap.R;
import com.mobile.basemap.UomManager;
import com.mobile.basemap.datamodel.Measurement;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseMapPolygon extends BaseMapShape {
    private PolygonOptions polygonOptions;
    private Polygon polygon;
    /**
     * Vertex list shared directly with callers: getPoints returns it and setPoints replaces it,
     * both without copying.
     */
    private ArrayList<LatLng> points = new ArrayList<>();
    /**
     * One entry per label addPoint tries to create, null results included, so undoLastPoint can
     * pop the label for the most recent segment; non-null entries also sit in distanceTextMarkers.
     */
    private final ArrayList<Marker> segmentLabels = new ArrayList<>();

    public BaseMapPolygon(String name, String thumbName) {
        super(name, thumbName);
    }

    public BaseMapPolygon(Context context, String name, String thumbName) {
        super(context, name, thumbName);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (polygon != null) polygon.setTag(tag);
    }

    @Override
    public float getFillOpacity() {
        // Used by setColor as an alpha value on the 0–255 scale, so 102 gives a fill at 40%
        // opacity.
        return 102.0F;
    }

    @Override
    public String getPerimeterText(Context context) {
        // computeLength sums only consecutive segments, so the closing edge back to the first
        // point counts only after preSave has appended it.
        double perimeter = SphericalUtil.computeLength(getPoints());
        return String.format(context.getString(R.string.perimeter_unformatted), UomManager.getInstance().getDistanceWithMultipleUnits(perimeter), UomManager.getInstance().getUomText());
    }

    @Override
    public String getSquareAreaText(Context context) {
        // computeArea treats the path as closed, so no closing point is needed here.
        double areaSquared = SphericalUtil.computeArea(getPoints());
        return String.format(context.getString(R.string.area_unformatted), UomManager.getInstance().getSquareArea(areaSquared), UomManager.getInstance().getSquareUnit(areaSquared));
    }

    @Override
    public float getStrokeWidth() {
        return 6.0F;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    @Override
    public void addPoint(LatLng latLng) {
        // A point exactly equal to the previous one is dropped, so a repeated tap adds no
        // zero-length segment, joint or label.
        if (points.size() > 0) {
            LatLng lastLatLng = points.get(points.size() - 1);
            if (lastLatLng.longitude == latLng.longitude && lastLatLng.latitude == latLng.latitude)
                return;
        }
        PolygonOptions options = new PolygonOptions().zIndex(100f).fillColor(getFillColor()).strokeColor(getStrokeColor()).strokeWidth(getStrokeWidth()).strokeJointType(JointType.ROUND);
        points.add(latLng);
        addJointMarker(latLng);
        // The first accepted point after setMap creates the polygon from all current points, and
        // that call adds no segment label.
        if (polygon == null && googleMapWeakReference != null) {
            options.addAll(points);
            polygon = googleMapWeakReference.get().addPolygon(options);
        } else {
            // Labels go only on segments ending at points 2 to 99; for example, adding the 100th
            // point (size 100) adds no label.
            if (points.size() > 1 && points.size() < 100) {
                Marker distanceMarker = addSegmentDistanceTextMarker(latLng, points.get(points.size() - 2));
                // Added even when null so the label count stays aligned with the points for
                // undoLastPoint.
                segmentLabels.add(distanceMarker);
                if (distanceMarker != null) distanceTextMarkers.add(distanceMarker);
            }
        }
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }


    @Override
    public void remove() {
        if (polygon != null) polygon.remove();
        removeJointMarkers();
        removeDistanceTextMarkers();
    }

    @Override
    public void hide() {
        // hide is a no-op until addtoMap clears isHidden; joint and distance markers are removed
        // outright, not just hidden.
        if (isHidden) return;
        if (polygon != null) polygon.setVisible(false);
        removeJointMarkers();
        removeDistanceTextMarkers();
        isHidden = true;
    }


    public int getStrokeColor() {
        return strokeColor;
    }


    public void setMap(GoogleMap googleMap) {
        googleMapWeakReference = new WeakReference<>(googleMap);
        setBearingZero();
        // Replaces any camera move listener already set on this map, and the map reference must
        // not be null here.
        googleMapWeakReference.get().setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (polygon != null && points.size() > 0) {
                    // preview the shape with the camera target as the next point
                    CameraPosition cameraPosition = googleMapWeakReference.get().getCameraPosition();
                    LatLng center = cameraPosition.target;
                    // The camera target is appended only long enough to draw the preview and
                    // measure it, then removed. The polygon keeps displaying the preview vertex,
                    // and shapeUpdateListener must be set before the camera moves.
                    points.add(center);
                    polygon.setPoints(points);
                    double areaSquared = SphericalUtil.computeArea(getPoints());
                    double peri = SphericalUtil.computeLength(getPoints());
                    shapeUpdateListener.onUpdate(areaSquared, peri);
                    points.remove(points.size() - 1);
                }
                shapeUpdateListener.onCameraMove();
            }
        });
    }

    public void setColor(String strokeColor) {
        this.strokeColor = Color.parseColor(strokeColor);
        // Fill reuses the stroke colour with alpha 102; for example, "#FF0000" gives an opaque red
        // stroke and a 40% red fill.
        this.fillColor = ColorUtils.setAlphaComponent(Color.parseColor(strokeColor), (int) getFillOpacity());
        if (polygon != null) {
            polygon.setStrokeColor(this.strokeColor);
            polygon.setFillColor(this.fillColor);
            for (Marker marker : jointMarkers) {
                // Needs the context passed to the context constructor, because the joint drawable
                // is re-tinted and re-rendered at 20×20 for each marker.
                GradientDrawable shape = (GradientDrawable) context.get().getResources().getDrawable(R.drawable.marker_polygon_joint);
                shape.setColor(this.strokeColor);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(shape,20,20)));
            }
        }
    }


    @Override
    public void undoLastPoint() {
        // Relies on jointMarkers[i] matching points[i]. The label of the last segment, if one was
        // added, is taken from segmentLabels. After the last point is removed, the camera pans to
        // the new last point.
        if (polygon != null && points.size() > 0) {
            int lastItemIndex = points.size() - 1;
            points.remove(lastItemIndex);
            Marker jointMarker = jointMarkers.remove(lastItemIndex);
            jointMarker.remove();
            lastItemIndex--;
            // After the decrement, lastItemIndex equals the old size minus 2, so this mirrors
            // addPoint's 1 < size < 100 rule. For example, undoing the 100th point gives 98, and
            // no label is popped because none was added.
            if (lastItemIndex >= 0 && lastItemIndex < 98 && !segmentLabels.isEmpty()) {
                Marker distanceTextMarker = segmentLabels.remove(segmentLabels.size() - 1);
                if (distanceTextMarker != null && distanceTextMarkers.remove(distanceTextMarker))
                    distanceTextMarker.remove();
            }
            if (points.size() > 0)
                googleMapWeakReference.get().animateCamera(CameraUpdateFactory.newLatLng(points.get(lastItemIndex)));
        }
    }

    @Override
    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        LatLngBounds boundaries = null;
        // Bounds are built once from the points and then returned from the latLngBounds field on
        // every later call.
        if (this.latLngBounds != null) boundaries = this.latLngBounds;
        else if (points.isEmpty()) return null;
        else {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (LatLng point : points) {
                bounds.include(point);
            }
            boundaries = bounds.build();
            this.latLngBounds = boundaries;
        }
        return boundaries;
    }

    @Override
    public void finish() {
        removeDistanceTextMarkers();
        removeJointMarkers();
    }

    @Override
    public Measurement toMeasurement(float zoomLevel) {
        Measurement measure = new Measurement();
        // The GeoJSON records the zoom level, which is then also set explicitly before serializing
        // with the shared Gson instance.
        BasemapGeoJson measureJson = BasemapGeoJson.from(this, zoomLevel);
        measureJson.setZoomLevel(zoomLevel);
        measure.setGeoJson(JSONUtils.GSON.toJson(measureJson));
        measure.setMeasurementTypeId(3);
        measure.setCreated(this.created);
        measure.setName(this.name);
        measure.setUpdated(this.updated);
        measure.setThumbnailName(this.thumbnailName);
        return measure;
    }

    public void preSave() {
        super.preSave();
        if (points.size() > 0) {
            // Appends the first vertex to close the ring, so each call adds one more closing point
            // and the perimeter then includes the closing edge.
            points.add(points.get(0));
        }
    }


    @Override
    public void addtoMap(GoogleMap googleMap, Context context) {
        if (googleMap != null) {
            if (polygonOptions == null) {
                // The options are built once from the points present at the first call and cached;
                // later calls reuse them. A polygon created here is not clickable.
                polygonOptions = new PolygonOptions().zIndex(100f).fillColor(getFillColor()).strokeColor(getStrokeColor()).strokeWidth(getStrokeWidth()).clickable(false);
                for (LatLng point : points) {
                    polygonOptions.add(point);
                }
            }
            // A polygon already on the map is only made visible again, not rebuilt.
            if (polygon == null) polygon = googleMap.addPolygon(polygonOptions);
            else polygon.setVisible(true);
            isHidden = false;
        }
    }


    public static IShape fromMeasurement(Measurement measure) {
        BasemapGeoJson measureJson = JSONUtils.GSON.fromJson(measure.getGeoJson(), BasemapGeoJson.class);
        // Returns null when Gson yields no object for the stored GeoJSON, so callers must handle a
        // null shape.
        if (measureJson == null) return null;
        BaseMapPolygon newPolygon = measureJson.toPolygon();
        newPolygon.setVendorItem(measure.isVendorItem());
        return newPolygon;
    }

    public void setPoints(ArrayList<LatLng> points) {
        this.points = points;
    }


    @Override
    public void setOptions(PolygonOptions options) {
        // not supported for polygon
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Points follow the superclass state in the Parcel, and the Parcel constructor reads them
        // back in that same order.
        dest.writeTypedList(this.points);
    }

    protected BaseMapPolygon(Parcel in) {
        super(in);
        this.points = in.createTypedArrayList(LatLng.CREATOR);
    }

    public static final Parcelable.Creator<BaseMapPolygon> CREATOR = new Parcelable.Creator<BaseMapPolygon>() {
        @Override
        public BaseMapPolygon createFromParcel(Parcel source) {
            return new BaseMapPolygon(source);
        }

        @Override
        public BaseMapPolygon[] newArray(int size) {
            return new BaseMapPolygon[size];
        }
    };

    private double getJointRadius() {
        return 5.0;
    }
}

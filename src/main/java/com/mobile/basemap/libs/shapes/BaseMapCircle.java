/*
 * Draws and measures a circle on a Google Map as a BaseMapShape: a center marker, the filled
 * Circle, and optionally a white radius line with a distance label. After setMap the radius
 * follows the camera. It is the ground distance from the center to the point 200 pixels to its
 * left on screen, so the circle keeps the same on-screen size while zooming changes its real
 * radius. Each change is reported to the shape update listener as area and perimeter.
 * toMeasurement and fromMeasurement convert to and from stored GeoJSON.
 */
package com.mobile.basemap.libs.shapes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseMapCircle extends BaseMapShape {
    private Circle mCircle;
    private ArrayList<LatLng> points = new ArrayList<>();
    /**
     * Used until initiateRadius or a camera move works out a radius from the screen.
     */
    private double radius = 20; // in meters.
    private Marker mCenterMarker;
    private Marker mDistanceTextMarker;
    private PolylineOptions mRadiuslineOptions;
    private Polyline mPolyline;
    /**
     * Set by addPoint so that getLatLngBounds recomputes instead of returning its cached bounds.
     */
    private boolean mEdited = false;
    /**
     * mLeftPoint is the outer end of the radius line, on the same screen row as the center; it is
     * also written into the GeoJSON.
     */
    private LatLng mCenterPoint, mLeftPoint;

    public static final Parcelable.Creator<BaseMapCircle> CREATOR = new Parcelable.Creator<BaseMapCircle>() {
        public BaseMapCircle createFromParcel(Parcel in) {
            return new BaseMapCircle(in);
        }

        public BaseMapCircle[] newArray(int size) {
            return new BaseMapCircle[size];
        }
    };


    public BaseMapCircle(Context context, String measurementType, String imageName) {
        super(context, measurementType, imageName);
    }

    public BaseMapCircle(String mMeasurementType, String imageName) {
        super(mMeasurementType, imageName);
    }

    public void setLeftPoint(LatLng mLeftPoint) {
        this.mLeftPoint = mLeftPoint;
    }


    @Override
    protected void display(boolean displayDistances, Context context, GoogleMap googleMap) {
        // Vendor items never get a radius line or distance label.
        if (isVendorItem) return;
        isMeasurementsDistanceDisplayed = displayDistances;
        if (displayDistances) {
            // Once created, the line and label are only shown or hidden; they are first built
            // here, and only after both the center and the left point exist.
            if (mDistanceTextMarker != null && mPolyline != null) {
                mDistanceTextMarker.setVisible(true);
                mPolyline.setVisible(true);
            } else if (mCenterPoint != null && mLeftPoint != null) {
                mDistanceTextMarker = addSegmentDistanceTextMarker(mLeftPoint, mCenterPoint, context, googleMap);
                mRadiuslineOptions = new PolylineOptions().width(2).color(Color.WHITE);
                mPolyline = googleMap.addPolyline(mRadiuslineOptions);
                List<LatLng> linePoints = new ArrayList<>();
                linePoints.add(mLeftPoint);
                linePoints.add(mCenterPoint);
                mPolyline.setPoints(linePoints);
            }
        } else {
            if (mDistanceTextMarker != null && mPolyline != null) {
                mDistanceTextMarker.setVisible(false);
                mPolyline.setVisible(false);
            }
        }
    }

    @Override
    public void addPoint(LatLng point) {
        // The first call creates the marker and the circle. Later calls move the center by
        // removing and recreating both, and reset points to just the new center.
        if (mCircle == null) {
            mCenterPoint = point;
            points.add(point);
            addCentermarker(mCenterPoint);
            // Needs setMap to have run first, because the map is read only through
            // googleMapWeakReference.
            mCircle = googleMapWeakReference.get().addCircle(getCircleOptions());
        } else {
            mCenterPoint = point;
            points.clear();
            points.add(mCenterPoint);
            mCenterMarker.remove();
            mCenterMarker = null;
            addCentermarker(mCenterPoint);
            mCircle.remove();
            mCircle = null;
            mCircle = googleMapWeakReference.get().addCircle(getCircleOptions());
        }
        mEdited = true;
    }

    /**
     * Not clickable and drawn at z-index 100; it uses the radius field as it stands, without
     * recomputing it.
     */
    private CircleOptions getCircleOptions() {
        return new CircleOptions()
                .center(mCenterPoint)
                .radius(radius)
                .fillColor(fillColor)
                .strokeColor(strokeColor)
                .strokeWidth(getStrokeWidth())
                .zIndex(100)
                .clickable(false);
    }

    public Circle getCircle() {
        return mCircle;
    }

    @Override
    public void addtoMap(GoogleMap googleMap, Context context) {
        if (googleMap == null) return;
        // The joint drawable is tinted with the stroke color and turned into a 20×20 bitmap for
        // the center dot.
        GradientDrawable gradientDrawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.marker_polygon_joint);
        gradientDrawable.setColor(getStrokeColor());

        MarkerOptions centerMarkerOptions = new MarkerOptions().position(mCenterPoint)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(gradientDrawable, 20, 20)));

        // An existing marker or circle is made visible again rather than added to the map a second
        // time.
        if (mCenterMarker == null)
            mCenterMarker = googleMap.addMarker(centerMarkerOptions);
        else mCenterMarker.setVisible(true);

        CircleOptions circleOptions = new CircleOptions()
                .center(mCenterPoint)
                .radius(radius)
                .fillColor(fillColor)
                .strokeColor(strokeColor)
                .zIndex(100)
                .strokeWidth(getStrokeWidth());
        updateMeasurementsDistanceVisibility(context, googleMap);
        if (mCircle == null)
            mCircle = googleMap.addCircle(circleOptions);
        else mCircle.setVisible(true);

        isHidden = false;
    }

    @Override
    public String getPerimeterText(Context context) {
        // Circumference is 2πr; the default 20 m radius gives about 125.7 m before UomManager
        // converts and formats it.
        double perimeter = 2 * Math.PI * radius;
        String unformattedValue = context.getString(R.string.perimeter_unformatted);
        return String.format(unformattedValue, UomManager.getInstance().getDistanceWithMultipleUnits(perimeter), UomManager.getInstance().getUomText());
    }

    @Override
    public String getSquareAreaText(Context context) {
        // Area is πr²; a 20 m radius gives about 1256.6 m² before unit conversion.
        double area = radius * radius * Math.PI;
        String unformattedValue = context.getString(R.string.area_unformatted);
        return String.format(unformattedValue, UomManager.getInstance().getSquareArea(area), UomManager.getInstance().getSquareUnit(area));
    }

    public Marker getCenterMarker() {
        return mCenterMarker;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public void remove() {
        // Takes every map object this shape drew off the map, including the crosshair marker made
        // in setMap.
        if (mCircle != null) mCircle.remove();
        mCircle = null;
        if (mCenterMarker != null) mCenterMarker.remove();
        mCenterMarker = null;
        if (mDistanceTextMarker != null) mDistanceTextMarker.remove();
        mDistanceTextMarker = null;
        if (mPolyline != null) mPolyline.remove();
        mPolyline = null;
        removeCrosshairMarker();
    }

    @Override
    public void hide() {
        if (isHidden) return;
        if (mCircle != null) mCircle.setVisible(false);
        if (mCenterMarker != null) mCenterMarker.setVisible(false);
        if (mDistanceTextMarker != null) mDistanceTextMarker.setVisible(false);
        if (mPolyline != null) mPolyline.setVisible(false);
        isHidden = true;
    }

    @Override
    public void setOptions(PolygonOptions polygonOptions) {
    }

    @Override
    public void setMap(GoogleMap map) {
        // setMap must run before addPoint and initiateRadius, which reach the map through
        // googleMapWeakReference. The polyline is added here with no points, and the camera
        // listener fills them in later.
        mRadiuslineOptions = new PolylineOptions().width(2).color(Color.WHITE);
        googleMapWeakReference = new WeakReference<>(map);
        mPolyline = googleMapWeakReference.get().addPolyline(mRadiuslineOptions);
        // The crosshair marker is created 300 ms later on the main thread, not at once.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            createCrosshairMarker(googleMapWeakReference);
        }, 300);
        initiateRadius();

        // GoogleMap keeps only one camera-move listener, so this replaces any listener already
        // set.
        googleMapWeakReference.get().setOnCameraMoveListener(() -> {
            // Move Corsshair Marker here.
            if (mCircle != null && mCenterPoint != null) {
                Point center = map.getProjection().toScreenLocation(mCenterPoint);
                // Example: if 200 px to the left of the center covers 50 m of ground at this zoom,
                // the radius becomes 50 m, the area about 7854 m² and the perimeter about 314 m.
                mLeftPoint = map.getProjection().fromScreenLocation(new Point(center.x - 200, center.y));
                // A null left point skips the rest of this callback, including onCameraMove and
                // the crosshair update.
                if(mLeftPoint == null) return;
                radius = SphericalUtil.computeDistanceBetween(mLeftPoint, mCenterPoint);
                shapeUpdateListener.onUpdate(radius * radius * Math.PI, 2 * Math.PI * radius);
                mCircle.setRadius(radius);

                if (mPolyline == null) mPolyline = map.addPolyline(mRadiuslineOptions);
                List<LatLng> points = mPolyline.getPoints();
                points.clear();
                points.add(mLeftPoint);
                points.add(mCenterPoint);
                mPolyline.setPoints(points);

                // The old label is removed before a new one is made at the new distance, so only
                // one label exists.
                if (mDistanceTextMarker != null) mDistanceTextMarker.remove();

                mDistanceTextMarker = addSegmentDistanceTextMarker(mLeftPoint, mCenterPoint);

            } else {
                // Before a circle exists, this sets the center only on the first move; later moves
                // leave it where it is.
                initiateRadius();
            }
            shapeUpdateListener.onCameraMove();
            updateCrosshairMarkerProperties(googleMapWeakReference, getCircle() == null);
        });

    }

    @Override
    public void setColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The fill
        // is the stroke color at alpha 102 of 255, about 40% opaque.
        strokeColor = Color.parseColor(color);
        fillColor = ColorUtils.setAlphaComponent(strokeColor, 102);

        // Only an existing circle is recolored; its center marker is expected to exist too, since
        // addPoint creates both together.
        if (mCircle != null) {
            mCircle.setStrokeColor(strokeColor);
            mCircle.setFillColor(fillColor);
            GradientDrawable gradientDrawable = (GradientDrawable) context.get().getResources().getDrawable(R.drawable.marker_polygon_joint);
            gradientDrawable.setColor(strokeColor);
            mCenterMarker.setIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(gradientDrawable, 20, 20)));
        }
    }

    private void addCentermarker(LatLng point) {
        GradientDrawable gradientDrawable = (GradientDrawable) context.get().getResources().getDrawable(R.drawable.marker_polygon_joint);
        gradientDrawable.setColor(getStrokeColor());

        MarkerOptions centerMarkerOptions = new MarkerOptions().position(point)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.drawableToBitmap(gradientDrawable, 20, 20)));

        mCenterMarker = googleMapWeakReference.get().addMarker(centerMarkerOptions);
    }

    private void initiateRadius() {

        // Does nothing without a map or once a center exists. Otherwise it takes the camera target
        // as the center and sizes the radius from 200 screen pixels.
        GoogleMap map = googleMapWeakReference != null ? googleMapWeakReference.get() : null;

        if (map == null) return;
        if (mCenterPoint != null) return;

        mCenterPoint = map.getCameraPosition().target;

        Point center = map.getProjection().toScreenLocation(mCenterPoint);
        mLeftPoint = map.getProjection().fromScreenLocation(new Point(center.x - 200, center.y));
        radius = SphericalUtil.computeDistanceBetween(mLeftPoint, mCenterPoint);
    }

    @Override
    public void undoLastPoint() {
        // There is no per-point history here; undo takes the whole circle off the map.
        remove();
    }

    @Override
    public void setShapeUpdateListener(IShapeUpdateListener shapeUpdateListener) {
        this.shapeUpdateListener = shapeUpdateListener;
    }

    @Override
    public List<LatLng> getPoints() {
        // Returns the live list, not a copy, so a caller's changes also change what writeToParcel
        // saves.
        return points;
    }

    @Override
    public LatLngBounds getLatLngBounds() {
        // Cached bounds are reused only while addPoint has never been called on this object; null
        // means no center has been set yet.
        if (latLngBounds != null && !mEdited) return latLngBounds;
        if (mCenterPoint == null) return null;
        // An offset of r√2 toward the northeast and southwest reaches the corners of the square
        // around the circle; for r = 100 m that is about 141.4 m each way, giving a box about 200
        // m on a side.
        LatLng northeast = SphericalUtil.computeOffset(mCenterPoint, radius * Math.sqrt(2.0), 45);
        LatLng southwest = SphericalUtil.computeOffset(mCenterPoint, radius * Math.sqrt(2.0), 225);
        latLngBounds = new LatLngBounds.Builder()
                .include(northeast)
                .include(southwest)
                .build();
        return latLngBounds;
    }

    @Override
    public Measurement toMeasurement(float zoomLevel) {
        Measurement measurement = new Measurement();
        BasemapGeoJson geoJson = BasemapGeoJson.from(this, zoomLevel);
        geoJson.setZoomLevel(zoomLevel);
        // Besides what BasemapGeoJson.from reads from this circle, the zoom level and the left
        // point are stored as well.
        geoJson.setCircleLeftPoint(mLeftPoint);
        measurement.setGeoJson(JSONUtils.GSON.toJson(geoJson));
        measurement.setMeasurementTypeId(5);
        measurement.setCreated(created);
        measurement.setName(name);
        measurement.setUpdated(updated);
        measurement.setThumbnailName(thumbnailName);
        return measurement;
    }

    @Override
    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    public static BaseMapCircle fromMeasurement(Measurement measurement) {
        BasemapGeoJson geoJson = JSONUtils.GSON.fromJson(measurement.getGeoJson(), BasemapGeoJson.class);
        // Returns null when the stored GeoJSON parses to null. Vendor status is copied over so
        // that display skips the radius overlay for vendor circles.
        if (geoJson == null) return null;
        BaseMapCircle circle = geoJson.toBasemapCircle();
        circle.isVendorItem = measurement.isVendorItem();
        return circle;
    }

    public double getRadius() {
        return radius;
    }

    /**
     * Changing the radius does not resize a circle already drawn; the new value is read the next
     * time a circle is created or bounds are computed.
     */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    public LatLng getCenterPoint() {
        return mCenterPoint;
    }

    public void setCenterPoint(LatLng centerPoint) {
        this.mCenterPoint = centerPoint;
    }

    @Override
    public void setTag(Object tag) {
        // Puts the same tag on the center marker and the circle; nothing is tagged before they
        // exist.
        if (mCenterMarker != null) mCenterMarker.setTag(tag);
        if (mCircle != null) mCircle.setTag(tag);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // After the base class data, fields must be written in the same order the Parcel
        // constructor reads them: points, center, left point, radius.
        super.writeToParcel(parcel, flags);
        parcel.writeTypedList(points);
        parcel.writeParcelable(mCenterPoint, flags);
        parcel.writeParcelable(mLeftPoint, flags);
        parcel.writeDouble(radius);
    }

    protected BaseMapCircle(Parcel in) {
        // Reads in exactly the order writeToParcel wrote, so a change to one must be made in the
        // other as well.
        super(in);
        points = in.createTypedArrayList(LatLng.CREATOR);
        mCenterPoint = in.readParcelable(LatLng.class.getClassLoader());
        mLeftPoint = in.readParcelable(LatLng.class.getClassLoader());
        radius = in.readDouble();
    }
}

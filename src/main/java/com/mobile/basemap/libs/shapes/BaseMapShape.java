/*
 * Base class for map shapes (polygons, lines and similar) that draws their helper markers on a
 * Google Map: rotated distance labels at segment midpoints, joint dots at vertices, a crosshair at
 * the camera target and an info-window marker. A subclass supplies the points and bounds through
 * IShape, and camera code calls updateMeasurementsDistanceVisibility, which compares the camera
 * zoom with the stored zoomLevel and then creates, rebuilds or hides labels through display.
 * Markers are kept in lists owned by the shape and must be removed through finish or the remove
 * methods. Colours, name, dates, zoom and the label flag are written to and read from a Parcel in
 * one fixed order.
 */
package com.mobile.basemap.libs.shapes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.mobile.basemap.R;
import com.mobile.basemap.UomManager;
import com.mobile.basemap.utils.DistanceUtil;
import com.mobile.basemap.utils.ImageUtils;
import com.mobile.basemap.utils.IntersectionUtil;
import com.mobile.basemap.utils.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nullable;

abstract public class BaseMapShape implements IShape, Parcelable {
    /**
     * Held weakly, so get() returns null once the Context is collected; only the first constructor
     * and setContext set it.
     */
    protected WeakReference<Context> context;
    protected @Nullable WeakReference<GoogleMap> googleMapWeakReference;
    /**
     * Kept for subclasses; this class reads bounds only through getLatLngBounds().
     */
    protected LatLngBounds latLngBounds;
    private final int DEFAULT_ZOOM_LEVEL = 12;
    private final float ZOOM_LEVEL_OFFSET = 1.5f;
    private final int ROTATION_DEGREES = 180;
    /**
     * Shapes with more than this many points get no distance labels at all, see display.
     */
    private final int POINTS_THRASHOLD = 100;
    protected ArrayList<Marker> distanceTextMarkers = new ArrayList<>();
    protected ArrayList<Marker> jointMarkers = new ArrayList<>();
    protected IShapeUpdateListener shapeUpdateListener;
    protected int fillColor;
    protected int strokeColor;
    protected String name;
    protected String thumbnailName;
    protected Date created;
    protected Date updated;
    protected float zoomLevel;
    protected boolean isMeasurementsDistanceDisplayed;
    protected boolean isVendorItem = false;
    protected Marker crosshairMarker = null;
    protected Marker infoWindowMarker;
    /**
     * Starts true, so updateMeasurementsDistanceVisibility does nothing until the flag is cleared.
     */
    protected boolean isHidden = true;
    /**
     * Minimum segment length in metres that gets a label, keyed by whole camera zoom; zooms
     * outside 12 to 19 have no entry, so the minimum is 0 and every segment is labelled.
     */
    private final HashMap<Integer, Double> hmDistanceThreshold = new HashMap<Integer, Double>() {
        {
            put(12, 400.00);
            put(13, 350.00);
            put(14, 300.00);
            put(15, 200.00);
            put(16, 80.00);
            put(17, 50.00);
            put(18, 20.00);
            put(19, 12.00);
        }
    };

    public BaseMapShape(Context context, String title, String color) {
        int parsedColor = getColor(color);
        this.context = new WeakReference<>(context);
        // Fill is the stroke colour with alpha 63 of 255, about a quarter opaque.
        this.fillColor = ColorUtils.setAlphaComponent(parsedColor, 63);
        this.strokeColor = parsedColor;
        this.isMeasurementsDistanceDisplayed = false;
    }

    public BaseMapShape(String title, String color) {
        int parsedColor = getColor(color);
        this.fillColor = ColorUtils.setAlphaComponent(parsedColor, 63);
        this.strokeColor = parsedColor;
        this.isMeasurementsDistanceDisplayed = false;
    }

    /**
     * Must read in exactly the order writeToParcel writes; a stored -1 means a null date.
     */
    protected BaseMapShape(Parcel in) {
        this.fillColor = in.readInt();
        this.strokeColor = in.readInt();
        this.name = in.readString();
        long createdAt = in.readLong();
        this.created = createdAt == -1 ? null : new Date(createdAt);
        long updatedAt = in.readLong();
        this.updated = updatedAt == -1 ? null : new Date(updatedAt);
        this.thumbnailName = in.readString();
        this.distanceTextMarkers = new ArrayList<>();
        in.readList(this.distanceTextMarkers, Marker.class.getClassLoader());
        this.jointMarkers = new ArrayList<>();
        in.readList(this.jointMarkers, Marker.class.getClassLoader());
        this.zoomLevel = in.readFloat();
        this.isMeasurementsDistanceDisplayed = in.readByte() != 0;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public boolean isMeasurementsDistanceDisplayed() {
        return isMeasurementsDistanceDisplayed;
    }

    public void setMeasurementsDistanceDisplayed(boolean measurementsDistanceDisplayed) {
        isMeasurementsDistanceDisplayed = measurementsDistanceDisplayed;
    }

    /**
     * Shows or hides labels without touching the flag when the shape is a vendor item or has too
     * many points. Labels are built only when the list is empty; later calls only toggle
     * visibility, so callers that want fresh labels call removeDistanceTextMarkers first.
     */
    protected void display(boolean displayMeasurementsDistance, Context context, GoogleMap map) {
        // Cannot do same for custom map vendor

        if (isVendorItem) {
            return;
        }

        int pointCount = getPoints().size();

        if (pointCount > POINTS_THRASHOLD) {
            return;
        }

        isMeasurementsDistanceDisplayed = displayMeasurementsDistance;
        if (displayMeasurementsDistance) {
            // display Marker or show them
            if (distanceTextMarkers.isEmpty()) {
                // do we need to display the distance
                LatLng previous = null;
                // The zoom is truncated before lookup, so 14.7 uses the zoom 14 entry of 300 m.
                int cameraZoom = (int)map.getCameraPosition().zoom;
                double computedDistance = 0.0;
                if (hmDistanceThreshold.containsKey(cameraZoom)) {
                    computedDistance = hmDistanceThreshold.get(cameraZoom);
                }

                for (LatLng current : getPoints()) {
                    if (previous != null) {

                        // Skip if distance is small
                        if (SphericalUtil.computeDistanceBetween(current, previous) < computedDistance) {
                            // A short segment still moves previous forward, so the next segment is
                            // measured from its own start point, not from the last labelled one.
                            previous = current;
                            continue;
                        }

                        Marker marker = addSegmentDistanceTextMarker(current, previous, context, map);
                        if (marker != null) {
                            distanceTextMarkers.add(marker);
                        }
                    }
                    previous = current;
                }
            } else {
                setDistanceMarkersVisibility(true);
            }
        } else {
            setDistanceMarkersVisibility(false);
        }
    }

    protected void setDistanceMarkersVisibility(boolean visiblity) {
        for(int i = 0; i < distanceTextMarkers.size(); ++i) {
            distanceTextMarkers.get(i).setVisible(visiblity);
        }
    }

    /**
     * Exits early without a map, while hidden, or when the shape's bounds do not meet the visible
     * region, so off-screen shapes keep their current labels.
     */
    public void updateMeasurementsDistanceVisibility(Context context, GoogleMap map) {
        if (map == null) {
            return;
        }

        if(isHidden) {
            return;
        }

        if (!IntersectionUtil.INSTANCE.hasIntersection(map.getProjection().getVisibleRegion().latLngBounds,
                getLatLngBounds())) {
            return;
        }

        // get the zoom level
        float cameraZoom = map.getCameraPosition().zoom;
        // With no stored zoom the threshold is 12; otherwise it is 1.5 below the stored zoom, so a
        // stored 16 gives 14.5.
        float zoom = zoomLevel == 0 ? DEFAULT_ZOOM_LEVEL : zoomLevel - ZOOM_LEVEL_OFFSET;
        // Labels are rebuilt whenever the camera is at or above the threshold, for example at zoom
        // 15 against 14.5, and hidden below it; when labels are shown and the camera sits exactly
        // on the threshold nothing changes.
        if (!isMeasurementsDistanceDisplayed && cameraZoom >= zoom) {
            removeDistanceTextMarkers();
            display(true, context, map);
        } else if (isMeasurementsDistanceDisplayed && cameraZoom > zoom) {
            // remove the measurements and display them again
            // in case they were removed to start with
            removeDistanceTextMarkers();
            display(true, context, map);
        } else if (isMeasurementsDistanceDisplayed && cameraZoom < zoom) {
            // hide the measurements
            display(false, context, map);
        }
    }

    /**
     * Null, empty and "#000" fall back to the default green; any other string gets a leading '#'
     * if missing, and Color.parseColor throws IllegalArgumentException on an unknown format.
     */
    private int getColor(String color) {
        String strColor = "#589500";

        if (color != null && !color.isEmpty() && !color.equals("#000")) {
            strColor = fixColor(color);
        }

        return Color.parseColor(strColor);
    }

    /**
     * "589500" becomes "#589500"; strings already starting with '#' are returned as given.
     */
    private String fixColor(String color) {
        if (color.length() > 0 && !color.substring(0, 1).equals("#")) {
            // prefix the missing '#'
            return "#" + color;
        }

        return color;
    }

    /**
     * Tags only joint markers, so a tap on a vertex dot can be traced back to the object passed
     * in.
     */
    public void setTag(Object object) {
        for(Marker marker:  jointMarkers) {
            marker.setTag(object);
        }
    }

    public void setInfoWindowMarker(Marker infoWindowMarker) {
        this.infoWindowMarker = infoWindowMarker;
    }

    public void hideInfoWindow() {
        if (this.infoWindowMarker != null) {
            this.infoWindowMarker.hideInfoWindow();
            if (this.infoWindowMarker != null) {
                this.infoWindowMarker.remove();
            }
        }
    }

    /**
     * Unlike hideInfoWindow, this also drops the reference so a later call is a no-op.
     */
    public void removeInfoWindowMarker() {
        if (this.infoWindowMarker != null) {
            this.infoWindowMarker.remove();
        }
        this.infoWindowMarker = null;
    }

    // ================ public getters ============================
    public void setVendorItem(boolean vendorItem) {
        isVendorItem = vendorItem;
    }

    public boolean isVendorItem() {
        return isVendorItem;
    }


    /**
     * Draws the joint drawable tinted with the stroke colour into a 20 by 20 bitmap, centred on
     * the point, and records the marker so removeJointMarkers can clear it; needs both the map
     * reference and the stored context.
     */
    protected void addJointMarker(LatLng latLng) {
        if (googleMapWeakReference == null) {
            return;
        }

        GradientDrawable circle = (GradientDrawable) context.get().getResources().getDrawable(R.drawable.marker_polygon_joint);
        circle.setColor(getStrokeColor());
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).anchor(0.5F, 0.5F).icon(
                BitmapDescriptorFactory.fromBitmap(
                        ImageUtils.drawableToBitmap(circle, 20, 20)));
        Marker marker = googleMapWeakReference.get().addMarker(markerOptions);
        jointMarkers.add(marker);
    }

    /**
     * Keeps the current target and zoom but animates bearing and tilt back to 0, giving a flat,
     * north-up view.
     */
    protected void setBearingZero() {
        if (googleMapWeakReference == null) {
            return;
        }
        CameraPosition positionCurrent = new CameraPosition.Builder()
                .target(googleMapWeakReference.get().getCameraPosition().target)
                .zoom(googleMapWeakReference.get().getCameraPosition().zoom)
                .bearing(0)
                .tilt(0)
                .build();

        googleMapWeakReference.get().animateCamera(CameraUpdateFactory.newCameraPosition(positionCurrent));
    }

    /**
     * Convenience form that uses the stored context and map; returns null when no map reference
     * has been set.
     */
    protected Marker addSegmentDistanceTextMarker(LatLng latLngA, LatLng latLngB) {
        if (googleMapWeakReference == null) {
            return null;
        }
        return addSegmentDistanceTextMarker(latLngA, latLngB, context.get(), googleMapWeakReference.get());
    }


    /**
     * A null context falls back to the stored one; returns null if neither a context nor the map
     * is available, so callers must check the result.
     */
    protected Marker addSegmentDistanceTextMarker(LatLng latLngA, LatLng latLngB, Context context, GoogleMap map) {

        if (context == null) {
            context = this.context.get();
        }

        if (context == null || map == null) {
            return null;
        }

        LatLng center = SphericalUtil.interpolate(latLngA, latLngB, 0.5);
        double computedDistance = SphericalUtil.computeDistanceBetween(latLngB, latLngA);
        // Bearings below 180 are turned half a circle, so 45 becomes 225; the marker is then
        // rotated a further 90, to 315, and the text is rotated by the same 225.
        double bearing = DistanceUtil.INSTANCE.getBearing(latLngB, latLngA);
        if (bearing < 180) {
            bearing += ROTATION_DEGREES;
        }

        // The text is the distance in metres formatted by UomManager followed by its unit label.
        String strDistance = UomManager.getInstance().getDistanceWithMultipleUnits(computedDistance) +
                UomManager.getInstance().getUomText();

        // Need to build textview
        TextView tvMeasurements = new TextView(context);
        tvMeasurements.setText(strDistance);
        tvMeasurements.setPadding(2, 2, 2, 2);
        tvMeasurements.setTextColor(Color.WHITE);
        tvMeasurements.setRotation((float)bearing);
        tvMeasurements.setDrawingCacheEnabled(true);
        // The TextView is never attached to a window, so it is measured with UNSPECIFIED specs to
        // get its natural size and laid out by hand before its drawing cache can serve as a
        // bitmap.
        tvMeasurements.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tvMeasurements.layout(0, 0,
                tvMeasurements.getMeasuredWidth(), tvMeasurements.getMeasuredHeight());
        Bitmap bitmap = tvMeasurements.getDrawingCache();
        tvMeasurements.buildDrawingCache();

        // Anchored at bottom centre so the label sits on the segment midpoint.
        return map.addMarker(new MarkerOptions()
                .position(center)
                .anchor(0.5F, 1F)
                .rotation((float)bearing + 90)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
    }

    @Override
    public void setShapeUpdateListener(IShapeUpdateListener shapeUpdateListener) {
        this.shapeUpdateListener = shapeUpdateListener;
    }


    /**
     * Removes distance, joint and crosshair markers; the info-window marker is left to
     * hideInfoWindow or removeInfoWindowMarker.
     */
    @Override
    public void finish() {
        removeDistanceTextMarkers();
        removeJointMarkers();
        removeCrosshairMarker();
    }

    // =================IShape interface override===================
    @Override
    public void setThumbnailName(String name) {
        this.thumbnailName = name;
    }

    /**
     * Sets both created and updated to the current UTC time, so an earlier created date is
     * replaced, and detaches any camera move listener from the map.
     */
    @Override
    public void preSave() {
        this.created = TimeUtil.currentTimeUtc();
        this.updated = TimeUtil.currentTimeUtc();

        if(googleMapWeakReference == null) {
            return;
        }
        googleMapWeakReference.get().setOnCameraMoveListener(null);
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public Date getCreated() {
        return this.created;
    }

    public Date getUpdated() {
        return this.updated;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    protected void removeDistanceTextMarkers() {
        for(Marker marker : distanceTextMarkers) {
            marker.remove();
        }
        distanceTextMarkers.clear();
    }

    protected void removeJointMarkers() {
        for(Marker marker : jointMarkers) {
            marker.remove();
        }
        jointMarkers.clear();
    }

    /**
     * Field order here is the contract read back by the Parcel constructor; adding a field means
     * changing both in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fillColor);
        dest.writeInt(this.strokeColor);
        dest.writeString(this.name);
        dest.writeLong(this.created != null ? this.created.getTime() : -1);
        dest.writeLong(this.updated != null ? this.updated.getTime() : -1);
        dest.writeString(this.thumbnailName);
        dest.writeList(new ArrayList<Marker>());
        dest.writeList(new ArrayList<Marker>());
        dest.writeFloat(this.zoomLevel);
        dest.writeByte(this.isMeasurementsDistanceDisplayed ? (byte) 1 : (byte) 0);
    }

    /**
     * Fixed value that does not follow the alpha stored in fillColor.
     */
    @Override
    public float getFillOpacity() {
        return 102.0f;
    }
    @Override
    public float getStrokeWidth() {
        return 6;
    }

    /**
     * Renders the crosshair drawable at its intrinsic size into an ARGB bitmap and places it
     * centred on the current camera target; nothing is created if the map, the context or the
     * drawable is missing.
     */
    protected void createCrosshairMarker(WeakReference<GoogleMap> mapWeakReference) {
        if(mapWeakReference == null) {
            return;
        }

        GoogleMap map = mapWeakReference.get();
        Context context = this.context.get();

        if (context == null || map == null) {
            return;
        }

        Drawable crossHairDrawable = ContextCompat.getDrawable(context, R.drawable.ic_crosshair);

        if(crossHairDrawable != null) {
            Bitmap bitmap = Bitmap.createBitmap(crossHairDrawable.getIntrinsicWidth(), crossHairDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            crossHairDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            crossHairDrawable.draw(canvas);

            this.crosshairMarker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(map.getCameraPosition().target)
                    .anchor(0.5F, 0.5F));
        }
    }


    /**
     * Visibility is applied even when the map has been collected; the position follows the camera
     * target only while the map is still available.
     */
    protected void updateCrosshairMarkerProperties(WeakReference<GoogleMap> mapWeakReference, boolean visibility) {
        if(crosshairMarker == null || mapWeakReference == null) {
            return;
        }
        crosshairMarker.setVisible(visibility);
        GoogleMap map = mapWeakReference.get();

        if (map == null) {
            return;
        }
        crosshairMarker.setPosition(map.getCameraPosition().target);
    }

    protected void removeCrosshairMarker() {
        if (crosshairMarker != null) {
            crosshairMarker.remove();
            crosshairMarker = null;
        }
    }

    /**
     * Constructors other than the first leave context unset, so this must be called before methods
     * that read the stored context, such as addJointMarker or createCrosshairMarker.
     */
    public void setContext(Context context ) {
        this.context = new WeakReference<Context>(context);
    }

}

/*
 * Holds a layer's geographic extent as an upper-left and a lower-right corner, and tests it
 * against map viewports and tile boxes. Each test converts both sides into ArcGIS envelopes in
 * WGS84 (WKID 4326) and asks GeometryEngine whether they intersect or where they overlap. When
 * either corner is missing, the extent counts as unbounded. Gson serializes only the two exposed
 * corners, and the Parcelable code writes and reads them in the same order.
 */
package com.mobile.basemap.libs.maps.tiles;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.libs.maps.BoundingBox;

public class LayerExtent implements Parcelable {
    @Expose
    private LayerExtentCorner upperLeft;

    @Expose
    private LayerExtentCorner lowerRight;

    public LayerExtentCorner getUpperLeft() {
        return upperLeft;
    }

    public void setUpperLeft(LayerExtentCorner upperLeft) {
        this.upperLeft = upperLeft;
    }

    public LayerExtentCorner getLowerRight() {
        return lowerRight;
    }

    public void setLowerRight(LayerExtentCorner lowerRight) {
        this.lowerRight = lowerRight;
    }

    /**
     * Only region.latLngBounds is used, not the four corner points, so a rotated or tilted view is
     * tested by its enclosing rectangle.
     */
    public boolean intersects(VisibleRegion region) {
        boolean isIntersecting = true;
        //maps without a defined extent are treated as intersecting everything
        if (upperLeft != null && lowerRight != null) {
            Envelope regionEnvelope = getAGSEnveloperFromBounds(region.latLngBounds);
            isIntersecting = GeometryEngine.intersects(getEnvelopeWGS84(), regionEnvelope);
        }
        return isIntersecting;
    }

    /**
     * Returns null in three cases: no extent is defined, the overlap is not an envelope, or the
     * overlap is empty. Example: an extent of lon -10..10, lat -5..5 and a region of lon 0..20,
     * lat 0..10 overlap at lon 0..10, lat 0..5. That overlap is returned as a region whose bounds
     * run from southwest (0,0) to northeast lat 5, lon 10.
     */
    public VisibleRegion getIntersectionWith(VisibleRegion region) {
        VisibleRegion visibleRegion = null;
        if (upperLeft != null && lowerRight != null) {
            Envelope regionEnvelope = getAGSEnveloperFromBounds(region.latLngBounds);
            Geometry intersectionEnvelope = GeometryEngine.intersection(getEnvelopeWGS84(), regionEnvelope);
            if (intersectionEnvelope instanceof Envelope) {
                if (intersectionEnvelope.isEmpty()) {
                    return null;
                }
                Envelope envelope = (Envelope) intersectionEnvelope;
                LatLng nearLeft = new LatLng(envelope.getYMax(), envelope.getXMin());
                LatLng nearRight = new LatLng(envelope.getYMax(), envelope.getXMax());
                LatLng farLeft = new LatLng(envelope.getYMin(), envelope.getXMin());
                LatLng farRight = new LatLng(envelope.getYMin(), envelope.getXMax());
                LatLngBounds latLngBounds = new LatLngBounds.Builder().include(farLeft).include(nearRight).build();
                // The corners go in the constructor's near-left, near-right, far-left, far-right
                // order, so the southern edge becomes the near edge and the northern edge the far
                // edge.
                visibleRegion = new VisibleRegion(farLeft, farRight, nearLeft, nearRight, latLngBounds);
            }
        }
        return visibleRegion;
    }

    public boolean intersects(BoundingBox bbox) {
        boolean isIntersecting = true;
        //maps without a defined extent are treated as intersecting everything
        if (upperLeft != null && lowerRight != null) {
            Envelope bboxEnvelope = getAGSEnvelopeFromBoundingBox(bbox);
            isIntersecting = GeometryEngine.intersects(getEnvelopeWGS84(), bboxEnvelope);
        }
        return isIntersecting;
    }

    /**
     * Upper-left supplies west and north, and lower-right supplies east and south. Example:
     * upperLeft (lat 50, lon -10) and lowerRight (lat 40, lon 5) give x -10..5 and y 40..50.
     * Callers check both corners first, since either being null throws here.
     */
    private Envelope getEnvelopeWGS84() {
        double xMin = upperLeft.getLongitude();
        double yMin = lowerRight.getLatitude();
        double xMax = lowerRight.getLongitude();
        double yMax = upperLeft.getLatitude();

        // 4326 is the WKID of WGS84
        SpatialReference spatialReference = SpatialReference.create(4326);
        return new Envelope(xMin, yMin, xMax, yMax, spatialReference );
    }

    private Point getAGSPointFromLatLng(LatLng latLng) {
        double x = latLng.longitude;
        double y = latLng.latitude;
        SpatialReference spatialReference = SpatialReference.create(4326);
        return new Point(x, y, spatialReference);
    }

    /**
     * Builds the envelope from the northeast and southwest points, which carry the WGS84
     * reference, so it shares the layer envelope's spatial reference.
     */
    private Envelope getAGSEnveloperFromBounds(LatLngBounds latLngBounds) {
        Point farRight = getAGSPointFromLatLng(latLngBounds.northeast);
        Point nearLeft = getAGSPointFromLatLng(latLngBounds.southwest);
        return new Envelope(farRight, nearLeft);
    }

    /**
     * Maps west/east to x and south/north to y, the same layout as the layer envelope.
     */
    private Envelope getAGSEnvelopeFromBoundingBox(BoundingBox box) {
        double xMin = box.west;
        double yMin = box.south;
        double xMax = box.east;
        double yMax = box.north;

        SpatialReference spatialReference = SpatialReference.create(4326);
        return new Envelope(xMin, yMin, xMax, yMax, spatialReference );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads upperLeft and then lowerRight, matching
        // these writes.
        dest.writeParcelable(this.upperLeft, flags);
        dest.writeParcelable(this.lowerRight, flags);
    }

    protected LayerExtent(Parcel in) {
        this.upperLeft = in.readParcelable(LayerExtentCorner.class.getClassLoader());
        this.lowerRight = in.readParcelable(LayerExtentCorner.class.getClassLoader());
    }

    public static final Parcelable.Creator<LayerExtent> CREATOR = new Parcelable.Creator<LayerExtent>() {
        @Override
        public LayerExtent createFromParcel(Parcel source) {
            return new LayerExtent(source);
        }

        @Override
        public LayerExtent[] newArray(int size) {
            return new LayerExtent[size];
        }
    };

    /**
     * Needs both corners set; the builder spans the two corners, giving bounds from the south-west
     * to the north-east of the extent.
     */
    public LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLng topLeftLatLng = new LatLng(upperLeft.getLatitude(), upperLeft.getLongitude());
        LatLng bottomRightLatLng = new LatLng(lowerRight.getLatitude(), lowerRight.getLongitude());
        builder.include(topLeftLatLng);
        builder.include(bottomRightLatLng);
        return builder.build();
    }
}

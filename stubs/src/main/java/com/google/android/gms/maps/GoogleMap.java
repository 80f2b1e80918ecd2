// Stand-in for the Google Maps SDK's GoogleMap (play-services-maps needs Google Play services to
// render, which no machine here has): a map that keeps everything added to it as live objects in
// lists and draws nothing. The camera is real state: moveCamera/animateCamera work CameraUpdates out
// against the map view's size and density, clamp them to the zoom preferences and target bounds, and
// report to the camera listeners and callbacks on the main thread (an animation completes on the
// next main-loop turn, or is cancelled by a later camera change). getProjection is Web Mercator from
// the camera and view size. snapshot() hands over a blank bitmap of the view's size. Taps on the map
// view reach the marker, polyline and map click listeners. An info window's view is measured and
// laid out at its wanted size, as the real map does before drawing it.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final int[] padding = new int[4];
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;
    private LatLngBounds targetBounds;
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private Animation animation;

    private OnMapLoadedCallback onMapLoadedCallback;
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private OnPolylineClickListener onPolylineClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** An animateCamera call still to complete: its end position and callback. */
    private static final class Animation {
        final CameraPosition target;
        final CancelableCallback callback;

        Animation(CameraPosition target, CancelableCallback callback) {
            this.target = target;
            this.callback = callback;
        }
    }

    /** A map for the given (plain) map view; SupportMapFragment makes one for its view. A tap on
     *  the view goes to the marker, polyline or map click listener, as on the real map. */
    public GoogleMap(View mapView) {
        this.mapView = mapView;
        float[] down = new float[2];
        mapView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                down[0] = event.getX();
                down[1] = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.hypot(event.getX() - down[0], event.getY() - down[1]) < 10 * density()) {
                onTap(new Point(Math.round(event.getX()), Math.round(event.getY())));
            }
            return true;
        });
    }

    /** Top-most visible marker within 24 dp of the tap, else a clickable polyline within 10 dp,
     *  else a map click; an unhandled marker click opens its info window and centres on it. */
    private void onTap(Point tap) {
        Projection projection = getProjection();
        float dp = density();
        Marker hitMarker = null;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            if (marker.isVisible() && Math.hypot(p.x - tap.x, p.y - tap.y) <= 24 * dp
                    && (hitMarker == null || marker.getZIndex() >= hitMarker.getZIndex())) {
                hitMarker = marker;
            }
        }
        if (hitMarker != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hitMarker)) {
                hitMarker.showInfoWindow();
                animateCamera(CameraUpdateFactory.newLatLng(hitMarker.getPosition()));
            }
            return;
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        for (Polyline polyline : polylines) {
            if (polyline.isClickable() && polyline.isVisible() && onPolylineClickListener != null
                    && nearPath(projection, polyline.getPoints(), tap, 10 * dp)) {
                onPolylineClickListener.onPolylineClick(polyline);
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(tap));
        }
    }

    private static boolean nearPath(Projection projection, List<LatLng> points, Point tap, double tolerance) {
        Point previous = null;
        for (LatLng point : points) {
            Point current = projection.toScreenLocation(point);
            if (previous != null) {
                double dx = current.x - previous.x;
                double dy = current.y - previous.y;
                double lengthSquared = dx * dx + dy * dy;
                double t = lengthSquared == 0 ? 0
                        : Math.max(0, Math.min(1, ((tap.x - previous.x) * dx + (tap.y - previous.y) * dy) / lengthSquared));
                if (Math.hypot(previous.x + t * dx - tap.x, previous.y + t * dy - tap.y) <= tolerance) {
                    return true;
                }
            }
            previous = current;
        }
        return false;
    }

    int viewWidth() {
        return mapView.getWidth();
    }

    int viewHeight() {
        return mapView.getHeight();
    }

    float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private String newId(String prefix) {
        return prefix + nextId++;
    }

    // ---- map objects ----

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("Position is required in MarkerOptions");
        }
        Marker[] made = new Marker[1];
        made[0] = new Marker(options, newId("m"), () -> markers.remove(made[0]), this::onInfoWindowChange);
        markers.add(made[0]);
        return made[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] made = new Polyline[1];
        made[0] = new Polyline(options, newId("pl"), () -> polylines.remove(made[0]));
        polylines.add(made[0]);
        return made[0];
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon[] made = new Polygon[1];
        made[0] = new Polygon(options, newId("pg"), () -> polygons.remove(made[0]));
        polygons.add(made[0]);
        return made[0];
    }

    public Circle addCircle(CircleOptions options) {
        Circle[] made = new Circle[1];
        made[0] = new Circle(options, newId("ci"), () -> circles.remove(made[0]));
        circles.add(made[0]);
        return made[0];
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay[] made = new GroundOverlay[1];
        made[0] = new GroundOverlay(options, newId("go"), () -> groundOverlays.remove(made[0]));
        groundOverlays.add(made[0]);
        return made[0];
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay[] made = new TileOverlay[1];
        made[0] = new TileOverlay(options, newId("to"), () -> tileOverlays.remove(made[0]));
        tileOverlays.add(made[0]);
        return made[0];
    }

    /** Removes every marker, shape and overlay. */
    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
        for (Polygon polygon : new ArrayList<>(polygons)) {
            polygon.remove();
        }
        for (Circle circle : new ArrayList<>(circles)) {
            circle.remove();
        }
        for (GroundOverlay overlay : new ArrayList<>(groundOverlays)) {
            overlay.remove();
        }
        for (TileOverlay overlay : new ArrayList<>(tileOverlays)) {
            overlay.remove();
        }
    }

    /** One info window at a time: opening one closes the other; the adapter makes its view. */
    private void onInfoWindowChange(Marker marker, Boolean shown) {
        if (shown) {
            if (infoWindowMarker != null && infoWindowMarker != marker) {
                infoWindowMarker.hideInfoWindow();
            }
            infoWindowMarker = marker;
            infoWindowView = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
            if (infoWindowView == null && infoWindowAdapter != null) {
                infoWindowView = infoWindowAdapter.getInfoContents(marker);
            }
            if (infoWindowView != null) {
                int wanted = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                infoWindowView.measure(wanted, wanted);
                infoWindowView.layout(0, 0, infoWindowView.getMeasuredWidth(), infoWindowView.getMeasuredHeight());
            }
        } else if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
            if (onInfoWindowCloseListener != null) {
                onInfoWindowCloseListener.onInfoWindowClose(marker);
            }
        }
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (maxZoomPreference < this.minZoomPreference) {
            maxZoomPreference = this.minZoomPreference;
        }
        camera = clamp(camera);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
        if (minZoomPreference > this.maxZoomPreference) {
            minZoomPreference = this.maxZoomPreference;
        }
        camera = clamp(camera);
    }

    /** Keeps the camera target inside the bounds (null lifts the limit). */
    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        targetBounds = bounds;
        camera = clamp(camera);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    private CameraPosition clamp(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        float tilt = Math.max(0f, Math.min(90f, position.tilt));
        LatLng target = position.target;
        if (targetBounds != null && !targetBounds.contains(target)) {
            double lat = Math.max(targetBounds.southwest.latitude,
                    Math.min(targetBounds.northeast.latitude, target.latitude));
            double west = targetBounds.southwest.longitude;
            double east = targetBounds.northeast.longitude;
            double lng = target.longitude;
            if (!(west <= east ? west <= lng && lng <= east : west <= lng || lng <= east)) {
                double toWest = Math.abs(((lng - west) % 360.0 + 540.0) % 360.0 - 180.0);
                double toEast = Math.abs(((lng - east) % 360.0 + 540.0) % 360.0 - 180.0);
                lng = toWest <= toEast ? west : east;
            }
            target = new LatLng(lat, lng);
        }
        return new CameraPosition(target, zoom, tilt, position.bearing);
    }

    /** Jumps the camera now; the move and idle events follow on the main thread. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = clamp(update.change.apply(this, camera));
        cancelAnimation();
        camera = next;
        mainHandler.post(() -> {
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (onCameraIdleListener != null && animation == null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** Starts moving towards the update's position; it is reached on the next main-loop turn. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs < 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        CameraPosition next = clamp(update.change.apply(this, camera));
        cancelAnimation();
        Animation started = new Animation(next, callback);
        animation = started;
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        mainHandler.post(() -> {
            if (animation != started) {
                return;
            }
            animation = null;
            camera = started.target;
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (started.callback != null) {
                started.callback.onFinish();
            }
            if (onCameraIdleListener != null && animation == null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    private void cancelAnimation() {
        Animation running = animation;
        animation = null;
        if (running != null && running.callback != null) {
            running.callback.onCancel();
        }
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), density(), padding.clone());
    }

    // ---- appearance ----

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Keeps the style; false when its JSON does not parse (the style is then not applied). */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int width = viewWidth();
        int height = viewHeight();
        Bitmap bitmap = width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
        mainHandler.post(() -> callback.onSnapshotReady(bitmap));
    }

    // ---- listeners ----

    /** Called once the map has "rendered", i.e. on the next main-loop turn. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (callback != null) {
            mainHandler.post(() -> {
                if (onMapLoadedCallback == callback) {
                    onMapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}

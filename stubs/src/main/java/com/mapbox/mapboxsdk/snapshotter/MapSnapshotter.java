// Stand-in for the Mapbox Maps SDK's MapSnapshotter (the native Mapbox SDK can't load here; the app
// also calls extras of a modified SDK: Observer.onStyleParsing, query(int), reset()). start() loads
// the style (inline JSON, or read from a file/asset/http(s) URL off the main thread), lets the
// observer rewrite it (onStyleParsing), checks it is a JSON object, reports onDidFinishLoadingStyle
// and hands over a snapshot: a blank bitmap of width x height x pixelRatio, since nothing is drawn.
// A style that can't be had or parsed goes to the error handler. query() answers the features drawn
// in the last snapshot, which here is none.
package com.mapbox.mapboxsdk.snapshotter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapSnapshotter {
    public interface Observer {
        void onDidFinishLoadingStyle();

        void onStyleImageMissing(String imageName);

        String onStyleParsing(String style);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(MapSnapshot snapshot);
    }

    public interface ErrorHandler {
        void onError(String error);
    }

    public static final class Options {
        private final int width;
        private final int height;
        private String styleUri;
        private float pixelRatio = 1f;
        private boolean logo = true;
        private CameraPosition cameraPosition;

        public Options(int width, int height) {
            if (width == 0 || height == 0) {
                throw new IllegalArgumentException("Unable to create a snapshot with width or height set to 0");
            }
            this.width = width;
            this.height = height;
        }

        public Options withStyle(String uri) {
            styleUri = uri;
            return this;
        }

        public Options withPixelRatio(float pixelRatio) {
            this.pixelRatio = pixelRatio;
            return this;
        }

        public Options withLogo(boolean showLogo) {
            logo = showLogo;
            return this;
        }

        public Options withCameraPosition(CameraPosition cameraPosition) {
            this.cameraPosition = cameraPosition;
            return this;
        }
    }

    private final Context context;
    private final Options options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> images = new HashMap<>();
    private CameraPosition cameraPosition;
    private Observer observer;
    private String style;
    private int run;

    public MapSnapshotter(Context context, Options options) {
        this.context = context;
        this.options = options;
        this.cameraPosition = options.cameraPosition;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public void addImage(String name, Bitmap bitmap, boolean sdf) {
        images.put(name, bitmap);
    }

    public void start(SnapshotReadyCallback callback) {
        start(callback, null);
    }

    public void start(SnapshotReadyCallback callback, ErrorHandler errorHandler) {
        int current = ++run;
        if (style != null) {
            mainHandler.post(() -> finish(current, callback));
            return;
        }
        new Thread(() -> {
            String loaded;
            String problem = null;
            try {
                loaded = loadStyle(options.styleUri);
            } catch (IOException | RuntimeException e) {
                loaded = null;
                problem = "Failed to load style " + options.styleUri + ": " + e;
            }
            String text = loaded;
            String error = problem;
            mainHandler.post(() -> {
                if (current != run) {
                    return;
                }
                String parsed = text;
                if (parsed != null && observer != null) {
                    String rewritten = observer.onStyleParsing(parsed);
                    parsed = rewritten != null ? rewritten : parsed;
                }
                String failure = error;
                if (failure == null) {
                    try {
                        new JSONObject(parsed);
                    } catch (JSONException e) {
                        failure = "Failed to parse style: " + e.getMessage();
                    }
                }
                if (failure != null) {
                    if (errorHandler != null) {
                        errorHandler.onError(failure);
                    } else {
                        Log.e("MapSnapshotter", failure);
                    }
                    return;
                }
                style = parsed;
                if (observer != null) {
                    observer.onDidFinishLoadingStyle();
                }
                finish(current, callback);
            });
        }, "MapSnapshotter-style").start();
    }

    private void finish(int current, SnapshotReadyCallback callback) {
        if (current != run) {
            return;
        }
        int width = Math.max(1, Math.round(options.width * options.pixelRatio));
        int height = Math.max(1, Math.round(options.height * options.pixelRatio));
        callback.onSnapshotReady(new MapSnapshot(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    private String loadStyle(String uri) throws IOException {
        if (uri == null) {
            throw new IOException("no style set");
        }
        if (uri.trim().startsWith("{")) {
            return uri;
        }
        try (InputStream in = uri.startsWith("asset://")
                ? context.getAssets().open(uri.substring("asset://".length()))
                : new URL(uri).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The rendered features of the last snapshot; nothing is rendered here, so none. */
    public List<Feature> query(int level) {
        return new ArrayList<>();
    }

    /** Stops a snapshot in progress (keeping style and images) so the snapshotter can start again. */
    public void reset() {
        run++;
    }

    public void cancel() {
        run++;
    }
}

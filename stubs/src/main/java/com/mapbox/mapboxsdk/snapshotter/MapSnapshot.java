// Stand-in for the Mapbox Maps SDK's MapSnapshot (the native Mapbox SDK can't load here): the image
// a MapSnapshotter produced.
package com.mapbox.mapboxsdk.snapshotter;

import android.graphics.Bitmap;

public final class MapSnapshot {
    private final Bitmap bitmap;

    MapSnapshot(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

// Stand-in for the Google Maps SDK's BitmapDescriptor (play-services-maps is not usable here): keeps
// the image it was made from (a bitmap, a drawable resource id, or the default marker).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}

// Stand-in for the Google Places SDK's FetchPhotoResponse (the Places SDK is not served): the
// fetched photo bitmap.
package com.google.android.libraries.places.api.net;

import android.graphics.Bitmap;

public final class FetchPhotoResponse {
    private final Bitmap bitmap;

    FetchPhotoResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

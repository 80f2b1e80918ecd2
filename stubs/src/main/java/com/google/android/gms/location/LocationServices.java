// Stand-in for Google Play services location's LocationServices (play-services-location): the
// served client answers only through Google Play services, which no machine here has, so its tasks
// never complete. This one hands out a FusedLocationProviderClient that answers from Android's own
// LocationManager (the members the app calls only).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}

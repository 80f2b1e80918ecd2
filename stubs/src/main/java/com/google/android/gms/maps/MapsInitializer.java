// Stand-in for the Google Maps SDK's MapsInitializer (play-services-maps is not usable here): the
// plain map needs no set-up, so initialization always succeeds (ConnectionResult.SUCCESS, 0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0;
    }
}

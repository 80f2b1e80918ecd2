// Stand-in for the Google Maps SDK's CameraUpdate (play-services-maps is not usable here): a camera
// change that GoogleMap.moveCamera/animateCamera work out against the map's camera and view size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(GoogleMap map, CameraPosition current);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}

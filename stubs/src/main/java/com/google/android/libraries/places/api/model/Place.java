// Stand-in for the Google Places SDK's Place (the Places SDK is not served): the details of one
// place; a fetch fills only the fields it asked for (the others stay null).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Place {
    public enum Field {
        ID, NAME, ADDRESS_COMPONENTS, ADDRESS, LAT_LNG, VIEWPORT, PHOTO_METADATAS
    }

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final LatLngBounds viewport;

    /** Made by the stand-in PlacesClient. */
    public Place(String id, String name, String address, LatLng latLng, LatLngBounds viewport) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.viewport = viewport;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLngBounds getViewport() {
        return viewport;
    }

    /** There are no place photos here, so a place has none to list (null, as for a place without photos). */
    public java.util.List<PhotoMetadata> getPhotoMetadatas() {
        return null;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng
                + ", viewport=" + viewport + "}";
    }
}

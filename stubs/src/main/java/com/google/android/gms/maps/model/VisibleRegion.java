// Stand-in for the Google Maps SDK's VisibleRegion (play-services-maps is not usable here): the four
// corners of the map view and the smallest bounds holding them.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class VisibleRegion implements Parcelable {
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
                         LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VisibleRegion)) return false;
        VisibleRegion other = (VisibleRegion) o;
        return nearLeft.equals(other.nearLeft) && nearRight.equals(other.nearRight)
                && farLeft.equals(other.farLeft) && farRight.equals(other.farRight)
                && latLngBounds.equals(other.latLngBounds);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(nearLeft, nearRight, farLeft, farRight, latLngBounds);
    }

    @Override
    public String toString() {
        return "VisibleRegion{nearLeft=" + nearLeft + ", nearRight=" + nearRight + ", farLeft="
                + farLeft + ", farRight=" + farRight + ", latLngBounds=" + latLngBounds + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        nearLeft.writeToParcel(dest, flags);
        nearRight.writeToParcel(dest, flags);
        farLeft.writeToParcel(dest, flags);
        farRight.writeToParcel(dest, flags);
        latLngBounds.writeToParcel(dest, flags);
    }

    public static final Creator<VisibleRegion> CREATOR = new Creator<VisibleRegion>() {
        @Override
        public VisibleRegion createFromParcel(Parcel in) {
            LatLng nl = LatLng.CREATOR.createFromParcel(in);
            LatLng nr = LatLng.CREATOR.createFromParcel(in);
            LatLng fl = LatLng.CREATOR.createFromParcel(in);
            LatLng fr = LatLng.CREATOR.createFromParcel(in);
            return new VisibleRegion(nl, nr, fl, fr, LatLngBounds.CREATOR.createFromParcel(in));
        }

        @Override
        public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };
}

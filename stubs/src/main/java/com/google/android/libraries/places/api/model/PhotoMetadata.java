// Stand-in for the Google Places SDK's PhotoMetadata (the Places SDK is not served): names a place
// photo. The stand-in client knows no photos, so none is ever made.
package com.google.android.libraries.places.api.model;

public final class PhotoMetadata {
    private PhotoMetadata() {
    }
}

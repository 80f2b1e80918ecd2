// Stand-in for the Google Places SDK's PlacesClient (the Places SDK is not served; there is no
// place database here). Answers are worked out from the request and returned as real, completed
// play-services Tasks: a query that reads as coordinates ("45.52, -122.68" or "45.52 -122.68",
// latitude first) gives one prediction for that point, any other query none; fetchPlace knows the
// ids of such predictions and gives the point as a place (with a viewport of about 1 km) with the
// requested fields, and fails with ApiException for other ids; there are no photos to fetch.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlacesClient {
    private static final Pattern COORDINATES =
            Pattern.compile("\\s*([-+]?\\d{1,2}(?:\\.\\d+)?)\\s*(?:,\\s*|\\s+)([-+]?\\d{1,3}(?:\\.\\d+)?)\\s*");
    private static final String ID_PREFIX = "latlng:";

    /** Made by Places.createClient. */
    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String query = request.getQuery() == null ? "" : request.getQuery();
        LatLng point = parse(query);
        if (point != null) {
            String text = format(point);
            predictions.add(new AutocompletePrediction(
                    ID_PREFIX + String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude),
                    text, "Coordinates", 0, text.length()));
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        String id = request.getPlaceId();
        LatLng point = id != null && id.startsWith(ID_PREFIX) ? parse(id.substring(ID_PREFIX.length())) : null;
        if (point == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + id)));
        }
        List<Place.Field> fields = request.getPlaceFields();
        double dLat = 0.0045;
        double dLng = dLat / Math.max(0.01, Math.cos(Math.toRadians(point.latitude)));
        LatLngBounds viewport = new LatLngBounds(new LatLng(point.latitude - dLat, point.longitude - dLng),
                new LatLng(point.latitude + dLat, point.longitude + dLng));
        String text = format(point);
        return Tasks.forResult(new FetchPlaceResponse(new Place(
                fields.contains(Place.Field.ID) ? id : null,
                fields.contains(Place.Field.NAME) ? text : null,
                fields.contains(Place.Field.ADDRESS) ? text : null,
                fields.contains(Place.Field.LAT_LNG) ? point : null,
                fields.contains(Place.Field.VIEWPORT) ? viewport : null)));
    }

    public Task<FetchPhotoResponse> fetchPhoto(FetchPhotoRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no such photo")));
    }

    private static LatLng parse(String text) {
        Matcher m = COORDINATES.matcher(text);
        if (!m.matches()) {
            return null;
        }
        double lat = Double.parseDouble(m.group(1));
        double lng = Double.parseDouble(m.group(2));
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new LatLng(lat, lng) : null;
    }

    private static String format(LatLng point) {
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }
}

/*
 * Links the weather search bar to the activity. Each text change sends a US-only autocomplete
 * request to the Places client, biased to the map's search bounds when they exist, and passes the
 * predictions to the activity's autocomplete adapter. Pressing done clicks the first shown result.
 * With no result it clears the searched location, which asks the activity to confirm the location
 * change. Offline state is read from the activity's data model.
 */
package com.mobile.basemap.weathercenter

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.mobile.basemap.R
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.SearchResultRecyclerView
import com.mobile.basemap.ui.WeatherSearchView
import com.mobile.basemap.utils.LogUtil
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.model.AutocompletePrediction

private class SearchBarListener(val activity: WeatherCenterActivity) : WeatherSearchView.OnWeatherSearchListener {

    override fun isOffline(): Boolean {
        return  activity.mDataModel.isOffline
    }

    override fun performDone() {
        val searchResultsView = activity.findViewById<SearchResultRecyclerView>(R.id.activity_weather_center_search_results)
        // The holder is null when the list is empty or row 0 is not laid out, which leads to the
        // clear branch.
        val holder = searchResultsView.findViewHolderForAdapterPosition(0)
        val view = holder?.itemView
        if (view != null) {
            view.callOnClick()
        } else {
            clearSearchedLocation()
        }
    }


    override fun onTextChanged(text: String) {

        LogUtil.d("Autocomplete: $text")

        val length = text.length
        // Results are shown only for two or more characters and never for the "Current location"
        // label. For example "a" shows nothing, yet a request is still sent below.
        if (length > 1 && text != "Current location") {
            activity.showSearchResults()
        }

        // A new session token is made on every text change.
        val token = AutocompleteSessionToken.newInstance()

        // With no search bounds, the bias stays null.
        var bounds: RectangularBounds? = null
        val latLngBndsForSearching = MapController.getLatLngBndsForSearching()
        if (latLngBndsForSearching != null) {
            bounds = RectangularBounds.newInstance(latLngBndsForSearching)
        }

        // Use the builder to create a FindAutocompletePredictionsRequest.
        val request = FindAutocompletePredictionsRequest.builder()
                .setCountry("US")
                .setLocationBias(bounds)
                .setSessionToken(token)
                .setQuery(text)
                .build()

        // Predictions arrive asynchronously and are copied into a new list. They are dropped when
        // no adapter exists.
        activity.mPlacesClient.findAutocompletePredictions(request).addOnSuccessListener { response ->

            val predictions = ArrayList<AutocompletePrediction>(response.autocompletePredictions.size)
            for (prediction in response.autocompletePredictions) {
                LogUtil.d("autocomplete:" + prediction.getPrimaryText(null) + " " + prediction.getSecondaryText(null))
                predictions.add(prediction)
            }
            if (activity.mAutoCompleteAdapter != null) {
                activity.mAutoCompleteAdapter?.setResults(predictions)
            }

        }.addOnFailureListener { e ->
            e.printStackTrace()
            if (e is ApiException) {
                Log.e("WeatherCenterActivity", "Place not found: " + e.statusCode)
            }
        }


        val editText = activity.findViewById<WeatherSearchView>(R.id.activity_weather_center_search_bar)

        // Empty text clears the hint.
        if (text.length == 0) {
            editText.setHintText("")
        }

    }

    override fun clearSearchedLocation() {
        activity.confirmLocationChange()
    }

}

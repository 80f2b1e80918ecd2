/*
 * Handles the map search view's callbacks for MainActivity, keeping no state of its own and
 * working only through the activity's fields and views. With mSelectedSearchOption 0, each text
 * change sends a Places autocomplete request biased to the map's search bounds and fills the
 * result adapter. With option 1, a pressed search becomes a landowner request through
 * searchLandowner, which allows one running request in mCurrentSearchRequest and one queued
 * request in mNextSearchRequest. launchSearchRequest runs the current request on the io scheduler,
 * delivers results on the main thread and, on error, promotes the queued request.
 */
package com.mobile.basemap

import android.location.Location
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.mobile.basemap.adapters.AutoCompleteSearchResultsAdapter
import com.mobile.basemap.map.MapController
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.ui.SearchResultRecyclerView
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SearchListener(val activity: MainActivity) : BaseMapSearchView.OnBasemapSearchListener {

    override fun onTextChanged(text: String) {
        LogUtil.d("Autocomplete: $text")
        // Autocomplete runs only for search option 0 and only once the map exists; otherwise
        // typing does nothing here. Every keystroke's request gets a new session token.
        if (activity.mSelectedSearchOption == 0) {
            if (activity.mGoogleMap != null) {
                // Create a new token for the autocomplete session.
                val token = AutocompleteSessionToken.newInstance()
                // Stays null when MapController has no search bounds, and the request is then
                // built with a null location bias.
                var bounds: RectangularBounds? = null
                val latLngBndsForSearching = MapController.getLatLngBndsForSearching()
                if (latLngBndsForSearching != null) {
                    bounds = RectangularBounds.newInstance(latLngBndsForSearching)
                }
                // Use the builder to create a FindAutocompletePredictionsRequest.
                val request =
                    FindAutocompletePredictionsRequest.builder()
                        .setLocationBias(bounds)
                        .setSessionToken(token)
                        .setQuery(text)
                        .build()

                // The request is asynchronous. On success the predictions are copied into a list,
                // the backing layout is shown, and the list goes to the adapter; the safe cast
                // skips that update if the adapter is of another type.
                activity.mPlacesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener { response: FindAutocompletePredictionsResponse ->
                        val dataSet =
                            ArrayList<AutocompletePrediction>(response.autocompletePredictions.size)
                        for (prediction in response.autocompletePredictions) {
                            LogUtil.d(
                                "autocomplete:" + prediction.getPrimaryText(null) + " " + prediction.getSecondaryText(
                                    null
                                )
                            )
                            dataSet.add(prediction)
                        }
                        val layout =
                            activity.findViewById<RelativeLayout>(R.id.lytSearchResultBacking)
                        layout.show()
                        (activity.mAutoCompleteAdapter as? AutoCompleteSearchResultsAdapter)
                            ?.setResults(dataSet)
                    }.addOnFailureListener { exception: Exception ->
                        exception.printStackTrace()
                        // Only an ApiException gets its status code logged; any other failure
                        // leaves just the stack trace.
                        if (exception is ApiException) {
                            Log.e(MainActivity.TAG, "Place not found: " + exception.statusCode)
                        }
                    }
            }
        }
    }

    override fun onSearchPressed(text: String) {
        // A landowner search starts only when option 1 is set, a state is selected, the text has
        // at least two characters, no search is in progress and the state loader is hidden. For
        // example, "ab" passes but "a" is ignored.
        if (activity.mSelectedSearchOption == 1) {
            if (activity.mSelectedState != null && text.length >= 2) {
                val lytSearchView = activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView)
                if (!lytSearchView.isSearchInProgress) {
                    if (activity.findViewById<ProgressBar>(R.id.pbStateLoader).visibility
                        != View.VISIBLE
                    ) {
                        // Old results are cleared before the location lookup, so they are gone
                        // even when no search is sent.
                        activity.mAutoCompleteAdapter.removeAll()
                        // Search around the device location, or the camera position if it is unavailable
                        activity.currentLocation.addOnCompleteListener { task ->
                            if (task.isSuccessful && task.result != null) {
                                searchLandowner(
                                    text,
                                    task.result!!,
                                    activity.mSelectedState!!.abbreviation
                                )
                            } else {
                                // This is the fallback when the device location task failed or
                                // returned null; if the camera location is also null, nothing is
                                // searched.
                                val cameraLocation = MapController.getCameraLocation()
                                if (cameraLocation != null) {
                                    searchLandowner(
                                        text,
                                        cameraLocation,
                                        activity.mSelectedState!!.abbreviation
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBasemapSearchViewClose() {
        // Closing resets the results, hides every search panel, stops the progress indicator and
        // tells the bottom navigation that the search has ended.
        activity.mAutoCompleteAdapter.reset()
        activity.findViewById<SearchResultRecyclerView>(R.id.rvSearchResults).gone()
        activity.findViewById<RelativeLayout>(R.id.lytSearchResultBacking).gone()
        activity.findViewById<ConstraintLayout>(R.id.clSelector).gone()
        activity.findViewById<ConstraintLayout>(R.id.clStates).gone()
        activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).showProgress(false)
        activity.bottomNavigationController.onSearch(false)
        // The coordinate bar is shown again only if it was INVISIBLE; a GONE bar stays gone.
        if (activity.findViewById<RelativeLayout>(R.id.locationLatLong).visibility == View.INVISIBLE) activity.findViewById<RelativeLayout>(
            R.id.locationLatLong
        ).show()
        BaseMapUtils.hideKeyboard(activity)
        MapController.removeUnitPolygons()
    }

    override fun onBaseMapSearchViewOpen() {
        val openSearch: () -> Unit = {
            activity.findViewById<SearchResultRecyclerView>(R.id.rvSearchResults).show()
        }
        // If a search is already running, the results list is shown. Otherwise a true
        // showTracking() result hides the selector and states panels instead, and a false result
        // shows the results list.
        if (activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).isSearching) {
            openSearch()
        } else if (activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).showTracking()) {
            activity.findViewById<ConstraintLayout>(R.id.clSelector).gone()
            activity.findViewById<ConstraintLayout>(R.id.clStates).gone()
        } else {
            openSearch()
        }
        activity.bottomNavigationController.onSearch(true)
    }

    override fun onTrackingButtonClick() {
        activity.trackingButtonPressed()
    }

    override fun isOffline(): Boolean {
        return activity.mDataModel.isOffline
    }

    private fun launchSearchRequest() {
        // The current request is read into a local once, so the subscription keeps this request
        // even after the field is cleared or replaced. With no current request, nothing happens.
        val mCurrentSearchRequest = activity.mCurrentSearchRequest
        if (mCurrentSearchRequest != null) {
            activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).showProgress(true)
            activity.parcelSearchDisposables.add(
                mCurrentSearchRequest.request
                    .subscribeOn(Schedulers.io())
                    .timeout(30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(launchSearchSuccess(mCurrentSearchRequest, ::launchSearchRequest),
                        { error: Throwable ->
                            Log.e(MainActivity.TAG, "Landowner not found: " + error.localizedMessage)
                            // Cleared first so that a later searchLandowner call starts at once
                            // instead of queueing behind the failed request.
                            activity.mCurrentSearchRequest = null
                            // Run the queued request, if any, while the search view is still showing
                            if (activity.mNextSearchRequest != null
                                && activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).isShowing
                                && activity.mSelectedSearchOption == 1
                            ) {
                                // The queued request is promoted and launched recursively, which
                                // leaves the queue empty.
                                activity.mCurrentSearchRequest = activity.mNextSearchRequest
                                activity.mNextSearchRequest = null
                                launchSearchRequest()
                            } else {
                                // The queued request is dropped when the search view has closed or
                                // the search option has changed.
                                activity.mNextSearchRequest = null
                            }
                            activity.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).showProgress(false)
                        }
                    ))
        }
    }

    /**
     * The consumer of one landowner response; it can start the queued request through [next].
     */
    private fun launchSearchSuccess(request: MainActivity.BasemapLandownerRequest, next: () -> Unit) =
        LandownerSearchResponseConsumer(request, SearchPressedListener(this, next))

    private fun searchLandowner(name: String, location: Location, state: String) {
        // Only one request runs at a time. While one is running, a request that differs takes the
        // single queue slot and replaces anything already queued, and a request with the same text
        // and location (by equalsTo) is dropped. For example, with "oak" running at point A, "oak"
        // at A is ignored, "oa" is queued, and a later "oaks" replaces "oa". The state is not
        // compared.
        if (activity.mCurrentSearchRequest != null) {
            // Queue the request unless it repeats the one in progress
            if (!activity.mCurrentSearchRequest!!.searchText.equals(name)
                || !activity.mCurrentSearchRequest!!.location.equalsTo(location)
            ) {
                activity.mNextSearchRequest = activity.BasemapLandownerRequest(name, location, state)
            } else {
                return
            }
        } else {
            // With nothing running, the request becomes current and is launched right away.
            activity.mCurrentSearchRequest =
                activity.BasemapLandownerRequest(name, location, state)
            launchSearchRequest()
        }
    }
}

/*
 * Processes one landowner search response, then advances the activity's search queue. Status 206
 * with nothing queued shows the body in an alert while the search view is open on option 1; other
 * statuses parse the body as landowners for the autocomplete adapter. Afterwards the current
 * request is cleared, a queued request is promoted and run if the view still shows option 1 or
 * otherwise dropped, and the search progress is hidden.
 */
package com.mobile.basemap

import android.app.AlertDialog
import com.mobile.basemap.adapters.LandownerSearchResultAdapter
import com.mobile.basemap.api.JSONUtils
import com.mobile.basemap.datamodel.BasemapLandowner
import com.mobile.basemap.ui.BaseMapSearchView
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

internal class LandownerSearchResponseConsumer(
    private val landownerRequest: MainActivity.BasemapLandownerRequest,
    private val searchPressed: SearchPressedListener
) : Consumer<Response<ResponseBody>> {

    override fun accept(response: Response<ResponseBody>?) {
        // A null response changes nothing: the current request stays set and progress keeps
        // showing.
        if (response != null) {
            when {
                // Skipped while another request is queued; that request is handled below instead.
                response.code() == 206 -> {
                    if (searchPressed.owner.activity.mNextSearchRequest == null) {
                        val searchLayout: BaseMapSearchView =
                            searchPressed.owner.activity.findViewById(R.id.baseMapSearchView)
                        if (searchLayout.isShowing && searchPressed.owner.activity.mSelectedSearchOption == 1) {
                            // use closes the reader even if reading throws; a null body yields
                            // null and no dialog.
                            val errorMessage = response.body()?.byteStream()?.bufferedReader()
                                .use { it?.readText() }
                            if (errorMessage != null) {
                                // Show the body without its first and last character
                                var errorMessage = errorMessage.drop(1).dropLast(1)
                                val alertDialog = AlertDialog.Builder(searchPressed.owner.activity).create()
                                alertDialog.setMessage(errorMessage)
                                alertDialog.setButton(
                                    AlertDialog.BUTTON_NEGATIVE,
                                    searchPressed.owner.activity.getString(R.string.ok),
                                    DismissDialogClickListener
                                )
                                // Not shown once the activity is finishing, since its window may
                                // already be going away.
                                if (!searchPressed.owner.activity.isFinishing) {
                                    alertDialog.show()
                                }
                            }
                        }
                    }
                }
                else -> {
                    // For error statuses Retrofit's body() is null, so nothing reaches the
                    // adapter.
                    val landownerJson: String? = response.body()?.byteStream()?.bufferedReader()
                        .use { it?.readText() }
                    if (landownerJson != null) {
                        // fromJson returns null for an empty body, and the safe cast then skips
                        // the update.
                        val results = JSONUtils.GSON.fromJson<Any>(landownerJson, LandownerListTypeToken().type) as? List<BasemapLandowner>
                        if (results != null) {
                            // Only a LandownerSearchResultAdapter receives results, copied to a
                            // mutable list together with the request's location.
                            val adapter = searchPressed.owner.activity.mAutoCompleteAdapter as? LandownerSearchResultAdapter
                            adapter?.setResults(results.toMutableList(), landownerRequest.location)
                        }
                    }
                }
            }
            searchPressed.owner.activity.mCurrentSearchRequest = null
            // Start the queued request while the search view still shows search option 1
            if (searchPressed.owner.activity.mNextSearchRequest != null) {
                val searchViewLayout: BaseMapSearchView =
                    searchPressed.owner.activity.findViewById(R.id.baseMapSearchView)
                // Example: a query typed while the first was in flight runs now; if the view
                // closed or the option changed meanwhile, it is discarded.
                if (searchViewLayout.isShowing && searchPressed.owner.activity.mSelectedSearchOption == 1) {
                    searchPressed.owner.activity.mCurrentSearchRequest =
                        searchPressed.owner.activity.mNextSearchRequest
                    searchPressed.owner.activity.mNextSearchRequest = null
                    searchPressed.runSearch()
                } else {
                    searchPressed.owner.activity.mNextSearchRequest = null
                }
            } else {
                searchPressed.owner.activity.mNextSearchRequest = null
            }
            (searchPressed.owner.activity.findViewById(R.id.baseMapSearchView) as BaseMapSearchView).showProgress(
                false
            )
        }
    }
}

/*
 * Renders one searched place into the card GoogleSearchResultFragment inflates: name, address and
 * coordinates, with buttons for directions, adding the place to favourites and closing the card,
 * which are reported to the fragment through IListner. rvPlacePhotos is the horizontal photo row
 * the fragment fills once the host delivers the place's photo metadata.
 */
package com.mobile.basemap

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.datamodel.BasemapPlace

class FragmentGoogleSearchResultsPresenter(
    context: Context?,
    val view: ViewGroup,
    private val listener: IListner
) {

    interface IListner {
        fun onDirectionsClick(lat: Double, lng: Double)
        fun onAddtoFavoritesClick(googlePlace: BasemapPlace?)
        fun onCloseSearchResultFragment()
    }

    val rvPlacePhotos: RecyclerView = view.findViewById(R.id.rvPlacePhotos)
    private val tvPlaceName: TextView = view.findViewById(R.id.tvPlaceName)
    private val tvPlaceAddress: TextView = view.findViewById(R.id.tvPlaceAddress)
    private val tvPlaceLatLng: TextView = view.findViewById(R.id.tvPlaceLatLng)
    private var mPlace: BasemapPlace? = null

    init {
        // The photo row stays hidden until the first photos arrive.
        rvPlacePhotos.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvPlacePhotos.visibility = View.GONE
        view.findViewById<View>(R.id.btnDirections).setOnClickListener {
            mPlace?.let { listener.onDirectionsClick(it.latitude, it.longitude) }
        }
        view.findViewById<View>(R.id.btnFavorite).setOnClickListener { listener.onAddtoFavoritesClick(mPlace) }
        view.findViewById<View>(R.id.btnClose).setOnClickListener { listener.onCloseSearchResultFragment() }
    }

    /**
     * A null place empties the card.
     */
    fun setupView(place: BasemapPlace?) {
        mPlace = place
        tvPlaceName.text = place?.name ?: ""
        tvPlaceAddress.text = place?.address ?: ""
        tvPlaceLatLng.text = if (place != null) {
            String.format("%.4f, %.4f", place.latitude, place.longitude)
        } else ""
    }
}

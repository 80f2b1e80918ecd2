/*
 * Shows a bottom-sheet card for one place. A presenter renders the details and reports taps for
 * directions, favourite and close, which the fragment forwards to the host activity's Listener or
 * turns into a map directions intent. Photos arrive in two steps: onStart asks the host to load
 * photo metadata for the place id, the host pushes the list back through updateWithPhotos, and
 * then each row fetches its own bitmap through the host's PlacesClient. setPlace lets the host
 * swap in a new place without recreating the fragment.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPhotoRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.mobile.basemap.FragmentGoogleSearchResultsPresenter
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapPlace
import com.mobile.basemap.utils.LogUtil

class GoogleSearchResultFragment : BaseBottomSheetFragment() {
    /**
     * The hosting activity must implement this, and onAttach enforces it; the attach and detach
     * hooks bracket the fragment's lifetime.
     */
    interface Listener {
        fun setupGoogleSearchResultFragment()
        fun onAddToFavoritesClick(basemapPlace: BasemapPlace)
        fun tearDownGoogleSearchResultFragment()
        fun onCloseGoogleSearchResultFragment(mBaseMapPlace: BasemapPlace)
        fun loadGooglePhotosByPlace(googlePlaceId: String)
        fun getGoogleAPI(): PlacesClient?
    }

    override fun showBottomSheetParalaxView(): Boolean {
        return false
    }

    /**
     * Set from the arguments in onCreate or replaced by setPlace; outside code can read it but not
     * assign it.
     */
    var baseMapPlace: BasemapPlace? = null
        private set
    private var mViewPresenter: FragmentGoogleSearchResultsPresenter? = null

    private var mListener: Listener? = null

    private var mGooglePlacesPhotoAdapter: GooglePlacesPhotoAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val parent = inflater.inflate(R.layout.fragment_google_search_results, container, false) as ViewGroup
        // The callbacks act only when baseMapPlace is non-null, and they pass the fragment's own
        // place rather than the argument the presenter supplies.
        mViewPresenter = FragmentGoogleSearchResultsPresenter(context, parent, object : FragmentGoogleSearchResultsPresenter.IListner {
            override fun onDirectionsClick(lat: Double, lng: Double) {
                launchNavigateIntent(lat, lng)
            }

            override fun onAddtoFavoritesClick(googlePlace: BasemapPlace?) {
                baseMapPlace?.let {
                    mListener?.onAddToFavoritesClick(it)
                }
            }

            override fun onCloseSearchResultFragment() {
                baseMapPlace?.let {
                    mListener?.onCloseGoogleSearchResultFragment(it)
                }
            }
        })

        // Uses the place read in onCreate, which may be null.
        mViewPresenter?.setupView(baseMapPlace)

        return mViewPresenter?.view
    }

    private fun launchNavigateIntent(lat: Double, lng: Double) {
        // Builds a directions URI in the form accepted by the maps api=1 scheme; the empty path
        // segment adds a trailing slash after "dir", and lat 40.5 with lng -73.25 yields
        // destination "40.5,-73.25".
        val gmmIntentUri = Uri.Builder()
            .scheme("https")
            .authority("www.google.com")
            .appendPath("maps")
            .appendPath("dir")
            .appendPath("")
            .appendQueryParameter("api", "1")
            .appendQueryParameter("destination", "$lat,$lng").build()
        // Any installed app that handles ACTION_VIEW for this https URI, such as a maps app or a
        // browser, can open it.
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        startActivity(mapIntent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // When restored from previous state, make sure this fragment is not on top of backstack
        if (savedInstanceState != null) {
            activity?.let {
                it.supportFragmentManager?.popBackStack()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so photo metadata is requested again each time the fragment becomes
        // visible; the host answers through updateWithPhotos.
        baseMapPlace?.let { place ->
            mListener?.let { listener ->
                listener.loadGooglePhotosByPlace(place.id)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // Reads the place stored by newInstance.
            baseMapPlace = requireArguments().getParcelable(EXTRA_BASEMAP_PLACE)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time instead of at the first callback.
        if (context !is Listener) {
            throw RuntimeException("$context must implement Listener")
        }
        mListener = context
        // Paired with tearDownGoogleSearchResultFragment in onDetach, so the host sees exactly one
        // setup per attach.
        mListener?.setupGoogleSearchResultFragment()
    }

    override fun onDetach() {
        super.onDetach()
        mListener?.tearDownGoogleSearchResultFragment()
        // Once this is cleared, rows bound later skip the photo fetch because getGoogleAPI is
        // never reached.
        mListener = null
    }

    fun updateWithPhotos(photosMetadata: List<PhotoMetadata>?) {
        // The first call creates the adapter; later calls reuse the same adapter and only replace
        // its data. The current photo list is made visible and given the adapter if it lacks it.
        if(mGooglePlacesPhotoAdapter == null) {
            mGooglePlacesPhotoAdapter = GooglePlacesPhotoAdapter(photosMetadata)
        } else {
            mGooglePlacesPhotoAdapter?.updateData(photosMetadata)
        }
        mViewPresenter?.let { vp ->
            vp.rvPlacePhotos.visibility = View.VISIBLE
            if (vp.rvPlacePhotos.adapter !== mGooglePlacesPhotoAdapter) {
                vp.rvPlacePhotos.adapter = mGooglePlacesPhotoAdapter
            }
        }
    }

    fun setPlace(place: Place?) {
        // Empties the gallery first, so photos of the previous place do not stay on screen while
        // the new metadata loads.
        mGooglePlacesPhotoAdapter?.clearGalleryItems()
        baseMapPlace = BasemapPlace.from(place)
        mViewPresenter?.setupView(baseMapPlace)
    }

    private inner class GooglePlacesPhotoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val ivPlacePhoto: ImageView = itemView.findViewById(R.id.ivPhoto)

        fun bind(photoMetadata: PhotoMetadata) {
            // Clears the recycled image so the photo from the row's earlier use does not show
            // while the fetch runs.
            ivPlacePhoto.setImageDrawable(null)
            ivPlacePhoto.tag = photoMetadata

            // Both limits are set to SCALE (250), so the returned bitmap is scaled to fit within a
            // 250 by 250 box.
            val photoRequest = FetchPhotoRequest.builder(photoMetadata)
                .setMaxWidth(SCALE)
                .setMaxHeight(SCALE)
                .build()

            // The fetch is asynchronous; if there is no listener or no client, nothing is
            // requested and the image stays empty.
            mListener?.getGoogleAPI()?.fetchPhoto(photoRequest)?.addOnSuccessListener { fetchPhotoResponse ->
                val bitmap: Bitmap? = fetchPhotoResponse.bitmap
                if (ivPlacePhoto.tag == photoMetadata) {
                    ivPlacePhoto.setImageBitmap(bitmap)
                }
            }?.addOnFailureListener { exception ->
                if (exception is ApiException) {
                    val statusCode = exception.statusCode
                    LogUtil.e("Place photo not found: "  + exception.message)
                }
            }

        }
    }

    private inner class GooglePlacesPhotoAdapter(
        private var photosMetadata: List<PhotoMetadata>?
    ) : RecyclerView.Adapter<GooglePlacesPhotoViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GooglePlacesPhotoViewHolder {
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.recyclerview_item_place_image, parent, false)
            return GooglePlacesPhotoViewHolder(view)
        }

        override fun onBindViewHolder(holder: GooglePlacesPhotoViewHolder, position: Int) {
            // getItemCount returns 0 for a null list, so this is not called while photosMetadata
            // is null.
            holder.bind(photosMetadata!![position])
        }

        override fun getItemCount(): Int {
            return photosMetadata?.size ?: 0
        }

        fun updateData(photosMetadata: List<PhotoMetadata>?) {
            this.photosMetadata = photosMetadata
            // Rebinds every row, so each visible row starts a new photo fetch.
            notifyDataSetChanged()
        }

        fun clearGalleryItems() {
            photosMetadata = null
            notifyDataSetChanged()
        }
    }

    companion object {
        const val TAG = "GoogleSearchResultFragment"
        private const val EXTRA_BASEMAP_PLACE = "extra_basemap_place"
        private const val SCALE = 250

        /**
         * Stores the place under EXTRA_BASEMAP_PLACE for onCreate to read; a null place leaves
         * baseMapPlace null.
         */
        fun newInstance(googlePlaceSearchResult: BasemapPlace?): GoogleSearchResultFragment {
            val fragment = GoogleSearchResultFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_BASEMAP_PLACE, googlePlaceSearchResult)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows the detail screen for one photo marker: the image, its weather and, when the photo is
 * linked to a hunt, the harvest details. The photo arrives as a parcelable argument in onCreate,
 * and the inherited view code then reads it through imageModel, which yields null for any other
 * kind of map object. Weather is shown from the stored observation, or fetched through the
 * presenter when online; the first result is written back to the image and queued for upload. User
 * actions are forwarded to the host activity, which must implement IListener and is bound in
 * onAttach and released in onDetach.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.R
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.UomManager
import com.mobile.basemap.adapters.WeatherAdapter
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.utils.TimeUtil

class PhotoDetailsFragment : ObjectDetailFragment() {

    private var mPhotoDetailListener: IListener? = null
    private var weatherAdapter: WeatherAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Only the photo argument is read here; the other flags stored by newInstance are not
            // read in this class.
            setObject(requireArguments().getParcelable<ImageModel>(ARG_PHOTO))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) ?: return null

        tvBlackHeaderLabel?.text = getString(R.string.log_details_formatted, "PHOTO MARKER")

        // Stored weather wins; a fetch is requested only when the image has none and the network
        // is up, and otherwise nothing is shown.
        val weatherObservation = imageModel?.weatherObservation
        if (weatherObservation != null) {
            setWeather(imageModel!!.weatherObservation)
        } else if (NetworkUtil.getInstance().isNetworkAvailable(context)) {
            mBaseMapObject?.let {
                // The request uses the marker position and its creation time, falling back to 0 ms
                // (the epoch) when created is null.
                mPresenter?.getWeather(it.latLng.latitude, it.latLng.longitude,
                    TimeUtil.millisecondsToDateString(it.created?.time ?: 0L))
            }
        }

        mActivityLog?.also {
            // A huntTypeId of 0 means no hunt is attached, so the harvest panel is hidden.
            if (it.huntTypeId != 0) {
                mRlHarvestDetails?.show()

                // Names come from the attached objects when present; otherwise they are looked up
                // in the cache by id, and an unknown id gives an empty string.
                val speciesName = if (it.species != null) {
                    it.species!!.name
                } else {
                    harvestLogCacheManager.getHarvestSpeciesById(it.speciesId)?.name ?: ""
                }

                val weaponName = if (it.weapon != null) {
                    it.weapon!!.name
                } else {
                    harvestLogCacheManager.getHarvestWeaponById(it.weaponId)?.name ?: ""
                }

                mClHarvestLogContent?.setupUI(it, speciesName, weaponName, it.state)
            } else {
                mRlHarvestDetails?.gone()
            }
        }

        return view
    }

    private val imageModel: ImageModel?
        get() = if (mBaseMapObject is ImageModel) {
            mBaseMapObject as ImageModel
        } else {
            null
        }

    override fun updateView() {
        super.updateView()
        // The same local image is loaded twice: cropped to fill the header image and fitted whole
        // into mIvPhoto, both disk-cached and without fade-in.
        if (mBaseMapObject is ImageModel) {
            mIvDetailsImage.scaleType = ImageView.ScaleType.CENTER_CROP
            context?.let {
                Glide.with(it)
                    .load(mBaseMapObject!!.getLocalImageUri(it))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
                    .into(mIvDetailsImage)
                mIvPhoto!!.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(it)
                    .load(mBaseMapObject!!.getLocalImageUri(it))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate())
                    .into(mIvPhoto!!)
            }
        }
    }

    override fun onDetailImageClick() {
        mBaseMapObject?.also { mListener.onObjectDetailsPhotoClick(mIvDetailsImage, it) }
    }

    override fun onEditMapObjectClick() {
        setupViewEditing()
    }

    override fun onGoTo() {
        // Go-to, delete and export are ignored until both the object and the host listener exist;
        // the object is then cast to ImageModel.
        if (mBaseMapObject != null && mPhotoDetailListener != null) {
            mPhotoDetailListener!!.onGoToImage(mBaseMapObject!! as ImageModel)
        }
    }

    override fun onDeleteClick() {
        if (mBaseMapObject != null && mPhotoDetailListener != null) {
            mPhotoDetailListener!!.onDeleteImage(mBaseMapObject as ImageModel)
        }
    }

    override fun onGoogleEarthButtonClick() {
        if (mBaseMapObject != null && mPhotoDetailListener != null) {
            mPhotoDetailListener!!.onGoogleEarthButtonClick(mBaseMapObject as ImageModel)
        }
    }

    override fun onShareMapObjectClick() {
        val model = mBaseMapObject as ImageModel?
        if (context != null && model != null) {
            SocialSharingManager.shareImage(model, requireContext())
        }
    }

    override fun onLocalDeleteCache() {

    }

    override fun onProSubscriptionRequired() {
        if (mPhotoDetailListener != null) {
            mPhotoDetailListener!!.onRedirectToSubscriptions()
        }
    }

    override fun onNetworkError(throwable: Throwable) {

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement IListener, so every
        // host must implement it.
        mPhotoDetailListener = context as IListener
        mPhotoDetailListener?.setupPhotoDetails()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the fragment is restored from saved state, it pops the back stack instead of
        // rebuilding its content.
        if (savedInstanceState != null) {
            activity?.also { it.supportFragmentManager.popBackStack() }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Tells the host whether the fragment is being destroyed for good, as tracked in
        // mWillBeDestroyed.
        mPhotoDetailListener?.tearDownPhotoDetails(mWillBeDestroyed)
        mPhotoDetailListener = null
    }

    override fun onLocationChanged(loc: Location?) {
        val distance = mBaseMapObject?.let { loc?.distanceTo(getLocation()) }
        if (distance == null || distance == 0f) {
            return
        }

        if ((distance != 0f) && (mTvDistance != null)) {
            mTvDistance?.text = "${UomManager.getInstance()
                    .getDistance(distance.toDouble())} ${UomManager.getInstance().distanceUnitText}"
        }
    }

    override fun onSaveObjectClick(view: View?) {

    }

    override fun onAddLogBaseMapObjectClick() {

    }

    override fun onCancelSaveClick(view: View?) {

    }

    override fun setJournalSetupComplete() {

    }

    override fun setWeather(weatherInfo: WeatherFullInfo?) {
        weatherInfo?.also {
            // The first weather received for an image without an observation is saved on it,
            // marked dirty = 1 and upserted, so later opens use the stored copy.
            if (imageModel?.weatherObservation == null) {
                imageModel?.weatherObservation = weatherInfo
                imageModel?.isDirty = 1
                mPresenter?.upsertServerObject(imageModel)
            }
            context?.also {
                // The host listener is reused as the weather callback; the nullable cast still
                // fails if the host is not a WeatherInfoListener.
                weatherAdapter = WeatherAdapter(weatherInfo, it, true,
                    mPhotoDetailListener as WeatherAdapter.WeatherInfoListener?, mBaseMapObject)

                mRvWeather.adapter = weatherAdapter
            }
        }
    }

    interface IListener {
        fun setupPhotoDetails()
        fun onGoToImage(imageModel: ImageModel)
        fun onGoogleEarthButtonClick(imageModel: ImageModel)
        fun onDeleteImage(imageModel: ImageModel)
        fun onZoomToLocation(latitude: Double, longitude: Double)
        fun tearDownPhotoDetails(willBeDestroyed: Boolean)
        fun onRedirectToSubscriptions()
    }

    override fun setFollowActivity(activityId: Long) {
    }

    override fun setUnfollowActivity(activityId: Long) {
    }

    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
    }

    companion object {
        const val TAG = "PhotoDetailsFragment"
        private const val ARG_PHOTO = "param1"

        /**
         * The boolean flags are saved under literal keys next to the photo, so whatever reads them
         * must use the same strings.
         */
        fun newInstance(photo: Parcelable?, inEditMode: Boolean, isAddingLog: Boolean, fromAddScreen: Boolean,
                        backToJournal: Boolean): PhotoDetailsFragment {
            val fragment = PhotoDetailsFragment()
            val args = Bundle()
            args.putParcelable(ARG_PHOTO, photo)
            args.putBoolean("arg_edit_mode", inEditMode)
            args.putBoolean("arg_is_adding_log", isAddingLog)
            args.putBoolean("arg_from_add_screen", fromAddScreen)
            args.putBoolean("arg_back_to_journal", backToJournal)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Shows a track's detail screen and supplies the behaviour that differs from the shared object
 * detail screen, chiefly how the track's picture is chosen and what happens after a save or
 * cancel. onCreate takes the track from the arguments and injects the session manager; updateView
 * then refreshes the picture through updateViewOfPhoto. That method prefers a freshly selected
 * image and otherwise falls back to loadImage, which searches the log's stored photo, photo list,
 * measurements and the track itself in turn. loadImage can also fetch a server photo and cache it.
 * removePhoto records the removed photo in mRemovedPhoto so the later lookups skip the log's
 * photos. Many shared callbacks are left empty here.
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
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.utils.LogUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class TrackDetailFragment : ObjectDetailFragment() {

    /**
     * Injected in onCreate and read without a null check in onPostDataSave, so injection must have
     * run before any save completes.
     */
    @Inject
    internal lateinit var mSessionManager: SessionManager

    /**
     * Set in onAttach by casting the host, so a host that does not implement IListener makes
     * onAttach throw ClassCastException.
     */
    private var mTrackDetailListener: TrackDetailFragment.IListener? = null

    private val mPhotoDisposables = CompositeDisposable()

    override fun onDestroyView() {
        mPhotoDisposables.clear()
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The track must be set before injection and before the base view code reads
            // mBaseMapObject.
            setObject(it.getParcelable(ARG_TRACK))
        }
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun setupReadOnlyObjectDetails() {
        super.setupReadOnlyObjectDetails()
        mltBtnMove?.visibility = View.GONE
    }

    override fun onPostDataSave(activityLogId: Long) {
        // The normal path applies only when tracking was not started from the feed, no log is
        // being added, and the screen is not returning to the journal; it closes this screen and
        // tells the host to tear it down with the main button shown.
        if (!mSessionManager.isTrackingStartedFromFeed && !isAddingLog && !backToJournal) {
            when {
                activity != null -> {
                    // Uses the activity's fragment manager when attached, else the fragment's own
                    // manager; if both are null, nothing is popped and the host is not notified.
                    requireActivity().supportFragmentManager.popBackStack()
                    mTrackDetailListener!!.onTearDownSubfragment(true)
                }
                fragmentManager != null -> {
                    requireFragmentManager().popBackStack()
                    mTrackDetailListener!!.onTearDownSubfragment(true)
                }
            }
        } else {
            if(backToJournal) {
                // When returning to the journal, the id reported is the held log's localId rather
                // than the id passed in.
                mListener.onPostLogSave(mActivityLog!!.localId, isFromProfile, false)
            } else {
                mListener.onPostLogSave(activityLogId, isFromProfile, false)
            }
            // Clears the flag so the next save takes the normal path unless tracking is started
            // from the feed again.
            mSessionManager.updateTrackingStartedFromFeed(false)
        }
    }

    override fun onEditMapObjectClick() {
        setupViewEditing()
    }

    override fun cancelFromEditMode(v: View?) {
        when {
            activity != null -> requireActivity().supportFragmentManager.popBackStack()
            fragmentManager != null -> requireFragmentManager().popBackStack()
        }
        // The host is told about the cancel only when the object really is a Track; the back stack
        // is popped either way.
        val track = mBaseMapObject as? Track

        track?.let { mListener.onCancelActivitilogForTrack(it) }
    }

    override fun onAddLogBaseMapObjectClick() {
        //Do nothing
    }

    override fun setUnfollowActivity(activityId: Long) {
        //Do nothing for now
    }

    override fun setFollowActivity(activityId: Long) {
        //Do nothing for now
    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
        //Do nothing for now
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // The header always reads the formatted log-details label with "TRACK" filled in.
            tvBlackHeaderLabel?.text = getString(R.string.log_details_formatted, "TRACK")
        }
    }

    override fun updateView() {
        super.updateView()
        updateViewOfPhoto()
    }

    /**
     * Loads the same image into the large detail view (cropped) and the optional thumbnail
     * (fitted). An image picked in this session wins over every stored source.
     */
    private fun updateViewOfPhoto() {
        val context = context ?: return
        if (mSelectedImageModel != null) {
            mIvDetailsImage.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(context)
                    .load(mSelectedImageModel!!.getLocalImageUri(context))
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .into(mIvDetailsImage)

            mIvPhoto?.scaleType = ImageView.ScaleType.FIT_CENTER
            mIvPhoto?.let { imageView ->
                Glide.with(context)
                        .load(mSelectedImageModel!!.getLocalImageUri(context))
                        .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate())
                        .into(imageView)
            }
        } else {
            val trackObject = mBaseMapObject as? Track
            loadImage(trackObject, mActivityLog)
        }
    }

    /**
     * Picks one URI by priority: the log's stored photo, then the first entry of its photo list,
     * then the first measurement's image, then the track's own image. The first two are skipped
     * once mRemovedPhoto is set. imageUri stays null when no context or track is available, and
     * Glide is still called with it.
     */
    private fun loadImage(track: Track?, activityLog: ActivityLog?) {
        var imageUri: String? = null

        // The stored-photo lookup runs only when the log has a local or server photo id above
        // zero, so a log with both ids at 0 never queries the data model.
        val activityImage = if (activityLog != null && mRemovedPhoto == null
                && (activityLog.photoLocalObjectId > 0 || activityLog.photoObjectId > 0)) {
            mPresenter!!.dataModel.getActivityPhotoByActivityLog(activityLog)
        } else null

        if (activityImage != null && mRemovedPhoto == null) {
            val context = context
            if (context != null) {
                imageUri = activityImage.getLocalImageUri(context)
            }
        } else if (activityLog != null && mRemovedPhoto == null
                && activityLog.photos != null && activityLog.photos.isNotEmpty()
                && activityLog.photos[0] != null) {
            val context = context
            if (context != null) {
                imageUri = activityLog.photos[0].getLocalImageUri(context)
            }
        } else if (context != null && activityLog != null && activityLog.measurements != null && activityLog.measurements.isNotEmpty() && activityLog.measurements[0].getLocalImageUri(requireContext()) != null) {
            val context = context
            if (context != null) {
                imageUri = activityLog.measurements[0].getLocalImageUri(context)
            }
            // Measurement and track images are not the log's own photo, so the remove-photo
            // control is hidden for them.
            mTvRemovePhoto.visibility = View.GONE

        } else {
            val context = context
            if (context != null && track != null) {
                imageUri = track.getLocalImageUri(context)
            }
            mTvRemovePhoto.visibility = View.GONE
        }

        context?.let { ctx ->
            mIvDetailsImage.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(ctx)
                    .load(imageUri)
                    .apply(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate())
                    .into(mIvDetailsImage)

            mIvPhoto?.scaleType = ImageView.ScaleType.FIT_CENTER
            mIvPhoto?.let { photoThumbnail ->
                Glide.with(ctx)
                        .load(imageUri)
                        .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .dontAnimate())
                        .into(photoThumbnail)
            }

            // When the log has a server photo id but no stored photo was found, the image is
            // fetched on the io scheduler and shown on the main thread. The stored-source URI
            // loaded above is displayed first. For example, photoObjectId 42 with nothing stored
            // locally triggers getImage("42").
            if (activityLog != null && mRemovedPhoto == null
                    && activityImage == null) {
                if (activityLog.photoObjectId > 0) {
                    mPresenter?.dataModel?.getImage(activityLog.photoObjectId.toString())
                            ?.subscribeOn(Schedulers.io())
                            ?.observeOn(AndroidSchedulers.mainThread())
                            ?.subscribe(object : Observer<ImageModel> {
                                override fun onSubscribe(d: Disposable) {
                                    mPhotoDisposables.add(d)
                                }

                                override fun onNext(imageModel: ImageModel) {
                                    // A server photo belongs to the log, so the remove-photo
                                    // control is shown again.
                                    mTvRemovePhoto.visibility = View.VISIBLE
                                    mIvDetailsImage.scaleType = ImageView.ScaleType.CENTER_CROP
                                    Glide.with(ctx)
                                            .load(imageModel.getLocalImageUri(ctx))
                                            .apply(RequestOptions()
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .dontAnimate())
                                            .into(mIvDetailsImage)

                                    mIvPhoto?.scaleType = ImageView.ScaleType.FIT_CENTER
                                    mIvPhoto?.let { photoThumbnail ->
                                        Glide.with(ctx)
                                                .load(imageModel.getLocalImageUri(ctx))
                                                .apply(RequestOptions()
                                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                        .dontAnimate())
                                                .into(photoThumbnail)
                                    }

                                    // Caching is checked again on arrival, so the photo is
                                    // inserted only if no stored photo exists by then. Any
                                    // exception here is swallowed so the picture already shown
                                    // stays in place.
                                    try {
                                        val activityPhoto = mPresenter?.dataModel?.
                                                                getActivityPhotoByActivityLog(activityLog)

                                        // Cache the downloaded photo locally if it is not stored yet
                                        if (activityPhoto == null) {
                                            // isDirty is set to 0 before insertServerObject is
                                            // called.
                                            imageModel.isDirty = 0
                                            mPresenter?.dataModel?.insertServerObject(imageModel)
                                        }
                                    } catch (ignored: Exception) {
                                    }

                                }

                                override fun onError(e: Throwable) {
                                    LogUtil.e(e.message)
                                }

                                override fun onComplete() {
                                    LogUtil.d("loaded image from server")
                                }
                            })
                }
            }
        }
    }

    /**
     * Clears the picked image, then, if the log has a photo id, remembers its stored photo in
     * mRemovedPhoto. With that set, loadImage skips the log's photos and the server fetch, and
     * falls to measurements or the track image. A second call leaves mRemovedPhoto unchanged.
     */
    override fun removePhoto() {
        super.removePhoto()
        mSelectedImageModel = null
        val activityLog = mActivityLog

        if (activityLog != null && mRemovedPhoto == null) {
            // A log with no photo ids has nothing stored to remember, so only the view is
            // refreshed.
            if (activityLog.photoObjectId <= 0 && activityLog.photoLocalObjectId <= 0) {
                updateViewOfPhoto()
                return
            }
            mRemovedPhoto = mPresenter?.dataModel?.getActivityPhotoByActivityLog(activityLog)
        }
        updateViewOfPhoto()
    }

    override fun setPhoto(image: ImageModel?) {
        super.setPhoto(image)
        // A newly set photo can always be removed, so the control is made visible.
        mTvRemovePhoto.visibility = View.VISIBLE
    }

    override fun onDeleteClick() {
        //Do nothing for now
    }

    override fun onGoTo() {
        //Do nothing for now
    }

    override fun onShareMapObjectClick() {
        //Do nothing for now
    }

    override fun onGoogleEarthButtonClick() {
        //Do nothing for now
    }

    override fun onLocalDeleteCache() {
        //Do nothing for now
    }

    override fun onNetworkError(throwable: Throwable) {
        //Do nothing for now
    }

    override fun onProSubscriptionRequired() {
        //Do nothing for now
    }

    override fun setJournalSetupComplete() {
        //Do nothing for now
    }

    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
        //Do nothing for now
    }

    override fun onSaveObjectClick(v: View?) = Unit

    override fun onCancelSaveClick(v: View?) = Unit

    override fun onDetailImageClick() = Unit

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mTrackDetailListener = context as TrackDetailFragment.IListener
    }

    /**
     * The label is written only when a non-zero distance results and the distance view exists; the
     * value and unit both come from UomManager.
     */
    override fun onLocationChanged(location: Location?) {
        val distance = mBaseMapObject?.let { location?.distanceTo(getLocation()) }
        if (distance != null && distance != 0F && mTvDistance != null) mTvDistance?.text =
            "%s %s".format(UomManager.getInstance().getDistance(distance.toDouble()), UomManager.getInstance().distanceUnitText)
    }

    interface IListener {
        fun onTearDownSubfragment(showMainFab: Boolean)
    }

    companion object {
        /**
         * ARG_TRACK is read in onCreate; the boolean keys below are plain literals, so any code
         * reading them must use the same strings.
         */
        private const val ARG_TRACK = "param1"
        const val TAG = "TrackDetailFragment"

        fun newInstance(photo: Parcelable?, inEditMode: Boolean,
                        isAddingLog: Boolean, fromAddScreen: Boolean,
                        backToJournal: Boolean) =
                TrackDetailFragment().apply {
                    arguments = Bundle().apply {
                        // The value passed as photo is stored under ARG_TRACK and later read back
                        // as the track.
                        putParcelable(ARG_TRACK, photo)
                        putBoolean("arg_edit_mode", inEditMode)
                        putBoolean("arg_is_adding_log", isAddingLog)
                        putBoolean("arg_from_add_screen", fromAddScreen)
                        putBoolean("arg_back_to_journal", backToJournal)
                    }
                }
    }
}

/*
 * Shows one activity log entry for a track in a list: track statistics, name and notes, plus a map
 * screenshot or photo. bind turns the first measurement into a Track and Stats. If that fails, it
 * clears the row and downloads the GeoJSON before filling it. setupUI writes the values, then
 * picks a picture loader based on the log's visibilityId. Both loaders use the same fallback: they
 * first try a local photo record, then may fetch the image from the server and cache it for the
 * current user. The loaders set the screenshot path and the hasLimitedPhoto flag, and setupUI reads
 * both when deciding whether a tap on the screenshot opens LargePhotoActivity.
 */
package com.mobile.basemap.adapters.viewHolders

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.mobile.basemap.GeoJson.Stats
import com.mobile.basemap.LargePhotoActivity
import com.mobile.basemap.R
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract
import com.mobile.basemap.libs.utils.JSONUtils
import com.mobile.basemap.utils.DistanceUtil
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.show
import com.mobile.basemap.gone
import com.mobile.basemap.isAvailable

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.InputStreamReader

import okhttp3.ResponseBody

/**
 * The object name passed to the base holder comes from the track_object_name string resource.
 * friendProfile is passed through to it unchanged.
 */
class RecyclerViewItemLogTrackHolder(val presenter: ActivityLogContract.Presenter, view: View, friendProfile: Boolean) :
    AbstractLogViewHolder(presenter, view, view.context.getString(R.string.track_object_name), friendProfile) {

    /**
     * Path or URL of the picture chosen by the latest loader call. The screenshot click listener
     * reads this field at click time, not at bind time.
     */
    private var trackScreenshot: String? = null

    /**
     * Assigned in bind before setupUI runs, because setupUI and the click listener read
     * visibilityId and measurements from it.
     */
    private lateinit var activityLog: ActivityLog

    /**
     * Set by the visibility branch in setupUI: true for ids 1 and 3, false for 2. Together with
     * hasLimitedPhoto it decides whether the screenshot becomes clickable.
     */
    private var isPublicOrPrivate = true
    /**
     * Starts false and only loadLimitedActivityLogTrack changes it. It is true when a real photo
     * is shown or arrives from the server, and false when the placeholder drawable is shown.
     */
    private var hasLimitedPhoto = false

    /**
     * Captured in bind from the screenshot view. The non-limited loader's measurement and track
     * fallbacks need it, and so does LargePhotoActivity.startNew.
     */
    private var context: Context? = null

    private var geoJsonDisposable: Disposable? = null
    private var imageDisposable: Disposable? = null

    /**
     * Holders are recycled, so every bind must fully rewrite the row. It either fills it from data
     * already parsed or clears it and fills it asynchronously once the GeoJSON arrives.
     */
    override fun bind(activityLog: ActivityLog, onClickListener: View.OnClickListener) {
        super.bind(activityLog, onClickListener)

        // Indexes measurements[0], so the log must have at least one measurement. Stats.fromTrack
        // returning null is what triggers the download path below.
        var track: Track? = activityLog.measurements[0].toTrack()
        var stats: Stats? = null
        stats = Stats.fromTrack(track)


        this.activityLog = activityLog

        if (geoJsonDisposable?.isDisposed == false) {
            geoJsonDisposable?.dispose()
            itemView.findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.GONE
        }
        if (imageDisposable?.isDisposed == false) {
            imageDisposable?.dispose()
            itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
        }

        // Must happen before setupUI, because loadNonLimitedLogTrack checks context for its
        // measurement and track fallbacks.
        context = view.findViewById<ImageView>(R.id.ivMapScreenShot).context
        if (stats != null) {
            setupUI(track!!, stats!!)
        } else {
            // Clears the row first so a recycled holder does not show the previous log's figures
            // while the download runs.
            setupEmptyUI()
            // A null geoJsonUrl is sent as an empty string rather than skipping the request. The
            // subscription is kept so it is disposed when the holder is rebound.
            presenter.dataModel.getGeoJson(activityLog.measurements[0].geoJsonUrl ?: "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        // The loading overlay appears as soon as the subscription starts. onNext
                        // and onError both hide it again.
                        geoJsonDisposable = d
                        itemView.findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.VISIBLE
                    }

                    override fun onNext(responseBody: ResponseBody) {
                        val inputStream = responseBody.byteStream()
                        val reader = InputStreamReader(inputStream, "UTF-8")
                        // The body arrives as a quoted, escaped JSON string, which Gson decodes. For
                        // example, "{\"type\":1}" becomes {"type":1}.
                        val geoJson = JSONUtils.GSON.fromJson(reader.buffered().use { it.readText() }, String::class.java)
                        // Stored on the measurement so a later bind of the same log can build the
                        // track without downloading again.
                        activityLog.measurements[0].geoJson = geoJson

                        track = activityLog.measurements[0].toTrack()
                        stats = Stats.fromTrack(track)

                        // If the parsed data still gives no stats, the row stays in its empty
                        // state. The overlay is hidden either way.
                        if(stats!=null) {
                            setupUI(track!!, stats!!)
                        }
                        itemView.findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.GONE
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                        // On failure only the message is logged and the empty UI from setupEmptyUI
                        // remains.
                        itemView.findViewById<ConstraintLayout>(R.id.clLoading).visibility = View.GONE
                    }

                    override fun onComplete() {}

                })
        }
    }

    /**
     * Resets every field that setupUI fills and tints the map and info icons light gray. It also
     * removes the screenshot image and its click listener, and clears the notes through the base
     * class.
     */
    private fun setupEmptyUI() {
        val lightGray = ContextCompat.getColor(view.findViewById<ImageView>(R.id.ivViewOnMap).context, R.color.basemap_light_gray)
        view.findViewById<ImageView>(R.id.ivViewOnMap).setColorFilter(lightGray, PorterDuff.Mode.SRC_ATOP)
        view.findViewById<ImageView>(R.id.ivInfoButton).setColorFilter(ContextCompat.getColor(view.findViewById<ImageView>(R.id.ivInfoButton).context, R.color.basemap_light_gray), PorterDuff.Mode.SRC_ATOP)
        view.findViewById<TextView>(R.id.tvAverageSpeedValue).text = null
        view.findViewById<TextView>(R.id.tvTopSpeedValue).text = null
        view.findViewById<TextView>(R.id.tvDistanceValue).text = null
        view.findViewById<TextView>(R.id.tvElevationValue).text = null
        view.findViewById<TextView>(R.id.tvElevationHighValue).text = null
        view.findViewById<TextView>(R.id.tvElevLowValue).text = null
        view.findViewById<TextView>(R.id.tvTimeValue).text = null
        view.findViewById<TextView>(R.id.tvElevLowUom).text = null
        view.findViewById<TextView>(R.id.tvAvgSpeedUom).text = null
        view.findViewById<TextView>(R.id.tvElevationHighUom).text = null
        view.findViewById<TextView>(R.id.tvTopSpeedUom).text = null
        view.findViewById<TextView>(R.id.tvElevationUom).text = null
        view.findViewById<TextView>(R.id.tvDistanceUom).text = null
        view.findViewById<TextView>(R.id.tvTrackName).text = null
        view.findViewById<ImageView>(R.id.ivMapScreenShot).setImageDrawable(null)
        view.findViewById<ImageView>(R.id.ivMapScreenShot).setOnClickListener(null)
        this.setNotes(null);
    }

    /**
     * Runs only with non-null track and stats, from bind or after the GeoJSON download. Unit
     * labels come from UomManager, so they follow its current settings.
     */
    private fun setupUI(track: Track, stats: Stats) {
        view.findViewById<ImageView>(R.id.ivViewOnMap).clearColorFilter()
        view.findViewById<ImageView>(R.id.ivInfoButton).clearColorFilter()
        view.findViewById<TextView>(R.id.tvAverageSpeedValue).text = DistanceUtil.getSpeedText(stats.averageSpeed)
        view.findViewById<TextView>(R.id.tvTopSpeedValue).text = DistanceUtil.getSpeedText(stats.maxSpeed)
        view.findViewById<TextView>(R.id.tvDistanceValue).text = UomManager.getInstance().getDistance(stats.distance)
        view.findViewById<TextView>(R.id.tvElevationValue).text = DistanceUtil.getElevation(stats.elevationGain)
        view.findViewById<TextView>(R.id.tvElevationHighValue).text = DistanceUtil.getElevation(stats.maxAltitude)
        view.findViewById<TextView>(R.id.tvElevLowValue).text = DistanceUtil.getElevation(stats.minAltitude)
        view.findViewById<TextView>(R.id.tvTimeValue).text = track.elapsedTimeText
        view.findViewById<TextView>(R.id.tvElevLowUom).text = UomManager.getInstance().elevationUnit
        view.findViewById<TextView>(R.id.tvAvgSpeedUom).text = UomManager.getInstance().speedUnit
        view.findViewById<TextView>(R.id.tvElevationHighUom).text = UomManager.getInstance().elevationUnit
        view.findViewById<TextView>(R.id.tvTopSpeedUom).text = UomManager.getInstance().speedUnit
        view.findViewById<TextView>(R.id.tvElevationUom).text = UomManager.getInstance().elevationUnit
        view.findViewById<TextView>(R.id.tvDistanceUom).text = UomManager.getInstance().distanceUnitText

        // Ids 1 and 3 use the same loader. Any other value runs no loader, leaves the screenshot
        // untouched and keeps isPublicOrPrivate from the previous bind.
        when (activityLog.visibilityId) {
            1 -> {
                loadNonLimitedLogTrack(track, activityLog)
                isPublicOrPrivate = true
            }
            2 -> {
                loadLimitedActivityLogTrack(track, activityLog)
                isPublicOrPrivate = false
            }
            3 -> {
                loadNonLimitedLogTrack(track, activityLog)
                isPublicOrPrivate = true
            }
        }
        view.findViewById<TextView>(R.id.tvTrackName).text = track.name

        setNotes(track.notes);

        // The listener is attached only when the picture is not the limited placeholder.
        // hasLimitedPhoto has just been set by loadLimitedActivityLogTrack in the id 2 case.
        if (isPublicOrPrivate || hasLimitedPhoto) {
            view.findViewById<ImageView>(R.id.ivMapScreenShot).setOnClickListener(View.OnClickListener {
                // Reads measurements[0] at click time for the title, so it reflects the log stored
                // in the activityLog field at that moment.
                var measurement = activityLog.measurements[0]

                LargePhotoActivity.startNew(context, trackScreenshot, measurement.name)
            })
        } else {
            view.findViewById<ImageView>(R.id.ivMapScreenShot).setOnClickListener(null)
        }
    }


    /**
     * Picks the first available picture source in a fixed order: the local photo record for this
     * log, then the first entry of photos, then the measurement's local image, then the track's
     * own journal image.
     */
    private fun loadNonLimitedLogTrack(track: Track?, activityLog: ActivityLog) {
        val finalCurrentUser = presenter.isCurrentUser(activityLog.userId)
        trackScreenshot = null
        var activityPhoto: ImageModel? = null
        // The local lookup runs only when at least one photo id is positive. Both being zero or
        // negative goes straight to the fallbacks.
        if (activityLog.photoLocalObjectId > 0 || activityLog.photoObjectId > 0) {
            activityPhoto = presenter.dataModel.getActivityPhotoByActivityLog(activityLog)
        }

        if (activityPhoto != null) {
            trackScreenshot = activityPhoto.imagePathForJournal
        } else if (activityLog.photos != null && activityLog.photos.isNotEmpty() && activityLog.photos[0] != null) {
            trackScreenshot = activityLog.photos[0].imagePathForJournal
        } else if (context != null && activityLog.measurements!=null && activityLog.measurements.isNotEmpty() && activityLog.measurements[0].getLocalImageUri(context!!) != null) {
            trackScreenshot = activityLog.measurements[0].getImagePathForJournal(context!!)
        } else if (context != null && track != null) {
            trackScreenshot = track.getImagePathForJournal(context!!)
        }
        // A null or empty path makes no Glide request, so this step leaves the image view's
        // drawable unchanged.
        if(trackScreenshot!=null && trackScreenshot!!.isNotEmpty()) {
            Glide.with(view.findViewById<ImageView>(R.id.ivMapScreenShot).context)
                .load(trackScreenshot)
                .apply(RequestOptions().centerCrop().dontAnimate())
                .into(view.findViewById<ImageView>(R.id.ivMapScreenShot))
        }
        // Runs only when no local record was found but a server photo id exists. The fetched image
        // replaces whatever was loaded above, and trackScreenshot is updated to its path.
        if (activityPhoto == null && activityLog.photoObjectId > 0) {
            //load it from server
            presenter.dataModel.getImage(activityLog.photoObjectId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<ImageModel> {
                    override fun onSubscribe(d: Disposable) {
                        // The progress bar is hidden again from Glide's success or failure
                        // callback, or from onError.
                        imageDisposable = d
                        itemView.findViewById<ProgressBar>(R.id.pbTrackImage).show()
                    }

                    override fun onNext(imageModel: ImageModel) {
                        trackScreenshot = imageModel.imagePathForJournal
                        Glide.with(view.findViewById<ImageView>(R.id.ivMapScreenShot).context)
                            .load(imageModel.imagePathForJournal)
                            .apply(RequestOptions().centerCrop().dontAnimate())
                            .listener(object : RequestListener<Drawable> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
                                    // Returning false lets Glide go on with its normal handling of
                                    // the failed request. The listener only hides the progress
                                    // bar.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
                                    // Returning false lets Glide set the drawable into the image
                                    // view itself.
                                    return false
                                }
                            })
                            .into(view.findViewById<ImageView>(R.id.ivMapScreenShot))

                        // The image is saved locally only for the current user's own log, and only
                        // if no local record has appeared since the check above. dirty is set to 0
                        // before insertion. Any exception is swallowed so the display is
                        // unaffected.
                        try {
                            if (finalCurrentUser && presenter.dataModel.getActivityPhotoByActivityLog(activityLog) == null) {
                                imageModel.setDirty(0)
                                presenter.dataModel.insertServerObject(imageModel)
                            }
                        } catch (e: Exception) {

                        }
                    }

                    override fun onError(e: Throwable) {
                        itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
                        LogUtil.e(e.message)
                    }

                    override fun onComplete() {
                        // Called after onNext for the single fetched image. It only logs.
                        LogUtil.d("loaded image from server")
                    }
                })
        }
    }

    /**
     * Same order as the non-limited loader but with just two sources, the local photo record and
     * photos[0]. When neither gives a path, the secret_spot_hdpi drawable is shown instead of any
     * measurement or track image.
     */
    private fun loadLimitedActivityLogTrack(track: Track?, activityLog: ActivityLog) {
        val finalCurrentUser = presenter.isCurrentUser(activityLog.userId)
        trackScreenshot = null
        var activityPhoto: ImageModel? = null
        if (activityLog.photoLocalObjectId > 0 || activityLog.photoObjectId > 0) {
            activityPhoto = presenter.dataModel.getActivityPhotoByActivityLog(activityLog)
        }

        if (activityPhoto != null) {
            trackScreenshot = activityPhoto.imagePathForJournal
        } else if (activityLog.photos != null && activityLog.photos.isNotEmpty() && activityLog.photos[0] != null) {
            trackScreenshot = activityLog.photos[0].imagePathForJournal
        }

        // Set true first, then reset to false in the placeholder branch. Only a real photo leaves
        // it true, so setupUI makes the screenshot clickable only for a real photo.
        hasLimitedPhoto = true
        if (trackScreenshot == null || trackScreenshot!!.isEmpty()) {
            // SHOW SECRET SPOT PHOTO
            val context = view.findViewById<ImageView>(R.id.ivMapScreenShot).context
            // The context is checked with isAvailable before each Glide call, here and in the
            // server callback.
            if (context.isAvailable()) {
                Glide.with(context)
                    .load(R.drawable.secret_spot_hdpi)
                    .apply(RequestOptions().centerCrop().dontAnimate())
                    .into(view.findViewById<ImageView>(R.id.ivMapScreenShot))
            }
            hasLimitedPhoto = false
        } else {
            // Show the activity photo
            val context = view.findViewById<ImageView>(R.id.ivMapScreenShot).context
            if (context.isAvailable()) {
                Glide.with(context)
                    .load(trackScreenshot)
                    .apply(
                        RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                    )
                    .into(view.findViewById<ImageView>(R.id.ivMapScreenShot))
            }
        }

        // Same server fetch as the non-limited loader, with the same ownership and duplicate
        // checks before saving the image locally.
        if (activityPhoto == null && activityLog.photoObjectId > 0) {
            //load it from server
            presenter.dataModel.getImage(activityLog.photoObjectId.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<ImageModel> {
                    override fun onSubscribe(d: Disposable) {
                        imageDisposable = d
                        itemView.findViewById<ProgressBar>(R.id.pbTrackImage).show()
                    }

                    override fun onNext(imageModel: ImageModel) {
                        val context = view.findViewById<ImageView>(R.id.ivMapScreenShot).context
                        if (context.isAvailable()) {
                            Glide.with(context)
                                .load(imageModel.imagePathForJournal)
                                .apply(
                                    RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .dontAnimate()
                                )
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Drawable>,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: Drawable,
                                        model: Any,
                                        target: Target<Drawable>?,
                                        dataSource: DataSource,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
                                        return false
                                    }
                                })
                                .into(view.findViewById<ImageView>(R.id.ivMapScreenShot))
                        }
                        // Set in the callback after setupUI has already made its listener
                        // decision, so the click listener is attached here.
                        hasLimitedPhoto = true
                        trackScreenshot = imageModel.imagePathForJournal
                        view.findViewById<ImageView>(R.id.ivMapScreenShot).setOnClickListener(View.OnClickListener {
                            LargePhotoActivity.startNew(context, trackScreenshot, activityLog.measurements[0].name)
                        })

                        try {
                            // getActivityPhotoByActivityLog is queried again here because another
                            // bind of the same log may have saved the image in the meantime.
                            if (finalCurrentUser && presenter.dataModel.getActivityPhotoByActivityLog(activityLog) == null) {
                                imageModel.setDirty(0)
                                presenter.dataModel.insertServerObject(imageModel)
                            }
                        } catch (e: Exception) {

                        }
                    }

                    override fun onError(e: Throwable) {
                        // The progress bar is hidden on error even though Glide was never started,
                        // since only onSubscribe showed it.
                        itemView.findViewById<ProgressBar>(R.id.pbTrackImage).gone()
                        LogUtil.e(e.message)
                    }

                    override fun onComplete() {
                        LogUtil.d("loaded image from server")
                    }
                })
        }
    }
}

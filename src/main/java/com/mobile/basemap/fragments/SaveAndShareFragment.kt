/*
 * Turns a saved activity log into a shareable image and lets the user send it through the system
 * share sheet or the social targets in SocialSharingManager. A factory picks the mode. MODE_CREATE
 * is for a log just saved, and the log then falls back to the data model's last added one.
 * MODE_EXISTING is for a log passed in. onCreateView inflates the bound layout and calls
 * setupImageView, which branches on the log type, loads or decodes a picture and hands it to a
 * Glide callback or one of the TimerTask classes. Those paths call back onImageLoaded and set
 * fileUri to a FileProvider URI of a JPEG in the app's external pictures folder. The share icons
 * stay hidden until onLoadingComplete reveals them, and taps do nothing while fileUri is null.
 */
package com.mobile.basemap.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mobile.basemap.BaseMap
import com.mobile.basemap.GeoJson.Stats
import com.mobile.basemap.R
import com.mobile.basemap.SocialSharingManager
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.databinding.FragmentSaveAndShareBinding
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.viewModel.SaveAndShareViewModel
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.DistanceUtil
import java.io.File
import java.io.FileOutputStream
import java.util.Timer
import java.util.TimerTask
import javax.inject.Inject
import kotlin.math.roundToInt

class SaveAndShareFragment : Fragment(), View.OnClickListener {

    /**
     * Set only by the Boolean factory and passed back unchanged to the listener when the fragment
     * detaches.
     */
    private var mFromProfile : Boolean = false

    /**
     * Written by the timer tasks and by the marker branch once the JPEG is on disk, and read by
     * the share handlers, which ignore taps while it is still null. It is public so the task
     * classes in this package can assign it.
     */
    var fileUri: Uri? = null;

    /**
     * Assigned through setListener; every call on it is null-safe, so the fragment runs without a
     * listener.
     */
    private var mListener: SaveAndShareListener? = null

    /**
     * Created fresh in onCreateView and bound to the layout; setupTrackStats and
     * setupHarvestDetails push values into its fields for the layout to show.
     */
    private lateinit var mViewModel: SaveAndShareViewModel
    /**
     * The log being shared. If it is still null when the view is created, it is replaced by the
     * data model's last added log.
     */
    private var mActivityLog: ActivityLog? = null
    /**
     * MODE_CREATE or MODE_EXISTING. It defaults to create, which is also what the Boolean factory
     * leaves it as.
     */
    internal var mMode : Int = 0
    /**
     * Root of the inflated layout. It is internal so the timer tasks and FacebookImageTarget can
     * look up views in it, and it must not be read before onCreateView assigns it.
     */
    internal lateinit var mRoot: View

    /**
     * Filled by the component injection in onCreate, before onCreateView first reads it.
     */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Resolves species and weapon names by id when the log does not embed those objects.
     */
    @Inject
    lateinit var harvestLogCacheManager: HarvestLogCacheManager

    /**
     * Caption built per log type in setupImageView. It goes to the share sheet as text and is
     * copied to the clipboard before the social dialogs, and stays empty if no branch sets it.
     */
    private var textToShare: String = ""
    private lateinit var binding: FragmentSaveAndShareBinding

    /**
     * Lets the host react when the fragment starts, and when it detaches with the log's localId
     * and the fromProfile flag.
     */
    interface SaveAndShareListener {
        fun onSaveAndShareFragmentSetup()
        fun onTearDownSaveAndShareFragment(activityLogId: Long?, fromProfile: Boolean)
    }

    companion object {
        const val TAG = "SaveAndShareFragment"
        const val MODE_CREATE = 0
        const val MODE_EXISTING = 1

        /**
         * Used for a log that has just been saved: the mode stays MODE_CREATE and the log is
         * fetched from the data model in onCreateView.
         */
        fun newInstance(fromProfile: Boolean): SaveAndShareFragment =
            SaveAndShareFragment().apply { mFromProfile = fromProfile }

        /**
         * Used for an already stored log, which is shown in MODE_EXISTING.
         */
        fun newInstance(activityLog: ActivityLog): SaveAndShareFragment =
            SaveAndShareFragment().apply {
                this.mActivityLog = activityLog
                this.mMode = MODE_EXISTING
            }

        /**
         * Switches the screen from its loading look to its ready look. It undoes what
         * setupImageView set up front: the share icons, check mark and logo become visible, the
         * message turns plain sans-serif, continue and cancel get click handlers, and the buttons
         * turn green. It takes the fragment as an argument so that onImageLoaded and
         * FacebookImageTarget can both call it, and it returns at once if the fragment is no
         * longer attached.
         */
        private fun onLoadingComplete(fragment: SaveAndShareFragment) {

            if (!fragment.isAdded || fragment.context == null)
                return

            fragment.mRoot.findViewById<ImageView>(R.id.ivInstagram)
                .visibility = View.VISIBLE
            fragment.mRoot.findViewById<ImageView>(R.id.ivShare).visibility =
                View.VISIBLE
            fragment.mRoot.findViewById<ImageView>(R.id.ivFacebook).visibility =
                View.VISIBLE
            fragment.mRoot.findViewById<TextView>(R.id.tvShareOn).visibility =
                View.VISIBLE
            fragment.mRoot.findViewById<ImageView>(R.id.ivCheckMark).visibility =
                View.VISIBLE
            fragment.mRoot.findViewById<ImageView>(R.id.ivBaseMapLogo).visibility =
                View.VISIBLE

            fragment.mRoot.findViewById<TextView>(R.id.tvMessage).typeface = Typeface.create(
                "sans-serif",
                Typeface.NORMAL
            )

            // Continue and cancel receive their listeners only here, so they stay inert while the
            // image is being prepared.
            fragment.mRoot.findViewById<Button>(R.id.btnContinue).setOnClickListener(fragment)
            fragment.mRoot.findViewById<TextView>(R.id.tvCancel).setOnClickListener(fragment)

            fragment.context?.let { context ->

                fragment.mRoot.findViewById<Button>(R.id.btnContinue).background =
                    context.getDrawable(R.drawable.round_corners_green)

                fragment.mRoot.findViewById<TextView>(R.id.tvCancel).setTextColor(
                    ContextCompat.getColor(context, R.color.basemapGreen)
                )
            }

            // The final message depends on the mode: create reports that the log was saved, while
            // existing says the image is ready to share.
            when (fragment.mMode) {
                MODE_CREATE -> {
                    fragment.mRoot.findViewById<TextView>(R.id.tvMessage).text =
                        fragment.getString(R.string.log_saved_successfully)
                }

                MODE_EXISTING -> {
                    fragment.mRoot.findViewById<TextView>(R.id.tvMessage).text =
                        fragment.getString(R.string.image_ready_to_share)
                }
            }
        }
    }

    /**
     * The application context is cast to BaseMap to reach its component, so injection requires the
     * fragment to be attached at this point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the view model is bound right after so the
        // layout's expressions have data.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_save_and_share,
            container,
            false
        )
        mViewModel = SaveAndShareViewModel()
        mRoot = binding.root
        binding.dataModel = mViewModel

        // Close and the three share icons get listeners now, but continue and cancel wait for
        // onLoadingComplete.
        mRoot.findViewById<ImageView>(R.id.ivShare)
            .setOnClickListener(this)

        mRoot.findViewById<ImageView>(R.id.ivFacebook)
            .setOnClickListener(this)

        mRoot.findViewById<ImageView>(R.id.ivInstagram)
            .setOnClickListener(this)

        mRoot.findViewById<ImageView>(R.id.ivClose)
            .setOnClickListener(this)

        // A log given through the second factory wins; otherwise the most recently added log is
        // used, as the create flow expects.
        if (mActivityLog == null) {
            mActivityLog = mDataModel.getLastAddedActivityLog()
        }
        // In create mode the user leaves with continue; in existing mode the user leaves with
        // cancel and the message says the image is being prepared.
        when (mMode) {
            MODE_CREATE -> {
                mRoot.findViewById<Button>(R.id.btnContinue)
                    .visibility = View.VISIBLE

                mRoot.findViewById<TextView>(R.id.tvCancel)
                    .visibility = View.INVISIBLE

                // Set UserId
                mDataModel.getProfile()?.id?.let { id ->
                    mActivityLog?.userId = id
                }

            }

            MODE_EXISTING -> {

                mRoot.findViewById<Button>(R.id.btnContinue)
                    .visibility = View.INVISIBLE

                mRoot.findViewById<TextView>(R.id.tvCancel)
                    .visibility = View.VISIBLE

                mRoot.findViewById<TextView>(R.id.tvMessage)
                    .text = getString(R.string.image_ready_to_share)

            }
        }

        // The spinner stays visible until onImageLoaded or FacebookImageTarget hides it.
        mRoot.findViewById<ProgressBar>(R.id.pbImageProgress)
            .visibility = View.VISIBLE

        // Starts the image work, which finishes later in a Glide callback or on a Timer thread.
        setupImageView()
        return mRoot
    }

    /**
     * The listener is told on every start, not only the first.
     */
    override fun onStart() {
        super.onStart()

        mListener?.onSaveAndShareFragmentSetup()
    }

    /**
     * Dispatches taps by view id. The two social targets first copy the caption to the clipboard
     * and show a dialog. The share itself starts only when the user taps OK, because the share
     * calls below take just the image.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // All three exits simply pop the back stack.
            R.id.ivClose, R.id.btnContinue, R.id.tvCancel -> {

                activity?.supportFragmentManager?.popBackStack()

            }

            // Requires both an attached context and a written file.
            R.id.ivShare -> {
                if (context != null && fileUri != null) {
                    SocialSharingManager.shareLog(
                        fileUri!!,
                        textToShare,
                        requireContext()
                    )
                }
            }

            R.id.ivFacebook -> {
                if (context != null && fileUri != null) {
                    // The callback runs only if the clipboard service was available, so without it
                    // no dialog appears.
                    copyTextToClipboard {
                        requireContext().let { context ->
                            val builder = AlertDialog.Builder(requireContext()).create()
                            builder.setMessage(getString(R.string.share_link_copied))
                            builder.setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.ok)
                            ) { dialog, _ ->
                                val bitmap = MediaStore.Images.Media.getBitmap(
                                    requireContext().contentResolver,
                                    fileUri
                                )
                                SocialSharingManager.shareOnFacebook(
                                    bitmap,
                                    requireContext(),
                                    this@SaveAndShareFragment
                                )
                                dialog.dismiss()
                            }
                            builder.show()
                        }
                    }

                }
            }

            // Same clipboard-then-dialog flow as the Facebook icon, but the URI is passed straight
            // through.
            R.id.ivInstagram -> {
                if (context != null && fileUri != null) {
                    copyTextToClipboard {
                        requireContext().let { context ->
                            val builder = AlertDialog.Builder(requireContext()).create()
                            builder.setMessage(getString(R.string.share_link_copied))
                            builder.setButton(
                                AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.ok)
                            ) { dialog, _ ->
                                SocialSharingManager.shareToInstagram(
                                    requireContext(),
                                    fileUri!!
                                )
                                dialog.dismiss()
                            }
                            builder.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the log's localId (null when there is no log) together with the profile flag.
     */
    override fun onDetach() {
        super.onDetach()

        mListener?.onTearDownSaveAndShareFragment(mActivityLog?.localId, mFromProfile)
    }

    /**
     * When the fragment is rebuilt from saved state, it removes itself instead of regenerating the
     * share image.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    /**
     * Should be called before the fragment starts, or the first onSaveAndShareFragmentSetup is
     * missed.
     */
    fun setListener(listener: SaveAndShareListener) {
        mListener = listener
    }

    fun onImageLoaded(path: String) {
        activity?.apply {
            runOnUiThread {
                // For URLs, completion is signalled by FacebookImageTarget rather than by the
                // lines below.
                if (path.contains("https://")) {
                    Glide.with(this)
                        .asBitmap()
                        .load(path)
                        .into(FacebookImageTarget(this@SaveAndShareFragment))
                } else {
                    // Fix orientation
                    val orientation = FileUtil.getOrientation(path)
                    val bitmap = BitmapFactory.decodeFile(path)
                    // Only a non-null, mutable result is displayed; otherwise a toast is raised,
                    // but only while the fragment is still added.
                    val mutableBitmap = FileUtil.convertToMutable(bitmap, orientation, this@SaveAndShareFragment.context)

                    if (mutableBitmap != null && mutableBitmap.isMutable) {
                        mRoot.findViewById<ImageView>(R.id.ivLogImage)
                            .setImageBitmap(mutableBitmap)
                    } else {
                        if (this@SaveAndShareFragment.isAdded) {
                            BaseMapToast.makeText(
                                this,
                                getString(R.string.cannot_load_photo_to_share),
                                Toast.LENGTH_SHORT
                            )
                        }
                    }
                    // The spinner is hidden and the ready state applied whether or not the decode
                    // succeeded.
                    mRoot.findViewById<ProgressBar>(R.id.pbImageProgress)
                        .visibility = View.GONE

                    // Passing the fragment explicitly is needed because inside activity.apply,
                    // this is the activity.
                    onLoadingComplete(this@SaveAndShareFragment)
                }
            }
        }
    }

    /**
     * Distance is converted and labelled through UomManager, time uses the track's own
     * elapsed-time text, and elevation gain goes through DistanceUtil with UomManager's unit
     * label.
     */
    private fun setupTrackStats(track: Track, trackStats: Stats) {
        mViewModel.distanceUom.value = UomManager.getInstance().distanceUnitText
        mViewModel.distanceValue.value = UomManager.getInstance()
            .getDistance(trackStats.distance)

        mViewModel.trackTime.value = track.elapsedTimeText

        mViewModel.elevationUom.value = UomManager.getInstance()
            .elevationUnit
        mViewModel.elevationValue.value = DistanceUtil
            .getElevation(trackStats.elevationGain)
    }

    /**
     * Fills the harvest panel that ImageWatermarkTask and ImageResourceTask later capture for hunt
     * logs.
     */
    private fun setupHarvestDetails(activityLog: ActivityLog) {

        // The embedded object's name is used first, then the cache lookup by id, and an empty
        // string when the cache has no match.
        val species = if (activityLog.species != null)
            activityLog.species.name
        else
            (harvestLogCacheManager.getHarvestSpeciesById(activityLog.speciesId)?.name ?: "")

        val weapon = if (activityLog.weapon != null)
            activityLog.weapon.name
        else
            (harvestLogCacheManager.getHarvestWeaponById(activityLog.weaponId)?.name ?: "")

        // A null or empty state hides its row instead of showing a blank value.
        if (activityLog.state.isNullOrEmpty()) {
            mRoot.findViewById<TextView>(R.id.tvState)
                .visibility = View.GONE
        } else {
            mViewModel.state.value = activityLog.state
        }

        mViewModel.weapon.value = weapon
        mViewModel.species.value = species

        mRoot.findViewById<ConstraintLayout>(R.id.clHarvestLogDetails)
            .visibility = View.VISIBLE

    }

    /**
     * Puts textToShare on the clipboard as plain text and then runs callback. With no context or
     * no clipboard service, nothing is copied and callback never runs.
     */
    private fun copyTextToClipboard(
        callback: (() -> Unit)
    ) {
        context?.let { context ->
            val clipboard =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The clip label is fixed; only textToShare is the content.
            clipboard?.let {
                val clip = ClipData.newPlainText("Link copied!", textToShare)
                clipboard.setPrimaryClip(clip)

                callback.invoke()
            }
        }
    }

    /**
     * Creates an ARGB_8888 bitmap the size of view and draws view on a canvas. It returns null
     * while the view has zero width or height, for example before layout or while it is gone. With
     * scaledWidth the bitmap is resized to keep the aspect ratio: a 1080x360 view with scaledWidth
     * 1600 gives a ratio of 3.0 and a height of 533.
     */
    fun getBitmapFromView(view: View, scaledWidth: Int? = null): Bitmap? {
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(
                view.width, view.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            view.draw(canvas)

            if (scaledWidth != null) {
                // Width is converted to Float first so the ratio is not truncated by integer
                // division.
                val bitmapRatio = view.width.toFloat() / view.height
                val scaledHeight = (scaledWidth / bitmapRatio).roundToInt()
                // Scaling uses filter false, so the result is nearest-neighbour rather than
                // smoothed.
                return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)
            }
            return bitmap
        }
        return null
    }

    /**
     * Runs task once after delay on its own Timer, and ends that Timer's thread once the task is
     * done.
     */
    private fun scheduleOnce(task: TimerTask, delay: Long) {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                try {
                    task.run()
                } finally {
                    timer.cancel()
                }
            }
        }, delay)
    }

    /**
     * Puts the screen in its loading state (share icons hidden, light italic message, grey
     * buttons), then prepares the share image by log type: 1 for image, 2 for marker, 3 for track.
     * Each branch sets textToShare and finishes asynchronously in a Glide callback or a Timer
     * task, which later calls onImageLoaded and assigns fileUri. If mActivityLog is null or the
     * type is none of these, no image work is started.
     */
    private fun setupImageView() {

        // getString, resources and Glide below all need an attached fragment.
        if (!isAdded || context == null)
            return

        mRoot.findViewById<ImageView>(R.id.ivInstagram).visibility = View.INVISIBLE
        mRoot.findViewById<ImageView>(R.id.ivShare).visibility = View.INVISIBLE
        mRoot.findViewById<ImageView>(R.id.ivFacebook).visibility = View.INVISIBLE
        mRoot.findViewById<TextView>(R.id.tvShareOn).visibility = View.INVISIBLE
        mRoot.findViewById<ImageView>(R.id.ivCheckMark).visibility = View.INVISIBLE

        mRoot.findViewById<TextView>(R.id.tvMessage).typeface =
            Typeface.create("sans-serif-light", Typeface.ITALIC)

        context?.let {
            mRoot.findViewById<Button>(R.id.btnContinue).setBackgroundColor(ContextCompat.getColor(it, R.color.grayish))

            mRoot.findViewById<TextView>(R.id.tvCancel).setTextColor(ContextCompat.getColor(it, R.color.grayish))
        }

        // The interim message says the log is being added in create mode and that the image is
        // being prepared in existing mode.
        when (mMode) {
            MODE_CREATE -> mRoot.findViewById<TextView>(R.id.tvMessage).text = getString(R.string.adding_log_to_journal)
            MODE_EXISTING -> mRoot.findViewById<TextView>(R.id.tvMessage).text = getString(R.string.preparing_image)
        }

        // Every branch relies on mActivityLog having been resolved in onCreateView first.
        mActivityLog?.let { activityLog ->
            when (activityLog.logType) {

                // Image log
                1 -> {

                    // Precondition: photos holds at least one entry; only the first is shared.
                    var imageModel: ImageModel = activityLog.photos[0]

                    textToShare = SocialSharingManager.createImageLogText(
                        imageModel, activityLog, mDataModel.getProfile()?.id
                    )

                    // A huntTypeId other than 0 marks a harvest log, whose panel is filled now so
                    // the task can capture it later.
                    if (activityLog.huntTypeId != 0)
                        setupHarvestDetails(activityLog)

                    // A remote photo (an https path) is fetched by Glide at a 1600x1200 target
                    // with both memory and disk caching off; a local one is decoded from its file.
                    if (imageModel.getImagePath().contains("https://")) {
                        // Captured here because inside the anonymous target, this refers to the
                        // target and not the fragment.
                        val fbTarget = this

                        context?.let { context ->
                            Glide.with(context)
                                .asBitmap()
                                .load(imageModel.getImagePath())
                                .apply(
                                    com.bumptech.glide.request.RequestOptions()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                )
                                .into(object : CustomTarget<Bitmap>(1600, 1200) {
                                    override fun onLoadCleared(placeholder: Drawable?) {}

                                    // On failure the fragment pops itself and shows a long toast
                                    // with the marker_saved_successfully string.
                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        super.onLoadFailed(errorDrawable)
                                        activity?.supportFragmentManager?.popBackStack()

                                        BaseMapToast.makeText(context, R.string.marker_saved_successfully, Toast.LENGTH_LONG)
                                    }

                                    // ImageResourceTask runs 1000 ms later on a new Timer thread
                                    // and builds the watermark from the downloaded bitmap itself.
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        // Delay saving watermarked Image
                                        scheduleOnce(
                                            ImageResourceTask(fbTarget,
                                                imageModel,
                                                resource,
                                                FileUtil.getOrientation(imageModel.getImagePath()),
                                                context,
                                                activityLog
                                            ),
                                            1000
                                        )
                                    }
                                })
                        }

                    } else {
                        // Get Bitmap from file
                        val requester = this

                        // Each early return@let below leaves the branch without scheduling a task.
                        context?.let { context ->
                            var bitmap: Bitmap? =
                                BitmapFactory.decodeFile(imageModel.getImagePath())

                            // A file that cannot be decoded gives null here.
                            if (bitmap == null)
                                return@let


                            // Fix orientation
                            val orientation = FileUtil.getOrientation(imageModel.getImagePath())

                            // Orientation read from the file is applied, and a null result stops
                            // the branch.
                            bitmap = FileUtil.convertToMutable(bitmap, orientation, context)
                            if (bitmap ==  null)
                                return@let

                            // Draw watermark
                            val watermarkWidth: Float = bitmap.width * 0.28f
                            val watermarkHeight: Float = bitmap.height * 0.03f
                            var watermark: Bitmap? = Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(
                                    resources,
                                    R.drawable.basemap_watermark
                                ),
                                watermarkWidth.toInt(), watermarkHeight.toInt(), false
                            )

                            // The watermark gets the same orientation handling as the photo.
                            watermark = FileUtil.convertToMutable(watermark, orientation, context)

                            // If the watermark survived, ImageWatermarkTask runs 1500 ms later
                            // with the photo, the watermark and both sizes.
                            if (watermark == null)
                                return@let

                            // Delay saving watermarked Image
                            scheduleOnce(
                                ImageWatermarkTask(
                                    requester,
                                    imageModel,
                                    bitmap,
                                    watermarkWidth,
                                    watermark,
                                    watermarkHeight,
                                    activityLog,
                                    context
                                ),
                                1500
                            )
                        }
                    }
                }

                // Marker log
                2 -> {
                    // Get Marker details
                    val marker = activityLog.markers[0]

                    // Precondition: markers holds at least one entry. The caption is built from
                    // the first marker and the profile id.
                    textToShare = SocialSharingManager.createMarkerLogText(
                        marker, activityLog, mDataModel.getProfile()?.id
                    )

                    // Adding a dummy image with marker and watermark
                    val url: String = Layer.getStaticGoogleMapThumbnailUrl(
                        marker.latLng,
                        800,
                        600,
                        "YOUR_GOOGLE_MAPS_API_KEY"
                    )

                    // An 800x600 map thumbnail centred on the marker's position is fetched,
                    // center-cropped and never cached.
                    Glide.with(this)
                        .asBitmap()
                        .load(url)
                        .apply(
                            com.bumptech.glide.request.RequestOptions().centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                        )
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {}

                            // On failure the fragment pops itself and toasts, as in the image
                            // branch.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                super.onLoadFailed(errorDrawable)
                                activity?.supportFragmentManager?.popBackStack()
                                context?.let { context ->
                                    BaseMapToast.makeText(
                                        context,
                                        R.string.marker_saved_successfully, Toast.LENGTH_LONG
                                    )
                                }

                            }

                            // The marker image is built here rather than in a task. A 30x45 pin
                            // sits with its bottom-centre on the map centre, and a watermark 14%
                            // wide by 1.5% high sits near the top-right. For an 800x600 bitmap the
                            // pin is at (385, 255) and the 112x9 watermark at left 676.8, top 10.
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {

                                // The pin drawable is decoded and then scaled to a fixed 30x45
                                // whatever the map size.
                                val ico = BitmapFactory.decodeResource(
                                    resources,
                                    R.drawable.basemap_default_marker
                                )
                                val pinIcon = Bitmap.createScaledBitmap(
                                    ico, 30f.toInt(), 45f.toInt(), false
                                )
                                val bitmap = resource.copy(Bitmap.Config.ARGB_8888, true)

                                val watermarkWidth = bitmap.width * 0.14f
                                val watermarkHeight = bitmap.height * 0.015f
                                val watermark = Bitmap.createScaledBitmap(
                                    BitmapFactory.decodeResource(resources, R.drawable.basemap_watermark),
                                    watermarkWidth.toInt(), watermarkHeight.toInt(), false
                                )

                                val canvas = Canvas(bitmap)

                                // The pin is centred horizontally, and its top is one full pin
                                // height above the centre, so its tip lands on the centre.
                                val icoLeft = (bitmap.width / 2) - 30f / 2
                                val icoTop = (bitmap.height / 2) - 45f

                                // The right margin is a tenth of the watermark width; the top
                                // margin is a fixed 10 px.
                                val watermarkLeft = bitmap.width - watermarkWidth * 1.1f
                                val watermarkTop = 10f

                                canvas.drawBitmap(pinIcon, icoLeft, icoTop, Paint())
                                // onImageLoaded receives the URL, so the preview is fetched again
                                // by Glide into FacebookImageTarget, which ends the loading state.
                                onImageLoaded(url)
                                canvas.drawBitmap(watermark, watermarkLeft, watermarkTop, Paint())

                                // Writes markerImage<localId>.jpg at JPEG quality 90 into the
                                // app's external pictures folder, then exposes it through the
                                // app's FileProvider authority for the share buttons.
                                context?.let { context ->
                                    // Write to file for sending to other app.
                                    val file = File(
                                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                        "markerImage${marker.localId}.jpg"
                                    )

                                    val stream = FileOutputStream(file)
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                                    stream.flush()
                                    stream.close()

                                    fileUri = FileProvider.getUriForFile(
                                        context,
                                        "com.mobile.basemap.fileprovider",
                                        file
                                    )
                                }
                            }
                        })
                }


                // Track log
                3 -> {
                    // The first measurement is turned into a Track and its Stats. If either is
                    // null, the unlabelled return leaves setupImageView entirely.
                    context?.let { context ->
                        val track = activityLog.measurements[0].toTrack()
                        val trackStats = Stats.fromTrack(track)
                        if (track == null || trackStats == null)
                            return
                        setupTrackStats(track, trackStats)

                        textToShare = SocialSharingManager.createTrackLogText(
                            track, activityLog
                        )


                        // A photo is looked up only when the log carries a local or remote photo
                        // id above zero.
                        val imageModel = if (activityLog.photoLocalObjectId <= 0 && activityLog.photoObjectId <= 0)
                            null
                        else
                            mDataModel.getActivityPhotoByActivityLog(activityLog)

                        // The screenshot source is chosen in this order: the looked-up photo, the
                        // log's first photo, the first measurement's image if it has a local URI,
                        // and otherwise the track's own journal image path.
                        val trackScreenShot: String? = if (imageModel != null)
                            imageModel.getImagePathForJournal()
                        else {
                            val activityLogPhotos = activityLog.photos
                            val activityLogMeasurements = activityLog.measurements

                            if (activityLogPhotos != null && activityLogPhotos.isNotEmpty() && activityLogPhotos[0] != null)
                                activityLogPhotos[0].getImagePathForJournal()
                            else if (activityLogMeasurements != null && activityLogMeasurements.isNotEmpty() && activityLogMeasurements[0].getLocalImageUri(context) != null)
                                activityLogMeasurements[0].getImagePathForJournal(context)
                            else
                                track.getImagePathForJournal(requireContext())
                        }

                        // With no usable path the branch ends without scheduling a task.
                        if (trackScreenShot.isNullOrEmpty())
                            return@let


                        // A remote screenshot goes through Glide at 1600x1200 without caching and
                        // then TrackResourceTask after 1000 ms. A local one is decoded, oriented
                        // and given a watermark 28% by 3% here, then handled by TrackWatermarkTask
                        // after 1500 ms.
                        if (trackScreenShot.contains("https://")) {

                            Glide.with(context)
                                .asBitmap()
                                .load(trackScreenShot)
                                .apply(
                                    com.bumptech.glide.request.RequestOptions()
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                )
                                .into(object : CustomTarget<Bitmap>(1600, 1200) {
                                    override fun onLoadCleared(placeholder: Drawable?) {}

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        super.onLoadFailed(errorDrawable)
                                        activity?.supportFragmentManager?.popBackStack()

                                        BaseMapToast.makeText(context, R.string.marker_saved_successfully, Toast.LENGTH_LONG)
                                    }

                                    // The delay gives the now visible stats panel time to be laid
                                    // out; getBitmapFromView returns null for a view of zero size.
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {

                                        // Show the track data, so that we can screenshot it.
                                        mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails)
                                            .visibility = View.VISIBLE

                                        // Delay saving watermarked Image
                                        scheduleOnce(
                                            TrackResourceTask(this@SaveAndShareFragment, trackScreenShot, resource, context, track)
                                            ,
                                            1000
                                        )
                                    }
                                })

                        } else {
                            // Get Bitmap from file
                            val fragment = this@SaveAndShareFragment
                            // A missing or unreadable file gives null here; the null check comes
                            // after convertToMutable.
                            var bitmap: Bitmap? =
                                BitmapFactory.decodeFile(trackScreenShot)
                            val orientation: Int = FileUtil.getOrientation(trackScreenShot)

                            // Fix orientation
                            bitmap = FileUtil.convertToMutable(bitmap, orientation, context)
                            if (bitmap ==  null)
                                return@let

                            // Draw watermark
                            val watermarkWidth: Float = bitmap.width * 0.28f
                            val watermarkHeight: Float = bitmap.height * 0.03f
                            // Here the scaled watermark is also copied as a mutable ARGB_8888
                            // bitmap before the orientation handling.
                            var watermark: Bitmap? = Bitmap.createScaledBitmap(
                                BitmapFactory.decodeResource(
                                    resources,
                                    R.drawable.basemap_watermark
                                ),
                                watermarkWidth.toInt(), watermarkHeight.toInt(), false
                            ).copy(Bitmap.Config.ARGB_8888, true)

                            watermark = FileUtil.convertToMutable(watermark, orientation, context)

                            // The panel is shown before the 1500 ms task for the same layout
                            // reason as on the remote path.
                            if (watermark == null)
                                return@let

                            // Show the track data, so that we can screenshot it.
                            mRoot.findViewById<LinearLayout>(R.id.lytMainTrackDetails)
                                .visibility = View.VISIBLE

                            // Delay saving watermarked Image
                            scheduleOnce(
                                TrackWatermarkTask(
                                    fragment, trackScreenShot, bitmap, watermarkWidth, watermark, watermarkHeight, context, track
                                )
                                ,
                                1500
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Glide target used by onImageLoaded for URL previews, sized 1600x1200. On success it shows
     * the bitmap, hides the spinner and applies the ready state.
     */
    class FacebookImageTarget(private val fragment: SaveAndShareFragment) :
        CustomTarget<Bitmap>(1600, 1200) {

        override fun onLoadCleared(placeholder: Drawable?) {}

        /**
         * On failure it only shows a toast; the spinner and the loading state stay as they were.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            fragment.context?.let { context ->
                BaseMapToast.makeText(
                    context,
                    R.string.share_facebook_error_during_loading_image_from_url,
                    Toast.LENGTH_LONG
                )
            }
        }

        /**
         * Glide delivers this on the main thread, so the views are touched directly.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            fragment.mRoot.findViewById<ImageView>(R.id.ivLogImage)
                .setImageBitmap(resource)
            fragment.mRoot.findViewById<ProgressBar>(R.id.pbImageProgress)
                .visibility = View.GONE

            onLoadingComplete(fragment)
        }
    }

}

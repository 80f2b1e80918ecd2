/*
 * Lets the user place or edit a map marker or photo under a fixed crosshair, as an abstract bottom
 * sheet whose subclasses supply the save and log actions. onCreate injects the data model and
 * session manager, and onAttach binds the host activity as the listener. onCreateView then reads
 * the marker or image from the arguments, wires the shared buttons and draws the crosshair icon.
 * onStart hands an edited marker to MapController.removeEditingMarker and recenters the camera on
 * it, and onDetach tells the listener to tear the marker screen down. The active marker type lives
 * in MapController and is shared with the rest of the map; it decides which icon the crosshair and
 * the selector button show.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.gone
import com.mobile.basemap.map.MapController
import javax.inject.Inject

/**
 * Implements MarkerSelectorGroupListDialog.Listener so the selector dialog opened from the type
 * button can report its choice through onMarkerTypeChanged.
 */
abstract class MarkerFragment : BaseBottomSheetFragment(), View.OnClickListener, MarkerSelectorGroupListDialog.Listener {
    /**
     * Filled by netComponent.inject in onCreate; reading it earlier throws, as with any unset
     * lateinit.
     */
    @Inject
    protected lateinit var mDataModel: BasemapDataModel

    @Inject
    protected lateinit var mSessionManager: SessionManager

    /**
     * Set in onCreateView when the argument parcelable is not an ImageModel; when non-null,
     * onStart centers the camera on its position.
     */
    protected var markerModel: MarkerModel? = null
    protected var huntStandData: HuntStand? = null
    private var mView: View? = null
    private var activeMarkerType: MarkerType? = null
    /**
     * The raw argument object. Its runtime type decides whether imageModel or markerModel gets
     * set.
     */
    private var markerParcelable: Parcelable? = null
    protected var imageModel: ImageModel? = null
    private var shouldDisplayUpgradeButton = false
    protected var shouldDisplayDoneButton = false
    /**
     * Assigned in onAttach, so any listener call before attach throws.
     */
    protected lateinit var mListener: MarkerFragmentListener
    /**
     * Stays null unless the arguments contain EXTRA_USAGE_FILTER; it is passed unchanged to the
     * marker selector dialog.
     */
    protected var usageFilter: Int? = null

    /**
     * True only when MapController has an active type, this is not an image screen, and that
     * type's isHuntStand is set; onCreateView uses it to relabel the add button.
     */
    val isHuntStandMarker: Boolean
        get() = MapController.getActiveMarkerType() != null && markerFragmentType != MarkerFragmentType.AddImage && markerFragmentType != MarkerFragmentType.EditImage && MapController.getActiveMarkerType()!!.isHuntStand

    /**
     * Subclasses override this. Default does not match the image values, so the base class counts
     * as a marker screen for isHuntStandMarker.
     */
    open val markerFragmentType: MarkerFragmentType
        get() = MarkerFragmentType.Default

    /**
     * Reads and writes the etName field directly. Before onCreateView has inflated mView it
     * returns null and ignores writes.
     */
    var name: String?
        get() = if (mView != null) (mView!!.findViewById<View>(R.id.etName) as EditText).text.toString() else null
        set(name) {
            if (mView != null) {
                (mView!!.findViewById<View>(R.id.etName) as EditText).setText(name)
            }
        }

    /**
     * Same view-backed behaviour as name, on the etObjectNotes field.
     */
    var notes: String?
        get() = if (mView != null) (mView!!.findViewById<View>(R.id.etObjectNotes) as EditText).text.toString() else null
        set(notes) {
            if (mView != null) {
                (mView!!.findViewById<View>(R.id.etObjectNotes) as EditText).setText(notes)
            }
        }

    override fun showBottomSheetParalaxView(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application must be a BaseMap or the cast throws. If netComponent is null, injection
        // is skipped and the lateinit fields stay unset.
        val netComponent = (activity?.application as BaseMap).netComponent
        netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_marker, container, false)

        val upgradeButton = mView!!.findViewById<Button>(R.id.btnUpgrade)
        upgradeButton?.visibility = View.GONE

        // On re-creation the arguments are not read again, so the marker and image fields stay
        // null; onActivityCreated then pops the back stack for the same case.
        if (savedInstanceState != null) { // skip argument handling when re-created
            return mView
        }

        val args = arguments
        if (args != null) {
            markerParcelable = args.getParcelable(EXTRA_MARKER_MODEL)
            shouldDisplayUpgradeButton = args.getBoolean(EXTRA_DISPLAY_UPGRADE, false)
            shouldDisplayDoneButton = args.getBoolean(EXTRA_DISPLAY_DONE, false)
            // The containsKey check keeps usageFilter null when the key is absent, instead of it
            // becoming the default 0.
            if (args.containsKey(EXTRA_USAGE_FILTER)) {
                usageFilter = args.getInt(EXTRA_USAGE_FILTER, 0)
            }
        }


        if (markerParcelable != null) {
            // An image being edited shows the fixed photo icon at image-marker size with bottom
            // padding, in place of a marker-type icon.
            if (markerParcelable is ImageModel) {
                imageModel = markerParcelable as ImageModel
                val width = resources.getDimension(R.dimen.image_marker_width).toInt()
                val height = resources.getDimension(R.dimen.image_marker_height).toInt()
                Glide.with(this)
                        .load(R.drawable.icon_marker_photo)
                        .apply(RequestOptions()
                                .centerCrop()
                                .override(width, height))
                        .into(mView!!.findViewById(R.id.crosshairMarkerIcon))
                val imageView = mView!!.findViewById<ImageView>(R.id.crosshairMarkerIcon)
                imageView?.setPadding(0, 0, 0, resources.getDimension(R.dimen.image_marker_paddingBottom).toInt())
            } else {
                // Any other parcelable is cast to MarkerModel, so a different type here throws
                // ClassCastException.
                markerModel = markerParcelable as MarkerModel?
            }
        }

        // The crosshair's width and height are both forced to one dimension resource, overriding
        // the layout's values.
        val crossHairSize = resources.getDimension(R.dimen.map_crosshair_size).toInt()
        val crossHairImageView = mView!!.findViewById<View>(R.id.crosshair) as ImageView
        crossHairImageView.layoutParams.height = crossHairSize
        crossHairImageView.layoutParams.width = crossHairSize

        mView!!.findViewById<View>(R.id.imgButtonActiveMarkerType).setOnClickListener(this)

        // Save, Skip, Cancel, Add Marker and Next have no branch in this class's onClick, so they
        // do nothing unless a subclass overrides onClick.
        mView!!.findViewById<View>(R.id.btnSave).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.btnSkip).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.btnCancel).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.btnAddMarker).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.btnBack).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.btnStandNext).setOnClickListener(this)
        mView!!.findViewById<View>(R.id.mainFabMyLocation).setOnClickListener(this)
        if (isHuntStandMarker) {
            (mView!!.findViewById<View>(R.id.btnAddMarker) as Button).text = getString(R.string.whitetail_place_stand)
        }
        // In IGAAP builds the log button is hidden and gets no listener; onClick checks the same
        // flag again.
        if (BaseMap.isIgaapBuild()) {
            val button = mView!!.findViewById<Button>(R.id.btnAddLog)
            button.gone()
        } else {
            mView!!.findViewById<View>(R.id.btnAddLog).setOnClickListener(this)
        }



        // Only add-marker screens pick a default type when created; other screens keep whatever
        // type MapController already holds.
        if (this is AddMarkerFragment) {
            tryToSetActiveMarkerType()
        }

        return mView
    }

    /**
     * Returns true on every path. With no marker types loaded it returns before drawing the
     * crosshair. Otherwise, if the map is initialized and no type is active, it activates the type
     * the data model returns for id 0, when one exists.
     */
    protected fun tryToSetActiveMarkerType(): Boolean {
        if (mDataModel.markerTypes.size == 0) {
            return true
        }
        if (MapController.isInitialized && MapController.getActiveMarkerType() == null) {
            val defaultMarkerType = mDataModel.getMarkerType(0.toLong())
            if (defaultMarkerType != null) {
                MapController.setActiveMarkerType(defaultMarkerType)
            }
        }
        setCrosshairImageIcon()
        return true
    }

    /**
     * Updates both the shared MapController type and the local field, then redraws the crosshair
     * icons.
     */
    fun setCustomMarkerType(markerType: MarkerType) {
        MapController.setActiveMarkerType(markerType)
        activeMarkerType = markerType
        setCrosshairMarkerIcon()
    }

    private fun moveCamera(location: LatLng) {
        // The no-argument Handler posts to the current thread's looper. The same non-animated,
        // current-zoom recenter is posted twice, at 10 ms and at 300 ms.
        Handler().postDelayed({ MapController.centerCameraOnLocationCurrentZoom(location, false) }, 10)
        Handler().postDelayed({ MapController.centerCameraOnLocationCurrentZoom(location, false) }, 300)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement MarkerFragmentListener, otherwise attaching fails with
        // IllegalArgumentException.
        if (context is MarkerFragmentListener) {
            mListener = context

        } else {
            throw IllegalArgumentException("Parent activity must be an instance of " + MarkerFragmentListener::class.java.simpleName)
        }
        mListener.onBasemapSearchViewClose()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the fragment is restored from saved state, it pops the top back-stack entry instead
        // of showing the restored screen.
        if (savedInstanceState != null) {
            val manager = activity?.supportFragmentManager
            manager?.popBackStack()

        }

    }

    /**
     * Handles only the shared buttons; any other id falls through with no effect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgButtonActiveMarkerType -> showMarkerSelectorGroupDialog()
            R.id.btnAddLog -> if (!BaseMap.isIgaapBuild()) {
                onActivityLogClick()
            }
            R.id.btnUpgrade -> mListener.startSubscriptionsActivity()
            R.id.btnBack -> mListener.markerFragmentOnBack()
            R.id.mainFabMyLocation -> mListener.centerOnMyLocation(false)
        }
    }

    /**
     * Each subclass supplies what the log-activity button does.
     */
    abstract fun onActivityLogClick()

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only the first, so setupMarkerScreen(true) can be called
        // several times before the matching false in onDetach.
        mListener.setupMarkerScreen(true)
        if (markerParcelable != null) {
            // An existing marker being edited is handed to MapController.removeEditingMarker on
            // each start, before the camera moves.
            if (markerParcelable is MarkerModel) {
                MapController.removeEditingMarker((markerParcelable as MarkerModel?)!!)
            }

        }
        // onCreateView sets at most one of markerModel and imageModel, so normally only one of
        // these blocks posts camera moves.
        markerModel?.let {
            val location = it.position
            moveCamera(location)
        }

        imageModel?.let {
            val location = it.position
            moveCamera(location)
        }

    }

    override fun onMarkerTypeChanged(markerType: MarkerType) {
        activeMarkerType = markerType
        if (markerType != null) {
            setActiveMarkerType(markerType)
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener.setupMarkerScreen(false)
        // Map padding is reset after the listener has been told the marker screen is gone.
        MapController.setMapPadding()
    }

    private fun setActiveMarkerType(type: MarkerType) {
        MapController.setActiveMarkerType(type)
        setCrosshairMarkerIcon()
    }

    /**
     * The public entry point for redrawing the crosshair; tryToSetActiveMarkerType calls it after
     * choosing a default type.
     */
    fun setCrosshairImageIcon() {
        setCrosshairMarkerIcon()
    }

    /**
     * For AddImageFragment it shows the photo icon and hides the type selector button. Otherwise
     * it loads the active type's image twice, with full disk caching: once into the crosshair,
     * sized to the map-marker dimensions, and once into the selector button at natural size. With
     * no active type, neither icon changes.
     */
    private fun setCrosshairMarkerIcon() {
        if (this is AddImageFragment) {
            val width = resources.getDimension(R.dimen.image_marker_width).toInt()
            val height = resources.getDimension(R.dimen.image_marker_height).toInt()
            Glide.with(this)
                    .load(R.drawable.icon_marker_photo)
                    .apply(RequestOptions()
                            .centerCrop()
                            .override(width, height))
                    .into(mView!!.findViewById(R.id.crosshairMarkerIcon))
            val imageView = mView!!.findViewById<ImageView>(R.id.crosshairMarkerIcon)
            imageView?.setPadding(0, 0, 0, resources.getDimension(R.dimen.image_marker_paddingBottom).toInt())
            mView!!.findViewById<View>(R.id.imgButtonActiveMarkerType).visibility = View.GONE
        } else {
            var markerWidth = 0
            var markerHeight = 0
            val context = context
            if (context != null) {
                markerHeight = context.resources.getDimension(R.dimen.map_marker_height).toInt()
                markerWidth = context.resources.getDimension(R.dimen.map_marker_width).toInt()
            }

            val markerType = MapController.getActiveMarkerType()
            if (markerType != null) {
                val resourceFilepath = markerType.getImageFilePath(context)
                val mapMarkerRequestOptions = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(markerWidth, markerHeight)

                val buttonRequestOptions = RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)

                Glide.with(this)
                        .load(resourceFilepath).apply(mapMarkerRequestOptions)
                        .into(mView!!.findViewById(R.id.crosshairMarkerIcon))

                Glide.with(this).load(resourceFilepath).apply(buttonRequestOptions)
                        .into(mView!!.findViewById(R.id.imgButtonActiveMarkerType))

            }
        }
    }

    private fun showMarkerSelectorGroupDialog() {
        // The dialog opens only while the fragment is attached to an activity; the chosen type
        // comes back through onMarkerTypeChanged.
        val dialog = MarkerSelectorGroupListDialog.newInstance(usageFilter)
        activity?.let {
            dialog.show(it.supportFragmentManager, "MarkerSelectorGroupListDialog")
        }
    }

    /**
     * The values a subclass reports through markerFragmentType; AddImage and EditImage are the two
     * that exclude hunt-stand handling.
     */
    enum class MarkerFragmentType {
        AddMarker,
        EditMarker,
        AddImage,
        EditImage,
        Default
    }

    /**
     * Empty hooks that subclasses may override; the base class never calls them.
     */
    protected open fun markerFragmentGoBackToAddMarker() {

    }

    protected open fun markerFragmentGoToAddMarkerDetail() {

    }

    /**
     * The contract the host activity must meet; onAttach enforces it and the fragment drives map
     * and navigation changes through it.
     */
    interface MarkerFragmentListener : IBottomSheetFragmentListener {
        fun onLogActivityClickFromAddMarkerScreen(markerModel: Parcelable)
        fun onBasemapSearchViewClose()
        fun markerFragmentGoBackToAddMarker()
        fun markerFragmentOnBack()
        fun markerFragmentGoToAddMarkerDetail()
        fun centerOnMyLocation(animate: Boolean)
        fun setupEditMarkerFragment()
        fun tearDownEditMarkerFragment()
        fun startSubscriptionsActivity()
        fun getNewImageName(): String
        fun getNewMarkerName(): String
        fun getNewHuntStandName(): String
        fun setupMarkerScreen(isSetup: Boolean)
        fun onImageUpdateConfirmed(imageModel: ImageModel)
        fun onCancelImageEdit(imageModel: ImageModel)
        fun onLogActivityClickFromAddPhotoScreen(imageModel: Parcelable)
    }

    companion object {
        const val TAG = "MarkerFragment"
        const val EXTRA_MARKER_MODEL = "extra_marker_model"
        const val EXTRA_IMAGE_MODEL = "extra_image_model"
        const val EXTRA_DISPLAY_UPGRADE = "extra_display_upgrade"
        const val EXTRA_DISPLAY_DONE = "extra_display_done"
        const val EXTRA_USAGE_FILTER = "extra_usage_filter"
        const val REMOTE_MARKER_TYPE_ID = 89 //this is a remote ID, not local
    }
}

/*
 * Holds the state for viewing or editing a harvest or photo log and reads its setup from the
 * fragment arguments. onCreate must run first: it injects the cache manager and data model from
 * the application's component, then sets the edit mode and log kind and builds imageModel. Results
 * go back to the host through HarvestLogDetailsListener.
 *
 * Builds the details screen for a harvest or photo log tied to an image, doing all of its work in
 * onCreateView. The view first asks the listener for an existing ActivityLog for imageModel. It
 * then fills the header, photo, date, static map thumbnail, species and weapon rows, and the
 * hunt-type sections from one of three sources: that log in edit mode, values read from
 * harvestLogCacheManager for a new harvest, or the image's own coordinates for a new photo log.
 * Fields such as huntTypeId, speciesId, weaponId, mSelectedActivityId and locationToSave are set
 * here and stay on the fragment for later handlers. imageModel, listener, isHarvestLog and
 * isInEditMode must be set before the view is created, since onCreateView reads them at once.
 *
 * A Fragment for entering or editing the details of a photo or harvest log entry, which hands its
 * results to the host activity through HarvestLogDetailsListener. The host must implement that
 * interface, because onAttach casts the context to it, and onDetach reports whether the floating
 * button should come back. The helpers look up views from root, so root must be assigned before
 * any of them run. They share the imageModel, activityLog, displayDate and selectedPrivacyId
 * state. The date picker writes displayDate, and getData copies the form fields into imageModel
 * and wraps it in a HarvestLogObjectModel.
 *
 * Turns a harvest-log form into a typed record. Fields hold the selected hunt type, species,
 * weapon, image, location and privacy choice, and updateModel reads the inflated form through
 * root. It first fills a base HarvestLogObjectModel with these fields, then wraps it in a subtype
 * chosen by hunt type and adds that type's form values. Both root and imageModel are lateinit, so
 * they must be assigned before updateModel runs, or Kotlin throws
 * UninitializedPropertyAccessException.
 *
 * Shows and saves the details of either a harvest log or a photo log. For the save button, onClick
 * takes one of two paths chosen by isHarvestLog: the harvest path builds a harvest model and
 * writes species, weapon and hunt type into activityLog, while the photo path copies the form's
 * text into imageModel. Either path updates the existing entry when activityLog already has a
 * created value, and otherwise hands the new entry to the HarvestLogDetailsListener. Privacy and
 * activity choices come from dialogs opened here, with this fragment as their listener; listener,
 * activityLog, imageModel and root are lateinit and must be set before any click.
 *
 * Shows the details form for a harvest or photo log, built from an ImageModel and flags passed in
 * through the newInstance arguments. It draws the privacy choice as an icon and label, stores a
 * saved privacy id and closes the privacy dialog. When an activity is picked, it shows the
 * harvest-log switch only for activity id 1. Save, create, cancel and teardown requests go out
 * through HarvestLogDetailsListener. The root view, listener and imageModel are lateinit, so they
 * must be set before privacy updates or switch clicks use them.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.model.LatLng
import com.mobile.basemap.BaseMap
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.addEighthsPicker
import com.mobile.basemap.addLostFocusListener
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.common.HarvestUnitsUtil
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.BigGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.datamodel.harvest.SmallGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.TrappingLogObjectModel
import com.mobile.basemap.datamodel.harvest.UplandGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.WaterfowlLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.formatLongDate
import com.mobile.basemap.getNumber
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.utils.JSONUtils
import com.mobile.basemap.setDrawableEnd
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.utils.BaseMapToast
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import org.joda.time.DateTime

// Details screen of a harvest or photo log: the created view is filled in with the log fields,
// the images and the activity-specific sections.
/**
 * Serves as the click, privacy-UI and activity-type-selector listener, and keeps the selection
 * state that updateModel copies into the log model.
 */
class HarvestLogDetailsFragment : Fragment(), View.OnClickListener,
    PrivacySettingsFragment.UpdatePrivacyUIListener,
    ActivityTypeSelectorListDialog.Listener {
    val TAG = "HarvestLogDetails"

    private val CACHE_IS_EMPTY: Int = -1

    /**
     * Callbacks the host implements. The save calls pass the chosen display date, which may be
     * null, and getLogEntry looks up the activity log for a map object.
     *
     * Callbacks to the hosting component; within onCreateView only getLogEntry is called.
     *
     * Callbacks the host receives for saving, creating, updating or cancelling a log and for
     * leaving the details screen; the showFab flag goes with the teardown and cancel calls.
     */
    interface HarvestLogDetailsListener {
        fun onCreateHarvestLog(imageModel: ImageModel?, isHarvestLog: Boolean)
        fun onCancelHarvestLog(imageModel: ImageModel?)
        fun onUpdateHarvestLog()
        fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel?, displayDate: DateTime?)
        fun onSavePhotoLog(imageModel: ImageModel, displayDate: DateTime?)
        fun onHarvestLogDetailsTearDown(showFab: Boolean)
        fun onCancelOutOfObjectDetails(showFab: Boolean)
        /**
         * A null result is treated as "no log yet", which makes onCreateView create a fresh
         * ActivityLog and leave existingLog false.
         */
        fun getLogEntry(basemapObject: IBasemapObject?): ActivityLog?
    }

    /**
     * Set by the inject call in onCreate, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var harvestLogCacheManager: HarvestLogCacheManager

    @Inject
    lateinit var basemapDataModel: BasemapDataModel

    /**
     * When true, the view is filled from activityLog: its hunt type, species, weapon and the JSON
     * fields of the matching hunt-type section.
     *
     * Once a save on an already created log sets this true, nothing shown here sets it back to
     * false.
     */
    internal var isInEditMode: Boolean = false // distinguishes between edit log and add log flows
    /**
     * Inflated layout. Every lookup in onCreateView, and in the Glide callbacks that finish later,
     * goes through it, so it is assigned before any findViewById call.
     *
     * Every form lookup in updateModel goes through this view, so it must be the inflated layout
     * that holds the harvest-log fields.
     */
    lateinit var root: View
    /**
     * Image the log belongs to. It is passed to getLogEntry as the IBasemapObject key and supplies
     * the photo, the name field and, for a new photo log, the coordinates.
     *
     * Passed to the base model's constructor, so it must be set before any call to updateModel.
     */
    private lateinit var imageModel: ImageModel // the harvest log being edited or created
    /**
     * True only when getLogEntry returned a log. Then setExistingLogUI runs, and for harvest logs
     * the activity text view is initialised.
     */
    private var existingLog = false
    /**
     * Defaults to true. It picks the header word (HARVEST or PHOTO) and forces mSelectedActivityId
     * to 1. For a new log it also decides whether cached harvest values or the image's coordinates
     * are used.
     *
     * Starts true. The first call to toggleHarvestLogContent hides the content and sets this to
     * false, and every later call hands off to listener.onCreateHarvestLog instead.
     *
     * Picks the save path in onClick: true saves a harvest log, false saves a photo log.
     *
     * Starts true and is only ever set to false in this class, either by the first switch click or
     * by choosing any activity other than id 1.
     */
    internal var isHarvestLog = true
    /**
     * Passed to onHarvestLogDetailsTearDown when the fragment detaches, and set to false once the
     * create flow has been handed to the listener.
     *
     * Set to false once a harvest log is requested from the switch.
     */
    private var showFab = true

    // Activity data
    internal var mBasemapActivities: List<BasemapActivity>? = null // list of available activity types
    /**
     * Starts as the log's activityId but is always 1 for a harvest log. The harvest switch is
     * shown only when this is 1 and a hunt type is known.
     *
     * Matched against the ids in mBasemapActivities to label the activity text view; if no entry
     * matches, the select_activity prompt is shown.
     *
     * Activity chosen for a photo log; 0 means none, which blocks saving a new photo log.
     *
     * Stays 0 until onActivitySelected runs, so no activity counts as chosen before then.
     */
    internal var mSelectedActivityId = 0
    /**
     * The log returned by listener.getLogEntry, or a new empty ActivityLog when that call gives
     * null.
     */
    private lateinit var activityLog: ActivityLog // the existing activity log being edited
    private var displayDate: DateTime? = null // date chosen in the date picker
    /**
     * Host callbacks. Being lateinit, it must be assigned before onCreateView, or the first
     * getLogEntry call throws.
     *
     * Assigned in onAttach, so any call that reaches the listener before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: HarvestLogDetailsListener
    private var activityTypeSelectorListDialog: ActivityTypeSelectorListDialog? = null
    /**
     * State or province text. For a new harvest it is set from the cached state, and afterwards
     * the watcher added in onCreateView keeps it equal to the field's text.
     */
    private var locationToSave: String? = null


    // Activity log details
    /**
     * Stays 0 unless a species is found for the log or in the cache, in which case it takes that
     * species' id.
     */
    private var speciesId = 0
    /**
     * Stays 0 unless a weapon or trap is found for the log or in the cache, in which case it takes
     * that item's id.
     */
    private var weaponId = 0
    /**
     * Null until a hunt type is read from the log or the cache. While it is null, no hunt-type
     * section is configured and the harvest switch is not shown.
     *
     * When this is null or HuntTypeId.UNUSED_PLACEHOLDER, initActivityTextView hides
     * clHarvestLogContent.
     *
     * Picks which branch of updateModel runs; while it is null, updateModel returns null.
     */
    internal var huntTypeId: HuntTypeId? = null
    private var privacySettingsFragment: PrivacySettingsFragment? = null
    /**
     * getData copies this into imageModel.privacyID, and the locked gear drop branch in
     * setupClickListeners replaces it through setPrivacyUI(3).
     *
     * Starts at 2 and is copied unchanged into privacyId when no other selection has replaced it.
     *
     * Current privacy choice, starting at 2; it seeds the privacy dialog and is written to the log
     * or image on save.
     *
     * Starts at 2, the same id that setPrivacyUI draws as limited, and is overwritten by both
     * privacy callbacks.
     */
    private var selectedPrivacyId = 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent.inject(this)

        // With no arguments, imageModel stays null and the flags keep their defaults: not editing,
        // harvest log.
        val args = arguments
        if (args != null) {
            val parcelableModel: ImageModel? = args.getParcelable<ImageModel?>("args_image_model")
            isInEditMode = args.getBoolean("arg_edit_mode")
            // A missing flag counts as a harvest log, which matches the field's default.
            isHarvestLog = args.getBoolean("arg_is_harvest_log", true)
            if (isHarvestLog) {
                // A harvest log is always wrapped in a new HarvestLogObjectModel, even when the
                // bundle held no model, so imageModel is set on this path.
                imageModel = HarvestLogObjectModel(parcelableModel)
            } else {
                // A photo log keeps the passed model as it is, or falls back to a blank
                // ImageModel.
                imageModel = parcelableModel ?: ImageModel()
            }
        }
    }

    /**
     * Fills the whole view in one pass, and the order matters. The log and activity id are settled
     * first, then the hunt type, species and weapon are resolved, then the coordinates decide
     * whether a map thumbnail is loaded. The hunt-type sections come last because they depend on
     * huntTypeId and, in edit mode, on the log's JSON fields.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.harvest_marker_details_content, container, false)

        // A null result marks this as a new log.
        val logEntry = listener.getLogEntry(imageModel)
        existingLog = logEntry != null

        activityLog = logEntry ?: ActivityLog()
        // For a harvest log the stored id is overridden on the next lines; for example, a log with
        // activityId 3 opened as a harvest log is handled as activity 1.
        mSelectedActivityId = activityLog.activityId
        if (isHarvestLog) {
            mSelectedActivityId = 1
        }


        setupClickListeners()

        // One format string is used for both kinds of log, with the literal word HARVEST or PHOTO
        // chosen by isHarvestLog.
        root.findViewById<TextView>(R.id.tvHarvestLogHeaderLabel).text = getString(R.string.log_details_formatted, if (isHarvestLog) "HARVEST" else "PHOTO")
        // Falls back to a radius of 0, i.e. no rounding, when the fragment has no context.
        val cornerRadius = this.context?.resources?.getDimensionPixelSize(R.dimen.radius_button_corners) ?: 0
        val imageView = root.findViewById<ImageView>(R.id.ivHarvestLogImage)
        imageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        this.context?.let {
            // The photo is requested only while a context is attached. With no context, no request
            // is made and its progress bar is not touched.
            Glide.with(it)
                    .load(imageModel.getLocalImageUri(it))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).transform(RoundedCorners(cornerRadius)))
                    .listener(object : RequestListener<Drawable> {
                        // Both callbacks hide the photo spinner and return false. In Glide, false
                        // means the event is not consumed, so Glide still puts the image or the
                        // error drawable on the target.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            root.findViewById<ProgressBar>(R.id.progressBarLogImageView).gone()

                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            root.findViewById<ProgressBar>(R.id.progressBarLogImageView).gone()
                            return false
                        }
                    }).into(imageView)
        }
        val locationImageView = root.findViewById<ImageView>(R.id.ivHarvestLogLocation)
        locationImageView?.scaleType = ImageView.ScaleType.CENTER_CROP

        // Shared with setExistingLogUI, which may fill in the coordinates of an existing log
        val latitude = Ref.ObjectRef<Double>()
        // Both refs start with a null element. If a ref is still null at the map check below, no
        // thumbnail is requested.
        val longitude = Ref.ObjectRef<Double>()
        val dateView = root.findViewById<TextView>(R.id.tvHarvestLogDate)
        val saveView = root.findViewById<Button>(R.id.btnSaveHarvestLog)
        val huntTypeView = root.findViewById<TextView>(R.id.tvHarvestLogHuntType)
        val discardView = root.findViewById<Button>(R.id.btnDiscardHarvestLog)
        val speciesView = root.findViewById<TextView>(R.id.tvHarvestLogSpecies)
        // Species and weapon found for this log. When non-null, their ids are stored and their
        // icons loaded further down.
        var existingSpecies: SpeciesType? = null
        val weaponView = root.findViewById<TextView>(R.id.tvHarvestLogWeapon)
        var existingWeapon: Trap? = null
        // Edit mode reads everything from activityLog. Otherwise the date is the current time, and
        // the rest comes from the cache (harvest) or the image (photo).
        if (isInEditMode) {
            setExistingLogUI(this, latitude, longitude, dateView, saveView, discardView)
            // The stored huntTypeId is an index into HuntTypeId.values(), so it must lie between 0
            // and the enum size minus one, or this line throws.
            huntTypeId = HuntTypeId.values()[activityLog.huntTypeId]
            if (huntTypeId != null) {
                huntTypeView?.text = huntTypeId?.name
                // Species and weapon are looked up by the ids stored in the log. If a lookup
                // returns null, its text view is given null text.
                existingSpecies = harvestLogCacheManager.getHarvestSpeciesById(activityLog.speciesId)
                existingWeapon = harvestLogCacheManager.getHarvestWeaponById(activityLog.weaponId)
                speciesView?.text = existingSpecies?.name
                weaponView?.text = existingWeapon?.name
            }
        } else {
            // A new log shows the current time formatted by formatLongDate.
            val nowLong = DateTime.now().formatLongDate()
            dateView?.text = nowLong
            if (isHarvestLog) {
                // A new harvest takes its coordinates from the cached photo position. If none is
                // cached, both refs stay null and no map thumbnail is loaded.
                val harvestLogLatLng = harvestLogCacheManager.getHarvestLogPhotoLatLng()
                if (harvestLogLatLng != null) {
                    latitude.element = harvestLogLatLng.latitude
                    longitude.element = harvestLogLatLng.longitude
                }

                val state = harvestLogCacheManager.getHarvestLogState()

                if (state != null) {
                    // The field is filled before the text watcher is attached further down, so the
                    // watcher does not see this change and locationToSave is assigned directly on
                    // the next line.
                    root.findViewById<EditText>(R.id.etHarvestLogStateProvince).setText(state.name)
                    locationToSave = state.name
                }

                val huntType = harvestLogCacheManager.getHarvestLogHuntType()
                if(huntType != null) {
                    // Same index rule as in edit mode: the cached hunt type is used as an ordinal
                    // into HuntTypeId.values().
                    huntTypeId = HuntTypeId.values()[huntType]
                    if (huntTypeId != null) {
                        huntTypeView?.text = huntTypeId?.name
                        speciesView?.text = harvestLogCacheManager.getHarvestLogSpecies()
                        // The cache holds the species and trap as names, so each is matched by
                        // name within the cache for this hunt type's id. With no match,
                        // firstOrNull gives null: the text still shows the cached name, but
                        // speciesId or weaponId stays 0 and no icon loads.
                        existingSpecies = harvestLogCacheManager.getHarvestSpeciesCache(huntTypeId!!.id)?.firstOrNull { it.name == harvestLogCacheManager.getHarvestLogSpecies() }
                        weaponView?.text = harvestLogCacheManager.getHarvestLogTrap()
                        existingWeapon = harvestLogCacheManager.getHarvestTrapCache(huntTypeId!!.id)?.firstOrNull { it.name == harvestLogCacheManager.getHarvestLogTrap() }
                    }
                }
            } else {
                // A new photo log takes its position straight from the image.
                latitude.element = imageModel.latitude
                longitude.element = imageModel.longitude
            }
        }
        // If this harvest has a type, set the harvest switch if necessary:

        if (huntTypeId != null && mSelectedActivityId == 1) {
            root.findViewById<LinearLayout>(R.id.llHarvestLogSwitch)?.show()
            // The switch is checked when the hunt type's id is positive. An id of 0 leaves it
            // unchecked, and a missing id also falls back to 0.
            root.findViewById<SwitchCompat>(R.id.harvestLogSwitch)?.isChecked = (huntTypeId?.id ?: 0) > 0

            // Clicks go to onHarvestSwitchClick with this fragment and the switch view.
            root.findViewById<SwitchCompat>(R.id.harvestLogSwitch)?.setOnClickListener { view -> onHarvestSwitchClick(this, view) }
        }


        // Runs for any log found by getLogEntry, independently of the edit-mode branch above,
        // which may already have called setExistingLogUI.
        if (existingLog) {
            setExistingLogUI(this, latitude, longitude, dateView, saveView, discardView)
        }


        // Date, save and discard are shown in every mode.
        dateView?.show()
        saveView?.show()
        discardView?.show()
        // The map thumbnail needs both coordinates set and non-zero, so an unset ref or an exact
        // 0.0 counts as no location. For example, latitude 45.1 with longitude 0.0 requests
        // nothing.
        if (latitude.element != null && latitude.element != 0.0 && longitude.element != null && longitude.element != 0.0) {

            // load location image
            val STATIC_MAPS_API_KEY = "YOUR_STATIC_MAPS_API_KEY"
            // Asks Layer for a static map thumbnail URL centred on the coordinates, passing 500
            // and 700 as size arguments. The elements are unboxed here, which is possible because
            // the check above proved them non-null.
            val url = Layer.getStaticGoogleMapThumbnailUrl(LatLng(latitude.element, longitude.element), 500, 700, STATIC_MAPS_API_KEY)

            // Same pattern as the photo: both callbacks hide the location spinner and return
            // false, so Glide still handles the target.
            this.context?.let {
                Glide.with(it)
                        .load(url)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(object : RequestListener<Drawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                root.findViewById<ProgressBar>(R.id.progressBarLogImageViewLocation).gone()

                                return false
                            }

                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                root.findViewById<ProgressBar>(R.id.progressBarLogImageViewLocation).gone()

                                return false
                            }
                        })
                        .into(locationImageView)
            }
        }
        // The calendar icon is shown in every mode, and a tap calls onCalendarClick with this
        // fragment.
        val dateIcon = root.findViewById<ImageView>(R.id.ivHarvestLogCalendar)
        dateIcon?.show()
        dateIcon?.setOnClickListener { view -> onCalendarClick(this, view) }

        val activityView = root.findViewById<TextView>(R.id.tvHarvestLogActivity)
        // A harvest log always shows the hunting label. initActivityTextView is called only for an
        // existing harvest log and for every photo log.
        if (isHarvestLog) {
            activityView?.text = getString(R.string.harvest_activity_hunting)
            if(existingLog) {
                initActivityTextView(context, activityView, this)
            }
        } else {
            initActivityTextView(context, activityView, this)
        }

        val photoNameView = root.findViewById<EditText>(R.id.etHarvestLogPhoto)
        // The photo name field starts with the image's name.
        photoNameView.setText(imageModel.name)

        // Attached after the cached state was written, so it tracks only later edits. It copies
        // the whole field text into locationToSave after each change; the other two callbacks do
        // nothing.
        root.findViewById<EditText>(R.id.etHarvestLogStateProvince).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                locationToSave = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Only a found species sets speciesId and loads its icon. Without a context, the id is
        // still stored but the icon is skipped.
        if (existingSpecies != null) {
            speciesId = existingSpecies.id

            if (context != null) {
                Glide.with(context!!)
                        .load(existingSpecies.iconUrl)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                        .listener(SpeciesDrawableListener(speciesView))
                        .into(root.findViewById<ImageView>(R.id.speciesImageHolder))
            }
        }
        // Mirrors the species step: weaponId is set whenever a weapon was found, and its icon
        // loads only while a context is attached.
        if (existingWeapon != null) {
            weaponId = existingWeapon.id

            if (context != null) {
                Glide.with(context!!)
                        .load(existingWeapon.iconUrl)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter())
                        .listener(WeaponDrawableListener(weaponView, this))
                        .into(root.findViewById<ImageView>(R.id.weaponImageHolder))
            }
        }

        // Raw JSON of the hunt-type fields. In edit mode only, it is parsed with Gson into the
        // model class that matches the hunt type.
        val logFields = activityLog.logFieldsJson

        // Runs only when a hunt type was resolved. Each branch sets the visibility of all eight
        // type-specific views so that only that type's sections show. It then attaches unit
        // suffixes or eighths pickers to its inputs and, in edit mode, fills them from logFields.
        huntTypeId?.let { type ->

            val weightLbsPicker = root.findViewById<EditText>(R.id.etHarvestLogWeightLbs)
            // The shared pounds and ounces inputs get their suffixes for every hunt type,
            // including those whose weight group ends up hidden.
            weightLbsPicker.addLostFocusListener(" lbs")

            val weightOzPicker = root.findViewById<EditText>(R.id.etHarvestLogWeightOzs)
            weightOzPicker.addLostFocusListener(" oz")

            when (type) {
                // Big game hides the shared weight group. Its own weight, skull size, length, days
                // hunted, antler points and the antler and horn measures each get a unit suffix,
                // or an eighths picker for the fraction part.
                HuntTypeId.BigGame -> {
                        root.findViewById<View>(R.id.bigGameGroup).show()
                        root.findViewById<View>(R.id.uplandGameGroup).gone()
                        root.findViewById<View>(R.id.smallGameGroup).gone()
                        root.findViewById<View>(R.id.weightGroup).gone()
                        root.findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                        root.findViewById<View>(R.id.grpTotalHarvestedTrapping).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()

                        root.findViewById<View>(R.id.bigGameGroup).show()
                        // Each branch passes its own container id to inflateGenderOptions. In edit
                        // mode, selectGender is called only after this.
                        inflateGenderOptions(root, R.id.bigGameGenderOptions)
                        root.findViewById<EditText>(R.id.etBigGameWeight).addLostFocusListener(" lbs")
                        root.findViewById<EditText>(R.id.etBigGameSkullSize).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etBigGameLengthUnitsLarge).addLostFocusListener(" ft")
                        root.findViewById<EditText>(R.id.etBigGameLengthUnitsSmall).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etBigGameLengthFractions).addEighthsPicker()
                        root.findViewById<EditText>(R.id.etBigGameDaysHunted).addLostFocusListener(" days")
                        root.findViewById<EditText>(R.id.etBigGameAntlerPtsLeft).addLostFocusListener(" pts")
                        root.findViewById<EditText>(R.id.etBigGameAntlerPtsRight).addLostFocusListener(" pts")

                        // Antlers
                        root.findViewById<EditText>(R.id.etBigGameAntlerSpreadUnits).addLostFocusListener(" in")
                        root.findViewById<EditText>(R.id.etBigGameAntlerSpreadFractions).addEighthsPicker()

                        root.findViewById<EditText>(R.id.etBigGameGrossScoreUnits).addLostFocusListener(" in")
                        root.findViewById<EditText>(R.id.etBigGameGrossScoreFractions).addEighthsPicker()

                        root.findViewById<EditText>(R.id.etBigGameNetScoreUnits).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etBigGameNetScoreFractions).addEighthsPicker()

                        root.findViewById<EditText>(R.id.etBigGameHornCircumferenceUnits).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etBigGameHornCircumferenceFractions).addEighthsPicker()

                        root.findViewById<EditText>(R.id.etBigGameHornLengthUnits).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etBigGameHornLengthFractions).addEighthsPicker()

                        root.findViewById<EditText>(R.id.etBigGameHornSpreadUnits).addLostFocusListener(" in")
                        root.findViewById<EditText>(R.id.etBigGameHornSpreadFractions).addEighthsPicker()

                        if(isInEditMode) {
                            // Gson maps the stored JSON onto BigGameLogObjectModel. Each nullable
                            // field read below is applied only when it holds a value.
                            val bigGameLogModel = JSONUtils.GSON.fromJson(logFields, BigGameLogObjectModel::class.java)
                            root.findViewById<EditText>(R.id.etBigGameUnitGmu).setText(bigGameLogModel.unit)

                            bigGameLogModel.entry?.let { entry ->
                                when(entry) {
                                    // The stored entry is compared with localized strings. A value
                                    // matching neither leaves both radio buttons unchecked, and
                                    // with no context getString yields null, so nothing matches.
                                    context?.getString(R.string.over_the_counter) -> root.findViewById<RadioButton>(R.id.rbEntryOptionOverTheCounter)?.isChecked = true

                                    context?.getString(R.string.limited_entry) -> root.findViewById<RadioButton>(R.id.rbEntryOptionLimited)?.isChecked = true
                                }
                            }

                            // Weights above 1 use the plural string and anything else the
                            // singular. toInt truncates: 250.7 shows 250 with the plural, and 0.5
                            // shows 0 with the singular.
                            bigGameLogModel.weight?.let { weight ->
                                if(weight > 1) {
                                    root.findViewById<EditText>(R.id.etBigGameWeight).setText(context?.getString(R.string.harvest_log_pounds, weight.toInt()))
                                    
                                }
                                else {
                                    root.findViewById<EditText>(R.id.etBigGameWeight).setText(context?.getString(R.string.harvest_log_pound, weight.toInt()))
                                    
                                }
                            }

                            // Same rule as weight. For example, 1.9 is above 1, so it takes the
                            // plural string yet displays 1 after truncation.
                            bigGameLogModel.skullSize?.let { skullSize ->
                                if(skullSize > 1) {
                                    root.findViewById<EditText>(R.id.etBigGameSkullSize).setText(
                                            context?.getString(R.string.harvest_log_inches, skullSize.toInt())
                                    )
                                    
                                }
                                else {
                                    root.findViewById<EditText>(R.id.etBigGameSkullSize).setText(
                                            context?.getString(R.string.harvest_log_inch, skullSize.toInt())
                                    )
                                    
                                }
                            }

                            // The stored length is split into three parts for the feet, inches and
                            // eighths fields. A null result sets all three to empty text.
                            val lengthFragments = HarvestUnitsUtil.getLengthFragments(bigGameLogModel.length)
                            root.findViewById<EditText>(R.id.etBigGameLengthUnitsLarge).setText(lengthFragments?.first)
                            root.findViewById<EditText>(R.id.etBigGameLengthUnitsSmall).setText(lengthFragments?.second)
                            root.findViewById<EditText>(R.id.etBigGameLengthFractions).setText(lengthFragments?.third)

                            // Counts of 0 or 1 take the singular string and every other count the
                            // plural; for example, 0 uses the singular and 2 the plural.
                            bigGameLogModel.daysHunted?.let { daysHunted ->
                                if(daysHunted == 0 || daysHunted == 1) {
                                    root.findViewById<EditText>(R.id.etBigGameDaysHunted).setText(
                                            context?.getString(R.string.harvest_log_day, daysHunted)
                                    )
                                    
                                }
                                else {
                                    root.findViewById<EditText>(R.id.etBigGameDaysHunted).setText(
                                            context?.getString(R.string.harvest_log_days, daysHunted)
                                    )
                                    
                                }
                            }

                            // Antler points follow the same rule, where 0 or 1 is singular,
                            // applied to the left side here and to the right side below.
                            bigGameLogModel.antlerPTSL?.let { leftAntlerPoints ->
                                if(leftAntlerPoints == 0 || leftAntlerPoints == 1) {
                                    root.findViewById<EditText>(R.id.etBigGameAntlerPtsLeft).setText(
                                            context?.getString(R.string.harvest_log_pt, leftAntlerPoints)
                                    )
                                    
                                }
                                else {
                                    root.findViewById<EditText>(R.id.etBigGameAntlerPtsLeft).setText(
                                            context?.getString(R.string.harvest_log_pts, leftAntlerPoints)
                                    )
                                    
                                }
                            }

                            bigGameLogModel.antlerPTSR?.let { rightAntlerPoints ->
                                if(rightAntlerPoints == 0 || rightAntlerPoints == 1) {
                                    root.findViewById<EditText>(R.id.etBigGameAntlerPtsRight).setText(
                                            context?.getString(R.string.harvest_log_pt, rightAntlerPoints)
                                    )
                                    
                                }
                                else {
                                    root.findViewById<EditText>(R.id.etBigGameAntlerPtsRight).setText(
                                            context?.getString(R.string.harvest_log_pts, rightAntlerPoints)
                                    )
                                    
                                }
                            }

                            // Marks the stored sex among the gender options inflated for this
                            // branch.
                            selectGender(bigGameLogModel.sex)

                            // Short measures split into two parts, whole units and eighths, which
                            // fill a units field and its eighths picker field. A null result
                            // leaves both empty.
                            val antlerSpread = HarvestUnitsUtil.getLengthFragmentsShort(bigGameLogModel.antlerSpread)
                            root.findViewById<EditText>(R.id.etBigGameAntlerSpreadUnits).setText(antlerSpread?.first)
                            root.findViewById<EditText>(R.id.etBigGameAntlerSpreadFractions).setText(antlerSpread?.second)

                            val grossScore = HarvestUnitsUtil.getLengthFragmentsShort(bigGameLogModel.grossScore)
                            root.findViewById<EditText>(R.id.etBigGameGrossScoreUnits).setText(grossScore?.first)
                            root.findViewById<EditText>(R.id.etBigGameGrossScoreFractions).setText(grossScore?.second)

                            val netScore = HarvestUnitsUtil.getLengthFragmentsShort(bigGameLogModel.netScore)
                            root.findViewById<EditText>(R.id.etBigGameNetScoreUnits).setText(netScore?.first)
                            root.findViewById<EditText>(R.id.etBigGameNetScoreFractions).setText(netScore?.second)

                            // Antler type is matched against localized strings the same way as
                            // entry. With no match, neither option is checked.
                            bigGameLogModel.antlers?.let { antlers ->
                                when(antlers) {
                                    context?.getString(R.string.typical) -> root.findViewById<RadioButton>(R.id.rbAntlerOptionTypical)?.isChecked = true

                                    context?.getString(R.string.non_typical) -> root.findViewById<RadioButton>(R.id.rbAntlerOptionNonTypical)?.isChecked = true
                                }
                            }

                            val hornLength = HarvestUnitsUtil.getLengthFragmentsShort(bigGameLogModel.hornLength)
                            root.findViewById<EditText>(R.id.etBigGameHornLengthUnits).setText(hornLength?.first)
                            root.findViewById<EditText>(R.id.etBigGameHornLengthFractions).setText(hornLength?.second)

                            val hornCircumference = HarvestUnitsUtil.getLengthFragmentsShort(bigGameLogModel.hornCircumference)
                            root.findViewById<EditText>(R.id.etBigGameHornCircumferenceUnits).setText(hornCircumference?.first)
                            root.findViewById<EditText>(R.id.etBigGameHornCircumferenceFractions).setText(hornCircumference?.second)

                            val hornSpread = HarvestUnitsUtil.getLengthFragmentsShort(bigGameLogModel.hornSpread)
                            root.findViewById<EditText>(R.id.etBigGameHornSpreadUnits).setText(hornSpread?.first)
                            root.findViewById<EditText>(R.id.etBigGameHornSpreadFractions).setText(hornSpread?.second)

                            // Gear comments are copied as stored.
                            root.findViewById<EditText>(R.id.etBigGameGear).setText(bigGameLogModel.gearComments)
                        }
                }
                // Upland game and turkey share one branch: the weight and total-harvested groups
                // show alongside beard and spur lengths.
                HuntTypeId.UplandGame, HuntTypeId.Turkey -> {
                        root.findViewById<View>(R.id.bigGameGroup).gone()
                        root.findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()
                        root.findViewById<View>(R.id.smallGameGroup).gone()
                        root.findViewById<View>(R.id.grpTotalHarvestedTrapping).show()
                        root.findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                        root.findViewById<View>(R.id.weightGroup).show()
                        root.findViewById<View>(R.id.uplandGameGroup).show()
                        // Moving focus down from the total-harvested field goes to the beard
                        // length units field.
                        root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).nextFocusDownId = R.id.etHarvestLogBeardLengthUnits
                        inflateGenderOptions(root, R.id.uplandGameGenderOptions)

                        root.findViewById<EditText>(R.id.etHarvestLogBeardLengthUnits).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etHarvestLogBeardLengthFractions).addEighthsPicker()

                        root.findViewById<EditText>(R.id.etHarvestLogSpurLengthUnits).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etHarvestLogSpurLengthFractions).addEighthsPicker()

                        if(isInEditMode) {
                            val uplandLogModel = JSONUtils.GSON.fromJson(logFields, UplandGameLogObjectModel::class.java)
                            // Weight splits into pounds and ounces fields. Spur and beard lengths
                            // each split into units and eighths.
                            val weightFragments = HarvestUnitsUtil.getWeightFragments(uplandLogModel.weight)
                            val spurFragments = HarvestUnitsUtil.getLengthFragmentsShort(uplandLogModel.spurLength)
                            val beardFragments = HarvestUnitsUtil.getLengthFragmentsShort(uplandLogModel.beardLength)
                            root.findViewById<EditText>(R.id.etHarvestLogWeightLbs).setText(weightFragments?.first)
                            root.findViewById<EditText>(R.id.etHarvestLogWeightOzs).setText(weightFragments?.second)
                            // total?.toString() gives null when no total is stored, so the field
                            // is left empty.
                            root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).setText(uplandLogModel.total?.toString())

                            root.findViewById<EditText>(R.id.etHarvestLogBeardLengthUnits).setText(beardFragments?.first)
                            root.findViewById<EditText>(R.id.etHarvestLogBeardLengthFractions).setText(beardFragments?.second)

                            root.findViewById<EditText>(R.id.etHarvestLogSpurLengthUnits).setText(spurFragments?.first)
                            root.findViewById<EditText>(R.id.etHarvestLogSpurLengthFractions).setText(spurFragments?.second)

                            selectGender(uplandLogModel.sex)
                        }
                }
                // Waterfowl shows only its own group, its own sex label and gender options. The
                // shared weight and trapping total groups are hidden.
                HuntTypeId.Waterfowl -> {
                        root.findViewById<View>(R.id.bigGameGroup).gone()
                        root.findViewById<View>(R.id.uplandGameGroup).gone()
                        root.findViewById<View>(R.id.smallGameGroup).gone()
                        root.findViewById<View>(R.id.weightGroup).invisible()
                        root.findViewById<View>(R.id.grpTotalHarvestedTrapping).invisible()
                        root.findViewById<View>(R.id.harvestWaterfowlGroup).show()
                        root.findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).show()

                        inflateGenderOptions(root, R.id.clWaterfowlGenderOptions)

                        if(isInEditMode) {
                            // In edit mode, only the sex and the waterfowl total are restored from
                            // the JSON.
                            val waterfowlLogModel = JSONUtils.GSON.fromJson(logFields, WaterfowlLogObjectModel::class.java)
                            selectGender(waterfowlLogModel.sex)
                            root.findViewById<EditText>(R.id.etHarvestLogTotalHarvestedWaterfowl).setText(waterfowlLogModel.total?.toString())
                        }
                }
                // Small game uses the shared weight group plus a three-part length made of feet,
                // inches and eighths.
                HuntTypeId.SmallGame -> {
                        root.findViewById<View>(R.id.bigGameGroup).gone()
                        root.findViewById<View>(R.id.uplandGameGroup).gone()
                        root.findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                        root.findViewById<View>(R.id.grpTotalHarvestedTrapping).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()
                        root.findViewById<View>(R.id.weightGroup).show()
                        root.findViewById<View>(R.id.smallGameGroup).show()

                        root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthUnitsLarge).addLostFocusListener(" ft")
                        root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthUnitsSmall).addLostFocusListener(" inches")
                        root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthFractions).addEighthsPicker()

                        inflateGenderOptions(root, R.id.smallGameGenderOptions)

                        if(isInEditMode) {
                            val smallGameLogModel = JSONUtils.GSON.fromJson(logFields, SmallGameLogObjectModel::class.java)
                            val weightFragments = HarvestUnitsUtil.getWeightFragments(smallGameLogModel.weight)
                            // Weight fills the shared pounds and ounces fields; the length triple
                            // fills the small-game feet, inches and eighths fields.
                            val lengthFragments = HarvestUnitsUtil.getLengthFragments(smallGameLogModel.length)
                            root.findViewById<EditText>(R.id.etHarvestLogWeightLbs).setText(weightFragments?.first)
                            root.findViewById<EditText>(R.id.etHarvestLogWeightOzs).setText(weightFragments?.second)

                            root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthUnitsLarge).setText(lengthFragments?.first)
                            root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthUnitsSmall).setText(lengthFragments?.second)
                            root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthFractions).setText(lengthFragments?.third)

                            selectGender(smallGameLogModel.sex)
                        }
                }
                // Trapping shows the shared weight group, the total harvested field and its own
                // sex label. Its gender options go into rgHarvestTrapping.
                HuntTypeId.Trapping -> {
                        root.findViewById<View>(R.id.bigGameGroup).gone()
                        root.findViewById<View>(R.id.uplandGameGroup).gone()
                        root.findViewById<View>(R.id.smallGameGroup).gone()
                        root.findViewById<View>(R.id.weightGroup).show()
                        root.findViewById<View>(R.id.tvHarvestLogTrappingSexLabel).show()
                        root.findViewById<View>(R.id.grpTotalHarvestedTrapping).show()
                        root.findViewById<View>(R.id.harvestWaterfowlGroup).invisible()
                        root.findViewById<View>(R.id.tvHarvestLogSexLabelWaterfowl).invisible()
                        inflateGenderOptions(root, R.id.rgHarvestTrapping)

                        if(isInEditMode) {
                            // Restores weight, total harvested and sex from the trapping model. A
                            // null total or weight split leaves the matching fields empty.
                            val trappingLogModel = JSONUtils.GSON.fromJson(logFields, TrappingLogObjectModel::class.java)
                            val weightFragments = HarvestUnitsUtil.getWeightFragments(trappingLogModel.weight)
                            root.findViewById<EditText>(R.id.etHarvestLogWeightLbs).setText(weightFragments?.first)
                            root.findViewById<EditText>(R.id.etHarvestLogWeightOzs).setText(weightFragments?.second)
                            root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).setText(trappingLogModel.total?.toString())
                            selectGender(trappingLogModel.sex)
                        }
                }
                else -> {}
            }
        }

        // The same view is held in root, which the Glide callbacks started above keep using after
        // this returns.
        return root
    }

    /**
     * Fills the form from an existing activityLog, so both lateinit fields imageModel and
     * activityLog must already be set. The ObjectRef parameters return the coordinates from
     * imageModel to the caller. locationToSave is copied from the log's state, so a save keeps
     * that state unless the user edits it.
     */
    private fun setExistingLogUI(
            fragment: HarvestLogDetailsFragment,
            latitude: Ref.ObjectRef<Double>,
            longitude: Ref.ObjectRef<Double>,
            tvHarvestLogDate: TextView?,
            btnSaveHarvest: Button?,
            btnCancelHarvest: Button?) {
        fragment.setPrivacyUI(fragment.activityLog.visibilityId)

        latitude.element = fragment.imageModel.latitude
        longitude.element = fragment.imageModel.longitude
        tvHarvestLogDate?.text =
                fragment.activityLog.displayDateFormatted
        btnSaveHarvest?.text =
                fragment.getString(R.string.save)
        btnCancelHarvest?.text =
                fragment.getString(R.string.cancel)
        val etHarvestLogStateProvince: EditText =
                fragment.root
                        .findViewById(R.id.etHarvestLogStateProvince)
        etHarvestLogStateProvince.setText(
                fragment.activityLog.state)
        fragment.locationToSave =
                fragment.activityLog.state
    }

    private fun toggleHarvestLogContent(view: View) {
        if(isHarvestLog) {
            root.findViewById<ConstraintLayout>(R.id.clHarvestLogContent)?.gone()
            isHarvestLog = false
        } else {
            listener.onCreateHarvestLog(imageModel, isHarvestLog)
            showFab = false
        }
    }

    private fun showDatePicker(view: View) {
        // Passes onDateSelected as the callback, so the chosen date flows into displayDate and the
        // date label.
        HarvestLogDatePickerDialog(view.context, ::onDateSelected).show()
    }

    private fun initActivityTextView(
            context: Context?,
            activityTextView: TextView?,
            fragment: HarvestLogDetailsFragment
    ) {
        // The caret drawable is added only when a context is available, but the click listener
        // below is attached either way.
        context?.let { context ->
            activityTextView?.setDrawableEnd(
                    ContextCompat.getDrawable(context, R.drawable.caret_down_solid_808080)
            )
        }

        activityTextView?.setSafeOnClickListener { fragment.launchActivitiesFragment() }

        // if the hunt type is missing or unused, remove harvest log fields from the UI
        if (fragment.huntTypeId == null || fragment.huntTypeId == HuntTypeId.UNUSED_PLACEHOLDER) {
            val harvestLogContent =
                    fragment.root.findViewById<ConstraintLayout>(R.id.clHarvestLogContent)
            harvestLogContent?.gone()
        }

        // Takes the first activity whose id matches. If the list is null or nothing matches, the
        // label falls back to the prompt string.
        val selectedBasemapActivity = fragment.mBasemapActivities
                ?.filter { basemapActivity -> basemapActivity.id == fragment.mSelectedActivityId }
                ?.firstOrNull()

        activityTextView?.text =
                selectedBasemapActivity?.name ?: fragment.getString(R.string.select_activity)

        // when adding a new log that is not a harvest log, take the user straight to the activities screen
        if (!fragment.isInEditMode && !fragment.isHarvestLog) {
            fragment.launchActivitiesFragment()
        }
    }

    private fun inflateGenderOptions(rootView: View?, viewID: Int){
        val parent = rootView?.findViewById<ConstraintLayout>(viewID)
        // The view is inflated with attachToRoot false so it gets the parent's layout params, and
        // addView below attaches it. If the parent is not found, the inflated view is thrown away.
        val genderRadioView = layoutInflater.inflate(
                R.layout.harvest_log_gender_radio_group,
                parent,
                false
        )
        parent?.addView(genderRadioView)
        parent?.show()
    }

    private fun selectGender (genderStr: String?){
        // Compares against localized string resources, so a value that matches neither leaves both
        // radio buttons unchecked.
        if (genderStr == context?.getString(R.string.male)){
            val male = root.findViewById<RadioButton>(R.id.rbGenderOptionMale)
            male?.isChecked = true
        } else if (genderStr == context?.getString(R.string.female)){
            val female = root.findViewById<RadioButton>(R.id.rbGenderOptionFemale)
            female?.isChecked = true
        }
    }

    fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
        // The picker's month is zero-based and Joda's is one-based, so month 0 becomes month 1
        // (January). The time of day is kept from now.
        val date = DateTime.now()
                .withYear(year)
                .withMonthOfYear(month + 1)
                .withDayOfMonth(dayOfMonth)

        displayDate = date
        root.findViewById<TextView>(R.id.tvHarvestLogDate).text = date.formatLongDate()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Throws ClassCastException if the host does not implement HarvestLogDetailsListener.
        listener = context as HarvestLogDetailsListener
    }

    override fun onDetach() {
        super.onDetach()
        listener.onHarvestLogDetailsTearDown(showFab)
    }

    private fun setupClickListeners() {
        val btnSaveHarvestLog = root.findViewById<Button>(R.id.btnSaveHarvestLog)
        val btnCancelHarvestLog = root.findViewById<Button>(R.id.btnCancelHarvestLog)
        val btnPrivacySetting = root.findViewById<TextView>(R.id.btnPrivacySetting)

        // saving harvest log
        btnSaveHarvestLog?.setOnClickListener(this)

        // cancel out of harvest log
        btnCancelHarvestLog?.setOnClickListener { onCancelClick(this, it) }

        // view privacy settings options
        // when a gear drop id is set for the photo, lock the privacy setting
        if (basemapDataModel.getGearDropPostAPhotoGearDropId() == -1) {
            // With no gear drop id the privacy button stays interactive. Otherwise the branch
            // below removes its listener and shows a padlock, which fixes the value at 3.
            btnPrivacySetting.setOnClickListener(this)
        } else {
            setPrivacyUI(3)
            btnPrivacySetting.setOnClickListener(null)
            btnPrivacySetting.setDrawableEnd(activity?.getDrawable(R.drawable.ic_padlock))
        }
    }

    private fun onCancelClick(fragment: HarvestLogDetailsFragment, view: View){
        (fragment.activity as MainActivity).apply {
            if (this.fromCompassMode) {
                this.bottomNavigationController.setCompassMode()
                this.fromCompassMode = false
            }
        }
        // The flag is read before the clear calls below reset it. The imageModel is passed back
        // only when the photo was being added from the harvest log flow.
        val isAddingPhotoFromHarvestLog = fragment.basemapDataModel.isAddingPhotoFromHarvestLog
        fragment.basemapDataModel.clearPostAPhotoSharedPreferences()
        fragment.basemapDataModel.isAddingPhotoFromHarvestLog = false
        fragment.listener.onCancelHarvestLog(if (isAddingPhotoFromHarvestLog) fragment.imageModel else null)
    }

    private fun onHarvestSwitchClick(fragment: HarvestLogDetailsFragment, view: View) {
        // The harvest switch toggles the harvest content: the first click hides it, a later one
        // hands the create flow to the listener.
        fragment.toggleHarvestLogContent(view)
    }

    private fun onCalendarClick(fragment: HarvestLogDetailsFragment, view: View) {
        // The calendar icon opens the date picker, whose choice goes to onDateSelected.
        fragment.showDatePicker(view)
    }

    private fun getData(): IBasemapObject {

        // Writes the form values into the shared imageModel before wrapping it. The activity id
        // falls back to 0 when the cache holds no hunt type.
        imageModel.name = root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
        imageModel.notes = root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
        imageModel.setPrivacyID(selectedPrivacyId)
        imageModel.setActivityID(harvestLogCacheManager.getHarvestLogHuntType() ?: 0)

        return HarvestLogObjectModel(imageModel)
    }

    // Reads the form fields and builds the matching harvest log model for the
    // selected hunt type.
    private fun updateModel(): HarvestLogObjectModel? {
        // The shared fields are set once on this base object, and each branch hands it to its
        // subtype's constructor instead of repeating them.
        val harvestLogObject =
            HarvestLogObjectModel(this.imageModel)

        // A null hunt type is stored as 0 here, but the when below then returns null, so this base
        // object is discarded.
        harvestLogObject.huntTypeId = huntTypeId?.id ?: 0
        harvestLogObject.speciesId = speciesId
        harvestLogObject.weaponId = weaponId
        harvestLogObject.privacyId = selectedPrivacyId
        harvestLogObject.state = locationToSave

        // Falls back to -1 when the group is absent, and checkedRadioButtonId is also -1 when
        // nothing is checked; findViewById(-1) gives null, so sex ends up null through the safe
        // calls.
        val selectedSexId: Int =
            root.findViewById<RadioGroup>(R.id.rgGenderOptions)?.checkedRadioButtonId ?: -1

        // Hunt types with no branch, and a null huntTypeId, reach the else case and return null,
        // so callers must handle a null model.
        when (huntTypeId) {
            HuntTypeId.Trapping -> {
                val model =
                    TrappingLogObjectModel(
                        harvestLogObject
                    )

                // toIntOrNull makes blank or non-numeric text null, for example "12" gives 12 and
                // "abc" gives null, rather than throwing.
                model.total =
                    root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).text?.toString()?.toIntOrNull()

                // Pounds and ounces come from separate fields, and HarvestUnitsUtil.getTotalWeight
                // merges them into the single weight value.
                val weightLbs: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogWeightLbs).getNumber()
                val weightOzs: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogWeightOzs).getNumber()
                model.weight =
                    HarvestUnitsUtil.getTotalWeight(weightLbs, weightOzs)

                // Stores the checked button's label text, not its id, so changing button labels
                // changes the saved value.
                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()

                // text.toString() yields an empty string for a blank field, so name and notes are
                // never null in this branch.
                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            // Waterfowl reads its total from its own field, etHarvestLogTotalHarvestedWaterfowl,
            // and records no weight or length.
            HuntTypeId.Waterfowl -> {
                val model =
                    WaterfowlLogObjectModel(
                        harvestLogObject
                    )

                model.total =
                    root.findViewById<EditText>(R.id.etHarvestLogTotalHarvestedWaterfowl).text?.toString()?.toIntOrNull()

                // Looks the gender group up again here instead of reusing selectedSexId, but still
                // resolves the checked button's label the same way.
                model.sex =
                    root.findViewById<RadioButton>(
                        root.findViewById<RadioGroup>(R.id.rgGenderOptions).checkedRadioButtonId
                    )?.text?.toString()

                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            // Upland game and turkey share one branch and both produce an UplandGameLogObjectModel
            // with beard and spur lengths.
            HuntTypeId.UplandGame, HuntTypeId.Turkey -> {
                val model =
                    UplandGameLogObjectModel(
                        harvestLogObject
                    )

                // Each length is entered as whole units plus a fraction field, and
                // HarvestUnitsUtil.getTotalLengthShort combines the pair into one value.
                val beardLengthUnits: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogBeardLengthUnits).getNumber()
                val beardLengthFractions: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogBeardLengthFractions).getNumber()
                model.beardLength =
                    HarvestUnitsUtil.getTotalLengthShort(beardLengthUnits, beardLengthFractions)

                // Spur length uses the same units-plus-fraction pattern as beard length.
                val spurLengthUnits: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogSpurLengthUnits).getNumber()
                val spurLengthFractions: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogSpurLengthFractions).getNumber()
                model.spurLength =
                    HarvestUnitsUtil.getTotalLengthShort(spurLengthUnits, spurLengthFractions)

                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()
                model.total =
                    root.findViewById<EditText>(R.id.etHarvestLogTotalHarvested).text?.toString()?.toIntOrNull()

                // Weight reads the same pound and ounce fields as the trapping branch.
                val weightLbs: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogWeightLbs).getNumber()
                val weightOzs: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogWeightOzs).getNumber()
                model.weight =
                    HarvestUnitsUtil.getTotalWeight(weightLbs, weightOzs)

                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            // Big game fills the most fields, from measurements and scores to entry type, antlers,
            // unit and gear notes.
            HuntTypeId.BigGame -> {
                val model =
                    BigGameLogObjectModel(
                        harvestLogObject
                    )

                // Horn length and horn spread each combine a units field with a fraction field.
                val hornLengthUnits: Int? =
                    root.findViewById<EditText>(R.id.etBigGameHornLengthUnits).getNumber()
                val hornLengthFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameHornLengthFractions).getNumber()
                model.hornLength =
                    HarvestUnitsUtil.getTotalLengthShort(hornLengthUnits, hornLengthFractions)

                val hornSpreadUnits: Int? =
                    root.findViewById<EditText>(R.id.etBigGameHornSpreadUnits).getNumber()
                val hornSpreadFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameHornSpreadFractions).getNumber()
                model.hornSpread =
                    HarvestUnitsUtil.getTotalLengthShort(hornSpreadUnits, hornSpreadFractions)

                // Body length has three parts, large units, small units and fractions, which
                // HarvestUnitsUtil.getTotalLength combines.
                val bodyLengthUnitsLarge: Int? =
                    root.findViewById<EditText>(R.id.etBigGameLengthUnitsLarge).getNumber()
                val bodyLengthUnitsSmall: Int? =
                    root.findViewById<EditText>(R.id.etBigGameLengthUnitsSmall).getNumber()
                val bodyLengthFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameLengthFractions).getNumber()
                model.length =
                    HarvestUnitsUtil.getTotalLength(bodyLengthUnitsLarge, bodyLengthUnitsSmall, bodyLengthFractions)

                // Unlike the other branches, weight comes from one field and is widened from Int
                // to Double, so a blank field gives null.
                model.weight =
                    root.findViewById<EditText>(R.id.etBigGameWeight).getNumber()?.toDouble()
                model.daysHunted =
                    root.findViewById<EditText>(R.id.etBigGameDaysHunted).getNumber()

                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()

                // Left and right antler point counts are kept as separate integers.
                model.antlerPTSL =
                    root.findViewById<EditText>(R.id.etBigGameAntlerPtsLeft).getNumber()
                model.antlerPTSR =
                    root.findViewById<EditText>(R.id.etBigGameAntlerPtsRight).getNumber()

                val antlerSpreadUnits: Int? =
                    root.findViewById<EditText>(R.id.etBigGameAntlerSpreadUnits).getNumber()
                val antlerSpreadFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameAntlerSpreadFractions).getNumber()
                model.antlerSpread =
                    HarvestUnitsUtil.getTotalLengthShort(antlerSpreadUnits, antlerSpreadFractions)

                // Gross and net scores reuse the units-plus-fraction helper, the same one used for
                // lengths.
                val grossScoreUnits: Int? =
                    root.findViewById<EditText>(R.id.etBigGameGrossScoreUnits).getNumber()
                val grossScoreFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameGrossScoreFractions).getNumber()
                model.grossScore =
                    HarvestUnitsUtil.getTotalLengthShort(grossScoreUnits, grossScoreFractions)

                val netScoreUnits: Int? =
                    root.findViewById<EditText>(R.id.etBigGameNetScoreUnits).getNumber()
                val netScoreFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameNetScoreFractions).getNumber()
                model.netScore =
                    HarvestUnitsUtil.getTotalLengthShort(netScoreUnits, netScoreFractions)

                // These groups are read without a safe call, so they must exist in the layout; an
                // unchecked group gives -1, and entry or antlers becomes null.
                val selectedBigGameEntryTypeId: Int =
                    root.findViewById<RadioGroup>(R.id.rgBigGameEntryType).checkedRadioButtonId
                val selectedAntlersId: Int =
                    root.findViewById<RadioGroup>(R.id.rgAntlerOptions).checkedRadioButtonId

                model.entry =
                    root.findViewById<RadioButton>(selectedBigGameEntryTypeId)?.text?.toString()
                model.antlers =
                    root.findViewById<RadioButton>(selectedAntlersId)?.text?.toString()

                val hornCircumferenceUnits: Int? =
                    root.findViewById<EditText>(R.id.etBigGameHornCircumferenceUnits).getNumber()
                val hornCircumferenceFractions: Int? =
                    root.findViewById<EditText>(R.id.etBigGameHornCircumferenceFractions).getNumber()
                model.hornCircumference =
                    HarvestUnitsUtil.getTotalLengthShort(hornCircumferenceUnits, hornCircumferenceFractions)

                // Skull size is read as an integer and converted to Double, the same way as
                // weight.
                model.skullSize =
                    root.findViewById<EditText>(R.id.etBigGameSkullSize).getNumber()?.toDouble()

                // The unit keeps the raw text of its field, so a blank field stores an empty
                // string rather than null.
                model.unit =
                    root.findViewById<EditText>(R.id.etBigGameUnitGmu).text?.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                // Gear comments keep free text, read the same way as the notes field.
                model.gearComments =
                    root.findViewById<EditText>(R.id.etBigGameGear).text?.toString()

                return model
            }
            // Small game records sex, a three-part length like the big-game body length, and a
            // pound and ounce weight.
            HuntTypeId.SmallGame -> {
                val model =
                    SmallGameLogObjectModel(
                        harvestLogObject
                    )

                model.sex =
                    root.findViewById<RadioButton>(selectedSexId)?.text?.toString()

                // Uses small-game-specific length fields that HarvestUnitsUtil.getTotalLength
                // combines.
                val lengthUnitsLarge: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthUnitsLarge).getNumber()
                val lengthUnitsSmall: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthUnitsSmall).getNumber()
                val lengthFractions: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogSmallGameLengthFractions).getNumber()
                model.length =
                    HarvestUnitsUtil.getTotalLength(lengthUnitsLarge, lengthUnitsSmall, lengthFractions)

                // Uses the same weight fields and combination as the trapping and upland branches.
                val weightLbs: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogWeightLbs).getNumber()
                val weightOzs: Int? =
                    root.findViewById<EditText>(R.id.etHarvestLogWeightOzs).getNumber()
                model.weight =
                    HarvestUnitsUtil.getTotalWeight(weightLbs, weightOzs)

                model.name =
                    root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                model.notes =
                    root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                return model
            }
            else -> return null
        }
    }

    /**
     * Does nothing without a fragment manager; otherwise opens the privacy dialog seeded with the
     * current choice and the image's object type. Reading imageModel before it is set throws.
     */
    private fun launchPrivacyDetailsFragment() {
        val manager = fragmentManager
        manager?.let {
            privacySettingsFragment =
                PrivacySettingsFragment.newInstance(selectedPrivacyId, imageModel.objectType)
            privacySettingsFragment?.setListener(this)
            privacySettingsFragment?.show(it, "PrivacySettingsFragment")
        }
    }

    /**
     * Opens the activity picker with the known activities and the current selection, only when a
     * fragment manager is available.
     */
    internal fun launchActivitiesFragment() {
        val manager = fragmentManager
        manager?.let { fm ->
            activityTypeSelectorListDialog =
                ActivityTypeSelectorListDialog.newInstance(this)
            activityTypeSelectorListDialog?.let {
                activityTypeSelectorListDialog?.setBasemapActivityList(mBasemapActivities)
                activityTypeSelectorListDialog?.setCurrentActivityId(mSelectedActivityId)
                activityTypeSelectorListDialog?.show(fm, "ActivityTypeSelectorListDialog")
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or any other id matches no branch and does nothing.
        when (v?.id) {
            R.id.btnPrivacySetting -> {
                launchPrivacyDetailsFragment()
            }
            R.id.btnSaveHarvestLog -> {

                if (isHarvestLog) {
                    basemapDataModel.setAddingPhotoFromHarvestLog(false)

                    val harvestLogModel = updateModel()
                    // Harvest logs always carry activity id 1, both on the model here and on
                    // activityLog below.
                    harvestLogModel?.setActivityID(1)
                    harvestLogModel?.let {
                        it.isDirty = 1
                        basemapDataModel.updateServerObject(it)
                    }
                    activityLog.activityId = 1
                    activityLog.speciesId = speciesId
                    activityLog.weaponId = weaponId
                    // A missing hunt type is stored as 0.
                    activityLog.huntTypeId = huntTypeId?.id ?: 0

                    // An already created log is edited rather than saved as new
                    if (activityLog.created != null) {
                        isInEditMode = true
                    }
                    // Edit path: rewrites the existing log in place. It uses an empty state when
                    // no location was set and an empty JSON object when the model is null, then
                    // asks the listener to refresh.
                    if (isInEditMode) {
                        activityLog.isDirty = 1
                        activityLog.state = locationToSave?: ""
                        activityLog.logFieldsJson = harvestLogModel?.logFieldsJson ?: "{}"
                        activityLog.visibilityId = selectedPrivacyId
                        basemapDataModel.updateServerObject(activityLog)
                        listener.onUpdateHarvestLog()
                    } else {
                        // New log: saving is left to the listener, which gets the model, possibly
                        // null, and the display date.
                        listener.onSaveHarvestLog(harvestLogModel, displayDate)
                    }

                } else {
                    // Photo path: name and notes come straight from the two text fields.
                    imageModel.name = root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
                    imageModel.notes = root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
                    imageModel.setmActivityId(mSelectedActivityId)
                    imageModel.privacyId = selectedPrivacyId
                    imageModel.isDirty = 1

                    if (activityLog.created != null) {
                        isInEditMode = true
                    }
                    if (isInEditMode) {
                        // Editing a photo log clears the hunt type to 0 and sends both the log and
                        // the image to updateServerObject.
                        activityLog.huntTypeId = 0
                        activityLog.visibilityId = selectedPrivacyId
                        activityLog.activityId = mSelectedActivityId
                        activityLog.isDirty = 1
                        basemapDataModel.updateServerObject(activityLog)
                        imageModel.isDirty = 1
                        basemapDataModel.updateServerObject(imageModel)
                        listener.onUpdateHarvestLog()
                    } else {
                        // A new photo log needs an activity. With id 0, a toast is shown, the
                        // activity label turns red and nothing is saved.
                        if (mSelectedActivityId == 0) {
                            context?.let {
                                BaseMapToast.makeText(it, getString(R.string.must_add_activity), Toast.LENGTH_SHORT)
                            }
                            root.findViewById<TextView>(R.id.tvHarvestLogActivityLabel)?.setTextColor(Color.RED)
                        } else {
                            // The image is sent to updateServerObject before the listener hears of
                            // the new photo log.
                            basemapDataModel.updateServerObject(imageModel)
                            listener.onSavePhotoLog(imageModel, displayDate)
                        }
                    }
                }
            }
        }
    }

    companion object {

        private const val ARG_FROM_ADD_SCREEN = "arg_from_add_screen"
        private const val ARG_BACK_TO_JOURNAL = "arg_back_to_journal"
        private const val ARG_IS_ADDING_LOG = "arg_is_adding_log"

        @JvmStatic
        fun newInstance(imageModel: ImageModel?, isEditMode: Boolean?) = HarvestLogDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("args_image_model", imageModel)
                putBoolean("arg_edit_mode", isEditMode ?: false)
                putBoolean(ARG_IS_ADDING_LOG, true)
                putBoolean(ARG_BACK_TO_JOURNAL, true)
                putBoolean(ARG_FROM_ADD_SCREEN, false)
            }
        }

        @JvmStatic
        fun newInstance(imageModel: ImageModel?, isHarvestLog: Boolean, isEditMode: Boolean?) = HarvestLogDetailsFragment().apply {
            arguments = Bundle().apply {
                putParcelable("args_image_model", imageModel)
                putBoolean(ARG_IS_ADDING_LOG, true)
                putBoolean(ARG_BACK_TO_JOURNAL, true)
                putBoolean(ARG_FROM_ADD_SCREEN, false)
                putBoolean("arg_is_harvest_log", isHarvestLog)
                putBoolean("arg_edit_mode", isEditMode ?: false)
            }
        }
    }

    /**
     * Uses root, so it must not run before root is assigned; the right-hand caret drawable is the
     * same in every branch.
     */
    override fun setPrivacyUI(privacyID: Int) {

        selectedPrivacyId = privacyID

        // 2 is limited, 3 is public, any other id is shown as private
        when (privacyID) {
            2 -> {
                root.findViewById<TextView>(R.id.tvHarvestLogPrivacy).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_shield_half_solid_4f4f4f_svg,
                    0,
                    R.drawable.caret_down_solid_808080,
                    0
                )
                root.findViewById<TextView>(R.id.tvHarvestLogPrivacy).text = getString(R.string.limited)
            }
            3 -> {
                root.findViewById<TextView>(R.id.tvHarvestLogPrivacy).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_globe_flat_solid_4f4f4f_svg,
                    0,
                    R.drawable.caret_down_solid_808080,
                    0
                )
                root.findViewById<TextView>(R.id.tvHarvestLogPrivacy).text = getString(R.string.text_public)
            }
            else -> {
                root.findViewById<TextView>(R.id.tvHarvestLogPrivacy).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_lock_solid_4f4f4f_svg,
                    0,
                    R.drawable.caret_down_solid_808080,
                    0
                )
                root.findViewById<TextView>(R.id.tvHarvestLogPrivacy).text = getString(R.string.text_private)
            }
        }
    }

    /**
     * Records the id here and in basemapDataModel but does not redraw the label, then closes the
     * privacy fragment if one is held.
     */
    override fun savePrivacy(mSelectedPrivacy: Int) {
        selectedPrivacyId = mSelectedPrivacy
        basemapDataModel.currentPrivacyId = selectedPrivacyId
        privacySettingsFragment?.dismiss()
    }

    /**
     * User selects an Activity
     */
    override fun onActivitySelected(selectedActivity: BasemapActivity) {
        mSelectedActivityId = selectedActivity.id
        root.findViewById<TextView?>(R.id.tvHarvestLogActivity)?.text = selectedActivity.name
        root.findViewById<TextView?>(R.id.tvHarvestLogActivityLabel)?.setTextColor(Color.parseColor("#4F535E"))

        // With id 1, the first switch click hides the content and clears isHarvestLog. A later
        // click finds the flag already false, so it passes false to onCreateHarvestLog and clears
        // showFab.
        if (mSelectedActivityId == 1) {
            root.findViewById<LinearLayout?>(R.id.llHarvestLogSwitch)?.show()
            root.findViewById<SwitchCompat?>(R.id.harvestLogSwitch)?.setOnClickListener {
                if (isHarvestLog) {
                    root.findViewById<ConstraintLayout?>(R.id.clHarvestLogContent)?.gone()
                    isHarvestLog = false
                } else {
                    this.listener.onCreateHarvestLog(imageModel, isHarvestLog)
                    showFab = false
                }
            }
        } else {
            isHarvestLog = false
            root.findViewById<ConstraintLayout?>(R.id.clHarvestLogContent)?.gone()
            root.findViewById<LinearLayout?>(R.id.llHarvestLogSwitch)?.gone()
            // Removing the click handler means a handler set by an earlier id-1 selection cannot
            // fire after another activity is chosen.
            root.findViewById<SwitchCompat?>(R.id.harvestLogSwitch)?.setOnClickListener(null)
        }
    }

    /**
     * Only stores the list; a null list is kept as null.
     */
    fun setActivityList(activities: List<BasemapActivity>?) {
        mBasemapActivities = activities
    }
}

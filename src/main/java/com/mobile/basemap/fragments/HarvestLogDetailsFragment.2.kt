/*
 * Builds the details screen for a harvest or photo log tied to an image, doing all of its work in
 * onCreateView. The view first asks the listener for an existing ActivityLog for imageModel. It
 * then fills the header, photo, date, static map thumbnail, species and weapon rows, and the
 * hunt-type sections from one of three sources: that log in edit mode, values read from
 * harvestLogCacheManager for a new harvest, or the image's own coordinates for a new photo log.
 * Fields such as huntTypeId, speciesId, weaponId, mSelectedActivityId and locationToSave are set
 * here and stay on the fragment for later handlers. imageModel, listener, isHarvestLog and
 * isInEditMode must be set before the view is created, since onCreateView reads them at once.
 */
package com.mobile.basemap.fragments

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
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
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
import com.mobile.basemap.R
import com.mobile.basemap.addEighthsPicker
import com.mobile.basemap.addLostFocusListener
import com.mobile.basemap.formatLongDate
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.show
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.common.HarvestUnitsUtil
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.BigGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.datamodel.harvest.SmallGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.TrappingLogObjectModel
import com.mobile.basemap.datamodel.harvest.UplandGameLogObjectModel
import com.mobile.basemap.datamodel.harvest.WaterfowlLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.libs.utils.JSONUtils

import kotlin.jvm.internal.Ref

import org.joda.time.DateTime

// Details screen of a harvest or photo log: the created view is filled in with the log fields,
// the images and the activity-specific sections.
class HarvestLogDetailsFragment : Fragment(), View.OnClickListener, PrivacySettingsFragment.UpdatePrivacyUIListener, ActivityTypeSelectorListDialog.Listener {

    /**
     * Inflated layout. Every lookup in onCreateView, and in the Glide callbacks that finish later,
     * goes through it, so it is assigned before any findViewById call.
     */
    private lateinit var root: View
    /**
     * Defaults to true. It picks the header word (HARVEST or PHOTO) and forces mSelectedActivityId
     * to 1. For a new log it also decides whether cached harvest values or the image's coordinates
     * are used.
     */
    private var isHarvestLog: Boolean = true
    /**
     * When true, the view is filled from activityLog: its hunt type, species, weapon and the JSON
     * fields of the matching hunt-type section.
     */
    private var isInEditMode: Boolean = false
    /**
     * State or province text. For a new harvest it is set from the cached state, and afterwards
     * the watcher added in onCreateView keeps it equal to the field's text.
     */
    private var locationToSave: String? = null
    /**
     * The log returned by listener.getLogEntry, or a new empty ActivityLog when that call gives
     * null.
     */
    private lateinit var activityLog: ActivityLog
    /**
     * True only when getLogEntry returned a log. Then setExistingLogUI runs, and for harvest logs
     * the activity text view is initialised.
     */
    private var existingLog: Boolean = false
    /**
     * Null until a hunt type is read from the log or the cache. While it is null, no hunt-type
     * section is configured and the harvest switch is not shown.
     */
    private var huntTypeId: HuntTypeId? = null
    /**
     * Starts as the log's activityId but is always 1 for a harvest log. The harvest switch is
     * shown only when this is 1 and a hunt type is known.
     */
    private var mSelectedActivityId: Int = 0
    /**
     * Stays 0 unless a species is found for the log or in the cache, in which case it takes that
     * species' id.
     */
    private var speciesId: Int = 0
    /**
     * Stays 0 unless a weapon or trap is found for the log or in the cache, in which case it takes
     * that item's id.
     */
    private var weaponId: Int = 0
    /**
     * Image the log belongs to. It is passed to getLogEntry as the IBasemapObject key and supplies
     * the photo, the name field and, for a new photo log, the coordinates.
     */
    private lateinit var imageModel: ImageModel
    /**
     * Host callbacks. Being lateinit, it must be assigned before onCreateView, or the first
     * getLogEntry call throws.
     */
    private lateinit var listener: HarvestLogDetailsListener

    /**
     * Callbacks to the hosting component; within onCreateView only getLogEntry is called.
     */
    interface HarvestLogDetailsListener {
        fun onCreateHarvestLog(imageModel: ImageModel, isHarvestLog: Boolean)
        fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel, displayDate: DateTime)
        fun onSavePhotoLog(imageModel: ImageModel, displayDate: DateTime)
        fun onUpdateHarvestLog()
        fun onHarvestLogDetailsTearDown(showFab: Boolean)
        fun onCancelHarvestLog(imageModel: ImageModel)
        fun onCancelOutOfObjectDetails(showFab: Boolean)
        /**
         * A null result is treated as "no log yet", which makes onCreateView create a fresh
         * ActivityLog and leave existingLog false.
         */
        fun getLogEntry(basemapObject: IBasemapObject): ActivityLog?    }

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

        // The cast is needed because getLogEntry takes an IBasemapObject. A null result marks this
        // as a new log.
        val logEntry = listener.getLogEntry(imageModel as IBasemapObject)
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
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            root.findViewById<ProgressBar>(R.id.progressBarLogImageView).gone()

                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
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
                val harvestLogLatLng = harvestLogCacheManager.harvestLogPhotoLatLng
                if (harvestLogLatLng != null) {
                    latitude.element = harvestLogLatLng.latitude
                    longitude.element = harvestLogLatLng.longitude
                }

                val state = harvestLogCacheManager.harvestLogState

                if (state != null) {
                    // The field is filled before the text watcher is attached further down, so the
                    // watcher does not see this change and locationToSave is assigned directly on
                    // the next line.
                    root.findViewById<EditText>(R.id.etHarvestLogStateProvince).setText(state.name)
                    locationToSave = state.name
                }

                val huntType = harvestLogCacheManager.harvestLogHuntType
                if(huntType != null) {
                    // Same index rule as in edit mode: the cached hunt type is used as an ordinal
                    // into HuntTypeId.values().
                    huntTypeId = HuntTypeId.values()[huntType]
                    if (huntTypeId != null) {
                        huntTypeView?.text = huntTypeId?.name
                        speciesView?.text = harvestLogCacheManager.harvestLogSpecies
                        // The cache holds the species and trap as names, so each is matched by
                        // name within the cache for this hunt type's id. With no match,
                        // firstOrNull gives null: the text still shows the cached name, but
                        // speciesId or weaponId stays 0 and no icon loads.
                        existingSpecies = harvestLogCacheManager.getHarvestSpeciesCache(huntTypeId!!.id)?.firstOrNull { it.name == harvestLogCacheManager.harvestLogSpecies }
                        weaponView?.text = harvestLogCacheManager.harvestLogTrap
                        existingWeapon = harvestLogCacheManager.getHarvestTrapCache(huntTypeId!!.id)?.firstOrNull { it.name == harvestLogCacheManager.harvestLogTrap }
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
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                root.findViewById<ProgressBar>(R.id.progressBarLogImageViewLocation).gone()

                                return false
                            }

                            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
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
                        .listener(SpeciesIconRequestListener(speciesView))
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
                        .listener(WeaponIconRequestListener(weaponView, this))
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
}

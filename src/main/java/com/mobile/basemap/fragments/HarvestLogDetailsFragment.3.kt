/*
 * A Fragment for entering or editing the details of a photo or harvest log entry, which hands its
 * results to the host activity through HarvestLogDetailsListener. The host must implement that
 * interface, because onAttach casts the context to it, and onDetach reports whether the floating
 * button should come back. The helpers look up views from root, so root must be assigned before
 * any of them run. They share the imageModel, activityLog, displayDate and selectedPrivacyId
 * state. The date picker writes displayDate, and getData copies the form fields into imageModel
 * and wraps it in a HarvestLogObjectModel.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.formatLongDate
import com.mobile.basemap.gone
import com.mobile.basemap.setDrawableEnd
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import kotlin.jvm.internal.Ref
import org.joda.time.DateTime

class HarvestLogDetailsFragment : Fragment(),
        View.OnClickListener,
        PrivacySettingsFragment.UpdatePrivacyUIListener,
        ActivityTypeSelectorListDialog.Listener {
    private var isInEditMode: Boolean = false                                   // distinguishes between edit log and add log flows
    private var displayDate: DateTime? = null                               // date chosen in the date picker
    /**
     * When this is null or HuntTypeId.UNUSED_PLACEHOLDER, initActivityTextView hides
     * clHarvestLogContent.
     */
    private var huntTypeId: HuntTypeId? = null
    /**
     * Matched against the ids in mBasemapActivities to label the activity text view; if no entry
     * matches, the select_activity prompt is shown.
     */
    private var mSelectedActivityId: Int = 0
    private var mBasemapActivities: List<BasemapActivity>? =
        null                                         // list of available activity types
    private lateinit var imageModel : ImageModel                                // the harvest log being edited or created
    private lateinit var activityLog: ActivityLog             // the existing activity log being edited
    /**
     * Starts true. The first call to toggleHarvestLogContent hides the content and sets this to
     * false, and every later call hands off to listener.onCreateHarvestLog instead.
     */
    private var isHarvestLog = true
    /**
     * Assigned in onAttach, so any call that reaches the listener before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: HarvestLogDetailsListener
    private var locationToSave: String? = null
    lateinit var root: View
    /**
     * Passed to onHarvestLogDetailsTearDown when the fragment detaches, and set to false once the
     * create flow has been handed to the listener.
     */
    private var showFab = true
    /**
     * getData copies this into imageModel.privacyID, and the locked gear drop branch in
     * setupClickListeners replaces it through setPrivacyUI(3).
     */
    private var selectedPrivacyId = 2

    interface HarvestLogDetailsListener {
        fun getLogEntry(basemapObject: IBasemapObject): ActivityLog?

        fun onCancelHarvestLog(imageModel: ImageModel?)

        fun onCancelOutOfObjectDetails(showFab: Boolean)

        fun onCreateHarvestLog(imageModel: ImageModel, isHarvestLog: Boolean)

        fun onHarvestLogDetailsTearDown(showFab: Boolean)

        fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel, displayDate: DateTime?)

        fun onSavePhotoLog(imageModel: ImageModel, displayDate: DateTime?)

        fun onUpdateHarvestLog()
    }

    /**
     * Fills the form from an existing activityLog, so both lateinit fields imageModel and
     * activityLog must already be set. The ObjectRef parameters return the coordinates from
     * imageModel to the caller. locationToSave is copied from the log's state, so a save keeps
     * that state unless the user edits it.
     */
    private fun setExistingLogUI(
            fragment: HarvestLogDetailsFragment,
            latitude: Ref.ObjectRef<Double?>,
            longitude: Ref.ObjectRef<Double?>,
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

    private fun onDateSelected(year: Int, month: Int, dayOfMonth: Int) {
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

    private fun getData(): IBasemapObject {

        // Writes the form values into the shared imageModel before wrapping it. The activity id
        // falls back to 0 when the cache holds no hunt type.
        imageModel.name = root.findViewById<EditText>(R.id.etHarvestLogPhoto).text.toString()
        imageModel.notes = root.findViewById<EditText>(R.id.etHarvestLogComments).text.toString()
        imageModel.privacyID = selectedPrivacyId
        imageModel.activityID = harvestLogCacheManager.harvestLogHuntType ?: 0

        return HarvestLogObjectModel(imageModel)
    }
}

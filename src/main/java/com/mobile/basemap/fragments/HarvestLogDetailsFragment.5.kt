/*
 * Shows and saves the details of either a harvest log or a photo log. For the save button, onClick
 * takes one of two paths chosen by isHarvestLog: the harvest path builds a harvest model and
 * writes species, weapon and hunt type into activityLog, while the photo path copies the form's
 * text into imageModel. Either path updates the existing entry when activityLog already has a
 * created value, and otherwise hands the new entry to the HarvestLogDetailsListener. Privacy and
 * activity choices come from dialogs opened here, with this fragment as their listener; listener,
 * activityLog, imageModel and root are lateinit and must be set before any click.
 */
package com.mobile.basemap.fragments

import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.utils.BaseMapToast
import org.joda.time.DateTime

class HarvestLogDetailsFragment : Fragment(), View.OnClickListener,
        PrivacySettingsFragment.UpdatePrivacyUIListener, ActivityTypeSelectorListDialog.Listener {

    private lateinit var listener: HarvestLogDetailsListener
    private lateinit var activityLog: ActivityLog
    private lateinit var imageModel: ImageModel
    /**
     * Current privacy choice, starting at 2; it seeds the privacy dialog and is written to the log
     * or image on save.
     */
    private var selectedPrivacyId = 2
    private var activityTypeSelectorListDialog: ActivityTypeSelectorListDialog? = null
    lateinit var root: View

    /**
     * Picks the save path in onClick: true saves a harvest log, false saves a photo log.
     */
    private var isHarvestLog = true
    private var privacySettingsFragment: PrivacySettingsFragment? = null
    private var speciesId : Int = 0
    private var weaponId : Int = 0
    private var huntTypeId : HuntTypeId? = null
    private var displayDate: DateTime? = null
    private var locationToSave: String? = null
    /**
     * Activity chosen for a photo log; 0 means none, which blocks saving a new photo log.
     */
    private var mSelectedActivityId: Int = 0
    /**
     * Once a save on an already created log sets this true, nothing shown here sets it back to
     * false.
     */
    private var isInEditMode = false
    private var mBasemapActivities: List<BasemapActivity>? = null

    interface HarvestLogDetailsListener {

        fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel?, harvestDate: DateTime?)

        fun onCreateHarvestLog(imageModel: ImageModel?, fromHarvestLog: Boolean)

        fun onSavePhotoLog(imageModel: ImageModel?, displayDate: DateTime?)

        fun onCancelHarvestLog(imageModel: ImageModel?)

        fun onUpdateHarvestLog()

        fun getLogEntry(mapObject: IBasemapObject?) : ActivityLog

        fun onCancelOutOfObjectDetails(enableFabOnTearDown: Boolean)

        fun onHarvestLogDetailsTearDown(enableFabOnTearDown: Boolean)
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
            R.id.btnCancelHarvestLog -> {
                launchPrivacyDetailsFragment()
            }
            R.id.btnSaveHarvestLog -> {

                if (isHarvestLog) {
                    basemapDataModel.setAddingPhotoFromHarvestLog(false)

                    val harvestLogModel = updateModel()
                    // Harvest logs always carry activity id 1, both on the model here and on
                    // activityLog below.
                    harvestLogModel?.activityID = 1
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
                    imageModel.mActivityId = mSelectedActivityId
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
}

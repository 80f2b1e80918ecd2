/*
 * Shows the details form for a harvest or photo log, built from an ImageModel and flags passed in
 * through the newInstance arguments. It draws the privacy choice as an icon and label, stores a
 * saved privacy id and closes the privacy dialog. When an activity is picked, it shows the
 * harvest-log switch only for activity id 1. Save, create, cancel and teardown requests go out
 * through HarvestLogDetailsListener. The root view, listener and imageModel are lateinit, so they
 * must be set before privacy updates or switch clicks use them.
 */
package com.mobile.basemap.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.gone
import com.mobile.basemap.show
import org.joda.time.DateTime

class HarvestLogDetailsFragment : Fragment(), View.OnClickListener, PrivacySettingsFragment.UpdatePrivacyUIListener,
    ActivityTypeSelectorListDialog.Listener {

    /**
     * Starts at 2, the same id that setPrivacyUI draws as limited, and is overwritten by both
     * privacy callbacks.
     */
    private var selectedPrivacyId: Int = 2

    private lateinit var imageModel: ImageModel

    private var privacySettingsFragment: PrivacySettingsFragment? = null
    private var mBasemapActivities: List<BasemapActivity>? = null
    /**
     * Stays 0 until onActivitySelected runs, so no activity counts as chosen before then.
     */
    private var mSelectedActivityId = 0

    /**
     * Set to false once a harvest log is requested from the switch.
     */
    private var showFab: Boolean = true

    lateinit var root: View
    private lateinit var listener: HarvestLogDetailsListener

    /**
     * Starts true and is only ever set to false in this class, either by the first switch click or
     * by choosing any activity other than id 1.
     */
    private var isHarvestLog: Boolean = true

    /**
     * Callbacks the host receives for saving, creating, updating or cancelling a log and for
     * leaving the details screen; the showFab flag goes with the teardown and cancel calls.
     */
    interface HarvestLogDetailsListener {
        fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel, displayDate: DateTime)
        fun onSavePhotoLog(imageModel: ImageModel, displayDate: DateTime)
        fun onCreateHarvestLog(imageModel: ImageModel, isHarvestLog: Boolean)
        fun onUpdateHarvestLog()
        fun onCancelHarvestLog(imageModel: ImageModel?)
        fun onHarvestLogDetailsTearDown(showFab: Boolean)
        fun onCancelOutOfObjectDetails(showFab: Boolean)
        fun getLogEntry(basemapObject: IBasemapObject): ActivityLog?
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

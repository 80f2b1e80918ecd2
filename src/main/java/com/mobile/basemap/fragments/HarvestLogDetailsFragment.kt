/*
 * Holds the state for viewing or editing a harvest or photo log and reads its setup from the
 * fragment arguments. onCreate must run first: it injects the cache manager and data model from
 * the application's component, then sets the edit mode and log kind and builds imageModel. Results
 * go back to the host through HarvestLogDetailsListener.
 */
package com.mobile.basemap.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.harvest.HarvestLogObjectModel
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import javax.inject.Inject
import org.joda.time.DateTime

class HarvestLogDetailsFragment : Fragment(), View.OnClickListener,
    PrivacySettingsFragment.UpdatePrivacyUIListener,
    ActivityTypeSelectorListDialog.Listener {
    val TAG = "HarvestLogDetails"

    private val CACHE_IS_EMPTY: Int = -1

    /**
     * Callbacks the host implements. The save calls pass the chosen display date, which may be
     * null, and getLogEntry looks up the activity log for a map object.
     */
    interface HarvestLogDetailsListener {
        fun onCreateHarvestLog(imageModel: ImageModel?, isHarvestLog: Boolean)
        fun onCancelHarvestLog(imageModel: ImageModel?)
        fun onUpdateHarvestLog()
        fun onSaveHarvestLog(harvestLog: HarvestLogObjectModel, displayDate: DateTime?)
        fun onSavePhotoLog(imageModel: ImageModel, displayDate: DateTime?)
        fun onHarvestLogDetailsTearDown(showFab: Boolean)
        fun onCancelOutOfObjectDetails(showFab: Boolean)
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

    private var isInEditMode: Boolean = false
    var root: View? = null
    private var imageModel: ImageModel? = null
    private var existingLog = false
    private var isHarvestLog = true
    private var showFab = true

    // Activity data
    private var mBasemapActivities: List<BasemapActivity>? = null
    private var mSelectedActivityId = 0
    private var activityLog: ActivityLog? = null
    private var displayDate: DateTime? = null
    private var listener: HarvestLogDetailsListener? = null
    private var activityTypeSelectorListDialog: ActivityTypeSelectorListDialog? = null
    private var locationToSave: String? = null


    // Activity log details
    private var speciesId = 0
    private var weaponId = 0
    private var huntTypeId: HuntTypeId? = null
    private var privacySettingsFragment: PrivacySettingsFragment? = null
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
}

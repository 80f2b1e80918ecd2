/*
 * Shows and edits one map object (a marker, a track or a photo) and its optional activity log
 * inside a bottom sheet, and is extended by concrete screens that supply the abstract click
 * handlers. onCreateView binds views from this fragment's layout and from the surrounding toolbar
 * and button bar, reads the arguments, loads elevation and distance, fetches the log through the
 * host IListener, and subscribes the presenter. setEditing switches mEditMode and runs either
 * setupViewEditing or setupReadOnlyObjectDetails, which swap visibility, padding and
 * TransitionDrawable backgrounds. Many of the visibility changes are posted TRANSITION_SPEED ms
 * later so they land after the background animation. Saving goes through getData and then,
 * depending on whether a log exists or is being added, updates, creates or upserts through the
 * presenter, and onPostDataSave reports the outcome to the host.
 */
package com.mobile.basemap.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.TransitionDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.BasemapListener
import com.mobile.basemap.IBasemapObject
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.REQUEST_DETAILS_PHOTO_CAMERA
import com.mobile.basemap.REQUEST_DETAILS_PHOTO_GALLERY
import com.mobile.basemap.Track
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.ActivityLogObject
import com.mobile.basemap.asVisibility
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.IRelocateServerObject
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.MarkerModel
import com.mobile.basemap.datamodel.MarkerType
import com.mobile.basemap.datamodel.enums.TrialStatusEnum
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.ObjectDetailPresenterContract
import com.mobile.basemap.dialogs.ActivityTypeSelectorListDialog
import com.mobile.basemap.dialogs.DeleteConfirmationDialog
import com.mobile.basemap.dialogs.MarkerSelectorGroupListDialog
import com.mobile.basemap.gone
import com.mobile.basemap.map.MapController
import com.mobile.basemap.map.MarkerWrapper
import com.mobile.basemap.show
import com.mobile.basemap.ui.HarvestDetailsView
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.TimeUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import javax.inject.Inject

/**
 * Base for the object detail sheets: it owns view binding, mode switching, log saving and photo
 * replacement, while subclasses implement the abstract actions and the marker-type rendering
 * hooks. It listens for delete confirmations, button clicks, presenter results, privacy choices
 * and activity type choices.
 */
abstract class ObjectDetailFragment : BaseBottomSheetFragment(), DeleteConfirmationDialog.Listener, View.OnClickListener, ObjectDetailPresenterContract.View, PrivacySettingsFragment.UpdatePrivacyUIListener, ActivityTypeSelectorListDialog.Listener {

    /**
     * Looked up inside the toolbar's bottom sheet header in onCreateView and left for subclasses
     * to fill.
     */
    @JvmField
    protected var tvBlackHeaderLabel: TextView? = null
    /**
     * Wrapper around the move button, found in the button bar. It is visible in read-only mode and
     * hidden while editing or adding a log.
     */
    @JvmField
    protected var mltBtnMove: FrameLayout? = null
    /**
     * True while the fields are editable. It starts from ARG_IN_EDIT_MODE and is then changed only
     * through setEditing or the hand-offs in setupViewEditing. onClick uses it to decide whether
     * the edit and cancel buttons save or discard.
     */
    @JvmField
    protected var mEditMode = false
    /**
     * The host activity, cast in onAttach. Every callback in this class goes through it, so it
     * must be set before onCreateView runs.
     */
    protected lateinit var mListener: IListener

    @Inject
    lateinit var harvestLogCacheManager: HarvestLogCacheManager
    /**
     * Weather list, hidden by updateView in edit mode and shown in read-only mode.
     */
    protected lateinit var mRvWeather: RecyclerView
    @JvmField
    protected var mIvPhoto: ImageView? = null
    private lateinit var mBtnMove: Button
    private lateinit var mBtnAddLog: View
    @JvmField
    protected var mIvMarkerTypeIcon: ImageView? = null
    private var mTvWeatherConditons: TextView? = null
    private var mWhiteHeader: RelativeLayout? = null
    private var mBlackHeader: RelativeLayout? = null
    private var mIvPrivacyIcon: ImageView? = null
    private var mTvActivityLabel: TextView? = null
    private lateinit var mLytObjectDetailsMainParentBackground: View
    private var mTxObjectName: TextView? = null
    private var mLytLogDetails: View? = null
    private var mTvLatLng: TextView? = null
    private lateinit var mToolBarView: View
    private var mTxObjectNameReadOnly: TextView? = null
    private lateinit var mImgButtonActiveMarkerType: ImageButton
    private lateinit var mIvCalendar: ImageView
    private var mTvDateAndTimeReadOnly: TextView? = null
    private var mTxActivityChosen: TextView? = null
    private var mTxDistance: TextView? = null
    private var mTxElevation: TextView? = null
    private var mTxLocation: TextView? = null
    private var mTxMarkerType: TextView? = null
    private var mTvPrivacyChosen: TextView? = null
    private var mEtObjectNotes: EditText? = null
    private var mTvDateTime: TextView? = null
    @JvmField
    protected var mRecyclerViewLayoutManager: LinearLayoutManager? = null
    private lateinit var mBtnMenu: View
    /**
     * Activity chosen for the log. It is 0 when the object has no log. getData copies it onto the
     * object, and a log save is refused while the object's activityId is still 0.
     */
    private var mSelectedActivityId = 0
    /**
     * Privacy level for the object or log. It is seeded in getActivityAndSetupUi, changed by
     * savePrivacy, and copied onto the object in getData and onto the log when saving.
     */
    private var mSelectedPrivacyId = 0
    /**
     * Log display time in epoch millis, kept in local time while editing. It is converted to UTC
     * only when written back through TimeUtil.dateToUtc.
     */
    private var mSelectedDisplayDate: Long = 0
    protected lateinit var mIvDetailsImage: ImageView
    @JvmField
    protected var mRlHarvestDetails: RelativeLayout? = null
    @JvmField
    var isFromProfile = false
    protected lateinit var mTvRemovePhoto: TextView
    private var mTvCommentsLabel: TextView? = null
    private lateinit var mTvAddPhoto: TextView
    private lateinit var mIvAddPhoto: ImageView
    @JvmField
    protected var mRlIdealWindDirectionContent: RelativeLayout? = null
    /**
     * One-shot flag from ARG_FROM_ADD_SCREEN. setActivities clears it the first time activities
     * arrive and then opens the activity selector or the signup flow.
     */
    private var fromAddScreen = false
    private var mTvElevation: TextView? = null
    private lateinit var privacySettingsFragment: PrivacySettingsFragment
    private var activityTypeSelectorListDialog: ActivityTypeSelectorListDialog? = null
    protected lateinit var mBtnCancel: Button
    @JvmField
    protected var mClHarvestLogContent: HarvestDetailsView? = null
    @JvmField
    protected var mTvDistance: TextView? = null
    @JvmField
    protected var mTvMarkerTypeChosen: TextView? = null
    /**
     * Set from ARG_BACK_TO_JOURNAL. It makes both discard and save report back through
     * onPostLogSave instead of returning the sheet to read-only mode.
     */
    @JvmField
    protected var backToJournal = false
    /**
     * True while a new log is being created for the object. It switches button labels, header
     * colour and the create branch of onSaveObjectLogClick.
     */
    @JvmField
    protected var isAddingLog = false
    @JvmField
    protected var mBaseMapObject: IBasemapObject? = null
    /**
     * Set when control has been handed to another screen: the harvest or photo log editor, or
     * object relocation.
     */
    @JvmField
    protected var mWillBeDestroyed = false

    @Inject
    lateinit var basemapDataModel: BasemapDataModel
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Photo picked during editing. Save consumes it, either by linking it to the log or by
     * swapping it in as the photo object, and then clears it in the photo-log branches.
     */
    @JvmField
    protected var mSelectedImageModel: ImageModel? = null
    /**
     * When this is non-null and the object is a Track, saving an existing log removes this photo
     * from the data model first.
     */
    @JvmField
    protected var mRemovedPhoto: ImageModel? = null
    @JvmField
    protected var mEtObjectName: EditText? = null

    /**
     * Views whose padding and TransitionDrawable background are animated together when switching
     * between read-only and edit mode. Filled once in onCreateView.
     */
    private var mTransitionControls: ArrayList<View?>? = null

    /**
     * The log attached to the object, as returned by IListener.getLogEntry. It is null when there
     * is none, which chooses between the update and create paths on save.
     */
    @JvmField
    protected var mActivityLog: ActivityLog? = null
    private var mTxPhotoName: TextView? = null
    @JvmField
    protected var mPresenter: ObjectDetailPresenterContract.Presenter? = null

    /**
     * Last marker type reported through onMarkerTypeChanged. It is kept even when no rendering
     * hook uses it.
     */
    private var activeMarkerType: MarkerType? = null
    /**
     * Activities delivered by setActivities. Until they arrive, activity lookups return null and
     * the chosen-activity text stays unchanged.
     */
    private var mBasemapActivities: List<BasemapActivity>? = null

    private lateinit var mBottomSheetHeader: RelativeLayout
    private lateinit var mBtnEditObject: Button
    private lateinit var mObjectDetailButtonsView: LinearLayout
    private var mPresenterPaused = false
    private var mGlobalLayoutContainer: ViewGroup? = null
    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun showBottomSheetParalaxView(): Boolean {
        return true
    }

    /**
     * The cast assumes the presenter implements ObjectDetailPresenterContract.Presenter. Any other
     * implementation throws ClassCastException.
     */
    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        mPresenter = presenter as ObjectDetailPresenterContract.Presenter
    }

    /**
     * Must be called before onCreateView, which dereferences mBaseMapObject with !! for privacy,
     * elevation and distance.
     */
    protected fun setObject(baseMapObject: IBasemapObject?) {
        mBaseMapObject = baseMapObject
    }

    /**
     * Registered with LocalBroadcastManager in onResume and removed in onPause, so location
     * updates only reach a resumed fragment. The Location extra can be null, and it is passed on
     * as is.
     */
    private val mLocationBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "action_location_update") {
                val currentLocation = intent.getParcelableExtra<Location>("arg_location")
                onLocationChanged(currentLocation)
            }
        }
    }

    protected abstract fun onLocationChanged(location: Location?)

    protected abstract fun onGoogleEarthButtonClick()
    protected abstract fun onShareMapObjectClick()
    protected abstract fun onProSubscriptionRequired()
    protected abstract fun onGoTo()
    protected abstract fun onDeleteClick()
    protected abstract fun onCancelSaveClick(v: View?)

    protected abstract fun onEditMapObjectClick()

    protected abstract fun onAddLogBaseMapObjectClick()

    protected abstract fun onSaveObjectClick(v: View?)
    /**
     * A null image is ignored. Otherwise the model is stored for saving even if the fragment is
     * detached; only the Glide load, which caches all disk variants, needs a context.
     */
    open fun setPhoto(image: ImageModel?) {
        if (image != null) {
            mSelectedImageModel = image
            mIvPhoto!!.scaleType = ImageView.ScaleType.FIT_CENTER
            context?.let {
                // Glide is bound to the context rather than the fragment, so the request is not
                // tied to this fragment's lifecycle.
                Glide.with(it)
                    .load(image.getLocalImageUri(it))
                    .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(mIvPhoto!!)
            }
        }
    }

    /**
     * Called when the DeleteConfirmationDialog opened from the menu is confirmed, and hands the
     * delete to the subclass.
     */
    override fun onDelete() {
        onDeleteClick()
    }

    /**
     * Drops any picked photo before cancelling, so a later save cannot link it.
     */
    fun discardLog() {
        mSelectedImageModel = null
        // In the journal flow the host is told the log was discarded (third argument true), with
        // mActivityLog's localId, or 0 for a new post that has no log yet.
        if (backToJournal) {
            onCancelSaveClick(null)
            mListener.onPostLogSave(mActivityLog?.localId ?: 0L, isFromProfile, true)
        } else {
            // Outside the journal flow the sheet animates back to read-only and reloads the stored
            // log.
            cancelFromEditMode(null)
        }
    }

    fun showLog() {
        launchActivityTypeFragment()
    }

    /**
     * A photo object gets its own add-log screen from the host. Any other object switches this
     * sheet into log-adding mode.
     */
    fun showAddLog() {
        if (mBaseMapObject != null && mBaseMapObject is ImageModel) {
            mListener.onAddPhotoLog(mBaseMapObject as ImageModel)
        } else {
            // setEditing runs before isAddingLog is set, but the block that setupViewEditing posts
            // reads isAddingLog only when it runs TRANSITION_SPEED ms later, so it still sees true
            // and shows the log labels.
            setEditing(true)
            isAddingLog = true
            expandActivityControls()
            onAddLogBaseMapObjectClick()
            mBtnAddLog.visibility = View.GONE
            // A log needs a profile with both first and last name. Otherwise the host opens the
            // journal setup flow instead of the activity picker.
            if (mPresenter!!.dataModel.profile.firstName != null && mPresenter!!.dataModel.profile.lastName != null) {
                launchActivityTypeFragment()
            } else {
                showSignup()
            }
        }
    }

    private fun showSignup() {
        mListener.launchJournalSetupActivityFromAddLog()
    }

    /**
     * Starts reversing the edit transitions at once. After the same delay it leaves edit mode and
     * re-fetches the log, which resets the selected activity and privacy to the stored values.
     */
    protected open fun cancelFromEditMode(view: View?) {
        reverseTransitions()
        Handler().postDelayed({
            onCancelSaveClick(view)
            setEditing(false)
            mListener.onCancelOutOfObjectDetailsEditing()
            getActivityAndSetupUi()
        }, TRANSITION_SPEED.toLong())
    }

    private fun expandActivityControls() {
        mLytLogDetails!!.visibility = View.VISIBLE
    }

    /**
     * Does nothing until an object is set. It is run by both mode setups to refresh the shared
     * fields.
     */
    protected open fun updateView() {
        if (mBaseMapObject != null) {
            if (mEditMode) {
                mRvWeather.visibility = View.GONE
                mTvWeatherConditons?.visibility = View.GONE
            } else {
                mRvWeather.visibility = View.VISIBLE
                mTvWeatherConditons?.visibility = View.VISIBLE
            }
            // In read-only mode, empty notes hide the label and make the notes field INVISIBLE,
            // not GONE, so it keeps its space in the layout.
            if (mBaseMapObject!!.notes != null && !mBaseMapObject!!.notes.isNullOrEmpty()) {
                mEtObjectNotes?.setText(mBaseMapObject?.notes)
            } else {
                if (!mEditMode) {
                    mTvCommentsLabel?.visibility = View.GONE
                    mEtObjectNotes?.visibility = View.INVISIBLE
                }
            }
            mEtObjectName?.setText(mBaseMapObject?.name)
            mTxObjectNameReadOnly?.text = mBaseMapObject?.name
            mTvLatLng?.text = mBaseMapObject?.latLngText
            // While adding a log the button bar only offers save and cancel.
            if (isAddingLog) {
                mBtnAddLog.visibility = View.GONE
                mltBtnMove?.visibility = View.GONE
                mBtnEditObject.visibility = View.VISIBLE
                mBtnCancel.visibility = View.VISIBLE
            }

            // The ideal wind direction block is shown only for MarkerWrapper objects whose
            // isTreeStand flag is true, and is gone for everything else.
            if (mBaseMapObject is MarkerWrapper) {
                mRlIdealWindDirectionContent?.visibility = (mBaseMapObject as MarkerWrapper).isTreeStand().asVisibility()
            } else
                mRlIdealWindDirectionContent?.gone()
        }
    }

    /**
     * Reapplies the current mode once the view exists, after onCreateView has already set it up
     * once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inValidateViews()
    }

    /**
     * Chooses the setup for the current mEditMode without changing it, unlike setEditing.
     */
    fun inValidateViews() {
        if (!mEditMode) {
            setupReadOnlyObjectDetails()
        } else {
            setupViewEditing()
        }
    }

    /**
     * Ignored once the fragment is detached. The id is stored here and sent to the presenter. An
     * id missing from mBasemapActivities clears the text. A match restores the label colour that a
     * refused save turned red.
     */
    override fun onActivitySelected(mSelectedActivity: BasemapActivity) {
        if (isAdded && context != null){
            mSelectedActivityId = mSelectedActivity.id
            mPresenter?.setCurrentActivityId(mSelectedActivity.id)
            val activity = getSelectedActivity(mBasemapActivities, mSelectedActivityId)
            if (activity == null)
                mTxActivityChosen!!.text = ""
            else {
                mTxActivityChosen!!.text = activity.name
                mTvActivityLabel!!.setTextColor(this.resources.getColor(R.color.basemapGray))
            }
            popActivityTypeFragment()
        }
    }

    override fun onFollowActivitiesChangeFinished() {}

    /**
     * Re-enables map clicks and ends any log-adding state before refreshing, so updateView does
     * not apply the adding-log button layout.
     */
    protected open fun setupReadOnlyObjectDetails() {
        MapController.setClickEnabled(true)
        isAddingLog = false
        updateView()
        mTvDateTime?.visibility = View.GONE
        mIvCalendar.visibility = View.GONE
        mTvDateAndTimeReadOnly?.visibility = View.VISIBLE
        mTxObjectName?.visibility = View.GONE
        mEtObjectName?.visibility = View.INVISIBLE
        mTxObjectNameReadOnly?.visibility = View.VISIBLE
        mTxPhotoName?.visibility = View.GONE
        mIvPhoto?.visibility = View.GONE
        mTxMarkerType?.visibility = View.GONE
        mIvMarkerTypeIcon?.visibility = View.GONE
        mTvMarkerTypeChosen?.visibility = View.GONE
        mIvAddPhoto.visibility = View.GONE
        mTvAddPhoto.visibility = View.GONE
        mTvRemovePhoto.visibility = View.GONE
        mEtObjectName?.isEnabled = false
        mEtObjectNotes?.isEnabled = false
        mTxActivityChosen?.isEnabled = false
        mTvPrivacyChosen?.isEnabled = false

        mBtnEditObject.setText(R.string.edit)
        mBtnCancel.setText(R.string.CLOSE)
        mBtnAddLog.visibility = View.GONE

        mltBtnMove?.visibility = View.VISIBLE
        mBtnCancel.visibility = View.VISIBLE

        mBtnMenu.visibility = View.VISIBLE
        mImgButtonActiveMarkerType.visibility = View.GONE
        setHeaderVisibility()
        // The layout params are RelativeLayout params only when the parent is a RelativeLayout;
        // otherwise the cast yields null and the rule is skipped. When it applies, the log details
        // sit below the wind direction block.
        val layoutParams = mLytLogDetails?.layoutParams as? RelativeLayout.LayoutParams?
        layoutParams?.addRule(RelativeLayout.BELOW, R.id.marker_detail_content_hunt_stand)
        // Tells the host that log editing has ended.
        mListener.onEditLog(false)
    }

    /**
     * The usage flag comes from the marker's type and is null for objects that are not
     * MarkerWrapper. Nothing is shown when the fragment has no activity.
     */
    private fun showMarkerSelectorGroupDialog() {
        activity?.supportFragmentManager?.let { fm ->
            val usageFlag = (mBaseMapObject as? MarkerWrapper)?.marker?.markerType?.usageFlag
            MarkerSelectorGroupListDialog.newInstance(usageFlag).show(fm, "MarkerSelectorGroupListDialog")
        }
    }

    /**
     * A null type is stored but not rendered. With no log and no log being added, the type is
     * drawn by setMarkerTypeToGlide; otherwise it goes to the log's field through
     * setMarkerTypeToField.
     */
    fun onMarkerTypeChanged(markerType: MarkerType?) {
        activeMarkerType = markerType
        if (markerType != null) {
            if (!isAddingLog && mActivityLog == null) {
                setMarkerTypeToGlide(markerType)
            } else {
                setMarkerTypeToField(activeMarkerType)
            }
        }
    }

    /**
     * A log with a positive huntTypeId, or a log on a photo object, is edited on another screen
     * (for the photo, a sheet opened in edit mode, which edits in place rather than opening yet
     * another). The sheet then stays in read-only mode and is flagged as about to be destroyed.
     * The harvest branch casts the object to ImageModel, so such logs must belong to photos.
     */
    protected fun setupViewEditing() {
        if (mActivityLog != null) {
            if (mActivityLog!!.huntTypeId > 0 && mBaseMapObject != null) {
                mListener.onEditLogHarvest(mBaseMapObject as ImageModel)
                mEditMode = false
                mWillBeDestroyed = true
                return
            }
        }
        if (mActivityLog != null) {
            if (mBaseMapObject != null && mBaseMapObject is ImageModel && arguments?.getBoolean(ARG_IN_EDIT_MODE) != true) {
                mListener.onEditLogPhoto(mBaseMapObject as ImageModel)
                mEditMode = false
                mWillBeDestroyed = true
                return
            }
        }
        // From here on the edit is done in place: the host is told, map taps are disabled, and the
        // log fields and backgrounds start their transition.
        mListener.onEditLog(true)
        MapController.setClickEnabled(false)
        setupLogView(mActivityLog)
        updateView()
        startTransitionsForEditableFields()
        // The choosers open only while editing, because the listeners are attached here.
        mTvPrivacyChosen?.setOnClickListener { launchPrivacyDetailsFragment() }
        mTvMarkerTypeChosen?.setOnClickListener { showMarkerSelectorGroupDialog() }
        mTxActivityChosen?.setOnClickListener { launchActivityTypeFragment() }
        // Posted so that the labels and visibility switch after the TRANSITION_SPEED ms background
        // animation started above. It reads isAddingLog and mActivityLog as they are when it runs.
        Handler().postDelayed({
            if (isAddingLog) {
                mBtnCancel.setText(R.string.discard_log)
                mBtnEditObject.setText(R.string.save_log)
                mLytLogDetails?.visibility = View.VISIBLE
            } else {
                mBtnCancel.setText(R.string.cancel)
                mBtnEditObject.setText(R.string.save)
            }
            // Photo and track objects show the photo controls only when a log exists or is being
            // added. Markers show the marker type controls instead. Other object types keep their
            // current visibility for these rows.
            when (mBaseMapObject) {
                is ImageModel -> {
                    if (mActivityLog == null && !isAddingLog) {
                        mTxPhotoName?.visibility = View.GONE
                        mIvPhoto?.visibility = View.GONE
                        mIvAddPhoto.visibility = View.GONE
                        mTvAddPhoto.visibility = View.GONE
                    } else {
                        mTxPhotoName?.visibility = View.VISIBLE
                        mIvPhoto?.visibility = View.VISIBLE
                        mIvAddPhoto.visibility = View.VISIBLE
                        mTvAddPhoto.visibility = View.VISIBLE
                    }
                    mTxMarkerType?.visibility = View.GONE
                    mIvMarkerTypeIcon?.visibility = View.GONE
                    mTvMarkerTypeChosen?.visibility = View.GONE
                    mTvRemovePhoto.visibility = View.GONE
                }
                is MarkerWrapper -> {
                    mTxPhotoName?.visibility = View.GONE
                    mIvPhoto?.visibility = View.GONE
                    mTxMarkerType?.visibility = View.VISIBLE
                    mIvMarkerTypeIcon?.visibility = View.VISIBLE
                    mTvMarkerTypeChosen?.visibility = View.VISIBLE
                    mIvAddPhoto.visibility = View.GONE
                    mTvAddPhoto.visibility = View.GONE
                    mTvRemovePhoto.visibility = View.GONE
                }
                is Track -> {
                    if (mActivityLog == null && !isAddingLog) {
                        mTxPhotoName?.visibility = View.GONE
                        mIvPhoto?.visibility = View.GONE
                        mIvAddPhoto.visibility = View.GONE
                        mTvAddPhoto.visibility = View.GONE
                        mTvRemovePhoto.visibility = View.GONE
                    } else {
                        mTxPhotoName?.visibility = View.VISIBLE
                        mIvPhoto?.visibility = View.VISIBLE
                        mIvAddPhoto.visibility = View.VISIBLE
                        mTvAddPhoto.visibility = View.VISIBLE
                        mTvRemovePhoto.visibility = View.GONE
                        mActivityLog?.let {
                            // Only an attached photo can be removed
                            if (it.photoObjectId > 0L || it.photoLocalObjectId > 0L) {
                                // For an existing track log, the remove button appears only if the
                                // log holds a server or local photo id.
                                mTvRemovePhoto.visibility = View.VISIBLE
                            }
                        }
                    }
                    mTxMarkerType?.visibility = View.GONE
                    mIvMarkerTypeIcon?.visibility = View.GONE
                    mTvMarkerTypeChosen?.visibility = View.GONE
                }
            }
            mTxObjectName?.visibility = View.VISIBLE
            mEtObjectName?.visibility = View.VISIBLE
            mTxObjectNameReadOnly?.visibility = View.GONE
            mEtObjectNotes?.visibility = View.VISIBLE
            mTvCommentsLabel?.visibility = View.VISIBLE
            mBtnMenu.visibility = View.GONE
            mltBtnMove?.visibility = View.GONE
            mBtnCancel.visibility = View.VISIBLE
            mEtObjectName?.requestFocus()
            mEtObjectName?.isEnabled = true
            mEtObjectNotes?.isEnabled = true
            mTxActivityChosen?.isEnabled = true
            mTvPrivacyChosen?.isEnabled = true
            mTvMarkerTypeChosen?.isEnabled = true
            // The header must use Toolbar.LayoutParams; its top margin is cleared for editing.
            val headerParams = mBottomSheetHeader.layoutParams as Toolbar.LayoutParams
            headerParams.topMargin = 0
            mBottomSheetHeader.layoutParams = headerParams
            val logDetailsParams = mLytLogDetails?.layoutParams as? RelativeLayout.LayoutParams?
            logDetailsParams?.addRule(RelativeLayout.BELOW, R.id.etObjectName)
            // Copied to a local value so Kotlin can smart-cast it to MarkerWrapper.
            val baseMapObject = mBaseMapObject
            if (baseMapObject is MarkerWrapper) {
                // For tree stands the wind block goes under the name field and the log details go
                // under the wind block, replacing the rule set just above.
                if (baseMapObject.isTreeStand()) {
                    val windParams = mRlIdealWindDirectionContent?.layoutParams as? RelativeLayout.LayoutParams?
                    windParams?.addRule(RelativeLayout.BELOW, R.id.etObjectName)
                    logDetailsParams?.addRule(RelativeLayout.BELOW, R.id.marker_detail_content_hunt_stand)
                }
            }
            // A stored display date is treated as UTC and moved to local time for editing. A log
            // without one starts from epoch 0 before the conversion. A new log starts at the
            // current time, with a short date prefix.
            if (mActivityLog != null) {
                mSelectedDisplayDate = mActivityLog?.displayDate?.time ?: 0L
                mSelectedDisplayDate = TimeUtil.utcToLocalDate(Date(mSelectedDisplayDate)).time
                mTvDateTime?.text = TimeUtil.formattedActivityLogDateTime(Date(mSelectedDisplayDate))
                mTvDateAndTimeReadOnly!!.text = TimeUtil.formattedActivityLogDateTime(Date(mSelectedDisplayDate))
            } else {
                mSelectedDisplayDate = Date().time
                mTvDateTime?.text = TimeUtil.formattedShortDateString(Date()) + " " +
                        TimeUtil.formattedActivityLogDateTime(Date(mSelectedDisplayDate))
                mTvDateAndTimeReadOnly!!.text = TimeUtil.formattedShortDateString(Date()) + " " +
                        TimeUtil.formattedActivityLogDateTime(Date(mSelectedDisplayDate))
            }
            // When only the object is being edited and no log is involved, the date stays
            // read-only and the floating marker-type button is offered for markers.
            if (mActivityLog == null && !isAddingLog) {
                mIvCalendar.visibility = View.GONE
                mTvDateTime?.visibility = View.GONE
                mTvDateAndTimeReadOnly?.visibility = View.VISIBLE
                if (mBaseMapObject is MarkerWrapper) {
                    mImgButtonActiveMarkerType.visibility = View.VISIBLE
                } else {
                    mImgButtonActiveMarkerType.visibility = View.GONE
                }
            } else {
                mTvDateTime?.visibility = View.VISIBLE
                mIvCalendar.visibility = View.VISIBLE
                mTvDateAndTimeReadOnly!!.visibility = View.GONE
                // In log editing the content is padded down by the toolbar's measured height and
                // given a fixed height of 3000 pixels. setLayoutForReadOnlyMode undoes both.
                mLytObjectDetailsMainParentBackground.setPadding(0, mToolBarView.measuredHeight, 0, 0)
                mLytObjectDetailsMainParentBackground.layoutParams.height = 3000
                mListener.onEditBasemapObjectClick()
                mObjectDetailButtonsView.weightSum = 0f
                mImgButtonActiveMarkerType.visibility = View.GONE
            }
            setHeaderVisibility()
        }, TRANSITION_SPEED.toLong())
    }

    /**
     * Returns early until onCreateView has bound both headers. The black header marks log editing
     * and the white one covers every other state.
     */
    private fun setHeaderVisibility() {
        if (mBlackHeader == null || mWhiteHeader == null) return
        if (mEditMode && (isAddingLog || mActivityLog != null)) {
            mBlackHeader?.visibility = View.VISIBLE
            mWhiteHeader?.visibility = View.GONE
        } else {
            mBlackHeader?.visibility = View.GONE
            mWhiteHeader?.visibility = View.VISIBLE
        }
    }

    /**
     * Re-reads the log from the host and resets the selections from it. Example: a marker without
     * a log gets privacy 1, which setPrivacyUI shows as private. Any other object without a log
     * gets 2, shown as limited.
     */
    private fun getActivityAndSetupUi() {
        mBaseMapObject?.let {
            val activityLog = mListener.getLogEntry(it)
            mSelectedActivityId = activityLog?.activityId ?: 0
            mSelectedPrivacyId = if (mBaseMapObject is MarkerWrapper) activityLog?.visibilityId
                ?: 1 else activityLog?.visibilityId
                ?: 2
            setActivityLog(activityLog)
            setupLogView(activityLog)
        }
    }

    /**
     * Refreshes privacy and activity text, then picks a layout. A loaded log shows its details and
     * creation time. Edit mode without a log hides the details. Otherwise the object's own
     * creation time is shown.
     */
    protected open fun setupLogView(activityLog: ActivityLog?) {
        setPrivacyUI(mSelectedPrivacyId)
        setActivityType(mSelectedActivityId)
        when {
            activityLog != null -> {
                mLytLogDetails?.visibility = View.VISIBLE
                mObjectDetailButtonsView.weightSum = 0f
                mBtnAddLog.visibility = View.GONE
                mTvDateAndTimeReadOnly?.text = TimeUtil.formattedLocalDateTime(activityLog.created)
            }

            mEditMode -> {
                mLytLogDetails?.visibility = View.GONE
                mObjectDetailButtonsView.weightSum = 0f
                // The add-log button appears only outside IGAAP builds and only for MarkerModel
                // objects whose isHuntStand is false. For any other object the safe call yields
                // null, which is not equal to true.
                if (!BaseMap.isIgaapBuild){
                    val showAddLogButton = (mBaseMapObject as? MarkerModel)?.isHuntStand?.not() == true
                    if (showAddLogButton) {
                        mBtnAddLog.show()
                    }
                }
            }
            else -> {
                mLytLogDetails?.visibility = View.GONE
                mObjectDetailButtonsView.weightSum = 0f
                mBtnAddLog.visibility = View.GONE
                mTvDateAndTimeReadOnly?.text = TimeUtil.formattedLocalDateTime(mBaseMapObject?.created)
            }
        }
    }

    /**
     * An id missing from the current list, or a list not yet loaded, leaves the text as it was.
     */
    private fun setActivityType(activtyID: Int) {
        val selectedActivity = getSelectedActivity(mBasemapActivities, activtyID)
        selectedActivity?. let {
            mTxActivityChosen?.text = it.name
        }
    }

    private fun setActivityLog(activityLog: ActivityLog?) {
        mActivityLog = activityLog
    }

    /**
     * Registers for location broadcasts and lets the host prepare its side before the header state
     * is reapplied.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("action_location_update")
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(mLocationBroadcastReceiver, filter)
        }
        mListener.setupObjectDetailFragment()
        if (mPresenterPaused) {
            mPresenterPaused = false
            mPresenter?.subscribe()
        }
        setHeaderVisibility()
        // In edit mode the floating marker-type button is shown again after resuming.
        if (mEditMode) {
            mImgButtonActiveMarkerType.show()
        }
    }

    /**
     * Stops location updates and the presenter's subscription while paused.
     */
    override fun onPause() {
        super.onPause()
        activity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mLocationBroadcastReceiver)
        }
        mPresenter?.unsubscribe()
        mPresenterPaused = true
    }

    override fun onDestroyView() {
        mGlobalLayoutListener?.let {
            mGlobalLayoutContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
        mGlobalLayoutListener = null
        mGlobalLayoutContainer = null
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a presenter no view is built: the host pops this fragment and null is returned.
        // container must be non-null, because its parent holds the toolbar and its grandparent
        // holds the button bar.
        mPresenter?.let {
            val view = inflater.inflate(R.layout.fragment_marker_detail, container, false)
            ((activity?.applicationContext) as BaseMap).netComponent.inject(this)
            // The injection on the line above fills basemapDataModel and harvestLogCacheManager
            // before anything reads them. Toolbar views such as coordinates, elevation and
            // distance live outside this fragment's layout.
            mToolBarView = (container?.parent as ViewGroup).findViewById(R.id.contentToolBar)
            mBottomSheetHeader = mToolBarView.findViewById(R.id.rlBottomSheetHeader)
            mWhiteHeader = mBottomSheetHeader.findViewById(R.id.whiteHeader)
            mBlackHeader = mBottomSheetHeader.findViewById(R.id.blackHeader)
            tvBlackHeaderLabel = mBottomSheetHeader.findViewById(R.id.tvBlackHeaderLabel)
            mImgButtonActiveMarkerType = (container.parent as ViewGroup).findViewById(R.id.imgButtonActiveMarkerType)
            mImgButtonActiveMarkerType.visibility = View.GONE
            mImgButtonActiveMarkerType.setOnClickListener {
                showMarkerSelectorGroupDialog()
            }
            mObjectDetailButtonsView = (container.parent.parent as ViewGroup).findViewById(R.id.lytObjectDetailsButtons)
            mBtnEditObject = mObjectDetailButtonsView.findViewById(R.id.btnEditLog)
            mBtnAddLog = mObjectDetailButtonsView.findViewById(R.id.btnAddLog)
            mBtnMove = mObjectDetailButtonsView.findViewById(R.id.btnMove)
            mltBtnMove = mObjectDetailButtonsView.findViewById(R.id.ltBtnMove)
            mBtnMenu = mToolBarView.findViewById(R.id.btnMenu)
            mTxActivityChosen = view.findViewById(R.id.txActivityChosen)
            mTvPrivacyChosen = view.findViewById(R.id.tvPrivacyChosen)
            mTvLatLng = mToolBarView.findViewById(R.id.tvLatLng)
            mTvElevation = mToolBarView.findViewById(R.id.tvElevation)
            mTvDistance = mToolBarView.findViewById(R.id.tvDistance)
            mTxLocation = mToolBarView.findViewById(R.id.txLocation)
            mTxElevation = mToolBarView.findViewById(R.id.txElevation)
            mTxDistance = mToolBarView.findViewById(R.id.txDistance)
            mEtObjectNotes = view.findViewById(R.id.etObjectNotes)
            mTxObjectName = view.findViewById(R.id.txObjectName)
            mTxObjectNameReadOnly = view.findViewById(R.id.txObjectNameReadOnly)
            mEtObjectName = view.findViewById(R.id.etObjectName)
            mIvDetailsImage = mToolBarView.findViewById(R.id.ivDetailsImage)
            mIvCalendar = view.findViewById(R.id.ivCalendar)
            mTxPhotoName = view.findViewById(R.id.txPhotoName)
            mIvPhoto = view.findViewById(R.id.ivPhoto)
            mTxMarkerType = view.findViewById(R.id.txMarkerType)
            mIvMarkerTypeIcon = view.findViewById(R.id.ivMarkerTypeIcon)
            mTvMarkerTypeChosen = view.findViewById(R.id.tvMarkerTypeChosen)
            mTvDateTime = view.findViewById(R.id.tvDateTime)
            mBtnCancel = mObjectDetailButtonsView.findViewById(R.id.btnCancel)
            mLytLogDetails = view.findViewById(R.id.lytLogDetails)
            mIvPrivacyIcon = view.findViewById(R.id.ivPrivacyIcon)
            mLytObjectDetailsMainParentBackground = view.findViewById(R.id.lytObjectDetailsMainParentBackground)
            mTvActivityLabel = view.findViewById(R.id.tvActivityLabel)
            mTvAddPhoto = view.findViewById(R.id.tvAddPhoto)
            mIvAddPhoto = view.findViewById(R.id.ivAddPhoto)
            mTvRemovePhoto = view.findViewById(R.id.tvRemovePhoto)
            mTvCommentsLabel = view.findViewById(R.id.tvCommentsLabel)
            mTvWeatherConditons = view.findViewById(R.id.tvWeatherConditions)
            mRvWeather = view.findViewById(R.id.rvWeather)
            mTvDateAndTimeReadOnly = view.findViewById(R.id.tvDateAndTimeReadOnly)
            mRlHarvestDetails = view.findViewById(R.id.rlHarvestLogView)
            mClHarvestLogContent = view.findViewById(R.id.harvestLogDetailsView)
            mRlIdealWindDirectionContent = view.findViewById(R.id.marker_detail_content_hunt_stand)
            mRecyclerViewLayoutManager = LinearLayoutManager(context)
            mRvWeather.layoutManager = mRecyclerViewLayoutManager
            mBtnMenu.setOnClickListener(this)
            mBtnCancel.setOnClickListener(this)
            mBtnAddLog.setOnClickListener(this)
            mBtnEditObject.setOnClickListener(this)
            mBtnMove.setOnClickListener(this)
            mIvDetailsImage.setOnClickListener(this)
            mIvCalendar.setOnClickListener(this)
            mIvAddPhoto.setOnClickListener(this)
            mTvAddPhoto.setOnClickListener(this)
            mTvRemovePhoto.setOnClickListener(this)
            // Order does not matter; the privacy and marker type fields are picked out by identity
            // for their different left padding.
            mTransitionControls = ArrayList()
            mTransitionControls?.add(mEtObjectNotes)
            mTransitionControls?.add(mLytObjectDetailsMainParentBackground)
            mTransitionControls?.add(mEtObjectName)
            mTransitionControls?.add(mTxActivityChosen)
            mTransitionControls?.add(mTvPrivacyChosen)
            mTransitionControls?.add(mTvMarkerTypeChosen)
            mTransitionControls?.add(mRvWeather)

            (arguments)?.let { arg ->
                mEditMode = arg.getBoolean(ARG_IN_EDIT_MODE)
                isAddingLog = arg.getBoolean(ARG_IS_ADDING_LOG)
                fromAddScreen = arg.getBoolean(ARG_FROM_ADD_SCREEN)
                backToJournal = arg.getBoolean(ARG_BACK_TO_JOURNAL)
            }

            // The arguments just read, which default to false when absent, decide whether the
            // sheet opens editable. Edit mode runs before the log is loaded, so inValidateViews
            // further down applies the mode again with the log in place.
            if (mEditMode) {
                setEditing(true)
                onEditMapObjectClick()
            } else {
                setPaddingForReadOnlyMode()
            }
            // Shows the object's own privacy first. getActivityAndSetupUi later replaces it with
            // mSelectedPrivacyId.
            setPrivacyUI(mBaseMapObject!!.privacy)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext())
            // Elevation arrives asynchronously through onLocationLoaded.
            it.loadElevation(mBaseMapObject!!.latLng.latitude, mBaseMapObject!!.latLng.longitude)
            computeAndSetDistance()
            if (mBaseMapObject != null) {
                // The host's copy replaces the object passed in, if the host returns one.
                val basemapObject = mListener.getBaseMapObject(mBaseMapObject!!)
                if (basemapObject != null) {
                    mBaseMapObject = basemapObject
                }
            }
            getActivityAndSetupUi()
            inValidateViews()
            // The presenter is subscribed only after the UI is in its final mode.
            it.subscribe()
            mPresenterPaused = false
            // Runs on every layout pass. If the content's bottom plus the header's bottom reaches
            // the top of the button bar, the content is padded down by the header height. Example:
            // 900 + 120 = 1020 ≥ 1000 gives top padding 120.
            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val heightLeftInContainer = mLytObjectDetailsMainParentBackground.bottom + mBottomSheetHeader.bottom
                if (heightLeftInContainer >= mObjectDetailButtonsView.top) {
                    mLytObjectDetailsMainParentBackground.setPadding(0, mBottomSheetHeader.bottom, 0, 0)
                }
            }
            container.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            mGlobalLayoutContainer = container
            mGlobalLayoutListener = layoutListener
            return view
        } ?: run { mListener.popBackStackFragmentInclusive() }
        return null
    }

    /**
     * A null type leaves the button image unchanged. The image path comes from the type and is
     * loaded with full disk caching.
     */
    protected fun loadMarkerTypeToButton(markerType: MarkerType?) {
        markerType?.run {
            val url = getImageFilePath(context)
            Glide.with(this@ObjectDetailFragment).load(url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(mImgButtonActiveMarkerType)
        }
    }

    /**
     * Animates the backgrounds back and then restores the read-only layout size.
     */
    private fun reverseTransitions() {
        reverseTransitionsForEditableFields()
        setLayoutForReadOnlyMode()
    }

    /**
     * Clears the top padding and the fixed height set for log editing. It requires the content's
     * parent to give it FrameLayout.LayoutParams.
     */
    private fun setLayoutForReadOnlyMode() {
        mLytObjectDetailsMainParentBackground.setPadding(0, 0, 0, 0)
        val layoutParamsParent = mLytObjectDetailsMainParentBackground.layoutParams as FrameLayout.LayoutParams
        layoutParamsParent.height = FrameLayout.LayoutParams.MATCH_PARENT
        mLytObjectDetailsMainParentBackground.layoutParams = layoutParamsParent
        mLytObjectDetailsMainParentBackground.requestLayout()
    }

    /**
     * Without a context both paddings fall back to 0.
     */
    protected fun startTransitionsForEditableFields() {
        val paddingForEditableField = context?.resources?.getDimension(R.dimen.marker_detail_for_editable_field)?.toInt() ?: 0
        val paddingForEditableFieldChosenLeft = context?.resources?.getDimension(R.dimen.marker_detail_for_editable_field_chosen_left)?.toInt() ?: 0
        // Every control gets the editable padding; the privacy and marker type fields use a
        // separate left value. Only controls whose background is a TransitionDrawable animate,
        // over TRANSITION_SPEED ms.
        mTransitionControls?.forEach { tv ->
            if (tv == mTvPrivacyChosen
                    || tv == mTvMarkerTypeChosen
            )
                tv?.setPadding(paddingForEditableFieldChosenLeft, paddingForEditableField, paddingForEditableField, paddingForEditableField)
            else
                tv?.setPadding(paddingForEditableField, paddingForEditableField, paddingForEditableField, paddingForEditableField)
            (tv?.background as? TransitionDrawable)?.run {
                isCrossFadeEnabled = true
                startTransition(TRANSITION_SPEED)
            }
        }
        // The icons next to the chosen fields share the editable padding on all sides.
        mIvPrivacyIcon?.setPadding(paddingForEditableField, paddingForEditableField, paddingForEditableField, paddingForEditableField)
        mIvMarkerTypeIcon?.setPadding(paddingForEditableField, paddingForEditableField, paddingForEditableField, paddingForEditableField)
    }

    private fun reverseTransitionsForEditableFields() {
        mTransitionControls?.forEach { tv ->
            (tv?.background as? TransitionDrawable)?.run {
                // Cross-fade is enabled again before reversing, so the reverse matches the forward
                // animation.
                isCrossFadeEnabled = true
                reverseTransition(TRANSITION_SPEED)
            }
        }
        setPaddingForReadOnlyMode()
    }

    /**
     * Does nothing when detached. Also used on first display in read-only mode, where no
     * transition has run.
     */
    private fun setPaddingForReadOnlyMode() {
        context?.let {
            val paddingForReadOnlyField = it.resources.getDimension(R.dimen.marker_detail_for_readonly_field).toInt()
            val paddingForReadOnlyFieldChosenLeft = it.resources.getDimension(R.dimen.marker_detail_for_readonly_field_chosen_left).toInt()
            mTransitionControls?.forEach { tv ->
                if (tv == mTvPrivacyChosen
                        || tv == mTvMarkerTypeChosen
                )
                    // The read-only padding mirrors startTransitionsForEditableFields, with the
                    // same special left padding for the privacy and marker type fields.
                    tv?.setPadding(paddingForReadOnlyFieldChosenLeft, paddingForReadOnlyField, paddingForReadOnlyField, paddingForReadOnlyField)
                else
                    tv?.setPadding(paddingForReadOnlyField, paddingForReadOnlyField, paddingForReadOnlyField, paddingForReadOnlyField)
            }
            val paddingForReadOnlyFieldIconLeft = it.resources.getDimension(R.dimen.marker_detail_for_readonly_field_icon_left).toInt()
            val paddingForReadOnlyFieldIconRight = it.resources.getDimension(R.dimen.marker_detail_for_readonly_field_icon_right).toInt()
            val paddingForReadOnlyFieldIconTop = it.resources.getDimension(R.dimen.marker_detail_for_readonly_field_icon_top).toInt()
            val paddingForReadOnlyFieldIconBottom = it.resources.getDimension(R.dimen.marker_detail_for_readonly_field_icon_bottom).toInt()
            // Read-only icons get four separate padding dimensions instead of one shared value.
            mIvPrivacyIcon?.setPadding(paddingForReadOnlyFieldIconLeft, paddingForReadOnlyFieldIconTop, paddingForReadOnlyFieldIconRight, paddingForReadOnlyFieldIconBottom)
            mIvMarkerTypeIcon?.setPadding(paddingForReadOnlyFieldIconLeft, paddingForReadOnlyFieldIconTop, paddingForReadOnlyFieldIconRight, paddingForReadOnlyFieldIconBottom)
        }
    }

    /**
     * A null list is ignored and the previous list kept. The chosen-activity text is refreshed,
     * and it is cleared when the current id is not in the list.
     */
    override fun setActivities(activities: List<BasemapActivity>?) {
        val activities = activities ?: return
        mBasemapActivities = activities
        val activity = getSelectedActivity(activities, mSelectedActivityId)
        if (activity == null)
            mTxActivityChosen?.text = ""
        else {
            mTxActivityChosen?.text = activity.name
        }
        // The flag is cleared before launching, so the picker opens at most once per fragment even
        // if activities are delivered again.
        if (fromAddScreen) {
            fromAddScreen = false
            if (mPresenter?.dataModel?.profile?.firstName != null && mPresenter?.dataModel?.profile?.lastName != null)
                launchActivityTypeFragment()
            else showSignup()
        }
    }

    /**
     * Linear search for the position of an id. It falls back to 0 when nothing matches, so a
     * missing id and the first entry give the same index.
     */
    private fun getSelectionIndex(basemapActivities: List<BasemapActivity>, activityId: Int): Int {
        for (i in basemapActivities.indices) {
            val activity = basemapActivities[i]
            if (activity.id == activityId) return i
        }
        return 0
    }

    /**
     * Returns the first activity with the id, or null when the list is null or has no such id; for
     * example id 0 with no activity numbered 0.
     */
    private fun getSelectedActivity(basemapActivities: List<BasemapActivity>?, activityId: Int): BasemapActivity? {
        if (basemapActivities == null) return null
        for (i in basemapActivities.indices) {
            if (basemapActivities[i].id == activityId) {
                return basemapActivities[i]
            }
        }
        return null
    }


    fun onSaveObjectLogClick() {
        // Ignored once detached. getData runs first so the checks below see the field values just
        // entered.
        if (!isAdded) return
        getData()
        // Saving a log requires an activity on the object. Otherwise a toast is shown, the label
        // turns red, and the sheet stays in edit mode.
        if (mActivityLog != null || isAddingLog) {
            if (mBaseMapObject != null && mBaseMapObject!!.activityId == 0) {
                BaseMapToast.makeText(context, getString(R.string.must_add_activity), Toast.LENGTH_SHORT)
                mTvActivityLabel?.setTextColor(this.resources.getColor(R.color.Red))
                return
            }
        }
        if (mActivityLog != null) {
            // Both records are marked dirty and the log takes the chosen activity, privacy and
            // display date, the date converted from local time to UTC.
            mBaseMapObject?.setDirty(1)
            mActivityLog?.setDirty(1)
            mActivityLog?.activityId = mBaseMapObject?.activityId ?: 0
            mActivityLog?.visibilityId = mSelectedPrivacyId
            mActivityLog?.displayDate = TimeUtil.dateToUtc(Date(mSelectedDisplayDate))
            // Removal runs before adding, so a replaced track photo first frees slot 1 of the log
            // objects and addPhotoForExistingTrackLog then fills it again.
            if (mRemovedPhoto != null && mBaseMapObject is Track) {
                removePhotoForExistingTrackLog()
            }
            if (mSelectedImageModel != null) {
                if (mBaseMapObject is Track) {
                    addPhotoForExistingTrackLog()
                } else if (mBaseMapObject is ImageModel) {
                    // Photo logs return here because replacePhotoForExistingPhotoLog does its own
                    // server updates and calls onPostDataSave itself.
                    replacePhotoForExistingPhotoLog()
                    return
                }
            }
            mPresenter?.updateServerObject(mActivityLog)
            mPresenter?.updateServerObject(mBaseMapObject)
            onPostDataSave(0)
        } else if (isAddingLog) {
            // For a new log on a photo, the picked photo is swapped in first so createLog receives
            // the new model. If the swap failed, mSelectedImageModel is still set and is passed as
            // well.
            if (mSelectedImageModel != null && mBaseMapObject is ImageModel) {
                replacePhotoForNewPhotoLog()
            }
            // createLog returns the new local id. A null result skips onPostDataSave, leaving the
            // sheet in edit mode.
            val localMarkerId = mPresenter?.createLog(mBaseMapObject, mSelectedImageModel, TimeUtil.dateToUtc(Date(mSelectedDisplayDate)))
            if (localMarkerId != null) {
                onPostDataSave(localMarkerId)
            }
        } else {
            // With no log involved, only the object is saved, through an upsert.
            mBaseMapObject?.setDirty(1)
            mPresenter?.upsertServerObject(mBaseMapObject)
            onPostDataSave(0)
        }
    }

    /**
     * Log flows end with the host: any pending post-a-photo unlock is sent when both stored ids
     * differ from -1, then cleared, and onPostLogSave gets the new id or, in the journal flow, the
     * existing log's localId. Other saves toggle the edit mode and reverse the transitions when
     * that leaves editing.
     */
    protected open fun onPostDataSave(activityLogId: Long) {
        if (isAddingLog || backToJournal) {
            onAddLogBaseMapObjectClick()
            if (basemapDataModel.gearDropPostAPhotoGearDropId != -1 && basemapDataModel.gearDropPostAPhotoContestMarkerId != -1) {
                mListener.unlockMarker(basemapDataModel.gearDropPostAPhotoGearDropId, basemapDataModel.gearDropPostAPhotoContestMarkerId, null)
                basemapDataModel.clearPostAPhotoSharedPreferences()
            }
            if (backToJournal && mActivityLog != null) {
                mActivityLog?.let {
                    mListener.onPostLogSave(it.localId, isFromProfile, false)
                }
            } else {
                mListener.onPostLogSave(activityLogId, isFromProfile, false)
            }
        } else {
            setEditing(!mEditMode)
            if (!mEditMode) {
                reverseTransitions()
            }
        }
    }

    /**
     * Drops the photo model, clears both photo ids on the log, and deletes entry 1 of the log's
     * objects. That is where addPhotoForExistingTrackLog keeps the photo, after the track in entry
     * 0.
     */
    private fun removePhotoForExistingTrackLog() {
        mPresenter?.dataModel?.remove(mRemovedPhoto)
        mActivityLog?.setPhotoLocalObjectId(0L)
        mActivityLog?.setPhotoObjectId(0L)
        if ((mActivityLog?.activityLogObjects?.size ?: 0) > 1) {
            mActivityLog?.activityLogObjects?.removeAt(1)
        }
    }

    //triggered when adding a photo to an existing Track Log
    private fun addPhotoForExistingTrackLog() {
        // The new photo's local id is the last path segment of the returned URI. A missing URI
        // gives -1, and then nothing is linked.
        val photoUri = mPresenter?.dataModel?.insertServerObject(mSelectedImageModel)
        val photoId = photoUri?.lastPathSegment?.toLong() ?: -1L
        if (photoId > 0) {
            mSelectedImageModel?.localId = photoId
            mActivityLog?.setPhotoLocalObjectId(photoId)
            //do not replace original track model, rather just update the photo model in the activity log
            mSelectedImageModel?.let {
                // A log with at least two entries has entry 1 replaced. A log with exactly one
                // entry gets the photo appended. An empty list is left as it is.
                val activityLogObject = ActivityLogObject.newInstance(it)
                if ((mActivityLog?.activityLogObjects?.size ?: 0) > 1) {
                    mActivityLog?.activityLogObjects?.set(1, activityLogObject)
                } else if ((mActivityLog?.activityLogObjects?.size ?: 0) == 1) {
                    mActivityLog?.activityLogObjects?.add(activityLogObject)
                }
            }
        }
    }

    //triggered on save of a pre-existing photo log
    private fun replacePhotoForExistingPhotoLog() {
        // The new photo takes over the old one's name, notes, position, activity and privacy, with
        // creation and update times set to now in UTC. It is added to the map before the insert
        // result is checked.
        mBaseMapObject?.let { photo ->
            mSelectedImageModel?.name = photo.name
            mSelectedImageModel?.notes = photo.notes
            mSelectedImageModel?.setCreateDate(TimeUtil.currentTimeUtc())
            mSelectedImageModel?.setUpdated(TimeUtil.currentTimeUtc())
            mSelectedImageModel?.latitude = photo.latitude
            mSelectedImageModel?.longitude = photo.longitude
            mSelectedImageModel?.setActivityID(photo.activityId)
            mSelectedImageModel?.setPrivacyID(photo.privacy)
            val photoId = mPresenter?.dataModel?.addImage(mSelectedImageModel)
            MapController.addMarker(mSelectedImageModel)
            if (photoId != null && photoId > 0) {
                mSelectedImageModel?.localId = photoId
                mSelectedImageModel?.let {
                    val activityLogObject = ActivityLogObject.newInstance(it)
                    mActivityLog?.setPhoto(mSelectedImageModel)
                    mActivityLog?.setLocalObjectId(photoId)
                    // The server object id is reset to 0 because the new photo has no server
                    // record yet.
                    mActivityLog?.setObjectId(0L)
                    mActivityLog?.setPhotoLocalObjectId(photoId)
                    // The photo is kept in entry 0 of the log's objects. A null list makes the
                    // comparison false, so nothing is appended.
                    if ((mActivityLog?.activityLogObjects?.size ?: 0) > 0) {
                        mActivityLog?.activityLogObjects?.set(0, activityLogObject)
                    } else if ((mActivityLog?.activityLogObjects?.size ?: -1) == 0) {
                        mActivityLog?.activityLogObjects?.add(activityLogObject)
                    }
                    //Remove old photo model from Data Model
                    mPresenter?.dataModel?.remove(mBaseMapObject as ImageModel)
                    MapController.removeMarker(mBaseMapObject as ImageModel)
                    //Setup new photo model
                    mBaseMapObject = mSelectedImageModel
                }
                // Cleared so that the picked photo is not applied again on a later save.
                mSelectedImageModel = null
                mPresenter?.updateServerObject(mActivityLog)
                onPostDataSave(0)
            } else {
                // If the insert gave no positive id, the log and the old photo are saved
                // unchanged, but the new marker added above stays on the map.
                mPresenter?.updateServerObject(mActivityLog)
                mPresenter?.updateServerObject(mBaseMapObject)
                onPostDataSave(0)

            }
        }
    }

    //triggered when adding a photo to a new Photo Log
    private fun replacePhotoForNewPhotoLog() {
        // If the object has no remote id yet, a stored copy is read and its non-zero remote id is
        // copied over. The picked photo then takes over the old photo's name, notes, position,
        // activity and privacy.
        if (mBaseMapObject!!.remoteId == 0L) {
            val baseMapObjectWithID = mPresenter!!.dataModel.getBaseMapObject(mBaseMapObject)
            if (baseMapObjectWithID.remoteId != 0L) mBaseMapObject!!.remoteId = baseMapObjectWithID.remoteId
        }
        mSelectedImageModel!!.name = mBaseMapObject!!.name
        mSelectedImageModel!!.notes = mBaseMapObject!!.notes
        mSelectedImageModel!!.setCreateDate(TimeUtil.currentTimeUtc())
        mSelectedImageModel!!.setUpdated(TimeUtil.currentTimeUtc())
        mSelectedImageModel!!.latitude = mBaseMapObject!!.latitude
        mSelectedImageModel!!.longitude = mBaseMapObject!!.longitude
        mSelectedImageModel!!.setActivityID(mBaseMapObject!!.activityId)
        mSelectedImageModel!!.setPrivacyID(mBaseMapObject!!.privacy)
        val photoModelId = mPresenter!!.dataModel.addImage(mSelectedImageModel)
        MapController.addMarker(mSelectedImageModel)
        // Only a positive id from addImage swaps the models. The old photo leaves the data model
        // and the map, and mBaseMapObject becomes the new photo that createLog will log.
        if (photoModelId > 0) {
            mSelectedImageModel!!.localId = photoModelId
            //Remove old photo model from Data Model and set up new photo model
            mPresenter!!.dataModel.remove(mBaseMapObject as ImageModel)
            MapController.removeMarker(mBaseMapObject as ImageModel)
            mBaseMapObject = mSelectedImageModel
            mSelectedImageModel = null
        }
    }

    /**
     * The only entry point that changes mode and re-runs the matching setup. setupViewEditing may
     * reset mEditMode to false when it hands off to another screen.
     */
    fun setEditing(beginEditing: Boolean) {
        mEditMode = beginEditing
        if (mEditMode) {
            setupViewEditing()
        } else {
            setupReadOnlyObjectDetails()
        }
    }

    fun getData(): IBasemapObject? {
        // Writes the form back into the same object instance and returns it. A name field that was
        // never bound gives a null name.
        mBaseMapObject?.name = mEtObjectName?.text?.toString()
        // Empty notes are saved as an empty string. In read-only mode the notes row is also
        // hidden, as updateView does.
        if (mEtObjectNotes?.text?.isEmpty() == true) {
            if (!mEditMode) {
                mTvCommentsLabel?.visibility = View.GONE
                mEtObjectNotes?.visibility = View.INVISIBLE
            }
            mBaseMapObject?.setNotes("")
        } else {
            mBaseMapObject?.setNotes(mEtObjectNotes!!.text.toString())
        }
        mBaseMapObject?.setActivityID(this.mSelectedActivityId)
        mBaseMapObject?.setPrivacyID(this.mSelectedPrivacyId)
        if (mBaseMapObject is MarkerWrapper) {
            // Marker objects take MapController's active marker type when there is one; otherwise
            // their type is unchanged.
            MapController.getActiveMarkerType()?.let {
                (mBaseMapObject as MarkerWrapper).marker.setMarkerType(it)
            }
        }
        return mBaseMapObject
    }

    fun getLocation(): Location {
        // Builds a Location with an empty provider name from the object's coordinates, so the
        // object must be set.
        return Location("").also {
            it.latitude = mBaseMapObject!!.latLng.latitude
            it.longitude = mBaseMapObject!!.latLng.longitude
        }
    }

    fun computeAndSetDistance() {
        // Without either location permission the distance row is left untouched. A context is
        // required.
        if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // The last fused location is fetched asynchronously. A null result falls back to
        // BaseMapLocationService.lastKnownLocation. A latitude or longitude of exactly 0.0 is
        // treated as unknown.
        mFusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
            mTvDistance?.run {
                visibility = View.VISIBLE
                var currentLocation: Location? = location
                if (currentLocation == null) {
                    currentLocation = BaseMapLocationService.lastKnownLocation
                }
                if (getLocation() == null || currentLocation == null || currentLocation.latitude == 0.0 || currentLocation.longitude == 0.0) {
                    setText(R.string.unknown_location)
                    return@addOnSuccessListener
                }
                // Straight-line metres from the object to the user. A non-zero distance goes
                // through UomManager.getDistance with its unit text appended; exactly 0 shows "0"
                // with the unit.
                val distanceInMeters: Float = getLocation().distanceTo(currentLocation)
                if (distanceInMeters != 0f) {
                    val usersUnitTypedDistance = UomManager.getInstance().getDistance(distanceInMeters.toDouble())
                    text = "$usersUnitTypedDistance " + UomManager.getInstance().distanceUnitText
                } else {
                    text = "0 " + UomManager.getInstance().distanceUnitText
                }
            }
        }
    }

    /**
     * The presenter's elevation result, in whole metres, is converted by calculateDistanceSmall
     * and shown with the elevation unit.
     */
    override fun onLocationLoaded(elevationMeters: Int) {
        mTvElevation?.run {
            show()
            text = UomManager.getInstance().calculateDistanceSmall(elevationMeters.toFloat()).toString() + " " + UomManager.getInstance().elevationUnit
        }
    }

    /**
     * Hooks for marker type rendering; they do nothing unless a subclass overrides them.
     */
    protected open fun setMarkerTypeToGlide(markerType: MarkerType?) {}
    protected open fun setMarkerTypeToField(markerType: MarkerType?) {}

    /**
     * 2 shows limited and 3 shows public. Every other value, including 1 and 0, shows private.
     */
    override fun setPrivacyUI(privacy: Int) {
        when (privacy) {
            2 -> {
                mTvPrivacyChosen?.setText(R.string.limited)
                mIvPrivacyIcon?.setImageResource(R.drawable.ic_shield_half_solid_4f4f4f_svg)
            }
            3 -> {
                mTvPrivacyChosen?.setText(R.string.text_public)
                mIvPrivacyIcon?.setImageResource(R.drawable.ic_globe_flat_solid_4f4f4f_svg)
            }
            else -> {
                mTvPrivacyChosen?.setText(R.string.text_private)
                mIvPrivacyIcon?.setImageResource(R.drawable.ic_lock_solid_4f4f4f_svg)
            }
        }
    }

    /**
     * Called by PrivacySettingsFragment. It stores the choice, tells the presenter and dismisses
     * the dialog, so the dialog must have been opened through launchPrivacyDetailsFragment first.
     */
    override fun savePrivacy(mSelectedPrivacy: Int) {
        mSelectedPrivacyId = mSelectedPrivacy
        mPresenter!!.setCurrentPrivacy(mSelectedPrivacy)
        popFragment()
    }

    /**
     * Builds the overflow popup from the menu resource. When the trial is not current and the host
     * says the user can upgrade, the first item gets a greyscale icon.
     */
    @SuppressLint("RestrictedApi")
    private fun onMenuClick(view: View) {
        val popupMenuBuilder = MenuBuilder(view.context)
        val menuInflater = MenuInflater(view.context)
        menuInflater.inflate(R.menu.menu_basemap_content, popupMenuBuilder)
        val optionsMenu = MenuPopupHelper(view.context, popupMenuBuilder, view, false, 0, R.style.PopupMenu)
        optionsMenu.setForceShowIcon(true)
        optionsMenu.show()
        if (basemapDataModel.profile.trialStatus != TrialStatusEnum.Current && mListener.isUpGradable()) {
            context?.let {
                val drawable = ContextCompat.getDrawable(it, R.drawable.three_d_globe_solid_greyscale)
                popupMenuBuilder.getItem(0).icon = drawable
            }
        }
        // Set Item Click Listener
        popupMenuBuilder.setCallback(object : MenuBuilder.Callback {
            // Returns false for every item, so the selection is never reported as consumed.
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                when (item.itemId) {
                    // Google Earth opens directly on a current trial or when the user cannot
                    // upgrade; otherwise the subscription prompt is shown.
                    R.id.google_earth_item -> if (basemapDataModel.profile.trialStatus == TrialStatusEnum.Current) {
                        onGoogleEarthButtonClick()
                    } else {
                        if (mListener.isUpGradable()) {
                            onProSubscriptionRequired()
                        } else {
                            onGoogleEarthButtonClick()
                        }
                    }
                    R.id.share_item -> {
                        onShareMapObjectClick()
                    }
                    R.id.go_to_item -> {
                        onGoTo()
                    }
                    // The confirmation dialog shows the name currently in the name field.
                    // Confirming comes back through onDelete.
                    R.id.delete_item -> {
                        activity?.let {
                            val fm = it.supportFragmentManager
                            val dialog = DeleteConfirmationDialog.newInstance(this@ObjectDetailFragment, mEtObjectName!!.text.toString(), -1)
                            dialog.show(fm, "DeleteConfirmationDialog")
                        }
                    }
                    R.id.ivDetailsImage -> mBaseMapObject?.let {
                        mListener.onObjectDetailsPhotoClick(mIvDetailsImage, it)
                    }
                }
                return false
            }

            override fun onMenuModeChange(menu: MenuBuilder) {}
        })
    }

    /**
     * The host must implement IListener, or the cast throws ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as IListener
    }

    /**
     * Lets the host undo what setupObjectDetailFragment prepared, and what onEditLog(true) hid
     * when the sheet closes while still editing (Back).
     */
    override fun onDetach() {
        super.onDetach()
        if (mEditMode) mListener.onEditLog(false)
        mListener.tearDownObjectDetailFragment()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The same button saves in edit mode and enters edit mode otherwise.
            R.id.btnEditLog -> {
                if (mEditMode) {
                    onSaveObjectLogClick()
                } else {
                    setEditing(true)
                }
            }
            R.id.btnMenu -> {
                onMenuClick(v)
            }
            R.id.btnAddLog -> {
                showAddLog()
            }
            // Cancel discards in edit mode. Otherwise it resets to read-only and tells the host
            // the sheet was closed.
            R.id.btnCancel -> if (mEditMode) {
                discardLog()
            } else {
                setEditing(false)
                mListener.onCancelOutOfObjectDetails()
                mListener.onCancelOutOfObjectDetailsEditing()
            }
            R.id.ivDetailsImage -> onDetailImageClick()
            R.id.ivCalendar -> {
                showDateTimePicker()
            }
            R.id.ivAddPhoto, R.id.tvAddPhoto -> {
                addPhoto()
            }
            R.id.tvRemovePhoto -> {
                removePhoto()
            }
            // Map taps are disabled while relocating. A MarkerWrapper relocates its inner marker
            // and other relocatable objects relocate themselves; the sheet is flagged as going
            // away either way.
            R.id.btnMove -> {
                MapController.setClickEnabled(false)
                if (mBaseMapObject is MarkerWrapper) {
                    mListener.onChangeRelocateServerObjectLocation((mBaseMapObject as MarkerWrapper).marker)
                } else if (mBaseMapObject is IRelocateServerObject) {
                    mListener.onChangeRelocateServerObjectLocation(mBaseMapObject as IRelocateServerObject)
                }
                mWillBeDestroyed = true
            }
        }
    }

    /**
     * Both pickers start from mSelectedDisplayDate in the default time zone, and the date picker
     * cannot go past the current day. Pressing set rebuilds the time with zero seconds and updates
     * both date labels.
     */
    private fun showDateTimePicker() {
        val view = View.inflate(activity, R.layout.date_time_picker, null)
        val alertDialog = AlertDialog.Builder(activity).create()
        val datePicker = view.findViewById<DatePicker>(R.id.date_picker)
        val timePicker = view.findViewById<TimePicker>(R.id.time_picker)
        val calendar = GregorianCalendar.getInstance()
        calendar.timeInMillis = mSelectedDisplayDate
        datePicker.init(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH], null)
        timePicker.currentHour = calendar[Calendar.HOUR_OF_DAY]
        timePicker.currentMinute = calendar[Calendar.MINUTE]
        datePicker.maxDate = Date().time
        view.findViewById<View>(R.id.date_time_set).setOnClickListener {
            val datePicker = view.findViewById<DatePicker>(R.id.date_picker)
            val timePicker = view.findViewById<TimePicker>(R.id.time_picker)
            val pickedDateTime = GregorianCalendar(datePicker.year, datePicker.month, datePicker.dayOfMonth,
                    timePicker.currentHour, timePicker.currentMinute)
            mSelectedDisplayDate = pickedDateTime.timeInMillis
            mTvDateTime!!.text = TimeUtil.formattedActivityLogDateTime(Date(mSelectedDisplayDate))
            mTvDateAndTimeReadOnly!!.text = TimeUtil.formattedActivityLogDateTime(Date(mSelectedDisplayDate))
            alertDialog.dismiss()
        }
        view.findViewById<View>(R.id.date_time_cancel).setOnClickListener { alertDialog.dismiss() }
        alertDialog.setView(view)
        alertDialog.show()
    }

    fun addPhoto() {
        if (context == null) return
        // Both storage write and camera permissions are needed. If either is missing, both are
        // requested with code 12412, which onRequestPermissionsResult matches.
        if (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Don't have permission to access files.
            // Ask for permission.
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                    12412)
        } else {
            addPhotoAfterCheckPermit()
        }
    }

    fun addPhotoAfterCheckPermit() {
        // When the data model refuses more data, the limit dialog is shown and an analytics event
        // is logged. This requires the host activity to be MainActivity.
        if (mPresenter!!.dataModel.canAddData()) {
            ImageUtils.showAddImageDialog(activity, REQUEST_DETAILS_PHOTO_CAMERA, REQUEST_DETAILS_PHOTO_GALLERY, basemapDataModel)
        } else {
            (activity as MainActivity?)!!.dataLimitReachedDialog()
            BaseMapAnalytics.newCountlyEvent("Initiated From", "Item Limit", "Upgrade")
        }
    }

    /**
     * Left empty here; a subclass can override it to handle the remove-photo button.
     */
    protected open fun removePhoto() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only code 12412 is handled here, and only the first result, the storage permission,
        // decides whether the photo dialog opens.
        if (requestCode == 12412) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addPhotoAfterCheckPermit()
            } else {
                BaseMapToast.makeText(context, "Storage permission is not granted.", Toast.LENGTH_LONG)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Requires launchPrivacyDetailsFragment to have run, or the lateinit field throws.
     */
    fun popFragment() {
        privacySettingsFragment.dismiss()
    }

    fun popActivityTypeFragment() {
        activityTypeSelectorListDialog?.dismiss()
    }

    /**
     * Does nothing without a fragment manager. The dialog gets the current list, which may still
     * be null, and the selected id; the choice returns through onActivitySelected.
     */
    fun launchActivityTypeFragment() {
        val fr = fragmentManager
        if (fr != null) {
            activityTypeSelectorListDialog = ActivityTypeSelectorListDialog.newInstance(this)
            activityTypeSelectorListDialog?.run {
                setBasemapActivityList(mBasemapActivities)
                setCurrentActivityId(mSelectedActivityId)
                show(fr, "ActivityTypeSelectorListDialog")
            }
        }
    }

    protected abstract fun onDetailImageClick()

    /**
     * A new dialog is created each time and kept for popFragment. The object must be set because
     * its type is passed along.
     */
    fun launchPrivacyDetailsFragment() {
        val fm = fragmentManager
        if (fm != null) {
            privacySettingsFragment = PrivacySettingsFragment.newInstance(mSelectedPrivacyId, mBaseMapObject!!.objectType)
            privacySettingsFragment.setListener(this)
            privacySettingsFragment.show(fm, "PrivacySettingsFragment")
        }
    }

    /**
     * Callbacks the host activity provides; onAttach casts the context to this interface.
     */
    interface IListener : BasemapListener {
        fun onAddPhotoLog(imageModel: ImageModel?)
        fun onEditLog(edit: Boolean)
        fun tearDownObjectDetailFragment()
        fun onChangeRelocateServerObjectLocation(relocateServerObject: IRelocateServerObject?)
        fun onBottomSheetHeaderClick()
        fun onEditLogHarvest(imageModel: ImageModel?)
        fun onEditLogPhoto(imageModel: ImageModel?)
        fun onEditBasemapObjectClick()
        /**
         * A null result means the object has no log.
         */
        fun getLogEntry(mBaseMapObject: IBasemapObject?): ActivityLog?
        fun onCancelOutOfObjectDetails()
        fun popBackStackFragmentInclusive()
        fun setupObjectDetailFragment()
        fun onCancelOutOfObjectDetailsEditing()
        /**
         * discard is true only from discardLog in the journal flow.
         */
        fun onPostLogSave(activityLogId: Long, isFromProfile: Boolean, discard: Boolean)
        fun isUpGradable(): Boolean
        fun launchJournalSetupActivityFromAddLog()
        fun onCancelActivitilogForTrack(track: Track?)
        /**
         * Returning null keeps the object the fragment was given.
         */
        fun getBaseMapObject(basemapObject: IBasemapObject?): IBasemapObject?
        fun onObjectDetailsPhotoClick(shareElementView: ImageView?, basemapObject: IBasemapObject?)
        fun unlockMarker(gearDropId: Int, contestMarkerId: Int, referrerId: String?)
    }

    /**
     * Argument keys are read in onCreateView. TRANSITION_SPEED is both the TransitionDrawable
     * duration and the delay of the posted UI changes, which keeps them in step.
     */
    companion object {
        const val ARG_IN_EDIT_MODE = "arg_edit_mode"
        const val ARG_IS_ADDING_LOG = "arg_is_adding_log"
        const val ARG_FROM_ADD_SCREEN = "arg_from_add_screen"
        const val ARG_BACK_TO_JOURNAL = "arg_back_to_journal"
        const val ARG_IS_HARVEST_LOG = "arg_is_harvest_log"
        private const val CACHE_IS_EMPTY = -1
        const val TRANSITION_SPEED = 100
    }
}

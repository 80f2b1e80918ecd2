/*
 * Hosts the journal activity-log screen: it embeds the feed fragment, forwards comment, like and
 * delete updates to it, and opens full-screen profile, notification and activity pages plus the
 * code-of-conduct and journal-setup dialogs. The host activity must implement
 * ActivityLogContainerListener, and every navigation request goes back to it through that
 * listener. A presenter must arrive through setPresenter before onStart, because the feed fragment
 * and its presenter are built from it. The mCreateLog flag ties the post-to-feed buttons to
 * onDetach: once one of them is used, detaching no longer asks the host to tear this screen down.
 */
package com.mobile.basemap.activities

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DeviceData
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.ActivityLog
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.common.BaseMapLocationManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContainerContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogPresenter
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.AlertsAndNotificationsPresenter
import com.mobile.basemap.dialogs.BaseMapConfirmationDialogWhiteStyle
import com.mobile.basemap.dialogs.CodeOfConductDialog
import com.mobile.basemap.dialogs.SetupYourJournalDialog
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.AlertsAndNotificationsFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment
import com.mobile.basemap.invisible
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.ui.PostToFeedCustomView
import javax.inject.Inject

/**
 * Acts as the contract's view and as the listener for both dialogs and for the journal
 * subfragments, which report back through tearDownSubfragment.
 */
class ActivityLogContainerFragment : Fragment(), ActivityLogContainerContract.View, SetupYourJournalDialog.Listener, CodeOfConductDialog.Listener, ProfileFragmentContainer.JournalSubfragmentListener {

    /**
     * Must be implemented by the host activity, since onAttach casts the context to this type and
     * a host without it fails with ClassCastException.
     */
    interface ActivityLogContainerListener {
        fun tearDownActivityLogContainerFragment(shouldResetTab: Boolean)
        fun resetToJournal()
        fun addMarker(shouldDisplayDoneButton: Boolean, fromJournal: Boolean, usageFilter: Int?, deviceData: DeviceData?)
        fun addPhoto(shouldDisplayDoneButton: Boolean, fromJournal: Boolean, harvestLog: Boolean)
        fun addHarvestLog(fromJournal: Boolean)
        fun openTrackDetails()
        fun launchJournalSetupActivity()
        fun launchJournalSetupActivityFromProfile()
        fun onLaunchSubfragment()
        /**
         * Defaults to true, so callers that omit the flag ask for the add button to reappear.
         */
        fun onTearDownSubfragment(showFab: Boolean = true)
    }

    companion object {
        const val TAG = "ActivityLogContainerFragment"

        const val PROFILE_TAB_INDEX = 1
        const val NOTIFICATION_TAB_INDEX = 2
        const val ACTIVITIES_TAB_INDEX = 3
        const val HOME_TAB_INDEX = 0
        private const val ARG_ITEM_ID = "arg_item_id"
        private const val ARG_REMOTE_ITEM_ID = "arg_remote_item_id"
        private const val ARG_REMOTE_ITEM_CURSOR = "arg_remote_item_cursor"
        private const val ARG_OPEN_PROFILE = "arg_open_profile"

        /**
         * Packs the ids, cursor and profile flag into arguments that onCreate reads back. The
         * starting log is stored under ActivityLogFragment's own key, and only when it is
         * non-null; loadActivityLogFragment reads it back and passes it on.
         */
        fun newInstance(activityLogId: Long, activityLogRemoteId: Long, activityLogRemoteCursor: String?, openProfile: Boolean, startingActivityLog: ActivityLog? = null): ActivityLogContainerFragment {
            val fragment = ActivityLogContainerFragment()

            val args = Bundle()
            args.putLong(ARG_ITEM_ID, activityLogId)
            args.putLong(ARG_REMOTE_ITEM_ID, activityLogRemoteId)
            args.putString(ARG_REMOTE_ITEM_CURSOR, activityLogRemoteCursor)
            args.putBoolean(ARG_OPEN_PROFILE, openProfile)
            if (startingActivityLog != null) args.putParcelable(ActivityLogFragment.ARG_STARTING_ACTIVITY_LOG, startingActivityLog)
            fragment.arguments = args

            return fragment
        }
    }

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    private lateinit var mListener: ActivityLogContainerListener
    /**
     * Null until setPresenter runs; while null, loadActivityLogFragment does nothing and
     * launchAlertsAndNotificationsFragment throws on its non-null assertion.
     */
    private var mPresenter: ActivityLogContainerContract.Presenter? = null
    private var mActivityLogPresenter: ActivityLogPresenter? = null
    private var mAlertsAndNotificationsPresenter: AlertsAndNotificationsPresenter? = null
    /**
     * A value above zero makes onStart check the last added log's visibility before the feed
     * loads.
     */
    private var mStartingItemId: Long = 0
    private var mStartingRemoteItemId: Long = 0
    private var mStartingRemoteItemCursor: String? = null
    private var mActivityLogFragment: ActivityLogFragment? = null
    /**
     * Passed unchanged to the host's teardown call in onDetach.
     */
    var shouldResetTab = true
    /**
     * Set by the marker, photo, track and harvest options and the journal bar's add log; once
     * true, onDetach skips tearDownActivityLogContainerFragment.
     */
    var mCreateLog = false
    private var mOpenProfile = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Without arguments the fields keep their defaults of 0, null and false.
        val args = arguments
        if (args != null) {
            mStartingItemId = args.getLong(ARG_ITEM_ID)
            mStartingRemoteItemId = args.getLong(ARG_REMOTE_ITEM_ID)
            mStartingRemoteItemCursor = args.getString(ARG_REMOTE_ITEM_CURSOR)
            mOpenProfile = args.getBoolean(ARG_OPEN_PROFILE)
        }
    }

    /**
     * These forwarders silently do nothing until loadActivityLogFragment has created the feed
     * fragment.
     */
    fun addComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment?) {
        mActivityLogFragment?.addComment(activityLogId, activityLogLocalId, comment)
    }

    fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mActivityLogFragment?.deleteComment(activityLogId, activityLogLocalId, comment)
    }

    fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mActivityLogFragment?.updateComment(activityLogId, activityLogLocalId, comment)
    }

    fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long) {
        mActivityLogFragment?.deleteActivityLog(activityLogId, activityLogLocalId)
    }

    fun updateLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int) {
        mActivityLogFragment?.updateLike(activityLogId, activityLogLocalId, userLiked, likeCount)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.activity_log2, container, false)

        // Injection happens here rather than in onAttach, so basemapDataModel is usable only from
        // view creation onward. The listeners, onStart and onResume all read it after this point.
        val netComponent = (activity?.applicationContext as BaseMap).netComponent
        netComponent?.inject(this)

        // A missing active network counts as offline, so the banner shows. If no
        // ConnectivityManager is obtained, the banner keeps the visibility set in the layout.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (connectivityManager != null) {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo?.isConnected == true) {
                rootView.findViewById<RelativeLayout>(R.id.rlOfflineFeed).visibility = View.GONE
            } else {
                rootView.findViewById<RelativeLayout>(R.id.rlOfflineFeed).visibility = View.VISIBLE
            }
        }

        rootView.findViewById<PostToFeedCustomView>(R.id.fabAddToLogs).setOnPostToFeedListener(object : PostToFeedCustomView.OnPostToFeedListener {

            override fun onMarkerLogClick() {
                // Flags the creation path first so the onDetach caused by popBackStack does not
                // report a teardown, then asks the host for a marker with the done button shown,
                // flagged as from the journal, with no filter or device.
                mCreateLog = true
                activity?.supportFragmentManager?.popBackStack()
                mListener.addMarker(true, true, null, null)
            }

            override fun onPhotoLogClick() {
                mCreateLog = true
                activity?.supportFragmentManager?.popBackStack()
                mListener.addPhoto(false, true, false)
            }

            override fun onTrackLogClick() {
                mCreateLog = true

                val fm = activity?.supportFragmentManager
                if (fm != null) {
                    // When a track is already recording, its details open directly. Otherwise the
                    // user must confirm in a dialog that cannot be dismissed by back or an outside
                    // tap. Unlike the other options, this branch does not pop the back stack.
                    if (BaseMapLocationManager.isTrackRecordingInProgress) {
                        mListener.openTrackDetails()
                    } else {
                        val confirm = BaseMapConfirmationDialogWhiteStyle.newInstance(
                                4102,
                                getString(R.string.start_new_track),
                                getString(R.string.returned_to_map),
                                getString(R.string.cancel),
                                getString(R.string.start)
                        )
                        confirm.isCancelable = false
                        confirm.show(fm, BaseMapConfirmationDialogWhiteStyle.TAG)
                    }
                }
            }

            override fun onHarvestLogClick() {
                mCreateLog = true
                activity?.supportFragmentManager?.popBackStack()
                mListener.addHarvestLog(true)
            }

            override fun onPostToFeedClick() {
                val setupJournal = basemapDataModel.loadJournalSetupState()
                val profile = basemapDataModel.profile

                // Sends the user to journal setup when setup was never saved or either name is
                // missing; when all are present, nothing happens here.
                if (!setupJournal || profile.firstName == null || profile.lastName == null) {
                    mListener.launchJournalSetupActivity()
                }
            }

            override fun onHide() {
                // Uses requireView, so it throws if called after this fragment's view is
                // destroyed.
                requireView().findViewById<PostToFeedCustomView>(R.id.fabAddToLogs)?.invisible()
            }

        })

        setStatusBarBackgroundBlack()

        return rootView
    }

    override fun onStart() {
        super.onStart()

        setupClickListeners()

        // For example, a starting item id of 5 and a last added log with visibilityId 1 set
        // mOpenProfile, so the profile opens on top of the feed.
        if (mStartingItemId > 0L && mActivityLogFragment == null) {
            val last = basemapDataModel.lastAddedActivityLog ?: null
            last?.let {
                if (last.visibilityId == 1) mOpenProfile = true
            }
        }

        // Needs the view, because the feed is placed into R.id.container through requireView, so
        // it runs here rather than in onCreate.
        loadActivityLogFragment()

        // mOpenProfile is cleared once used, so a later onStart does not reopen the profile; the tag
        // check there keeps a second profile page from being added.
        if (mOpenProfile) {
            mOpenProfile = false
            launchProfile()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mListener = context as ActivityLogContainerListener
        // Runs on every attach, before onCreate, so the host resets to the journal whenever this
        // fragment is added.
        mListener.resetToJournal()
    }

    override fun onDetach() {
        super.onDetach()

        if (!mCreateLog) mListener.tearDownActivityLogContainerFragment(shouldResetTab)
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume. The tag lookup keeps a second dialog from stacking when one is
        // already showing, for example after a configuration change.
        if (!basemapDataModel.loadCodeOfConductAccepted()) {
            val codeOfConductDialogFragment = fragmentManager?.findFragmentByTag(CodeOfConductDialog.TAG)
            if (codeOfConductDialogFragment == null) {
                launchCodeOfConductDialog()
            }
        }
    }

    /**
     * Cannot be cancelled, so the user has to pick Later or Let's go, which arrive as
     * onConfirmationLater and onConfirmationLetsGo.
     */
    private fun launchSetupYourJournalDialog() {
        val confirm = SetupYourJournalDialog.newInstance(
                4102,
                getString(R.string.setup_your_journal),
                getString(R.string.take_a_few_min),
                getString(R.string.later),
                getString(R.string.lets_go)
        )
        confirm.isCancelable = false
        confirm.setListener(this)
        fragmentManager?.let { confirm.show(it, SetupYourJournalDialog.TAG) }
    }

    /**
     * Cannot be cancelled, so the only way out is onConfirmationIUnderstand, which stores
     * acceptance; onResume and onConfirmationLater show it again until then.
     */
    private fun launchCodeOfConductDialog() {
        val confirm = CodeOfConductDialog.newInstance(4102)
        confirm.isCancelable = false
        confirm.setListener(this)
        fragmentManager?.let { confirm.show(it, CodeOfConductDialog.TAG) }
    }

    private fun setStatusBarBackgroundBlack() {
        // statusBarColor exists only from Lollipop on, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity?.let {
                it.window.statusBarColor = ContextCompat.getColor(it, R.color.Black)
            }
        }
    }

    /**
     * The contract's follow, block, network and location callbacks are accepted and ignored by
     * this view.
     */
    override fun onUserFollowSuccessfull() {}

    override fun onUserUnFollowSuccess() {}

    override fun onBlockSuccessful() {}

    override fun onNetworkError(throwable: Throwable) {}

    override fun onUnblockSuccess() {}

    override fun onLocationLoaded(elevationMeters: Int) {}

    /**
     * Replaces the activity-level full-screen container, not this fragment's child container, and
     * adds the change to the back stack so Back closes it. There is no tag check here, so repeated
     * calls stack copies.
     */
    fun launchActivitiesFragment() {
        activity?.let { activity ->
            val activitiesFragment = ActivitiesFragment.newInstance()
            activitiesFragment.setJournalListener(this)
            activity.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                    .replace(R.id.flFullScreenFragmentContainer, activitiesFragment, "ActivitiesFragment")
                    .addToBackStack(null)
                    .commit()
            mListener.onLaunchSubfragment()
        }
    }

    fun launchJournalSetupActivity() {
        mListener.launchJournalSetupActivity()
    }

    fun launchAlertsAndNotificationsFragment() {
        activity?.let {
            // An existing fragment under this tag ends the call early, so a double tap adds one
            // page only.
            val alertsAndNotificationsFragment = it.supportFragmentManager.findFragmentByTag("AlertsAndNotificationsFragment")
            if (alertsAndNotificationsFragment != null) return
            val anaf = AlertsAndNotificationsFragment.newInstance()
            anaf.setJournalListener(this)

            it.supportFragmentManager
                    .beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                    .replace(R.id.flFullScreenFragmentContainer, anaf, "AlertsAndNotificationsFragment")
                    .addToBackStack("AlertsAndNotificationsFragment")
                    .commit()
            // The presenter is built right after commit, before the fragment attaches, and throws
            // if setPresenter was never called.
            mAlertsAndNotificationsPresenter = AlertsAndNotificationsPresenter(mPresenter!!.dataModel, anaf)
            mListener.onLaunchSubfragment()
        }
    }

    private fun loadActivityLogFragment() {
        // Without a presenter there is no data model for the feed's presenter, so the feed stays
        // empty.
        mPresenter ?: return

        // Created only once, so later onStart calls keep the same feed and its state. The child
        // fragment manager ties the feed's lifecycle to this fragment.
        if (mActivityLogFragment == null) {
            val startingActivityLog = arguments?.getParcelable<ActivityLog>(ActivityLogFragment.ARG_STARTING_ACTIVITY_LOG)
            mActivityLogFragment = ActivityLogFragment.newInstance(
                    false,
                    mStartingItemId,
                    mStartingRemoteItemId,
                    mStartingRemoteItemCursor,
                    false,
                    startingActivityLog
            )
            mActivityLogPresenter = ActivityLogPresenter(mPresenter!!.dataModel, mActivityLogFragment!!, null)
            val transaction = childFragmentManager.beginTransaction()
            // The container id is read from the inflated view, so this must run after
            // onCreateView.
            transaction.replace(requireView().findViewById<FrameLayout>(R.id.container).id, mActivityLogFragment!!)
            transaction.commit()
        }
    }

    private fun launchProfile() {
        val firstName = basemapDataModel.profile.firstName
        val lastName = basemapDataModel.profile.lastName

        // A user missing either name goes to journal setup instead of the profile page.
        if (firstName == null || lastName == null) {
            mListener.launchJournalSetupActivityFromProfile()
        } else {
            activity?.let {
                val profileFragmentContainer = it.supportFragmentManager.findFragmentByTag("ProfileFragmentContainer")
                if (profileFragmentContainer != null) return
                val unpf = ProfileFragmentContainer.newInstance()
                unpf.setJournalListener(this)
                it.supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom, R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                        .replace(R.id.flFullScreenFragmentContainer, unpf, "ProfileFragmentContainer")
                        .addToBackStack("ProfileFragmentContainer")
                        .commit()
                mListener.onLaunchSubfragment()
            }
        }
    }

    private fun setupClickListeners() {
        // Restores the map toolbar and menu through MainActivity before popping this screen. If
        // the host is not MainActivity, only the pop happens.
        requireView().findViewById<ImageView>(R.id.ivBackArrow)?.setSafeOnClickListener {
            (activity as? MainActivity)?.showToolBar(true)
            (activity as? MainActivity)?.setOutdoorMenuShowing(true)
            (activity as? MainActivity)?.bottomNavigationController?.resetToMap()
            activity?.supportFragmentManager?.popBackStack()

        }
        requireView().findViewById<RelativeLayout>(R.id.activity_log_profile)?.setSafeOnClickListener {
            launchProfile()
        }
    }

    /**
     * Must be called before onStart so loadActivityLogFragment can build the feed.
     */
    override fun setPresenter(presenter: ActivityLogContainerContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Choosing Later still enforces the code of conduct: if it is not accepted and no copy is
     * showing, the dialog opens; otherwise the host resets to the journal.
     */
    override fun onConfirmationLater() {
        val codeOfConductAccepted = basemapDataModel.loadCodeOfConductAccepted()

        if (!codeOfConductAccepted) {
            val codeOfConductDialogFragment = fragmentManager?.findFragmentByTag(CodeOfConductDialog.TAG)

            if (codeOfConductDialogFragment == null) {
                launchCodeOfConductDialog()
            }
        } else {
            mListener.resetToJournal()
        }
    }


    /**
     * Pops the top back-stack entry before the host launches setup.
     */
    override fun onConfirmationLetsGo() {
        activity?.let {
            it.supportFragmentManager?.popBackStack()
            mListener.launchJournalSetupActivity()
        }
    }

    /**
     * Saves acceptance before resetting, so the next onResume check sees it and shows nothing.
     */
    override fun onConfirmationIUnderstand() {
        basemapDataModel.saveCodeOfConductAccepted(true)

        mListener.resetToJournal()
    }

    /**
     * Forwards a subfragment's close to the host, keeping its choice about the add button.
     */
    override fun tearDownSubfragment(showFab: Boolean) {
        mListener.onTearDownSubfragment(showFab)
    }

}

/*
 * Shows the users who both follow and are followed by the current user, each with a
 * location-sharing switch, plus a global switch that turns sharing on or off for everyone.
 * onCreateView wires the views and receivers, then refresh reloads the profile through the API,
 * calls resetUi to pick which panel is visible, and asks the presenter to subscribe. The presenter
 * answers through setWhoFollowsMeAndWhoIFollow, which fills the list, and through getAllSuccess,
 * which hides the progress bar. Switch changes take a location, either the service's cached one or
 * one from the fused client, then queue a LocationShareTask in DownLoadService, start the location
 * service's sharing when switched on, and broadcast the change. The views read state held in
 * root, mAdapter, mPresenter and the injected basemapDataModel.
 */
package com.mobile.basemap.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.FriendItemListener
import com.mobile.basemap.adapters.viewHolders.LocationSharingViewHolder
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingAndWhoFollowsMeContract
import com.mobile.basemap.datamodel.enums.PendingLocationSharingStatusEnum
import com.mobile.basemap.datamodel.enums.TrialStatusEnum
import com.mobile.basemap.dialogs.InviteToShareDialog
import com.mobile.basemap.map.MapController
import com.mobile.basemap.services.DownLoadService
import com.mobile.basemap.tasks.LocationShareTask
import com.mobile.basemap.ui.LocationSwitch
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.invisible
import de.hdodenhof.circleimageview.CircleImageView
import javax.inject.Inject

/**
 * Serves as the View of the follow contract and as the FriendItemListener handed to every row, so
 * row switch toggles come back to onLocationSwitchClick.
 */
class LocationManagementFragment : Fragment(), FriendItemListener, WhoIAmFollowingAndWhoFollowsMeContract.View {

    /**
     * Starts true and is set to false at the end of onCreateView, so the first onResume after the
     * view is built skips the subscribe and resetUi that refresh has already started. That
     * onResume sets it back to true, so later resumes subscribe again.
     */
    private var mPerformReset = true
    /**
     * Assigned in onAttach from the parent fragment; the adapter sends row taps to it.
     */
    internal lateinit var mFriendListListener: FriendItemListener
    private lateinit var mListener: Listener

    private lateinit var locationSharingListener: LocationSharingListener

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    interface Listener {
        fun setActivityLogFragment()
        fun onInviteToShareClick(baseMapUserFriend:BaseMapUser)
        fun onUpgradeNowClick()
        fun onFollowUsersNowClick()
        fun onGlobalLocationSwitchClick()
    }
    /**
     * These row callbacks do nothing in this fragment; only the location switch callback acts.
     */
    override fun onConnectionClick(baseMapUserFriend:BaseMapUser) {

    }

    override fun onFriendListItemClick(civProfile:CircleImageView, tvName:TextView, baseMapUserFriend:BaseMapUser) {

    }
    override fun onLocationSharingItemClick(baseMapUserFriend:BaseMapUser) {

    }
    override fun onUnfollowClick(baseMapUser:BaseMapUser) {

    }
    /**
     * Applies a single user's switch change, taking one of two paths depending on connectivity.
     */
    override fun onLocationSwitchClick(isChecked:Boolean, baseMapUser:BaseMapUser) {
        if (!NetworkUtil.getInstance().isNetworkAvailable(context)) {

            // Offline path: it only records the wanted state as pending, saves the user and
            // updates the map, and returns without queuing any network task.
            baseMapUser.pendingLocationSharingStatus =
                    if (isChecked)
                        PendingLocationSharingStatusEnum.On
                    else PendingLocationSharingStatusEnum.Off
            basemapDataModel.updateUser(baseMapUser)
            MapController.setUpLocationSharingForUser(isChecked,baseMapUser)
            return
        }
        // Online path: it saves the sharing choice and updates the map before looking for a
        // location to send.
        basemapDataModel.saveUserAsSharingWith(isChecked,baseMapUser)
        MapController.setUpLocationSharingForUser(isChecked,baseMapUser)
        listOf("")
        // A cached location with a latitude or longitude of exactly 0.0 counts as missing. For
        // example, (0.0, 12.5) falls through to getMyLocationNow.
        if (BaseMapLocationService.lastKnownLocation != null
                && BaseMapLocationService.lastKnownLocation!!.latitude != 0.0
                && BaseMapLocationService.lastKnownLocation!!.longitude != 0.0) {
            executeLocationShareTask(baseMapUser.remoteId, isChecked, BaseMapLocationService.lastKnownLocation!!)
            return
        }
        getMyLocationNow(baseMapUser.remoteId, isChecked)
    }

    /**
     * Queues a share for one user. The remote id string is passed both as the task's only target
     * and as the group key given to executeBaseMapTask. A null location returns early, so nothing
     * is queued or broadcast.
     */
    private fun executeLocationShareTask(remoteId: Long, isChecked: Boolean, lastKnownLocation: Location?) {
        if (lastKnownLocation == null) {
            return
        }
        DownLoadService.BasemapTaskQueue.add(LocationShareTask.newInstance(
                basemapAPI,
                listOf(remoteId.toString()),
                isChecked,
                lastKnownLocation,
                remoteId.toString(),
                false
        ))
        DownLoadService.executeBaseMapTask(context, remoteId.toString())
        // Switched on, the location service starts sharing (its notification, fixes kept up in the
        // background); the broadcast below has it end sharing when no one is left to share with.
        if (isChecked) (activity as? MainActivity)?.mLocationService?.startLocationSharing()
        // Sent as a system broadcast through the activity, not through the LocalBroadcastManager
        // that delivers this fragment's own receivers.
        activity?.sendBroadcast(Intent("action_location_share_changed"))
    }

    /**
     * Returns silently when neither fine nor coarse location permission is granted. It also does
     * nothing while mFusedLocationClient is still null, which is the case before onCreateView. The
     * fused client may report a null location, which executeLocationShareTask then drops.
     */
    fun getMyLocationNow(remoteId: Long, checked: Boolean) {
        if (context != null && ActivityCompat.checkSelfPermission(context!!
                        , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mFusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
            executeLocationShareTask(remoteId, checked, location)
        }
    }

    /**
     * Hides the list, detaches its adapter and shows the progress bar, then reloads the profile
     * for user 0. On success and on error alike it calls resetUi and then subscribes the
     * presenter. Only getAllSuccess hides the progress bar again.
     */
    fun refresh() {
        root.findViewById<RecyclerView>(R.id.rvFriends).gone()
        root.findViewById<RecyclerView>(R.id.rvFriends).adapter = null
        root.findViewById<ProgressBar>(R.id.progress).show()

        basemapAPI.getUser(0, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                resetUi()
                mPresenter?.subscribe()
            }

            override fun onApiPostExecute(result: Any) {
                val userProfile = result as UserProfile
                // The server copy replaces the cached profile, but the locally stored password is
                // copied onto it first so that refreshProfile keeps it.
                userProfile.password = basemapDataModel.profile.password
                basemapDataModel.refreshProfile(userProfile)
                resetUi()
                mPresenter?.subscribe()
            }
        })
    }
    /**
     * Rebinds every row against the current model, so each row's switch picks up changes such as
     * isRealTimeLocationOn.
     */
    fun invalidateUi(){
        mAdapter?.notifyDataSetChanged()
    }
    /**
     * This receiver and the one below are registered in onCreateView for the two subscription
     * actions, and both just re-run resetUi.
     */
    internal inner class SubscriptionsReceiver : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                resetUi()
            }
        }

        internal inner class SubscriptionStatusReceiver : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                resetUi()
            }
        }

        /**
         * root is assigned and injection runs before anything reads root, basemapAPI or
         * basemapDataModel; those lateinit fields throw if they are read earlier.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            root = inflater.inflate(R.layout.fragment_friend_tracking_management, container, false)
            (context?.applicationContext as BaseMap).netComponent?.inject(this)
            context?.let { context ->
                mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                root.findViewById<RecyclerView>(R.id.rvFriends).layoutManager = LinearLayoutManager(context)
                val itemDecoration = DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
                root.findViewById<RecyclerView>(R.id.rvFriends).addItemDecoration(itemDecoration)
            }

            val whileYouWait = getString(R.string.while_you_wait)
            // Joins the two strings with one space. If whileYouWait has length n, the span covers
            // index n+1 to the end, so only the second string is clickable.
            val spanned = "$whileYouWait "+getString(R.string.outdoor_journal_click)
            val s = SpannableString(spanned)
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(textView: View) {
                    // Leaves this screen by popping the back stack, then asks the host to show the
                    // activity log.
                    activity?.supportFragmentManager?.popBackStack()
                    mListener.setActivityLogFragment()
                }
            }
            s.setSpan(clickableSpan, whileYouWait.length+1, spanned.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            root.findViewById<TextView>(R.id.tvOutdoorJournalClick).isClickable = true
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            root.findViewById<TextView>(R.id.tvOutdoorJournalClick).movementMethod = LinkMovementMethod.getInstance()
            root.findViewById<TextView>(R.id.tvOutdoorJournalClick).text = s

            // The global switch starts disabled. hideCommonWidgets and the no-followers branch of
            // resetUi enable it; the upgrade branch keeps it disabled.
            root.findViewById<LocationSwitch>(R.id.switchLocationGlobal).enable(false)
            // A toggle saves the all-locations flag, shares with an empty target list marked as
            // global, and updates the map. Turning it on also logs an analytics event.
            root.findViewById<LocationSwitch>(R.id.switchLocationGlobal).setListener { isChecked ->
                basemapDataModel.setAllLocationOn(isChecked)
                shareLocations(isChecked)
                MapController.setUpLocationSharing(isChecked)
                if(isChecked){
                    context?.let { FacebookEventsUtil.logEvent(it, "LiveLocationSharingLaunched") }
                }
            }
            root.findViewById<LocationSwitch>(R.id.switchLocationGlobal).setChecked(basemapDataModel.isRealTimeLocationOn)

            root.findViewById<Button>(R.id.btnUpgradNow).setOnClickListener { mListener.onUpgradeNowClick() }
            root.findViewById<Button>(R.id.btnFollowUsers).setOnClickListener { mListener.onFollowUsersNowClick() }

            // New receivers are created on each view creation; onDestroyView unregisters them from
            // the same LocalBroadcastManager.
            mSubsubscriptionsReceiver = SubscriptionsReceiver()
            mSubscriptionStatusReceiver = SubscriptionStatusReceiver()

            context?.let { context ->
                LocalBroadcastManager.getInstance(context).registerReceiver(mSubsubscriptionsReceiver, IntentFilter("action_subscriptions_changed"))
                LocalBroadcastManager.getInstance(context).registerReceiver(mSubscriptionStatusReceiver, IntentFilter("action_subscription_status_changed"))
            }
            // refresh starts the first load here, which is why mPerformReset is cleared right
            // after it.
            refresh()
            mPerformReset = false
            return root
        }

        override fun setPresenter(presenter: WhoIAmFollowingAndWhoFollowsMeContract.Presenter) {
            mPresenter = presenter
        }

        override fun onNetworkError(throwable: Throwable) {
            context?.let { BaseMapToast.makeText(it, R.string.no_internet, Toast.LENGTH_LONG) }
        }

        /**
         * The host must implement Listener and LocationSharingListener and must be a MainActivity.
         * The parent fragment must implement FriendItemListener, or the cast throws; a missing
         * parent fragment also makes it throw.
         */
        override fun onAttach(context: Context) {
            super.onAttach(context)
            if (context !is Listener) {
                throw RuntimeException("$context must implement Listener")
            }
            mListener = context
            locationSharingListener = context as LocationSharingListener
            if (context is MainActivity) {
                mFriendListListener = parentFragment as FriendItemListener
            } else {
                throw RuntimeException("$context must implement Listener")
            }
        }

        /**
         * Subscribes first and resets the UI afterwards, except on the first resume after
         * onCreateView (see mPerformReset).
         */
        override fun onResume() {
            super.onResume()
            if (mPerformReset) {
                mPresenter?.subscribe()
                resetUi()
            } else {
                mPerformReset = true
            }
        }



    /**
     * Balances the subscribe calls made in onResume and refresh.
     */
    override fun onPause() {
            super.onPause()
            mPresenter?.unsubscribe()
        }

        /**
         * Unregisters both local receivers registered in onCreateView.
         */
        override fun onDestroyView() {
            super.onDestroyView()
            context?.let { context ->
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mSubsubscriptionsReceiver)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mSubscriptionStatusReceiver)
            }
        }

        /**
         * Picks one of four panels from the model. If the user can upgrade and the trial is not
         * current, it shows the upgrade prompt. Otherwise, cached followers show the list;
         * following someone while no one follows back shows the waiting panel; anything else shows
         * the follow-users prompt. It returns early when the fragment is not added, because API
         * callbacks and broadcasts can arrive after detach.
         */
        private fun resetUi() {
            if (!isAdded) {
                return
            }
            if (basemapDataModel.isUpgradable
                    && basemapDataModel.profile
                    .trialStatus != TrialStatusEnum.Current)
            {
                val relativeLayout = root.findViewById<RelativeLayout>(R.id.rlTempView)
                val layoutParamsimagView = relativeLayout.layoutParams
                // Sets the placeholder's height to 0 in its layout params, so it takes no vertical
                // space when the layout is next measured.
                layoutParamsimagView.height = 0
                root.findViewById<Button>(R.id.btnUpgradNow).show()
                root.findViewById<TextView>(R.id.tvUpgradeNowText).show()
                root.findViewById<TextView>(R.id.tvUpgradeNowText).text =
                getString(R.string.location_sharing_upgrade_message)
                root.findViewById<RecyclerView>(R.id.rvFriends).gone()
                root.findViewById<Button>(R.id.btnFollowUsers).gone()
                root.findViewById<TextView>(R.id.tvFollowUsers).gone()
                root.findViewById<RelativeLayout>(R.id.rlChooseWhoCanSeeYou).invisible()
                root.findViewById<View>(R.id.header_bottom_line2).gone()
                root.findViewById<LocationSwitch>(R.id.switchLocationGlobal).enable(false)
                root.findViewById<RelativeLayout>(R.id.rlWaitingForFriendshipLayout).gone()
            }
            else {
                if(basemapDataModel.cachedFollowers.size> 0){//if there is people in cache, that means we have some people following us. Just display them
                    root.findViewById<RelativeLayout>(R.id.rlWaitingForFriendshipLayout).gone()
                    root.findViewById<RecyclerView>(R.id.rvFriends).show()
                    hideCommonWidgets()

                }
                else {
                    // For example, usersFollowing=3 and usersFollowingMe=0 shows the waiting panel
                    // with the list hidden.
                    if (basemapDataModel.profile.usersFollowing > 0 && basemapDataModel.profile.usersFollowingMe==0) {
                        //we have users we follow, but as of now, they don't follow us.
                        //we are awaiting their approval
                        root.findViewById<RelativeLayout>(R.id.rlWaitingForFriendshipLayout).show()
                        root.findViewById<RecyclerView>(R.id.rvFriends).gone()
                        hideCommonWidgets()
                    }
                    else if (basemapDataModel.cachedFollowers.size==0) {
                        root.findViewById<Button>(R.id.btnUpgradNow).gone()
                        root.findViewById<TextView>(R.id.tvUpgradeNowText).gone()

                        root.findViewById<Button>(R.id.btnFollowUsers).show()
                        root.findViewById<RecyclerView>(R.id.rvFriends).gone()
                        root.findViewById<TextView>(R.id.tvFollowUsers).show()
                        root.findViewById<TextView>(R.id.tvFollowUsers).text =
                                getString(R.string.new_text_share_with_other_pro_subscribers)
                        root.findViewById<LocationSwitch>(R.id.switchLocationGlobal).enable(true)
                        root.findViewById<RelativeLayout>(R.id.rlWaitingForFriendshipLayout).gone()
                    }
                }
        }
    }
    /**
     * Shared by the list and waiting branches: it hides the upgrade and follow prompts, enables
     * the global switch and shows the choose-who-can-see-you section.
     */
    private fun hideCommonWidgets(){

        root.findViewById<TextView>(R.id.tvUpgradeNowText).gone()
        root.findViewById<TextView>(R.id.tvFollowUsers).gone()
        root.findViewById<Button>(R.id.btnUpgradNow).gone()
        root.findViewById<Button>(R.id.btnFollowUsers).gone()
        root.findViewById<LocationSwitch>(R.id.switchLocationGlobal).enable(true)
        root.findViewById<RelativeLayout>(R.id.rlChooseWhoCanSeeYou).show()
        root.findViewById<View>(R.id.header_bottom_line2).show()
    }

    /**
     * Asks the host to tear this fragment down; onAttach set locationSharingListener.
     */
    override fun onDetach() {
            super.onDetach()
            /*
         * Tear down this view
         */
            locationSharingListener.teardownLocationManagementFragment()
        }

        interface LocationSharingListener {
            fun teardownLocationManagementFragment()
        }

        /**
         * Binds a fixed list given at construction. setWhoFollowsMeAndWhoIFollow replaces the
         * whole adapter instead of changing this list.
         */
        internal inner class FriendsTrackingAdapter(private val profileId: String, private val baseMapUser: List<BaseMapUser>) : RecyclerView.Adapter<LocationSharingViewHolder>() {

            val fragment: LocationManagementFragment get() = this@LocationManagementFragment

            private lateinit var mTempInviteToShare: TextView

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationSharingViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_friend, parent, false)
                return LocationSharingViewHolder(view)
            }

            override fun onBindViewHolder(holder: LocationSharingViewHolder, position: Int) {
                val baseMapUser1 = baseMapUser[position]
                // Users with neither pro nor a current trial get no switch and get the invite link
                // instead.
                if (!baseMapUser1.hasPro() && baseMapUser1.trialStatus!= TrialStatusEnum.Current) {
                    holder.setSwitchVisiblity(View.GONE)
                } else {
                    holder.setSwitchVisiblity(View.VISIBLE)
                }
                // A row's switch is usable only while global real-time sharing is on. This is why
                // shareLocations and invalidateUi notify the adapter after that flag changes.
                holder.itemView.findViewById<LocationSwitch>(R.id.switchShareLocation).enable(basemapDataModel.isRealTimeLocationOn)
                // Binding with this fragment as the listener routes row switch toggles to
                // onLocationSwitchClick.
                holder.bind(baseMapUser1, this@LocationManagementFragment, basemapDataModel.usersTracking)

                if (!baseMapUser1.hasPro() && baseMapUser1.trialStatus!= TrialStatusEnum.Current) {
                    holder.itemView.findViewById<TextView>(R.id.tvInviteToShare).show()
                    // Notifies the host first. In airplane mode it shows a snackbar; otherwise it
                    // opens the invite dialog and relabels the link as send again.
                    holder.itemView.findViewById<TextView>(R.id.tvInviteToShare).setOnClickListener { v ->
                        mListener.onInviteToShareClick(baseMapUser1)
                        context?.let { context ->
                            if (isAirplaneModeOn(context)) {
                                val snack = Snackbar.make(v, R.string.airplane_mode_on,
                                        Snackbar.LENGTH_LONG)
                                snack.show()
                            } else {
                                fragmentManager?.let { fragmentManager ->
                                    val invitedialog = InviteToShareDialog.newInstance()
                                    invitedialog.show(fragmentManager, "dialog")
                                }
                                mTempInviteToShare = holder.itemView.findViewById(R.id.tvInviteToShare)
                                mTempInviteToShare.setText(R.string.send_again)
                            }
                        }
                    }
                } else {
                    // Rows are recycled, so the invite listener is cleared here; otherwise a row
                    // last bound to a non-pro user would keep it.
                    holder.itemView.findViewById<TextView>(R.id.tvInviteToShare).setOnClickListener(null)
                    holder.itemView.findViewById<TextView>(R.id.tvInviteToShare).gone()
                }
                // Row taps go to the parent fragment's listener, not to this fragment's empty
                // onLocationSharingItemClick.
                holder.itemView.setOnClickListener { mFriendListListener.onLocationSharingItemClick(baseMapUser1) }
            }

            override fun getItemCount(): Int {
                return baseMapUser.size
            }
        }

        private lateinit var root: View
        private var mAdapter: FriendsTrackingAdapter? = null
        private lateinit var mSubsubscriptionsReceiver: SubscriptionsReceiver
        private lateinit var mSubscriptionStatusReceiver: SubscriptionStatusReceiver
        private var mPresenter: WhoIAmFollowingAndWhoFollowsMeContract.Presenter? = null

        /**
         * Both injected fields are set during onCreateView; reading either one earlier throws.
         */
        @Inject
        internal lateinit var basemapAPI: BasemapAPI
        @Inject
        internal lateinit var basemapDataModel: BasemapDataModel
        /**
         * Stays null until onCreateView creates it from a non-null context; until then
         * getMyLocationNow does nothing.
         */
        private var mFusedLocationClient: FusedLocationProviderClient? = null

        companion object {

            const val TAG = "LocationManagementFragment"

        @JvmStatic
        fun newInstance(): LocationManagementFragment {
                return LocationManagementFragment()
            }
            /**
             * Reads the airplane-mode setting, defaulting to 0 when it is absent; any non-zero
             * value means on.
             */
            private fun isAirplaneModeOn(context: Context): Boolean {
                return Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
            }
        }
        override fun setWhoFollowsMeAndWhoIFollow(mutualFriendship: List<BaseMapUser>, fromCache: Boolean) {
            val listToShow = ArrayList<BaseMapUser>()
            for (baseMapUser in mutualFriendship) {
                if (baseMapUser.isFollowingMe && baseMapUser.isFollowingThem) {
                    listToShow.add(baseMapUser)
                }
            }

            // An empty result leaves the current adapter and list as they were.
            if (listToShow.size > 0) {
                // Sorting on !hasPro puts pro users first, because false sorts before true; names
                // then set the order within each group. For example, Bob (no pro), Cy (pro) and Al
                // (pro) become Al, Cy, Bob.
                listToShow.sortWith(compareBy<BaseMapUser>{ !it.hasPro() }.thenBy { it.firstLastName })
                // Both branches install a fresh adapter; only the first one also hides the two
                // prompt texts.
                if (mAdapter == null) {
                    mAdapter = FriendsTrackingAdapter(basemapDataModel.profile.id, listToShow)
                    root.findViewById<RecyclerView>(R.id.rvFriends).adapter = mAdapter
                    root.findViewById<RecyclerView>(R.id.rvFriends).show()
                    root.findViewById<TextView>(R.id.tvUpgradeNowText).gone()
                    root.findViewById<TextView>(R.id.tvFollowUsers).gone()
                } else {
                    mAdapter = FriendsTrackingAdapter(basemapDataModel.profile.id, listToShow)
                    root.findViewById<RecyclerView>(R.id.rvFriends).adapter = mAdapter
                    root.findViewById<RecyclerView>(R.id.rvFriends).show()
                }
            }

        }
    /**
     * Shares with an empty target list, marked as global. The adapter is notified right away,
     * before any asynchronous location lookup finishes, so row switches follow the new global
     * flag.
     */
    private fun shareLocations(isChecked: Boolean) {
        val lastKnownLocation = BaseMapLocationService.lastKnownLocation

        if (lastKnownLocation != null
                && lastKnownLocation.latitude != 0.0
                && lastKnownLocation.longitude != 0.0) {

            executeLocationShareTask(ArrayList(),isChecked,lastKnownLocation,true)
        }
        else
        {
            getMyLocationNow(ArrayList(),isChecked,true)
        }
        mAdapter?.notifyDataSetChanged()
    }
    /**
     * Uses the current time in milliseconds as the group key, so each global change runs as its
     * own task group. After queuing, it broadcasts the change and notifies the host.
     */
    private fun executeLocationShareTask(list:ArrayList<String>,isChecked:Boolean,lastKnownLocation: Location?,isGlobalSwitch:Boolean=false){

        if(lastKnownLocation==null){
            return
        }
        val groupName = System.currentTimeMillis().toString()

        DownLoadService.BasemapTaskQueue.add(LocationShareTask.newInstance(
                basemapAPI,
                list,
                isChecked,
                lastKnownLocation,
                groupName,
                isGlobalSwitch
        ))
        DownLoadService.executeBaseMapTask(activity, groupName)
        if (isChecked) (activity as? MainActivity)?.mLocationService?.startLocationSharing()
        activity?.sendBroadcast(Intent("action_location_share_changed"))
        mListener.onGlobalLocationSwitchClick()
    }

    /**
     * Performs the same permission and client checks as the single-user overload, then forwards
     * the fused location together with the global flag.
     */
    fun getMyLocationNow(remoteIds: ArrayList<String>, checked: Boolean, globalSwitch: Boolean=false) {
        if (context != null && ActivityCompat.checkSelfPermission(context!!
                        , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mFusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
            executeLocationShareTask(remoteIds,checked,location,globalSwitch)
        }
    }


    /**
     * Lets the presenter check connectivity through this view's context.
     */
    override fun isNetworkAvailable(): Boolean {
            return NetworkUtil.getInstance().isNetworkAvailable(context)
        }

        /**
         * The presenter calls this when loading finishes; it hides the progress bar shown by
         * refresh and re-picks the panel.
         */
        override fun getAllSuccess() {
            root.findViewById<ProgressBar>(R.id.progress).gone()
            resetUi()
        }
    }

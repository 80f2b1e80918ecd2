/*
 * Hosts a tabbed ViewPager of social screens in one of two modes: three pages (following,
 * followers, find and invite) or two pages (location settings, find and invite), picked from the
 * fragment arguments. The mode is kept in the companion fields SCREEN_STATE and CURRENT_SCREEN,
 * which the inner pager adapter reads live for its page count, titles and fragments. The adapter
 * caches each page fragment in fields of this class, so later calls such as refresh or the
 * import-contacts switch can reach the same instance. The pager's adapter is detached in onPause
 * and reattached in onStart or onResume, with the last selected page restored on a posted message.
 * Clicks from the child pages are either handled here (map centring, remove dialog, page jumps) or
 * forwarded to the host activity's Listener, which onAttach requires.
 */
package com.mobile.basemap.activities

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.FriendItemListener
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.contracts.FriendsPresenterContract
import com.mobile.basemap.datamodel.contracts.WhoIAmFollowingAndWhoFollowsMeContract
import com.mobile.basemap.datamodel.viewPresenter.BaseMapSearchFragmentPresenter
import com.mobile.basemap.datamodel.viewPresenter.LocationManagementFragmentPresenter
import com.mobile.basemap.dialogs.BaseMapConfirmationDialog
import com.mobile.basemap.fragments.BaseMapSearchFragment
import com.mobile.basemap.fragments.FindAndInviteFragment
import com.mobile.basemap.fragments.FindAndInviteFragmentContainer
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.fragments.FollowingFragment
import com.mobile.basemap.fragments.FriendsListFragment
import com.mobile.basemap.fragments.LocationManagementFragment
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Implements the callback interfaces of its child pages and dialogs so that they can talk back to
 * it; several of these callbacks have empty bodies.
 */
class TabbedFriendsFragment : Fragment(), FriendItemListener,
    LocationManagementFragment.Listener,
    FindAndInviteFragment.Listener, BaseMapSearchFragment.UpdateRV,
    BaseMapConfirmationDialog.Listener, FriendsPresenterContract.View,
    FriendsListFragment.FindAndInviteFriendsListener {

    /**
     * Built in onViewCreated with the child fragment manager and reattached from onStart or
     * onResume after onPause clears it.
     */
    private var mSectionsPagerAdapter: SectionedSocialPagerAdapter? = null
    private var mStartingTab: Int = 0
    /**
     * Page to restore when the pager is shown again; it is set from START_TAB_INDEX, forced to 1
     * for the find-and-invite entry, and updated on every page selection.
     */
    private var mLastTab = 0

    private var mPresenter: FriendsPresenterContract.Presenter? = null

    private var mLocationManagementFragment: LocationManagementFragment? = null
    private var findAndInviteFragmentContainer: FindAndInviteFragmentContainer? = null
    private var mFollowingListFragment: FollowingFragment? = null
    private var mFollowersListFragment: FollowersFragment? = null
    private var mSessionManager: SessionManager? = null

    /**
     * Public flag that callers may set before closing; onDetach passes it unchanged to
     * Listener.onCloseTabbedFriendFragment.
     */
    var avoidDisplayFabOnDispose = false

    /**
     * Assigned in onAttach from the hosting context.
     */
    private var mListener: Listener? = null

    /**
     * The mode fields here are shared by every instance, so a newly shown instance overwrites the
     * mode of any older one still alive.
     */
    companion object {

        val TAG = "TabbedFriendsFragment"
        val FIND_AND_INVITE = "extra_find_and_invite_tab"
        val EXTRA_TAB_INDEX = "extra_tab_index"
        var START_TAB_INDEX = "start_tab_index"
        var SHOW_FRIENDS_LIST = "show_friend_list"
        /**
         * True means three pages (Following, Followers, Find and invite); false means two pages
         * (Location settings, Find and invite).
         */
        var SCREEN_STATE = false
        /**
         * Set to 1 only when the arguments carry FIND_AND_INVITE = 1, as the no-argument
         * newInstance does; otherwise getInt returns its default of 0.
         */
        var CURRENT_SCREEN = 0

        /**
         * Opens the two-page mode on its find-and-invite page: FIND_AND_INVITE = 1 makes
         * onViewCreated set CURRENT_SCREEN to 1, mLastTab to 1 and SCREEN_STATE to false, and
         * onStart then selects page 1, the FindAndInviteFragmentContainer.
         */
        fun newInstance(): TabbedFriendsFragment {
            return TabbedFriendsFragment().apply {
                arguments = Bundle().apply {
                    putInt(FIND_AND_INVITE, 1)
                }
            }
        }
        /**
         * For example, (true, 1) gives three pages, and onCreate sets mLastTab to 1, so the
         * Followers page is shown first; (false, 0) gives the two-page mode on Location settings.
         */
        fun newInstance(isFriendsList: Boolean, startingTab: Int): TabbedFriendsFragment {
            return TabbedFriendsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(SHOW_FRIENDS_LIST, isFriendsList)
                    putInt(START_TAB_INDEX, startingTab)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (context?.applicationContext as? BaseMap)?.netComponent?.inject(this)
        // The pager opens on the starting tab: onStart selects mLastTab.
        mLastTab = arguments?.getInt(START_TAB_INDEX, 0) ?: 0

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_tabbed_friends, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? AppCompatActivity)?.setSupportActionBar(this.requireView().findViewById<Toolbar>(R.id.toolbar))
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // GRAVITY_FILL spreads the two or three tabs evenly across the layout width.
        this.requireView().findViewById<TabLayout>(R.id.tab_layout).tabGravity = TabLayout.GRAVITY_FILL
        (activity as? AppCompatActivity)?.supportActionBar!!.title = ""
        arguments?.apply {
            SCREEN_STATE = getBoolean(SHOW_FRIENDS_LIST)
            // A missing FIND_AND_INVITE key reads as 0, so only the no-argument factory reaches
            // the CURRENT_SCREEN == 1 branch.
            CURRENT_SCREEN = arguments!!.getInt(FIND_AND_INVITE)
            if (CURRENT_SCREEN == 1) {
                mStartingTab = 1
                mLastTab = 1
                this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                    .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.find_and_invite)))
                this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                    .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.location_settings)))
                // The find-and-invite entry always uses the two-page mode, whatever
                // SHOW_FRIENDS_LIST held.
                SCREEN_STATE = false
            } else {
                if (SCREEN_STATE) {
                    this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.following)))
                    this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.followers)))
                    this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.find_and_invite)))
                } else {
                    this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.find_and_invite)))
                    this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout)
                        .addTab(this@TabbedFriendsFragment.requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(this@TabbedFriendsFragment.getString(R.string.location_settings)))
                }
            }
        }

        // close button
        this.requireView().findViewById<ImageButton>(R.id.ivClose).setOnClickListener {
            // The soft keyboard is hidden before the pop so it does not stay open over the screen
            // that is shown next.
            val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
            activity?.supportFragmentManager?.popBackStack()
        }
        // Create the adapter that will return a fragment for each tab.
        mSectionsPagerAdapter = SectionedSocialPagerAdapter(childFragmentManager)
        // Set up the ViewPager with the sections adapter.
        if (CURRENT_SCREEN != 1) {
            // In the find-and-invite entry mStartingTab stays at the 1 set above; otherwise it
            // comes from START_TAB_INDEX with a default of 0.
            mStartingTab = arguments?.getInt(START_TAB_INDEX, 0) ?: 0
        }
        // The tabs are linked to the pager here, and the adapter is set on the next line.
        this.requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager))
        this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).adapter = mSectionsPagerAdapter
        // The location client and notification manager are created before the first onResume,
        // which uses mNotificationManager to clear friend-list notifications.
        context?.let {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
            mNotificationManager = it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            getMyLocationNow()
        }
        this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Each page change updates the toolbar, refreshes the location page if it was
            // selected, and records the page so onStart and onResume can restore it.
            override fun onPageSelected(position: Int) {
                setupToolBar(position, SCREEN_STATE)
                refresh(position, SCREEN_STATE)
                mLastTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // The toolbar first shows the state of page 0; when onStart's posted selection moves to
        // another page, onPageSelected updates it.
        setupToolBar(0, SCREEN_STATE)
    }

    /**
     * Returns Unit on every path; the location arrives later, when the task from the fused
     * provider succeeds.
     */
    fun getMyLocationNow(): Unit? {
        val context = context ?: return Unit
        // The method returns quietly only when neither the fine nor the coarse permission is
        // granted; it never requests a permission itself.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return Unit
        }
        val locationTask = mFusedLocationClient?.lastLocation
        // The success callback may deliver null, so location can stay null even after a successful
        // task.
        locationTask?.addOnSuccessListener {
            // Got last known location. In some rare situations this can be null.
            location = it
        }
        return Unit
    }

    /**
     * The FindAndInviteFragmentContainer sits at page 2 in the three-page mode and at page 1 in
     * the two-page mode, as getItem shows.
     */
    override fun findAndInviteFriends() {
        if (SCREEN_STATE) {
            this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).currentItem = 2
        } else {
            this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).currentItem = 1
        }
    }

    override fun onStart() {
        super.onStart()
        // onPause sets the adapter to null, so it is reattached here only when it is missing.
        if (this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).adapter == null) {
            this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).adapter = mSectionsPagerAdapter
        }
        // The selection is posted on the current thread's looper so that it runs after the adapter
        // has rebuilt its pages; setting currentItem before that could fall outside the page
        // count.
        Handler().post {
            val viewPager = this@TabbedFriendsFragment.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager)
            if (viewPager != null)
                viewPager.currentItem = mLastTab
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the adapter here means every return to the screen must go through the null
        // checks in onStart or onResume.
        this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).adapter = null
    }

    /**
     * Positions 0 and 1 set the same title and icon, chosen only by the mode: the friends list in
     * the three-page mode and location sharing in the two-page mode. Position 2 exists only in the
     * three-page mode, and any other position leaves the toolbar unchanged.
     */
    private fun setupToolBar(position: Int, display_friend_list: Boolean) {
        when (position) {
            0 -> {
                if (display_friend_list) {
                    this@TabbedFriendsFragment.requireView().findViewById<TextView>(R.id.tvTitle)?.setText(R.string.FRIENDS_LIST)
                    this@TabbedFriendsFragment.requireView().findViewById<ImageView>(R.id.ivToolBarIcon)?.setImageResource(R.drawable.ic_friends_list_solid_fill_589500_stroke_000000_svg)
                } else {
                    this@TabbedFriendsFragment.requireView().findViewById<TextView>(R.id.tvTitle)?.setText(R.string.LOCATION_SHARING)
                    this@TabbedFriendsFragment.requireView().findViewById<ImageView>(R.id.ivToolBarIcon)?.setImageResource(R.drawable.ic_location_sharing_on_solid_fill_589500_stroke__1_svg)
                }
            }
            1 -> {
                if (display_friend_list) {
                    this@TabbedFriendsFragment.requireView().findViewById<TextView>(R.id.tvTitle)?.setText(R.string.FRIENDS_LIST)
                    this@TabbedFriendsFragment.requireView().findViewById<ImageView>(R.id.ivToolBarIcon)?.setImageResource(R.drawable.ic_friends_list_solid_fill_589500_stroke_000000_svg)
                } else {
                    this@TabbedFriendsFragment.requireView().findViewById<TextView>(R.id.tvTitle)?.setText(R.string.LOCATION_SHARING)
                    this@TabbedFriendsFragment.requireView().findViewById<ImageView>(R.id.ivToolBarIcon)?.setImageResource(R.drawable.ic_location_sharing_on_solid_fill_589500_stroke__1_svg)
                }
            }
            2 -> {
                if (display_friend_list)  {
                    this@TabbedFriendsFragment.requireView().findViewById<TextView>(R.id.tvTitle)?.setText(R.string.FRIENDS_LIST)
                    this@TabbedFriendsFragment.requireView().findViewById<ImageView>(R.id.ivToolBarIcon)?.setImageResource(R.drawable.ic_friends_list_solid_fill_589500_stroke_000000_svg)
                }
            }
        }
    }

    /**
     * Only page 0 of the two-page mode, the LocationManagementFragment, is refreshed; nothing
     * happens if the adapter has not yet created and cached that fragment.
     */
    private fun refresh(position: Int, displaylist: Boolean) {
        if (position == 0 && !displaylist)
            mLocationManagementFragment?.refresh()
    }

    override fun onResume() {
        super.onResume()
        // onPause detaches the adapter, so a pause without a stop needs it reattached here too.
        if (this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).adapter == null) {
            this.requireView().findViewById<ViewPager>(R.id.social_share_tab_view_pager).adapter = mSectionsPagerAdapter
            Handler().post {
                this@TabbedFriendsFragment.view?.findViewById<ViewPager>(R.id.social_share_tab_view_pager)?.currentItem = mLastTab
            }
        }
        // Runs on every resume, so friend-list notifications are cleared whenever this screen
        // comes to the front.
        removeFriendListNotifications()
    }

    override fun onDetach() {
        super.onDetach()
        // Reports the close to the host with the current avoidDisplayFabOnDispose value.
        mListener?.onCloseTabbedFriendFragment(avoidDisplayFabOnDispose)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener; the unchecked cast throws ClassCastException
        // otherwise.
        mListener = context as Listener
    }

    override fun onUpgradeNowClick() {
        mListener?.startSubscriptionsActivity()
    }

    override fun onFollowUsersNowClick() {
        // Reuses the page jump in findAndInviteFriends.
        findAndInviteFriends()
    }

    /**
     * The chosen user is kept in mBaseMapUser while the confirmation dialog is open.
     */
    override fun onUnfollowClick(baseMapUser: BaseMapUser) {
        mBaseMapUser = baseMapUser
        onRemove()
    }

    var mBaseMapUser: BaseMapUser? = null

    /**
     * Shows the remove-friend dialog with an empty message, a cancel button and a confirm button
     * on the activity's fragment manager.
     */
    fun onRemove() {
        activity?.let {
            val confirmationDialog =
                BaseMapConfirmationDialog.newInstance(
                    4102,
                    getString(R.string.remove_friend),
                    "",
                    getString(R.string.cancel),
                    getString(R.string.yes_remove))
            confirmationDialog.show(it.supportFragmentManager, BaseMapConfirmationDialog.TAG)
            // Targets this fragment, which implements BaseMapConfirmationDialog.Listener, so the
            // dialog's answer can come back to onConfirmationYes or onConfirmationNo.
            confirmationDialog.setTargetFragment(this, 0)
        }
    }

    /**
     * Filled in asynchronously by getMyLocationNow; it stays null until the last known location
     * arrives, and may remain null.
     */
    var location: Location? = null

    override fun onLocationSwitchClick(isChecked: Boolean, baseMapUser: BaseMapUser) {
    }

    override fun onUnfollowSuccess() {

    }

    override fun onGlobalLocationSwitchClick() {
    }

    override fun setPresenter(presenter: FriendsPresenterContract.Presenter) {
        mPresenter = presenter
    }

    override fun onFriendListItemClick(circleImageView: CircleImageView, tvName: TextView, baseMapUserFriend: BaseMapUser) {
        // Passes the avatar view, name view and user through unchanged to the host.
        mListener?.onFriendListItemClick(circleImageView, tvName, baseMapUserFriend)

    }

    override fun onConnectionClick(baseMapUserFriend: BaseMapUser) {
    }

    override fun onNetworkError(throwable: Throwable) {

    }

    /**
     * A user with a position moves the map camera there at the current zoom, then this screen is
     * popped and the host is told; a user without one gets a short toast instead.
     */
    override fun onLocationSharingItemClick(baseMapUserFriend: BaseMapUser) {
        val latLng = baseMapUserFriend.latLng
        println("zooming to : $latLng")
        if (latLng != null) {
            // This is called before centring the camera.
            MapController.shouldResumePosition(false)
            MapController.centerCameraOnLocationCurrentZoom(latLng, false)
            activity?.supportFragmentManager?.popBackStack()
            mListener?.onLocationManagementFollowerClick()
        } else {
            BaseMapToast.makeText(context, getString(R.string.no_location_for_user), Toast.LENGTH_SHORT)
        }
    }

    override fun insertNewPersonIAmFollowing(baseMapUser: BaseMapUser) {
    }

    override fun onImportContactsClick() {
        // Does nothing if the adapter has not yet created the container page.
        findAndInviteFragmentContainer?.setImportContactsFragment()
    }

    override fun onSearchBasemapClick() {
        findAndInviteFragmentContainer?.setBaseMapSearchFragment()
    }

    override fun setActivityLogFragment() {

    }

    override fun onInviteToShareClick(baseMapUserFriend: BaseMapUser) {
    }

    private var mNotificationManager: NotificationManager? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {

    }

    override fun onConfirmationNo() {

    }

    override fun onConfirmationYes() {
    }

    /**
     * Does nothing when mSessionManager is null; otherwise every stored id is cancelled and then
     * the stored list is cleared, so each notification is cancelled once.
     */
    private fun removeFriendListNotifications() {
        // Each stored id is cancelled individually, which leaves the shared notification channel
        // and its settings in place.
        mSessionManager?.friendListNotificationIds?.let { notificationIds ->
            notificationIds.forEach {
                mNotificationManager?.cancel(it.toInt())
            }
            mSessionManager?.removeAllFriendListNotificationIds()
        }
    }

    /**
     * Must be implemented by the hosting activity or context, as onAttach requires; it receives
     * the close event, friend clicks, the upgrade request and the location-follower jump.
     */
    interface Listener {
        fun onCloseTabbedFriendFragment(avoidDisplayFabOnDispose: Boolean)
        fun onFriendListItemClick(circleImageView: CircleImageView, tvName: TextView, baseMapUserFriend: BaseMapUser)
        fun startSubscriptionsActivity()
        fun onLocationManagementFollowerClick()
    }

    /**
     * Page fragments come from the cached fields of the outer class when present, so a page
     * created again by the FragmentStatePagerAdapter reuses the same instance that the outer
     * callbacks talk to.
     */
    inner class SectionedSocialPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        /**
         * The page order follows SCREEN_STATE: in the three-page mode, 0 is Following, 1 is
         * Followers and 2 is Find and invite; in the two-page mode, 0 is Location settings and 1
         * is Find and invite.
         */
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            when (position) {
                0 -> {
                    return if (SCREEN_STATE) {
                        val followingListFragment: Fragment = mFollowingListFragment ?: FollowingFragment.newInstance(false).apply {
                            mFollowingListFragment =  this
                        }
                        followingListFragment
                    } else {
                        val locationManagementFragment = mLocationManagementFragment ?: LocationManagementFragment.newInstance().apply {
                            mLocationManagementFragment = this
                        }
                        if (mPresenter != null) {
                            // A new presenter is built each time page 0 is instantiated in the
                            // two-page mode, but only after setPresenter has run; the cast throws
                            // if LocationManagementFragment does not implement that contract view.
                            mLocationManagementFragmentPresenter = LocationManagementFragmentPresenter(mPresenter!!.getDataModel(), locationManagementFragment as WhoIAmFollowingAndWhoFollowsMeContract.View)
                        }
                        locationManagementFragment
                    }
                }
                1 -> {
                    return if (SCREEN_STATE) {
                        val followersListFragment: Fragment = mFollowersListFragment ?: FollowersFragment.newInstance(false).apply {
                            mFollowersListFragment = this
                        }
                        followersListFragment
                    } else {
                        findAndInviteFragmentContainer ?: FindAndInviteFragmentContainer.newInstance().apply { findAndInviteFragmentContainer = this }
                    }
                }
                2 -> {
                    return findAndInviteFragmentContainer ?: FindAndInviteFragmentContainer.newInstance().apply { findAndInviteFragmentContainer = this }
                }
            }
            // Any position outside the listed ones falls back to the find-and-invite container.
            return findAndInviteFragmentContainer ?: FindAndInviteFragmentContainer.newInstance().apply { findAndInviteFragmentContainer = this }

        }

        override fun getCount(): Int {
            // Read live from the shared companion flag, so changing SCREEN_STATE changes the page
            // count the next time the pager asks.
            return if (SCREEN_STATE) 3 else 2
        }

        /**
         * The titles follow getItem's order exactly, and setupWithViewPager uses them to label the
         * tabs.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return if (SCREEN_STATE) getString(R.string.following) else getString(R.string.location_settings)
                }
                1 -> {
                    return if (SCREEN_STATE) getString(R.string.followers) else getString(R.string.find_and_invite)
                }
                2 -> {
                    return getString(R.string.find_and_invite)
                }
            }
            return getString(R.string.find_and_invite)
        }

        /**
         * Holds the presenter built in getItem for the location page so it stays referenced while
         * the adapter lives; it is replaced each time that page is recreated.
         */
        private var mLocationManagementFragmentPresenter: LocationManagementFragmentPresenter? = null
        private var mapSearchFragmentPresenter: BaseMapSearchFragmentPresenter? = null
    }
}

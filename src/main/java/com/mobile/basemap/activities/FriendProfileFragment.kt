/*
 * Shows another user's profile: name, avatar, follower counts, a follow/unfollow button, a
 * location-sharing section and an embedded activity-log list. The friend arrives as a Parcelable
 * argument and is kept in mBaseMapUser, which every handler reads and changes in place. The
 * presenter, injected through setPresenter, does the network work (follow status, follow,
 * unfollow, block, elevation) and reports back through the contract callbacks, which update
 * mBaseMapUser and redraw the follow controls. setPresenter must run before onViewCreated, or the
 * follow refresh and the activity-log child are skipped, and the host context must implement
 * Listener.
 */
package com.mobile.basemap.activities

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.mobile.basemap.LocationUtil
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContainerContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogPresenter
import com.mobile.basemap.dialogs.BaseMapConfirmationDialog
import com.mobile.basemap.dialogs.BlockDialog
import com.mobile.basemap.dialogs.EnableLocationSharingDialog
import com.mobile.basemap.dialogs.UnblockDialog
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.BiographicalInfoFragment
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.fragments.FollowingFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.libs.maps.tiles.Layer
import com.mobile.basemap.show
import com.mobile.basemap.utils.BaseMapToast

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FriendProfileFragment : Fragment(),
    BiographicalInfoFragment.Listener,
    BaseMapConfirmationDialog.Listener,
    BlockDialog.Listener,
    UnblockDialog.Listener,
    EnableLocationSharingDialog.LocationToggleListener,
    ActivityLogContainerContract.View,
    View.OnClickListener,
    FollowingFragment.HideToolBarListener,
    FollowersFragment.HideToolBarListener {

    /**
     * Passed to the journal listener in onDetach when this fragment goes away.
     */
    var shouldShowMainFab = true
    /**
     * Assigned in onAttach by casting the host context, so a host that does not implement Listener
     * fails there with a ClassCastException.
     */
    private lateinit var mListener: Listener
    private var mJournalListener: ProfileFragmentContainer.JournalSubfragmentListener? = null
    /**
     * Drives which of the block and unblock menu items is visible. It is seeded from
     * mBaseMapUser.isBlocked in onViewCreated and afterwards changed only by the presenter result
     * callbacks.
     */
    private var isBlocked = false
    private var mPresenter: ActivityLogContainerContract.Presenter? = null
    private var mActivityLogPresenter: ActivityLogPresenter? = null
    private lateinit var mBaseMapUser: BaseMapUser
    /**
     * Optional cursor taken from the arguments and handed unchanged to the ActivityLogFragment
     * built in setInitFragment.
     */
    private var mStartingRemoteItemCursor: String? = null
    private lateinit var root: View
    /**
     * Set only in setInitFragment, so the comment, like and delete forwarding methods below must
     * not be called before that has run.
     */
    private lateinit var mActivityLogFragment : ActivityLogFragment


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept in a field because later async callbacks look up their views through it.
        root = inflater.inflate(R.layout.activity_friend_profile, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = this.activity as AppCompatActivity
        // Makes the layout's toolbar the action bar, with an up arrow and an empty title; the up
        // arrow arrives in onOptionsItemSelected as android.R.id.home.
        activity.setSupportActionBar(root.findViewById<Toolbar>(R.id.toolbar))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.title = ""
        activity.supportActionBar?.setHomeButtonEnabled(true)

        val args = arguments
        if (null != args) {
            (args.getParcelable<Parcelable>(ARG_FRIEND) as? BaseMapUser)?.let { mBaseMapUser = it }
            mStartingRemoteItemCursor = args.getString(ActivityLogFragment.ARG_STARTING_REMOTE_ITEM_CURSOR)
        }
        // The name is written here only when both parts exist; invalidateFollowingButton later
        // overwrites it with firstLastName.
        if (null != mBaseMapUser.firstName && null != mBaseMapUser.lastName) {
            root.findViewById<TextView>(R.id.tvFullName).text = mBaseMapUser.firstLastName
        }
        // Both the label and the number of each count route to onClick, which opens the matching
        // list.
        root.findViewById<TextView>(R.id.tvFollowers).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowersValue).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowing).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowingValue).setOnClickListener(this)

        root.findViewById<Button>(R.id.btnFollowUnFollow).setOnClickListener { initializeFollowUnfollow() }

        // Warns on open that this user is blocked, using the name when there is one and a generic
        // message otherwise.
        if (mBaseMapUser.isBlocked) {
            if (null != mBaseMapUser.fullName) {
                BaseMapToast.makeText(context,
                    String.format(getString(R.string.user_is_blocked), mBaseMapUser.fullName.toString()),
                    Toast.LENGTH_LONG)
            } else {
                BaseMapToast.makeText(context,
                    String.format(getString(R.string.null_user_is_blocked)),
                    Toast.LENGTH_LONG)
            }
        }
        // Seeds the menu flag so onPrepareOptionsMenu shows unblock for an already blocked user.
        isBlocked = mBaseMapUser.isBlocked
        setupUi()
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be invoked.
        setHasOptionsMenu(true)
        this.activity?.let {
            // Loads the avatar into the round image, with the default avatar shown when the load
            // fails.
            Glide.with(it)
                .load(mBaseMapUser.profileUrl).apply(RequestOptions().error(R.drawable.avatar_profile_default))
                .into(root.findViewById<CircleImageView>(R.id.civProfile))
        }
        // Runs last because it needs mBaseMapUser and returns early when no presenter was set.
        setInitFragment()
    }

    override fun onDetach() {
        super.onDetach()
        // Tells the container whether the main button should come back once this profile is gone.
        mJournalListener?.tearDownSubfragment(shouldShowMainFab)
    }

    /**
     * Decides what a tap on the follow button does. When already following, it opens a
     * confirmation whose yes answer reaches onConfirmationYes and unfollows. Otherwise a blocked
     * user only gets a toast, and an unblocked one is followed; the outcome arrives in
     * onUserFollowSuccessfull.
     */
    private fun initializeFollowUnfollow() {
        if (mBaseMapUser.isFollowingThem) {
            val dialog = BaseMapConfirmationDialog.newInstance(
                4102,
                getString(R.string.remove_friend), "",
                getString(R.string.cancel), getString(R.string.yes_remove)
            )
            // Registering this fragment as target lets the dialog deliver its yes, no and cancel
            // callbacks here.
            dialog.setTargetFragment(this, 0)
            fragmentManager?.let { dialog.show(it, BaseMapConfirmationDialog.TAG) }
        } else {
            if (mBaseMapUser.isBlocked) {
                if (null != mBaseMapUser.fullName) {
                    BaseMapToast.makeText(
                        context,
                        String.format(
                            getString(R.string.unblock_user_to_follow),
                            mBaseMapUser.fullName.toString()
                        ),
                        Toast.LENGTH_LONG
                    )
                } else {
                    BaseMapToast.makeText(
                        context,
                        String.format(getString(R.string.unblock_this_user_to_follow)),
                        Toast.LENGTH_LONG
                    )
                }
            } else {
                mPresenter?.follow(mBaseMapUser.remoteId)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is subscribed again on every resume, not only the first time.
        mPresenter?.subscribe()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first means only this fragment's block, unblock and related items are shown.
        menu.clear()
        inflater.inflate(R.menu.friend_profile_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Draws two independent parts. The follow controls are refreshed from the server when online
     * and the user has a positive remoteId, otherwise drawn from local data. The location section
     * is chosen by whether the friend has pro, has a position and shares it with the viewer.
     */
    private fun setupUi() {
        if (NetworkUtil.getInstance().isNetworkAvailable(context)) {
            if (mBaseMapUser.remoteId > 0) {
                // The follow button and counts stay hidden until the request ends; both onNext and
                // onError call invalidateFollowingButton, which shows them again.
                hideFollowingInfo()
                mPresenter?.dataModel?.getUserFollowingUser(mBaseMapUser.remoteId)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Observer<BaseMapUser> {
                        override fun onSubscribe(d: Disposable) {}
                        // On failure the controls are still redrawn, using the values already
                        // held.
                        override fun onError(e: Throwable) {
                            invalidateFollowingButton()
                        }

                        override fun onComplete() {}
                        // Only the follow flags, counts and names are copied into the existing
                        // object, so location and subscription data from the arguments are kept.
                        override fun onNext(baseMapUser: BaseMapUser) {
                            mBaseMapUser.isFollowingMe = baseMapUser.isFollowingMe
                            mBaseMapUser.isFollowingThem = baseMapUser.isFollowingThem
                            mBaseMapUser.usersFollowingMe = baseMapUser.usersFollowingMe
                            mBaseMapUser.usersFollowing = baseMapUser.usersFollowing
                            mBaseMapUser.firstName = baseMapUser.firstName
                            mBaseMapUser.lastName = baseMapUser.lastName
                            invalidateFollowingButton()
                        }
                    })
            } else {
                invalidateFollowingButton()
            }
        } else {
            invalidateFollowingButton()
        }
        // The friend's pro status decides the whole location section; without pro the section
        // becomes an invitation to upgrade.
        if (mBaseMapUser.hasPro()) {
            if (null != mBaseMapUser.latLng) {
                // A sharing friend gets coordinates, elevation, a green sharing icon and a static
                // map thumbnail.
                if (mBaseMapUser.isSharingLocationWithMe) {
                    (root.findViewById<View>(R.id.tvLatLng) as TextView).show()
                    (root.findViewById<View>(R.id.tvElevation) as TextView).show()
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setLines(1)
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setText(R.string.user_is_sharing_their_location)
                    root.findViewById<ImageView>(R.id.ivLocationSharing).setBackgroundResource(R.drawable.locationshare_solid_dkgreen_neongreen)
                    root.findViewById<TextView>(R.id.tvLatLng).text = String.format(
                        getString(R.string.lat_lng),
                        LocationUtil.fourD(mBaseMapUser.latLng.latitude).toString(),
                        LocationUtil.fourD(mBaseMapUser.latLng.longitude).toString()
                    )
                    // Elevation comes back asynchronously through onLocationLoaded, which fills in
                    // tvElevation.
                    mPresenter?.loadElevation(mBaseMapUser.latLng.latitude, mBaseMapUser.latLng.longitude)
                    val latitude = mBaseMapUser.latLng.latitude
                    val longitude = mBaseMapUser.latLng.longitude
                    // The thumbnail URL is built from the friend's current coordinates and a fixed
                    // size.
                    val staticMapUrl = Layer.getStaticGoogleMapThumbnailUrl(
                        LatLng(latitude, longitude),
                        600, 800,
                        "YOUR_GOOGLE_MAPS_API_KEY"
                    )
                    activity?.let {
                        // DiskCacheStrategy.NONE keeps Glide from storing the thumbnail on disk,
                        // so a moved position is never drawn from an older cached image.
                        Glide.with(it).load(staticMapUrl).apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                        )
                            .into(root.findViewById<ImageView>(R.id.ivMap))
                    }
                } else {
                    // A friend with a position who is not sharing it gets hidden coordinates and a
                    // grey sharing icon.
                    root.findViewById<TextView>(R.id.tvLatLng).gone()
                    root.findViewById<TextView>(R.id.tvElevation).gone()
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setText(R.string.user_is_not_share_location)
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setLines(1)
                    root.findViewById<CircleImageView>(R.id.civProfile).setOnClickListener(null)
                    root.findViewById<ImageView>(R.id.ivLocationSharing)
                        .setBackgroundResource(R.drawable.locationshare_solid_white_grey)
                    // The "== false" test means a null presenter or data model shows no upgrade
                    // prompt. Only an explicit false turns the text into a two-line link to
                    // subscriptions.
                    if (mPresenter?.dataModel?.hasPro() == false) {
                        root.findViewById<CircleImageView>(R.id.civProfile).setOnClickListener(null)
                        root.findViewById<TextView>(R.id.tvShareLocationUpgrade)
                            .setLines(2)
                        root.findViewById<TextView>(R.id.tvShareLocationUpgrade).text =
                            HtmlCompat.fromHtml(
                                "<p>Want to share your location with this friend? <u><font color=#9ECC3B>UPGRADE NOW</font></u>", HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        root.findViewById<TextView>(R.id.tvShareLocationUpgrade)
                            .setOnClickListener { startSubscriptionsActivity() }
                    }
                }
            } else {
                // A pro friend with no known position is drawn the same way as one who is not
                // sharing.
                root.findViewById<TextView>(R.id.tvLatLng).gone()
                root.findViewById<TextView>(R.id.tvElevation).gone()
                root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setText(R.string.user_is_not_share_location)
                root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setLines(1)
                root.findViewById<CircleImageView>(R.id.civProfile).setOnClickListener(null)
                root.findViewById<ImageView>(R.id.ivLocationSharing).setBackgroundResource(R.drawable.locationshare_solid_white_grey)
                if (mPresenter?.dataModel?.hasPro() == false) {
                    root.findViewById<CircleImageView>(R.id.civProfile).setOnClickListener(null)
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setLines(2)
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade).text = HtmlCompat.fromHtml(
                        "<p>Want to share your location with this friend? <u><font color=#9ECC3B>UPGRADE NOW</font></u>", HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                    root.findViewById<TextView>(R.id.tvShareLocationUpgrade)
                        .setOnClickListener { startSubscriptionsActivity() }
                }
            }
        } else {
            // A friend without pro loses the sharing icon, badge and map, and the text becomes an
            // invite link.
            root.findViewById<CircleImageView>(R.id.civProfile).setOnClickListener(null)
            root.findViewById<ImageView>(R.id.ivLocationSharing).gone()
            root.findViewById<ImageView>(R.id.ivBadge).gone()
            root.findViewById<ImageView>(R.id.ivMap).gone()
            root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setLines(2)
            root.findViewById<TextView>(R.id.tvShareLocationUpgrade).text = HtmlCompat.fromHtml(
                "<p>Want to share your location? <u><font color=#9ECC3B>INVITE FRIEND TO UPGRADE</font></u>", HtmlCompat.FROM_HTML_MODE_LEGACY
            )
            // After one tap the invite is sent, the text changes to a confirmation and the
            // listener is removed, so one tap sends one request.
            root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setOnClickListener {
                inviteToUpgrade()
                root.findViewById<TextView>(R.id.tvShareLocationUpgrade).setLines(1)
                root.findViewById<TextView>(R.id.tvShareLocationUpgrade)
                    .text = getString(R.string.your_request_was_sent)
                root.findViewById<TextView>(R.id.tvShareLocationUpgrade)
                    .setOnClickListener(null)
            }
        }
    }

    private fun startSubscriptionsActivity() {
        mListener.startSubscriptionsActivity()
    }

    private fun inviteToUpgrade() {
        mListener.onInviteFriendToShareClick(mBaseMapUser)
    }

    /**
     * Builds the activity-log child and its presenter, which shares the parent presenter's data
     * model and is scoped to this friend's remoteId as a string. The tag includes the remoteId,
     * for example ActivityLogFragment42, and replace swaps out any earlier child rather than
     * stacking another.
     */
    private fun setInitFragment() {
        if (null == mPresenter) {
            return
        }
        mActivityLogFragment = ActivityLogFragment.newInstance(false, true, false, mStartingRemoteItemCursor)
        mActivityLogPresenter = ActivityLogPresenter(
            mPresenter!!.dataModel,
            mActivityLogFragment,
            mBaseMapUser.remoteId.toString()
        )
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.user_data_fragment_container,
                mActivityLogFragment,
                "ActivityLogFragment" + mBaseMapUser.remoteId
            )
            .commit()
    }


    /**
     * These forwarding methods let the host push comment, like and delete changes into the
     * embedded log; they require setInitFragment to have run.
     */
    fun addComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mActivityLogFragment.addComment(activityLogId, activityLogLocalId, comment)
    }

    fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mActivityLogFragment.deleteComment(activityLogId, activityLogLocalId, comment)
    }

    fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment) {
        mActivityLogFragment.updateComment(activityLogId, activityLogLocalId, comment)
    }

    fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long) {
        mActivityLogFragment.deleteActivityLog(activityLogId, activityLogLocalId)
    }

    fun updateLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int) {
        mActivityLogFragment.updateLike(activityLogId, activityLogLocalId, userLiked, likeCount)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Block and unblock only open dialogs; the actual requests are sent from
            // onConfirmationBlock and onConfirmationUnblock.
            R.id.action_block -> {
                launchBlockDialog()
                true
            }
            R.id.action_unblock -> {
                launchUnblockDialog()
                true
            }
            // The up arrow behaves like the system back button.
            android.R.id.home -> { // handle close button click here
                activity?.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Exactly one of the two items is visible at a time, chosen by isBlocked.
        menu.findItem(R.id.action_block)?.isVisible = !isBlocked
        menu.findItem(R.id.action_unblock)?.isVisible = isBlocked
    }

    private fun launchBlockDialog() {
        // Without a full name no block dialog opens, and the menu tap does nothing.
        if (null == mBaseMapUser.fullName) {
            return
        }
        val dialog = BlockDialog.newInstance(
            4102,
            String.format(getString(R.string.block_user), mBaseMapUser.fullName.toString()),
            getString(R.string.block_info),
            getString(R.string.cancel),
            getString(R.string.BLOCK)
        )
        // Nothing is shown when the fragment has no activity; the target fragment routes the
        // dialog's answer to onConfirmationBlock.
        activity?.supportFragmentManager?.let {
            dialog.show(it, BlockDialog.TAG)
            dialog.setTargetFragment(this, 0)
        }
    }

    private fun launchUnblockDialog() {
        val dialog = UnblockDialog.newInstance(
            4102,
            String.format(getString(R.string.unblock_user), mBaseMapUser.fullName.toString()),
            getString(R.string.unblock_info),
            getString(R.string.cancel),
            getString(R.string.UNBLOCK)
        )
        // The target fragment routes the dialog's answer to onConfirmationUnblock.
        activity?.supportFragmentManager?.let {
            dialog.show(it, UnblockDialog.TAG)
            dialog.setTargetFragment(this, 0)
        }
    }

    override fun getProSubscription(): UserSubscriptionPlan? {
        // Returns the first subscription with plan id 4, or null when there is none, including
        // when the list is empty.
        for (subPlan in mBaseMapUser.userSubscriptions) {
            if (subPlan.subscriptionPlanId == 4) {
                return subPlan
            }
        }
        return null
    }

    override fun hasHuntResearch(): UserSubscriptionPlan? {
        // Same search as getProSubscription, but for plan id 8.
        for (subPlan in mBaseMapUser.userSubscriptions) {
            if (subPlan.subscriptionPlanId == 8) {
                return subPlan
            }
        }
        return null
    }

    override fun getUserProfile(): UserProfile {
        // Builds a fresh profile from the current mBaseMapUser on each call, so it reflects
        // in-place changes.
        return UserProfile.from(mBaseMapUser)
    }

    override fun onViewOnMapClick(view: View?) {
        // Nothing happens without a presenter. When the viewer's real-time location is off, a
        // dialog asks to turn it on; otherwise the host zooms to this friend.
        mPresenter?.let {
            if (!it.dataModel.isRealTimeLocationOn) {
                EnableLocationSharingDialog.newInstance().show(childFragmentManager, "dialog")
            } else {
                mListener.zoomToRealTimeLocation(mBaseMapUser)
            }
        }
    }

    override fun onConfirmationYes() {
        // Yes on the remove-friend confirmation; the result arrives in onUserUnFollowSuccess.
        mPresenter?.unFollow(mBaseMapUser.remoteId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = context as Listener
    }

    override fun onConfirmationNo() {}
    override fun onConfirmationCancel() {}
    /**
     * The local flags change at once, before the server answers; the menu flag isBlocked changes
     * only in onBlockSuccessful.
     */
    override fun onConfirmationBlock() {
        mPresenter?.blockUser(mBaseMapUser.remoteId)
        mBaseMapUser.isBlocked = true
        mBaseMapUser.isFollowingThem = false
    }

    override fun onConfirmationUnblock() {
        // Clears the blocked and following flags on the spot, without waiting for the server
        // reply.
        mPresenter?.unBlockUser(mBaseMapUser.remoteId)
        mBaseMapUser.isBlocked = false
        mBaseMapUser.isFollowingThem = false
    }

    override fun onClick(v: View) {
        // Other views that share this listener are ignored.
        when (v.id) {
            R.id.tvFollowers,
            R.id.tvFollowersValue -> launchFollowersFragment()
            R.id.tvFollowing,
            R.id.tvFollowingValue -> launchFollowingFragment()
        }
    }

    /**
     * Opens the following list full screen in the activity's container with a back-stack entry, so
     * back returns to this profile with the reverse slide.
     */
    private fun launchFollowingFragment() {
        val fragment = FollowingFragment.newInstance(mBaseMapUser.remoteId, true)
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            ?.replace(R.id.flFullScreenFragmentContainer, fragment, "FollowingFragment")
            ?.addToBackStack("FollowingFragment")
            ?.commit()
    }

    /**
     * Same as launchFollowingFragment, but for the followers list.
     */
    private fun launchFollowersFragment() {
        val fragment = FollowersFragment.newInstance(mBaseMapUser.remoteId, true)
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            ?.replace(R.id.flFullScreenFragmentContainer, fragment, "FollowersFragment")
            ?.addToBackStack("FollowersFragment")
            ?.commit()
    }

    override fun setPresenter(presenter: ActivityLogContainerContract.Presenter) {
        // Must be called before onViewCreated; setupUi and setInitFragment read mPresenter there.
        mPresenter = presenter
    }

    override fun onLocationLoaded(elevationMeters: Int?) {
        // The !! means a null elevation throws. The value in meters is converted by UomManager
        // into the display unit, truncated by toInt and followed by the unit label.
        root.findViewById<TextView>(R.id.tvElevation).show()
        root.findViewById<TextView>(R.id.tvElevation).text =
            UomManager.getInstance().calculateDistanceSmall(elevationMeters!!.toFloat()).toInt()
                .toString() + " " + UomManager.getInstance().elevationUnit
    }

    override fun onNetworkError(throwable: Throwable) {}
    /**
     * Unfollowing lowers the follower count by one, for example 12 to 11, and redraws the button
     * as Follow.
     */
    override fun onUserUnFollowSuccess() {
        mBaseMapUser.isFollowingThem = false
        mBaseMapUser.usersFollowingMe = mBaseMapUser.usersFollowingMe - 1
        invalidateFollowingButton()
        isBlocked = false
    }

    /**
     * Following raises the follower count by one, for example 11 to 12, and redraws the button as
     * Following.
     */
    override fun onUserFollowSuccessfull() {
        mBaseMapUser.isFollowingThem = true
        mBaseMapUser.usersFollowingMe = mBaseMapUser.usersFollowingMe + 1
        invalidateFollowingButton()
        isBlocked = false
    }

    /**
     * Besides clearing the following flag and lowering the count, this sets isBlocked so the next
     * menu preparation shows unblock.
     */
    override fun onBlockSuccessful() {
        mBaseMapUser.isFollowingThem = false
        mBaseMapUser.usersFollowingMe = mBaseMapUser.usersFollowingMe - 1
        invalidateFollowingButton()
        isBlocked = true
    }

    /**
     * Clears both the local blocked flags and the menu flag, so block is shown again.
     */
    override fun onUnblockSuccess() {
        mBaseMapUser.isFollowingThem = false
        mBaseMapUser.isBlocked = false
        isBlocked = false
    }

    private fun hideFollowingInfo() {
        // Used by setupUi while the follow status request is pending; showFollowingInfo reverses
        // it.
        root.findViewById<Button>(R.id.btnFollowUnFollow).invisible()
        root.findViewById<TextView>(R.id.tvFollowersValue).invisible()
        root.findViewById<TextView>(R.id.tvFollowingValue).invisible()
    }

    private fun showFollowingInfo() {
        root.findViewById<Button>(R.id.btnFollowUnFollow).show()
        root.findViewById<TextView>(R.id.tvFollowersValue).show()
        root.findViewById<TextView>(R.id.tvFollowingValue).show()
    }

    /**
     * Redraws the follow button style and label from isFollowingThem, then both counts and the
     * name. The guard stops it when the fragment is detached, since the async callbacks that call
     * it can arrive after that and resources need an attached fragment.
     */
    private fun invalidateFollowingButton() {
        if (null == context || !isAdded) {
            return
        }
        showFollowingInfo()
        if (mBaseMapUser.isFollowingThem) {
            root.findViewById<Button>(R.id.btnFollowUnFollow).setBackgroundResource(R.drawable.unfollow_light_gray_round)
            root.findViewById<Button>(R.id.btnFollowUnFollow).setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.gray3, context?.getTheme()
                )
            )
            root.findViewById<Button>(R.id.btnFollowUnFollow).setText(R.string.following)
        } else {
            root.findViewById<Button>(R.id.btnFollowUnFollow).setBackgroundResource(R.drawable.follow_round_green)
            root.findViewById<Button>(R.id.btnFollowUnFollow).setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.basemapGreen,
                    context?.getTheme()
                )
            )
            root.findViewById<Button>(R.id.btnFollowUnFollow).setText(R.string.follow)
        }
        root.findViewById<TextView>(R.id.tvFollowersValue).text = mBaseMapUser.usersFollowingMe.toString()
        root.findViewById<TextView>(R.id.tvFollowingValue).text = mBaseMapUser.usersFollowing.toString()
        root.findViewById<TextView>(R.id.tvFullName).text = mBaseMapUser.firstLastName.toString()
    }

    /**
     * Implemented by the host context and obtained in onAttach; it handles the invite, the zoom to
     * location and the subscription screen.
     */
    interface Listener {
        fun onInviteFriendToShareClick(baseMapUser: BaseMapUser?)
        fun zoomToRealTimeLocation(baseMapUser: BaseMapUser?)
        fun startSubscriptionsActivity()
    }

    companion object {
        const val TAG = "FriendProfileFragment"
        const val ARG_FRIEND = "arg_friend"
        const val ACTION = "action"
        @JvmStatic
        fun newInstance(baseMapUser: BaseMapUser, startingRemoteItemCursor: String? = null): FriendProfileFragment {
            val fragment = FriendProfileFragment()
            val args = Bundle()
            args.putParcelable(ARG_FRIEND, baseMapUser)
            startingRemoteItemCursor?.let {
                args.putString(ActivityLogFragment.ARG_STARTING_REMOTE_ITEM_CURSOR, it)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun setupFollowingFragment() {
        // Hides the app bar while a following or followers list is on screen;
        // tearDownFollowingFragment shows it again.
        root.findViewById<AppBarLayout>(R.id.app_bar).gone()
    }

    override fun tearDownFollowingFragment() {
        root.findViewById<AppBarLayout>(R.id.app_bar).show()
    }

    override fun getFreeTrialDaysLeftForDisplayingOnProfile(): String? {
        // A friend's profile shows no free-trial text, so this always returns null.
        return null
    }

    fun setJournalListener(listener: ProfileFragmentContainer.JournalSubfragmentListener) {
        // Called by the container; the listener is notified in onDetach with shouldShowMainFab.
        mJournalListener = listener
    }
}

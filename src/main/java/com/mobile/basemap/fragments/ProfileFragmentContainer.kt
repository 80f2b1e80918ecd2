/*
 * Shows the signed-in user's profile: a collapsing app bar with avatar, follower counts and a
 * settings toggle above two tabs that swap child fragments (activity log, account/biography) in
 * one container. On view creation it draws the cached profile from the data model, then refreshes
 * it from the server with getUser and, when a photo id comes back, getPhoto, keeping the cached
 * password. Tapping the avatar runs a storage permission check, then the crop launcher, then
 * addImageProfile, then an upload whose completion calls onUpdateProfile. That call sends the
 * edited profile and restores cachedUserProfile into the data model if the request fails. Child
 * fragments call back through the implemented listener interfaces, and the host activity must
 * implement ProfileFragmentContainerListener for busy progress and logout.
 */
package com.mobile.basemap.fragments

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.Comment
import com.mobile.basemap.api.responses.CreatePhotoResponse
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.enums.PhotoTypeEnum
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.ActivityLogContract
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.MyActivityLogPresenter
import com.mobile.basemap.datamodel.viewPresenter.FriendsPresenter
import com.mobile.basemap.gone
import com.mobile.basemap.invisible
import com.mobile.basemap.libs.FileUtil
import com.mobile.basemap.loaders.StateLoader
import com.mobile.basemap.loaders.SubscriptionPlanLoader
import com.mobile.basemap.show
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.LogUtil

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import javax.inject.Inject

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * The fragment responsible for the user profile and journal views.
 *
 */
class ProfileFragmentContainer : Fragment(),
    LoaderManager.LoaderCallbacks<Any>,
    EditBioInfoGraphicalFragment.IListener,
    BiographicalInfoFragment.EditProfileSetupListener, AppBarLayout.OnOffsetChangedListener,
    View.OnClickListener {
    /**
     * basemapAPI, mDataModel and sessionManager are lateinit fields filled by the inject call in
     * onCreate; reading them before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var basemapAPI: BasemapAPI

    /**
     * True between onAttach and onDetach; the getPhoto callback checks it, so a photo response
     * that arrives after detach is not drawn.
     */
    var mActive = false

    @Inject
    lateinit var mDataModel: BasemapDataModel
    /**
     * Set when a cropped image path is accepted; copied into updatedImagePath only when the upload
     * emits a result, so a failed upload leaves the previous upload values in place.
     */
    private var selectedImagePath: String? = null

    /**
     * Given through setJournalListener; onDetach asks it to tear down the subfragment, passing the
     * current showFab.
     */
    private var mJournalListener: JournalSubfragmentListener? = null

    /**
     * Assigned in onAttach by casting the context, so a host that does not implement the interface
     * fails there with ClassCastException.
     */
    private lateinit var mListener: ProfileFragmentContainerListener

    /**
     * Replaced with a new instance every time the first tab is chosen; the comment and like
     * forwarding methods act on whichever instance is current and do nothing while it is null.
     */
    private var mMyActivityLogFragment: ActivityLogFragment? = null
    private var mMyActivityLogPresenter: MyActivityLogPresenter? = null

    /**
     * Null until loader 21 finishes, or if its data is not a list; handed to child fragments
     * through getStates.
     */
    private var mStates: List<State>? = null

    /**
     * This field and updatedPhotoId hold the result of the last successful upload; onUpdateProfile
     * copies them into every later outgoing profile whenever they are non-null.
     */
    private var updatedImagePath: String? = null

    private var updatedPhotoId: String? = null

    /**
     * Passed to tearDownSubfragment in onDetach; the cross button and setShowFab set it.
     */
    private var showFab = false

    /**
     * Starts false, so the first offset below the threshold fades the avatar in and sets it true;
     * after that, animations run only when the collapse crosses the threshold.
     */
    private var mIsTheTitleContainerVisible = false

    @Inject
    lateinit var sessionManager: SessionManager

    /**
     * Snapshot of the data model profile. It supplies the password copied into fresh server
     * profiles and is the value restored when an update fails; refreshFriends checks isInitialized
     * because it may run before onCreateView assigns it.
     */
    private lateinit var cachedUserProfile: UserProfile
    /**
     * True means the logout text is hidden and the header has no background; each ivSettings click
     * flips it.
     */
    private var expanded: Boolean = true

    /**
     * onRequestPermissionsResult matches this code to know the request came from the avatar tap.
     */
    private val requestCodeAskStoragePermissionsForAddPhotoForProfile = 12415

    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the fragment is started. Cancelled or failed crops are ignored; a success passes 203,
     * the request code addImageProfile checks for.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) { // use the returned uri
            addImageProfile(requestCode = 203, Activity.RESULT_OK, result.uriContent)
        }
    }

    /**
     * Injection runs here so the injected fields are ready before onCreateView reads them; the
     * cast assumes the application object is BaseMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent.inject(this)
    }

    /**
     * Assigned in onCreateView; isRootInitialized lets callbacks that can run earlier check it
     * first.
     */
    lateinit var root: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_profile, container, false)

        // Makes onOffsetChanged run on every collapse step, which drives the avatar and badge
        // fade.
        root.findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(this)

        // The toolbar becomes the action bar only when the host is an AppCompatActivity; otherwise
        // the safe cast yields null and this is skipped.
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.setSupportActionBar(root.findViewById<Toolbar>(R.id.toolbar))
        setHasOptionsMenu(true)

        // The name is shown from the cached profile at once; a null name leaves the layout's text
        // as it is.
        val fullName = mDataModel.profile.fullName

        if (fullName != null) {
            root.findViewById<TextView>(R.id.tvFullName).text = fullName
        }

        // Every header view shares onClick, which picks the action by view id.
        root.findViewById<TextView>(R.id.tvLogOut).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowersCount).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowingCount).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowersText).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvFollowingText).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.ivSettings).setOnClickListener(this)
        root.findViewById<CircleImageView>(R.id.civProfile).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.ivCrossExit).setOnClickListener(this)

        // Tabs are added before the selection listener is registered, so the automatic selection
        // of the first tab fires no callback; the activity log is therefore shown explicitly next.
        setupTabs()

        setMyActivityLogsFragment()

        root.findViewById<TabLayout>(R.id.profileTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                // Positions follow the order in setupTabs: 0 is the log list, 1 the account pane.
                // Each selection builds a new child fragment and pushes a back stack entry.
                when (position) {
                    0 -> setMyActivityLogsFragment()
                    1 -> setBioFragment()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                    }
                    1 -> {
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })


        // Draws the cached avatar URL with the default avatar as placeholder while it loads or if
        // the URL is null.
        activity?.let { activity ->
            Glide.with(activity).load(mDataModel.profile.imageProfileUrl)
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                        R.drawable.avatar_profile_default
                    )
                ).into(root.findViewById<CircleImageView>(R.id.civProfile))
        }

        // cache user profile
        cachedUserProfile = mDataModel.profile

        // Refreshes the profile from the server by the cached id; the counts set below still come
        // from the cached snapshot, and refreshFriends is what later rewrites them.
        cachedUserProfile.id.let { userId ->
            basemapAPI.getUser(userId.toLong(), object : BasemapAPI.Listener {
                override fun onApiPostExecute(result: Any) {
                    val profile = result as UserProfile
                    val photoId = profile.photoId
                    // we need to keep the password from the cached profile
                    profile.password = cachedUserProfile.password

                    // The data model gets the refreshed profile at once, then again once getPhoto
                    // fills in imageProfileUrl.
                    mDataModel.refreshProfile(profile)

                    if (photoId != null) { // get photo here
                        basemapAPI.getPhoto(photoId.toLong(), object : BasemapAPI.Listener {
                            override fun onApiPostExecute(response: Any) {
                                val photoResponse = response as CreatePhotoResponse
                                profile.imageProfileUrl = photoResponse.imageUrl
                                mDataModel.profile = profile

                                // The refreshed avatar is drawn only while attached and with an
                                // activity present; the data model is updated either way.
                                if (mActive) {
                                    activity?.let { activity ->
                                        Glide.with(activity)
                                            .load(photoResponse.imageUrl)
                                            .apply(
                                                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                            ).into(root.findViewById<CircleImageView>(R.id.civProfile))
                                    }
                                }
                            }

                            // On either API error the cached avatar and data stay as they are.
                            override fun onApiError(error: BasemapError) {}
                        })
                    }
                }

                override fun onApiError(error: BasemapError) {}
            })
        }

        root.findViewById<TextView>(R.id.tvFollowersCount).text = cachedUserProfile.usersFollowingMe.toString()
        root.findViewById<TextView>(R.id.tvFollowingCount).text = cachedUserProfile.usersFollowing.toString()
        refreshFriends()

        return root
    }

    // Refresh the friends information.
    fun refreshFriends() {
        // Asks getUser for id 0 rather than the cached id, then rebuilds cachedUserProfile from
        // the data model so later rollbacks in onUpdateProfile use this newer snapshot.
        this@ProfileFragmentContainer.let { pfc ->
            pfc.basemapAPI.getUser(0, object : BasemapAPI.Listener {
                override fun onApiPostExecute(result: Any) {
                    val profile = result as UserProfile
                    // we need to keep the password from the cached profile
                    if (this@ProfileFragmentContainer::cachedUserProfile.isInitialized) {
                        profile.password = cachedUserProfile.password
                    }
                    pfc.mDataModel.refreshProfile(profile)
                    pfc.cachedUserProfile = pfc.mDataModel.profile
                    // Counts are written only once the view exists, since refreshFriends can be
                    // called before onCreateView.
                    if (pfc.isRootInitialized()) {
                        root.findViewById<TextView>(R.id.tvFollowersCount).text = cachedUserProfile.usersFollowingMe.toString()
                        root.findViewById<TextView>(R.id.tvFollowingCount).text = cachedUserProfile.usersFollowing.toString()
                    }
                }

                // On error the snapshot falls back to the data model's current profile and the
                // counts are redrawn from it.
                override fun onApiError(error: BasemapError) {
                    pfc.cachedUserProfile = pfc.mDataModel.profile
                    root.findViewById<TextView>(R.id.tvFollowersCount).text = cachedUserProfile.usersFollowingMe.toString()
                    root.findViewById<TextView>(R.id.tvFollowingCount).text = cachedUserProfile.usersFollowing.toString()
                }
            })
        }
    }

    private fun isRootInitialized(): Boolean {
        return this::root.isInitialized
    }

    /**
     * Launch MY LOGS ( user activity logs )
     */
    private fun setMyActivityLogsFragment() {
        // Drops the previous fragment and presenter, then builds a new ActivityLogFragment with
        // the flags true, false, true and a MyActivityLogPresenter bound to it as its view.
        mMyActivityLogFragment = null
        mMyActivityLogPresenter = null

        var logId: Long = 0
        if (logId == 0L) {
            mMyActivityLogFragment = ActivityLogFragment.newInstance(true, false, true)
            mMyActivityLogPresenter = MyActivityLogPresenter(mDataModel, mMyActivityLogFragment as ActivityLogContract.View)
        }

        mMyActivityLogFragment?.let {
            val ft = childFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left
            )
            // Replaces whatever pane is in the shared container and adds a back stack entry, so
            // Back steps through earlier panes before leaving the screen.
            ft.replace(R.id.user_data_fragment_container, it, ActivityLogFragment.TAG)
            ft.addToBackStack(null)
            ft.commit()
        }
    }

    /**
     * Forwards to the current log fragment; addComment passes a null comment through, while
     * deleteComment and updateComment skip it.
     */
    fun addComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment?) {
        mMyActivityLogFragment?.addComment(activityLogId, activityLogLocalId, comment)
    }

    fun deleteComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment?) {
        if (comment != null) mMyActivityLogFragment?.deleteComment(activityLogId, activityLogLocalId, comment)
    }

    fun updateComment(activityLogId: Long, activityLogLocalId: Long, comment: Comment?) {
        if (comment != null) mMyActivityLogFragment?.updateComment(activityLogId, activityLogLocalId, comment)
    }

    fun deleteActivityLog(activityLogId: Long, activityLogLocalId: Long) {
        mMyActivityLogFragment?.deleteActivityLog(activityLogId, activityLogLocalId)
    }

    fun updateLike(activityLogId: Long, activityLogLocalId: Long, userLiked: Boolean, likeCount: Int) {
        mMyActivityLogFragment?.updateLike(activityLogId, activityLogLocalId, userLiked, likeCount)
    }

    /**
     * Opens the editor on the current profile. Its TAG is what onUpdateProfile looks up to pop the
     * editor after a successful save.
     */
    override fun onEditProfileClick() {
        var bioInfoGraphicalFragment = EditBioInfoGraphicalFragment.newInstance(mDataModel.profile, false)
        val ft = childFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
        ft.replace(R.id.user_data_fragment_container, bioInfoGraphicalFragment, EditBioInfoGraphicalFragment.TAG)
        ft.addToBackStack(null)
        ft.commit()
    }

    private fun setBioFragment() {
        val biographicalInfoFragment = BiographicalInfoFragment.newInstance(false)
        val ft = childFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left
        )
        // This literal tag must match the lookup in onActivityResult, or subscription changes will
        // not reach the pane.
        ft.replace(R.id.user_data_fragment_container, biographicalInfoFragment, "BiographicalInfoFragment")
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onEditPasswordClick() {
        // Asks the server how this email signs in. The response body is read as text, parsed to an
        // int and compared with LoginProviderEnum values; only UserPw opens the password editor,
        // and social logins get a toast.
        basemapAPI.getLoginType(mDataModel.profile.email, object : BasemapAPI.Listener {
            override fun onApiPostExecute(response: Any) {
                try {
                    if (response is Response<*>) {
                        if (response.body() != null) {
                            val loginType = (response.body() as ResponseBody).string().toInt()

                            when {
                                LoginProviderEnum.Facebook.value == loginType -> {
                                    context?.let { context ->
                                        BaseMapToast.makeText(
                                            context, "Cannot reset the password because email is linked to Facebook account.",
                                            Toast.LENGTH_SHORT
                                        )
                                    }
                                }
                                LoginProviderEnum.Google.value == loginType -> {
                                    context?.let { context ->
                                        BaseMapToast.makeText(
                                            context, "Cannot reset the password because email is linked to Google account.",
                                            Toast.LENGTH_SHORT
                                        )
                                    }
                                }
                                LoginProviderEnum.UserPw.value == loginType -> {
                                    // The response is asynchronous, so the transaction is
                                    // committed only while attached and before state is saved,
                                    // because committing after onSaveInstanceState throws
                                    // IllegalStateException.
                                    if (isAdded) {
                                        if (!childFragmentManager.isStateSaved && !childFragmentManager.isDestroyed) {
                                            val ft = childFragmentManager.beginTransaction()
                                            ft.setCustomAnimations(
                                                R.anim.enter_from_right, R.anim.exit_to_left
                                            )
                                            ft.replace(
                                                R.id.user_data_fragment_container,
                                                EditPasswordFragment.newInstance(),
                                                "EditPasswordFragment")
                                            ft.addToBackStack(null)
                                            ft.commit()
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onApiError(error: BasemapError) {}
        })
    }

    /**
     * The order of these two addTab calls fixes positions 0 and 1, which the tab listener and
     * onUpdateProfile rely on.
     */
    private fun setupTabs() {
        val profileTabLayout = root.findViewById<TabLayout>(R.id.profileTabLayout)
        profileTabLayout.addTab(profileTabLayout.newTab().setText(getString(R.string.my_logs)))
        profileTabLayout.addTab(profileTabLayout.newTab().setText(getString(R.string.account)))
    }

    /**
     * Returns null until the states loader has delivered a list.
     */
    override fun getStates(): List<State>? {
        return mStates
    }

    override fun onUpGradeClick() {
        startSubscriptionsActivity()
    }

    /**
     * Opens the store app first and falls back to the web store page when no activity handles the
     * market scheme.
     */
    override fun onLaunchRating() {
        // Try Google play
        try {
            startActivity(rateIntentForUrl("market://details"))
        } catch (e: ActivityNotFoundException) { //In case your device didn't have google play installed, start your browser to view the app on web Google play page.
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"))
        }
    }

    private fun rateIntentForUrl(url: String): Intent {
        mDataModel.setShowRating(false)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, activity?.applicationContext?.packageName)))
        // NO_HISTORY and MULTIPLE_TASK are always set; API 21 and later add NEW_DOCUMENT, and
        // older versions add the deprecated CLEAR_WHEN_TASK_RESET.
        var flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        } else {
            @Suppress("DEPRECATION")
            flags = flags or Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
        }
        intent.addFlags(flags)
        return intent
    }

    /**
     * A missing context is handled the same as a missing permission and leads to a permission
     * request; the cropper starts directly only when write storage is granted.
     */
    private fun startImageCropActivity() {
        // Check Permissions now
        if (context == null ||
            ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestCodeAskStoragePermissionsForAddPhotoForProfile
            )
        } else {
            startImageCropActivityAfterCheckPermit()
        }
    }

    /** Start activity to pick an image to crop  */
    private fun startImageCropActivityAfterCheckPermit() {
        cropImage.launch(CropImageContractOptions(null, CropImageOptions(guidelines = CropImageView.Guidelines.ON)))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == requestCodeAskStoragePermissionsForAddPhotoForProfile) {
            // An empty grantResults, as when the dialog is dismissed, counts as a denial and shows
            // the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Result OK
                startImageCropActivityAfterCheckPermit()
            } else { // Result Cancel
                BaseMapToast.makeText(context, "Storage permission is not granted.", Toast.LENGTH_LONG)
            }
        } else {
            // Request codes other than the storage one go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 0 is the one startSubscriptionsActivity uses; on return, the account
            // pane, if present, reloads its subscription data whatever the result code.
            0 -> {
                val frag = childFragmentManager.findFragmentByTag("BiographicalInfoFragment")
                if (frag is BiographicalInfoFragment) {
                    frag.subscriptionsDataChanged()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only request code 203 with RESULT_OK resolves the image path; any other pair clears the
     * pending path held by ImageUtils.
     */
    fun addImageProfile(requestCode: Int, resultCode: Int, imageUri: Uri?) {
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            val newImagePath = ImageUtils.getGalleryChosenImagePath(activity, imageUri)
            handleConfirmProfileImageActivityResult(newImagePath)
        } else {
            ImageUtils.setNewImagePath(null)
        }
    }

    /**
     * Update the profile thumbnail with a newly selected image.
     *
     * @param newImagePath - Path of the new image
     */
    private fun handleConfirmProfileImageActivityResult(newImagePath: String?) {
        // Null or empty paths are ignored. Otherwise the preview is drawn from the local file
        // before the upload starts, so onDiscardChangesClick can put the server avatar back.
        if (newImagePath != null && newImagePath != "") {
            selectedImagePath = newImagePath
            Glide.with(this).load(newImagePath)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(root.findViewById<CircleImageView>(R.id.civProfile))
            updateProfilePhoto(this, newImagePath)
        }
    }

    fun startSubscriptionsActivity() {
        // Started for result with code 0 so onActivityResult can refresh the account pane when the
        // user returns.
        val intent = Intent(context, SubscriptionActivity::class.java)
        val intentBundle = Bundle()
        intentBundle.putBoolean("has_season_date_info", false)
        intent.putExtras(intentBundle)
        startActivityForResult(intent, 0)
    }

    private fun onBack() {
        // Pops the activity's back stack, which leaves this screen; used when the profile cannot
        // be cloned.
        this.activity?.supportFragmentManager?.popBackStack()
    }

    override fun onDiscardChangesClick() {
        // Closes the open editor pane and redraws the avatar from the data model, replacing any
        // locally picked preview.
        this.childFragmentManager.popBackStack()
        Glide.with(this)
            .load(mDataModel.profile.imageProfileUrl)
            .apply(
                RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                    R.drawable.avatar_profile_default
                )
            ).into(root.findViewById<CircleImageView>(R.id.civProfile))
    }

    fun getStateName(stateId: Int): String? {
        // Returns null when the states list is null or no state has that id.
        return mDataModel.statesList?.firstOrNull { it.id == stateId }?.name
    }

    /**
     * Starts loader 21 on the activity's LoaderManager; forceLoad makes it deliver now, and
     * onLoadFinished then stores the states.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActive = true
        activity?.let { activity ->
            LoaderManager.getInstance(activity).initLoader(21, null, this).forceLoad()
        }
        mListener = context as ProfileFragmentContainerListener
    }

    override fun onResume() {
        super.onResume()
        invalidateSubscriptionUi()
    }

    /**
     * The badge shows only for pro users who are not on a free trial; invisible keeps its space in
     * the layout.
     */
    private fun invalidateSubscriptionUi() {
        if (mDataModel.hasPro()) {
            if (!mDataModel.isOnFreeTrial()) {
                root.findViewById<ImageView>(R.id.ivBadge).show()
            } else {
                root.findViewById<ImageView>(R.id.ivBadge).invisible()
            }
        } else {
            root.findViewById<ImageView>(R.id.ivBadge).invisible()
        }
    }

    /**
     * Clears mActive before notifying the journal listener, so late photo callbacks stop drawing.
     */
    override fun onDetach() {
        super.onDetach()
        mActive = false
        mJournalListener?.tearDownSubfragment(showFab)
    }

    /**
     * Clones the data model profile and overwrites only the editable fields, so any field not
     * listed keeps its current value. The last uploaded photo id and path are added when present.
     * If cloning fails, the screen is closed.
     */
    override fun onUpdateProfile(userProfile: UserProfile) {
        val updatedProfile: UserProfile
        try {
            updatedProfile = mDataModel.profile.clone() as UserProfile
            updatedProfile.fullName = userProfile.fullName
            updatedProfile.firstName = userProfile.firstName
            updatedProfile.lastName = userProfile.lastName
            updatedProfile.email = userProfile.email
            updatedProfile.stateId = userProfile.stateId
            updatedProfile.stateName = userProfile.stateName
            updatedProfile.phone = userProfile.phone
            updatedPhotoId?.let { photoId ->
                updatedProfile.photoId = photoId
            }
            updatedImagePath?.let { imagePath ->
                updatedProfile.imageProfileUrl = imagePath
            }
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            onBack()
            return
        }
        // The request runs on the io scheduler and its callbacks on the main thread; onNext
        // ignores the body, so success is judged by onComplete.
        basemapAPI.updateUser(updatedProfile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ProfileResponse> {
                override fun onSubscribe(d: Disposable) {
                    mListener.showBusyProgress("Updating profile...")
                }

                override fun onNext(profileResponse: ProfileResponse) {
                    // Do Nothing
                }

                override fun onError(e: Throwable) {
                    LogUtil.e(e.message)
                    // On failure the data model is set back to the snapshot in cachedUserProfile.
                    mDataModel.profile = cachedUserProfile
                    mListener.hideBusyProgress()
                    BaseMapToast.makeText(activity?.applicationContext, R.string.could_not_update_account, Toast.LENGTH_SHORT)
                }

                // On success the data model takes updatedProfile, but cachedUserProfile is not
                // replaced, so a later failure restores the older snapshot.
                override fun onComplete() {
                    mDataModel.profile = updatedProfile
                    mListener.hideBusyProgress()

                    val tab = root.findViewById<TabLayout>(R.id.profileTabLayout).getTabAt(0)
                    // The editor is popped only when the first tab is not selected and the editor
                    // is in the child manager.
                    if (tab != null && !tab.isSelected) {
                        if (childFragmentManager.findFragmentByTag(EditBioInfoGraphicalFragment.TAG) != null) {
                            childFragmentManager.popBackStack()
                        }
                    }
                }
            })
    }

    /**
     * Ids must match onLoadFinished: 21 loads states and 6 loads subscription plans; any other id
     * throws IllegalArgumentException.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        return when (id) {
            21 -> StateLoader(activity?.applicationContext) as Loader<Any>

            6 -> SubscriptionPlanLoader(activity?.applicationContext) as Loader<Any>
            else -> throw IllegalArgumentException("Unable to load data for id: $id")
        }
    }

    override fun onLoaderReset(loader: Loader<Any>) {}

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        when (loader.id) {
            21 -> {
                // A safe cast, so data that is not a List yields null rather than throwing; the
                // element type is not checked.
                mStates = data as? List<State>
            }
            6 -> setBioFragment()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, offset: Int) {
        // Offset is negative while collapsing; e.g. offset -150 with a range of 300 gives 0.5,
        // which is past the 0.3 threshold and hides the avatar.
        val maxScroll = appBarLayout.totalScrollRange
        val percentage = Math.abs(offset).toFloat() / maxScroll.toFloat()
        handleAlphaOnTitle(percentage)
    }

    /**
     * Fades only when the state flips, so repeated offsets on the same side of the threshold start
     * no new animations.
     */
    private fun handleAlphaOnTitle(percentage: Float) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(requireView().findViewById(R.id.civProfile), ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                startAlphaAnimation(requireView().findViewById(R.id.ivCamera), ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                // The badge is faded only when invalidateSubscriptionUi would show it, so hidden
                // badges are never faded in.
                if (mDataModel.hasPro() && !mDataModel.isOnFreeTrial()) {
                    startAlphaAnimation(root.findViewById<ImageView>(R.id.ivBadge), ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                }
                mIsTheTitleContainerVisible = false
            }
        } else {
            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(requireView().findViewById(R.id.civProfile), ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                startAlphaAnimation(requireView().findViewById(R.id.ivCamera), ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                if (mDataModel.hasPro() && !mDataModel.isOnFreeTrial()) {
                    startAlphaAnimation(root.findViewById<ImageView>(R.id.ivBadge), ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                }
                mIsTheTitleContainerVisible = true
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.civProfile -> startImageCropActivity()
            R.id.ivCrossExit -> {
                // showFab is set before popping so onDetach passes true to the journal listener.
                showFab = true
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.tvFollowersCount, R.id.tvFollowersText -> {
                launchFollowersFragment()
            }
            R.id.tvFollowingCount, R.id.tvFollowingText-> {
                launchFollowingFragment()
            }
            R.id.tvLogOut -> {
                mListener.logOut()
            }
            R.id.ivSettings -> {
                // Toggles the header between plain and a dark rounded background with the logout
                // text shown; invisible keeps the logout text's space.
                if (expanded) {
                    val bg =
                        context?.let { ContextCompat.getDrawable(it, R.drawable.background_round_corner_semi_transparent_black) }
                    root.findViewById<ConstraintLayout>(R.id.app_bar_content).background = bg
                    root.findViewById<TextView>(R.id.tvLogOut).show()
                    expanded = false
                } else {
                    root.findViewById<ConstraintLayout>(R.id.app_bar_content).background = null
                    root.findViewById<TextView>(R.id.tvLogOut).invisible()
                    expanded = true
                }
            }
        }
    }

    /**
     * Opens the friends screen in the activity's full-screen container on inner tab 0;
     * launchFollowersFragment does the same with tab 1. The presenter is built with the fragment
     * as its view and no reference is kept here.
     */
    private fun launchFollowingFragment() {
        val tabbedFriendsFragment = TabbedFriendsFragment.newInstance(true, 0)
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.flFullScreenFragmentContainer, tabbedFriendsFragment, TabbedFriendsFragment.TAG)
            ?.addToBackStack(null)
            ?.commit()

        FriendsPresenter(mDataModel, tabbedFriendsFragment)
    }

    private fun launchFollowersFragment() {
        val tabbedFriendsFragment = TabbedFriendsFragment.newInstance(true, 1)
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.flFullScreenFragmentContainer, tabbedFriendsFragment, TabbedFriendsFragment.TAG)
            ?.addToBackStack(null)
            ?.commit()

        FriendsPresenter(mDataModel, tabbedFriendsFragment)
    }

    /**
     * Converts the picked file to JPEG, then uploads it as a ProfilePicture on the io scheduler.
     */
    private fun updateProfilePhoto(targetFragment: ProfileFragmentContainer, photoPath: String?) {
        var fileFullPath: String? = photoPath
        if (fileFullPath != null) {
            fileFullPath = FileUtil.convertImageToJPEG(fileFullPath, context)
        }

        val imageModel = ImageModel(fileFullPath).apply {
            typeId = PhotoTypeEnum.ProfilePicture
        }
        // api call
        targetFragment.basemapAPI.createPhoto(imageModel, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ImageModel> {
                override fun onSubscribe(d: Disposable) {
                    targetFragment.mListener.showBusyProgress(
                        "Uploading photo")
                }

                override fun onNext(imageModel: ImageModel) {
                    // Stores the server id of the upload and the local path, which onUpdateProfile
                    // then copies into the outgoing profile.
                    targetFragment.updatedPhotoId = imageModel.remoteId.toString()
                    targetFragment.updatedImagePath = targetFragment.selectedImagePath
                }

                override fun onError(e: Throwable) {
                    // On error, the layout's ProgressBar is hidden, the message logged and a toast
                    // shown.
                    val progressBar = root.findViewById<ProgressBar>(R.id.progress)
                    progressBar.gone()
                    targetFragment.mListener.hideBusyProgress()
                    LogUtil.e(e.message)
                    BaseMapToast.makeText(activity?.applicationContext, R.string.could_not_update_account, Toast.LENGTH_SHORT)
                }

                override fun onComplete() {
                    targetFragment.mListener.hideBusyProgress()
                    LogUtil.d("image uploaded")
                    // After upload, saves the cached snapshot through onUpdateProfile; its
                    // editable fields overwrite the data model's, and the new photo id and path
                    // are added.
                    val profile = targetFragment.cachedUserProfile
                    targetFragment.onUpdateProfile(profile)
                }
            })
    }

    /**
     * Changes only the drawn alpha, not the view's visibility; fillAfter keeps the end alpha after
     * the animation ends. A null view is skipped.
     */
    fun startAlphaAnimation(v: View?, duration: Long, visibility: Int) {
        val alphaAnimation = if (visibility == View.VISIBLE) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        alphaAnimation.duration = duration
        alphaAnimation.fillAfter = true
        v?.startAnimation(alphaAnimation)
    }

    fun setJournalListener(listener: JournalSubfragmentListener) {
        mJournalListener = listener
    }

    fun setShowFab(show: Boolean) {
        this.showFab = show
    }

    /**
     * Must be implemented by the hosting context; onAttach casts to it.
     */
    interface ProfileFragmentContainerListener {
        fun logOut()
        fun showBusyProgress(message: String)
        fun hideBusyProgress()
    }

    /**
     * tearDownSubfragment defaults showFab to true when called without an argument.
     */
    interface JournalSubfragmentListener {
        fun tearDownSubfragment(showFab: Boolean = true)
    }

    companion object {
        const val ACTION = "action"
        const val ACTION_SUBSCRIPTIONS = "action_subscriptions"
        const val ACTION_LOG_OUT = "action_logout"
        const val TAG = "ProfileFragmentContainer"
        /**
         * Fraction of the app bar's scroll range at which the avatar, camera icon and badge fade
         * out; below it they fade back in.
         */
        private const val PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f
        private const val ALPHA_ANIMATIONS_DURATION = 200

        /**
         * Takes no arguments; all state comes from injection and the data model.
         */
        @JvmStatic
        fun newInstance(): ProfileFragmentContainer {
            return ProfileFragmentContainer()
        }
    }
}

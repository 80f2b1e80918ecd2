/*
 * Runs an onboarding flow that swaps step fragments into journalMainLayout. It starts on an intro
 * screen shaped by the launch extras, may pass through sign-up or login, then moves through name,
 * profile picture, location, contacts and activities steps, and finishes with a result. Fragments
 * report back through the listener interfaces the activity implements. Each callback reads the
 * stored profile and the data model's show flags to pick the next fragment or to finish. Every
 * login path (email, Facebook, Google) ends in onPerformSuccessfullLogin, which stores the profile
 * and token and then resumes the step flow. A loader fills the state list, a fused-location read
 * fills the last location, and the crop launcher hands a cropped photo to the profile-picture
 * fragment.
 */
package com.mobile.basemap.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageView
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.instabug.library.Instabug
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.common.FacebookHelper
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserSetting
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.fragments.ForgotPasswordFragment
import com.mobile.basemap.fragments.journalSetupFragments.ActivitiesFragment
import com.mobile.basemap.fragments.journalSetupFragments.AddAProfilePictureFragment
import com.mobile.basemap.fragments.journalSetupFragments.AddYourLocationFragment
import com.mobile.basemap.fragments.journalSetupFragments.AddYourNameFragment
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppLoginWithEmailFragment
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppSignUpWithEmailFragment
import com.mobile.basemap.fragments.journalSetupFragments.ImportYourContactsFragment
import com.mobile.basemap.fragments.journalSetupFragments.JournalSetupWhoToFollowFragment
import com.mobile.basemap.fragments.journalSetupFragments.LoginForAFreeAccountFragment
import com.mobile.basemap.fragments.journalSetupFragments.ProfileSetupFragment
import com.mobile.basemap.fragments.journalSetupFragments.SignUpForAFreeAccountFragment
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.loaders.StateLoader
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.ImageUtils
import com.mobile.basemap.utils.LogUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import javax.inject.Inject
import ly.count.android.sdk.Countly
import okhttp3.ResponseBody

/**
 * Implements the listener of every step fragment, so navigation decisions live here and not in the
 * fragments. Fragments found later by tag depend on the tag strings used in the replace calls
 * below. The activity is also the LoaderCallbacks for the state list.
 */
class JournalSetupActivity :
    BaseActivity(),
    View.OnClickListener,
    ImportYourContactsFragment.JournalSetupListener,
    JournalSetupWhoToFollowFragment.JournalSetupFollowListener,
    ActivitiesFragment.JournalActivityListener,
    SignUpForAFreeAccountFragment.SignUpForAFreeAccountFragmentListener,
    FreeTrialInAppSignUpWithEmailFragment.Listener,
    FreeTrialInAppLoginWithEmailFragment.Listener,
    LoginForAFreeAccountFragment.Listener,
    ProfileSetupFragment.ProfileSetupFragmentListener,
    AddYourNameFragment.AddYourNameFragmentListener,
    AddAProfilePictureFragment.AddAProfilePictureFragmentListener,
    AddYourLocationFragment.AddYourLocationFragmentListener,
    LoaderManager.LoaderCallbacks<List<State>> {

    /**
     * These lateinit fields are filled only by the injection in onCreate. Reading one before
     * injection, or when injection was skipped, throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var mSessionManager: SessionManager

    /**
     * Built during instance construction with this activity as its context, before onCreate runs.
     * Its callback is set up only in onCreate, and only for non-Igaap builds.
     */
    val facebookHelper: FacebookHelper = FacebookHelper(journalSetupActivity = this)

    /**
     * Assigned only when the build is not an Igaap build; otherwise it stays null.
     */
    private var applicationAnalytics: BaseMap? = null
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Written asynchronously by the success listener in myLocationNow. It stays null until a fix
     * arrives, and it stays null for good when no location permission is granted.
     */
    private var mLocation: Location? = null
    /**
     * Built only in non-Igaap builds. While it is null, onGoogleLoginClick does nothing and the
     * sign-out on failure is skipped.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * The two launch flags launchedFromGearDrop and launchedFromProfile are passed unchanged into
     * AddYourLocationFragment.newInstance.
     */
    private var launchedFromGearDrop = false
    private var launchedFromProfile = false
    /**
     * When true, every successful finish adds the harvest extra to the RESULT_OK intent.
     */
    private var launchedFromHarvestLog = false

    /**
     * Null until loader 21 delivers its data. getStates turns null into an empty list, so
     * fragments never see null.
     */
    var mStates: List<State>? = null

    /**
     * Registered as a field initializer because Activity Result launchers must be registered
     * before the activity reaches STARTED. Failed or cancelled crops are dropped without feedback.
     */
    private val cropImage = registerForActivityResult(CropImageContract()) { result ->
        if (result.isSuccessful) {
            val imageUri: Uri? = result.uriContent
            // When the state is saved or the activity is destroyed, there is no fragment manager,
            // so the cropped image is dropped.
            val fragmentManager = safeFragmentManager()
            // The tag has to match the string used in the replace calls that show the picture
            // step, or the lookup returns null.
            val profilePictureFragment =
                fragmentManager?.findFragmentByTag(AddAProfilePictureFragment.TAG) as AddAProfilePictureFragment?
            profilePictureFragment?.addImageProfile(imageUri)
        }
    }

    /**
     * The id 21 matches the initLoader call in onStart. A null data list sets mStates to null,
     * which getStates then turns into an empty list.
     */
    override fun onLoadFinished(loader: Loader<List<State>>, data: List<State>?) {
        when (loader.id) {
            // States loader
            21 -> {
                mStates = data
            }
        }
    }

    /**
     * Every navigation call goes through here with ?. chaining. A commit after onSaveInstanceState
     * would throw IllegalStateException; instead, a transition requested in that window is
     * silently skipped.
     */
    private fun safeFragmentManager(): FragmentManager? {
        return if (supportFragmentManager.isStateSaved
            || supportFragmentManager.isDestroyed) {
            null
        } else supportFragmentManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection happens only when the application context is a BaseMap and its netComponent is
        // non-null.
        val app = applicationContext
        if (app is BaseMap) {
            app.netComponent?.inject(this)
        }

        // Example: a height of 1776 px selects the compact layout, and 1920 px selects the regular
        // one. The layout has to be set before any findViewById call below.
        if (resources.displayMetrics.heightPixels < 1800) {
            //Nexus 5 in either orientation
            setContentView(R.layout.activity_journal_setup_nexus_5)
        } else {
            setContentView(R.layout.activity_journal_setup)
        }

        window.navigationBarColor = ContextCompat.getColor(this, R.color.Black)

        // The Igaap check also gates the Facebook callback and the Google client at the end of
        // onCreate.
        if (!BaseMap.isIgaapBuild()) {
            applicationAnalytics = application as BaseMap
        }

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // The first matching key wins, and each extra is tested only for presence as a String, so
        // its value is irrelevant. Example: an intent carrying both PROFILE_SETUP_KEY and
        // HARVEST_SETUP_KEY takes this branch, launchedFromHarvestLog stays false, and the result
        // carries no harvest extra.
        if (intent.getStringExtra(PROFILE_SETUP_KEY) != null) {
            // This branch only switches steps off. It never calls showImportContacts(true) or
            // showActivities(true), so when the no-import or no-activities extras are absent, the
            // data model keeps whatever it already holds.
            if (intent.getStringExtra(PROFILE_SETUP_NO_IMPORT_CONTACTS_KEY) != null) {
                mDataModel.showImportContacts(false)
            }
            if (intent.getStringExtra(PROFILE_SETUP_NO_ACTIVITIES_KEY) != null) {
                mDataModel.showActivities(false)
            }
            // The gear-drop extra is honoured only inside the profile branch. Alone, it falls
            // through to the default branch.
            if (intent.getStringExtra(GEARDROP_SETUP_KEY) != null) {
                launchedFromGearDrop = true
            }
            // Both sub-branches set launchedFromProfile. The gear-drop case only reveals the
            // clGearDrop view and keeps the layout's default texts, while the plain profile case
            // retitles the intro screen.
            if (launchedFromGearDrop) {
                launchedFromProfile = true
                findViewById<ConstraintLayout>(R.id.clGearDrop).visibility = View.VISIBLE
            } else {
                launchedFromProfile = true
                findViewById<TextView>(R.id.tvSetupYourJournal).text =
                    getString(R.string.setup_your_profile)
                findViewById<TextView>(R.id.tvOutdoorJournal).text =
                    getString(R.string.MY_PROFILE)
                findViewById<TextView>(R.id.tvDescription).text =
                    getString(R.string.all_your_journal_logs)
                findViewById<Button>(R.id.btnLetsGetStarted).text =
                    getString(R.string.lets_get_set_up)
                findViewById<ImageView>(R.id.ivIllustration).setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.profile_setup_mobile)
                )
            }
        } else if (intent.getStringExtra(LOCATION_SHARING_SETUP_KEY) != null) {
            // In this branch the no-activities extra also forces the contacts step on. Without the
            // extra, neither show flag is touched.
            if (intent.getStringExtra(PROFILE_SETUP_NO_ACTIVITIES_KEY) != null) {
                mDataModel.showActivities(false)
                mDataModel.showImportContacts(true)
            }
            findViewById<TextView>(R.id.tvSetupYourJournal).text =
                getString(R.string.LOCATION_SHARING)
            findViewById<TextView>(R.id.tvOutdoorJournal).text =
                getString(R.string.share_your_location)
            findViewById<TextView>(R.id.tvOutdoorJournal).textSize = 36F
            findViewById<TextView>(R.id.tvDescription).text =
                getString(R.string.share_your_location_with)
            findViewById<TextView>(R.id.tvDescription).textSize = 18F
            findViewById<Button>(R.id.btnLetsGetStarted).text = getString(R.string.lets_get_set_up)
            findViewById<ImageView>(R.id.ivIllustration).setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.loc_share_setup_mobile))
        } else if (intent.getStringExtra(JOURNAL_SETUP_KEY) != null) {
            // The journal and add-log launches behave the same: both steps are enabled and the
            // layout's default intro stays in place.
            mDataModel.showImportContacts(true)
            mDataModel.showActivities(true)
        } else if (intent.getStringExtra(ADD_LOG_SETUP_KEY) != null) {
            mDataModel.showImportContacts(true)
            mDataModel.showActivities(true)
        } else if (intent.getStringExtra(HARVEST_SETUP_KEY) != null) {
            // Uses the same flag handling as location sharing. In addition, it marks the launch so
            // that the final result carries the harvest extra.
            if (intent.getStringExtra(PROFILE_SETUP_NO_ACTIVITIES_KEY) != null) {
                mDataModel.showActivities(false)
                mDataModel.showImportContacts(true)
            }
            launchedFromHarvestLog = true
            findViewById<TextView>(R.id.tvSetupYourJournal).text = getString(R.string.harvest_log_title)
            findViewById<TextView>(R.id.tvOutdoorJournal).text = getString(R.string.detailed_harvest_log)
            findViewById<TextView>(R.id.tvOutdoorJournal).textSize = 36F
            findViewById<TextView>(R.id.tvDescription).text =
                getString(R.string.harvest_log_setup)
            findViewById<TextView>(R.id.tvDescription).textSize = 18F
            findViewById<Button>(R.id.btnLetsGetStarted).text = getString(R.string.lets_get_set_up)
            val harvestLogIcon = ContextCompat.getDrawable(this, R.drawable.profilesetupharvestlog)
            findViewById<ImageView>(R.id.ivIllustration).setImageDrawable(harvestLogIcon)
        } else {
            // Used when no known key is present, and it enables both optional steps.
            mDataModel.showImportContacts(true)
            mDataModel.showActivities(true)
        }

        // Reading the property runs its getter, which starts the asynchronous last-location
        // request. The statement has no other effect.
        myLocationNow

        // All four clickable views route to onClick.
        findViewById<Button>(R.id.btnLetsGetStarted).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tvMaybeLater).setOnClickListener(this)
        findViewById<Button>(R.id.btnPlayNow).setOnClickListener(this)
        // Facebook and Google login are wired only outside Igaap builds, so the social login
        // buttons do nothing there.
        if (!BaseMap.isIgaapBuild()) {
            facebookHelper.initFacebookCallBack()
            initGoogleSignInClient()
        }
    }

    /**
     * Delegates to the data model. The value is written into UserDevice entries for email
     * registration and for both social logins.
     */
    override fun getDeviceId_2(): String {
        return mDataModel.getDeviceId(applicationContext)
    }

    /**
     * Fetches the last known location, if a location permission has been granted.
     */
    val myLocationNow: Unit
        get() {
            // Either fine or coarse permission is enough. With neither, it returns without making
            // a request and mLocation keeps its current value.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // lastLocation can deliver null, which is stored as is. No failure listener is
            // attached, so on failure mLocation is left unchanged.
            mFusedLocationClient?.lastLocation
                ?.addOnSuccessListener { location: Location? ->
                    mLocation = location
                }
        }

    /**
     * The two start buttons share one handler. Which of them is visible depends on the layout and
     * the launch branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLetsGetStarted -> {
                letsGetStarted()
            }
            R.id.btnPlayNow -> {
                letsGetStarted()
            }

            // Cancelling marks the journal closed, selects the map tab and clears the
            // harvest-photo flag before returning RESULT_CANCELED.
            R.id.tvCancel, R.id.tvMaybeLater -> {
                mDataModel.saveJournalClosed(true)
                mDataModel.saveMapTab(true)
                mDataModel.setAddingPhotoFromHarvestLog(false)
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Picks the first screen from the stored profile: a device-id account with no names goes to
     * sign-up, a fully named account skips to the first missing detail, and everyone else starts
     * at the name step.
     */
    private fun letsGetStarted() {
        when {
            // Both names must be null. A device-id account with only one name set falls through to
            // the later cases.
            mDataModel.getProfile().loginProvider === LoginProviderEnum.DeviceId
                    && mDataModel.getProfile().firstName == null && mDataModel.getProfile().lastName == null
            -> {
                //Go to Create Account

                val fgManager = safeFragmentManager()
                fgManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    ?.replace(
                        R.id.journalMainLayout,
                        SignUpForAFreeAccountFragment.newInstance(),
                        SignUpForAFreeAccountFragment.TAG
                    )
                    ?.addToBackStack(null)
                    ?.commit()
            }
            // The check excludes the exact placeholder pair. Because both inequalities must hold,
            // a first name of "Ann" with a last name of "User" fails this case and lands on
            // AddYourNameFragment.
            mDataModel.getProfile().firstName != null &&// current user account
                    mDataModel.getProfile().lastName != null &&
                    mDataModel.getProfile().firstName != "Free Trial"
                    && mDataModel.getProfile().lastName != "User" -> {
                // The order is picture, then state, then contacts. This branch goes straight to
                // ImportYourContactsFragment without consulting shouldShowImportContacts, unlike
                // the step callbacks below.
                if (mDataModel.getProfile().imageProfileUrl == null) {
                    val fgManager = safeFragmentManager()
                    fgManager?.beginTransaction()
                        ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                        ?.replace(
                            R.id.journalMainLayout, AddAProfilePictureFragment.newInstance(),
                            AddAProfilePictureFragment.TAG
                        )
                        ?.addToBackStack(null)
                        ?.commit()
                } else if (mDataModel.getProfile().stateId == null) {
                    val fgManager = safeFragmentManager()
                    fgManager?.beginTransaction()
                        ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                        ?.replace(
                            R.id.journalMainLayout,
                            AddYourLocationFragment.newInstance(launchedFromProfile, launchedFromGearDrop),
                            AddYourLocationFragment.TAG
                        )
                        ?.addToBackStack(null)
                        ?.commit()
                } else {
                    val fgManager = safeFragmentManager()
                    fgManager?.beginTransaction()
                        ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                        ?.replace(
                            R.id.journalMainLayout, ImportYourContactsFragment.newInstance(),
                            ImportYourContactsFragment.TAG
                        )
                        ?.addToBackStack(null)
                        ?.commit()
                }

            }
            else -> {
                // This also covers non-device-id accounts with missing names and the "Free Trial"
                // / "User" placeholder profile.
                val fgManager = safeFragmentManager()
                fgManager?.beginTransaction()
                    ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    ?.replace(
                        R.id.journalMainLayout, AddYourNameFragment.newInstance(),
                        AddYourNameFragment.TAG
                    )
                    ?.addToBackStack(null)
                    ?.commit()
            }
        }
    }

    /**
     * Marks setup complete in both places, with setting 3 set to "1" on the server side and the
     * local journal setup flag, then ends the activity with RESULT_OK.
     */
    override fun startLogActivity() {
        isJournalComplete(3, "1")
        mDataModel.saveJournalSetupState(true)
        if (launchedFromHarvestLog) {
            val returnIntent = Intent()
            // HARVEST_SETUP_KEY doubles as the extra name in the returned intent, and its value is
            // HARVEST_LOG_SETUP_INFLATE.
            returnIntent.putExtra(HARVEST_SETUP_KEY, HARVEST_LOG_SETUP_INFLATE)
            setResult(RESULT_OK, returnIntent)
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * The call is fire-and-forget. It runs on the io scheduler, ignores both the result and any
     * error, and keeps no Disposable, so callers that finish right after do not wait for it.
     */
    fun isJournalComplete(settingsId: Int, value: String) {
        mDataModel.createSettings(settingsId.toLong(), value).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
            }, { })
    }

    /**
     * Social login codes are checked first, and the image request codes are handled after them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        checkAndHandleActivityResultForFBAndGoogle(requestCode, resultCode, data)

        // For request 1113 the photo is expected at the URI that ImageUtils.getNewCaptureImageUri
        // reports. A null URI shows an error toast and stops before any crop.
        if (requestCode == 1113 && resultCode == RESULT_OK) {
            //check if the image uri has been saved...
            val photoPath = ImageUtils.getNewCaptureImageUri(applicationContext)
            if (photoPath == null) {
                BaseMapToast.makeText(
                    applicationContext,
                    getString(R.string.unexpected_error_during_adding_photo),
                    Toast.LENGTH_LONG
                )
                return
            }
            // The path passed to the media scan comes from ImageUtils.getNewImagePath, while the
            // crop works on photoPath.
            val imagePath: String = ImageUtils.getNewImagePath()
            addImageToGallery(imagePath)
            // Both image paths crop with guidelines at a fixed 1:1 aspect ratio, and the output
            // reaches the cropImage callback above.
            cropImage.launch(CropImageContractOptions(photoPath, CropImageOptions()).apply {
                cropImageOptions.guidelines = CropImageView.Guidelines.ON
                cropImageOptions.fixAspectRatio = true; cropImageOptions.aspectRatioX = 1; cropImageOptions.aspectRatioY = 1
            })

        } else if (requestCode == 1114 && resultCode == RESULT_OK) {
            // For request 1114 the image URI is read from the data of the returned intent.
            val photoPath = data!!.data
            cropImage.launch(CropImageContractOptions(photoPath, CropImageOptions()).apply {
                cropImageOptions.guidelines = CropImageView.Guidelines.ON
                cropImageOptions.fixAspectRatio = true; cropImageOptions.aspectRatioX = 1; cropImageOptions.aspectRatioY = 1
            })

        }
    }

    /**
     * Broadcasts a media-scanner request for the file so it shows up in media queries. A null path
     * sends nothing.
     */
    private fun addImageToGallery(picturePath: String?) {
        try {
            if (picturePath != null) {
                val intentScan = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val f = File(picturePath)
                val contentUri = Uri.fromFile(f)
                intentScan.data = contentUri
                sendBroadcast(intentScan)
            }
        }catch(ignored: Exception){ //A failed media scan request is ignored
        }
    }

    /**
     * Pushed onto the back stack. onBackPressed has no case for this fragment, so back from it
     * closes the whole activity as a cancel.
     */
    override fun launchWhoToFollowFragment() {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            ?.replace(
                R.id.journalMainLayout, JournalSetupWhoToFollowFragment.newInstance(),
                JournalSetupWhoToFollowFragment.TAG
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * When the activities step is switched off, the flow completes at once instead of showing the
     * fragment.
     */
    override fun launchActivitiesFragment() {
        if (mDataModel.shouldShowActivities()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ActivitiesFragment.newInstance(),
                    ActivitiesFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else {
            noMoreScreensToBeShown()
        }
    }

    /**
     * initLoader reuses the loader that already has id 21. forceLoad then starts a fresh load on
     * every start, so mStates is refreshed each time the activity returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        LoaderManager.getInstance(this).initLoader(21, null, this).forceLoad()
    }


    /**
     * Back is decided by the fragment currently in journalMainLayout: sign-up and profile setup
     * clear the whole stack, the listed step fragments pop one entry, and anything else closes the
     * activity.
     */
    override fun onBackPressed() {
        val fm = safeFragmentManager()
        // With no fragment manager, frag is null and back falls to the closing branch.
        val frag = fm?.findFragmentById(R.id.journalMainLayout)
        when (frag) {
            is SignUpForAFreeAccountFragment -> {
                onCloseSignUp()
            }
            is ProfileSetupFragment -> {
                onCloseProfileSetupFragment()
            }
            is ForgotPasswordFragment,
            is FreeTrialInAppLoginWithEmailFragment,
            is LoginForAFreeAccountFragment,
            is FreeTrialInAppSignUpWithEmailFragment,
            is AddYourNameFragment,
            is AddAProfilePictureFragment,
            is AddYourLocationFragment,
            is ImportYourContactsFragment,
            is ActivitiesFragment -> {
                super.onBackPressed()
            }
            else -> {
                // Reached on the intro screen and for fragments not listed above, such as
                // JournalSetupWhoToFollowFragment. It mirrors the cancel buttons except that the
                // harvest-photo flag is left untouched.
                mDataModel.saveJournalClosed(true)
                mDataModel.saveMapTab(true)
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * popBackStack with a null name and the inclusive flag empties the whole back stack
     * and returns to the intro screen.
     */
    private fun onCloseProfileSetupFragment() {
        val fragmentManager = safeFragmentManager()
        fragmentManager?.run {
            popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    /**
     * Order after the name step: picture, then location, then contacts, then activities, then
     * finish. Example: with a picture set, stateId set, contacts off and activities on,
     * ActivitiesFragment is shown.
     */
    override fun onAddYourNameNextScreenClick(doesNotHaveProfilePic : Boolean) {
        if (doesNotHaveProfilePic) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, AddAProfilePictureFragment.newInstance(),
                    AddAProfilePictureFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else if (mDataModel.getProfile().stateId == null) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, AddYourLocationFragment.newInstance(launchedFromProfile, launchedFromGearDrop),
                    AddYourLocationFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else if (mDataModel.shouldShowImportContacts()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ImportYourContactsFragment.newInstance(),
                    ImportYourContactsFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else if (mDataModel.shouldShowActivities()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ActivitiesFragment.newInstance(),
                    ActivitiesFragment.TAG
                )
                ?.commit()
        } else {
            noMoreScreensToBeShown()
        }
    }

    /**
     * Reached after the back stack is cleared on login or sign-up. A profile with neither name
     * goes through ProfileSetupFragment; otherwise the server settings decide how setup is
     * recorded before finishing.
     */
    fun onSignUpWithEmailNextScreenClick() {
        if (mDataModel.getProfile().firstName == null && mDataModel.getProfile().lastName == null) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ProfileSetupFragment.newInstance(),
                    ProfileSetupFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else {
            hasCompletedJournalSetup()
        }
    }


    /**
     * Loads user settings on io and handles them on the main thread. An error is shown as a toast,
     * and the activity stays open on its current screen.
     */
    fun hasCompletedJournalSetup() {
        mDataModel.userSettings.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success -> continueWithJournalOrGoToFeed(success) },
                { error -> showErrorMessage(error.message) })
    }

    /**
     * Decides only the local setup flag from setting 3. The activity finishes with RESULT_OK
     * whether or not setup is complete.
     */
    fun continueWithJournalOrGoToFeed(success: ArrayList<UserSetting>) {
        // Settings are keyed by settingId, so a later duplicate id overwrites an earlier one in
        // settingsMap.
        val settingsMap = HashMap<Long, String>()
        val setMultiLong = HashMap<Long, String>()
        for (userSetting in success) {
            settingsMap.put(userSetting.settingId, userSetting.value)
        }

        // Only the first setting with id 3 is kept here, with every square bracket removed.
        // Example: "[1]" becomes "1".
        for (userSetting in success) {
            // Setting 3 marks a completed journal setup; its value may be wrapped in brackets
            if (userSetting.settingId == 3L) {
                var value = userSetting.value
                value = value.replace("[", "")
                value = value.replace("]", "")
                setMultiLong.put(userSetting.settingId, value)
                break
            }
        }
        var profileIsComplete = false

        // Matches the raw stored value "[1]" taken from the last id-3 entry.
        for ((key, value) in settingsMap) {
            if (key == 3L) {
                if (value == "[1]") {
                    profileIsComplete = true
                    break
                }
            }
        }

        // Matches the bracket-stripped value, so a plain "1" counts as complete too. Example: "[1,
        // 2]" becomes "1, 2", which matches neither check.
        for ((key, value) in setMultiLong) {
            if (key == 3L) {
                if (value == "1") {
                    profileIsComplete = true
                    break
                }
            }
        }

        // The local flag is always overwritten, including set to false when setting 3 is missing.
        if (profileIsComplete) {
            mDataModel.saveJournalSetupState(true)
        } else {
            mDataModel.saveJournalSetupState(false)
        }
        if (launchedFromHarvestLog) {
            val returnIntent = Intent()
            returnIntent.putExtra(HARVEST_SETUP_KEY, HARVEST_LOG_SETUP_INFLATE)
            setResult(RESULT_OK, returnIntent)
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * After profile setup, the flow always continues at the name step.
     */
    override fun onProfileSetupNextScreenClick() {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            ?.replace(
                R.id.journalMainLayout, AddYourNameFragment.newInstance(),
                AddYourNameFragment.TAG
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * After the picture step, the order is location, then contacts, then activities, then finish.
     */
    override fun onAddAProfilePicNextScreenClick(doesNotHaveLocation : Boolean) {
        if (doesNotHaveLocation) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, AddYourLocationFragment.newInstance(launchedFromProfile, launchedFromGearDrop),
                    AddYourLocationFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else if (mDataModel.shouldShowImportContacts()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ImportYourContactsFragment.newInstance(),
                    ImportYourContactsFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else if (mDataModel.shouldShowActivities()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ActivitiesFragment.newInstance(),
                    ActivitiesFragment.TAG
                )
                ?.commit()
        } else {
            noMoreScreensToBeShown()
        }
    }

    /**
     * Returns an empty list until loader 21 has delivered.
     */
    override fun getStates(): List<State> {
        return mStates?: emptyList()
    }

    /**
     * Never returns null. Without a fix it returns a newly created Location that holds no real
     * position, so callers cannot tell a missing fix apart from a real one.
     */
    override fun getLocation(): Location {
        return mLocation ?: Location("")
    }

    /**
     * After the location step, only the optional steps remain, and each one is gated by its data
     * model flag.
     */
    override fun onAddYourLocationNextScreenClick() {
        if (mDataModel.shouldShowImportContacts()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ImportYourContactsFragment.newInstance(),
                    ImportYourContactsFragment.TAG
                )
                ?.addToBackStack(null)
                ?.commit()
        } else if (mDataModel.shouldShowActivities()) {
            val fgManager = safeFragmentManager()
            fgManager?.beginTransaction()
                ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                ?.replace(
                    R.id.journalMainLayout, ActivitiesFragment.newInstance(),
                    ActivitiesFragment.TAG
                )
                ?.commit()
        } else {
            noMoreScreensToBeShown()
        }
    }

    /**
     * Ends the flow the same way as startLogActivity. It is reached when every remaining optional
     * step is switched off.
     */
    private fun noMoreScreensToBeShown() {
        isJournalComplete(3, "1")
        mDataModel.saveJournalSetupState(true)
        if (launchedFromHarvestLog) {
            val returnIntent = Intent()
            returnIntent.putExtra(HARVEST_SETUP_KEY, HARVEST_LOG_SETUP_INFLATE)
            setResult(RESULT_OK, returnIntent)
        } else {
            setResult(RESULT_OK)
        }
        finish()
    }

    /**
     * mStates keeps its last value when the loader is reset.
     */
    override fun onLoaderReset(loader: Loader<List<State>>) {
        // Do nothing
    }

    /**
     * The id and args are ignored, so any id would get a StateLoader. Only id 21 is started.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<State>> {
        return StateLoader(applicationContext) as Loader<List<State>>
    }

    /**
     * Hides the keyboard.
     */
    private fun hideKeyBoard(activity: JournalSetupActivity) {
        val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        // Hides the soft keyboard with no special flags.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The client is created once in onCreate. onGoogleLoginClick takes its sign-in intent from it,
     * and a failed sign-in signs it out.
     */
    private fun initGoogleSignInClient() {
        // Configure sign-in to request the user's ID token and email address. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }


    /**
     * Facebook results go to facebookHelper under its own request code, and 50001 is the code
     * onGoogleLoginClick uses. Any other code passes through untouched.
     */
    private fun checkAndHandleActivityResultForFBAndGoogle(requestCode: Int, resultCode: Int, data: Intent?) {
        // Check here for where the result came from
        if (requestCode == facebookHelper.facebookLoginRequestCode) {

            // Result from the fb login, pass it to the Facebook SDK
            facebookHelper.onActivityResult(requestCode, resultCode, data)

        } else if (requestCode == 50001) {
            // Result from the Google sign-in
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /* **************************************************************************************
     START OF CALLBACKS FOR LOGIN
     **************************************************************************************
     */
    override fun onAccountCreatedSuccessfully() {
        // Clears every step pushed so far, so the flow resumes from the intro screen before the
        // next fragment is chosen.
        val fragmentManager = safeFragmentManager()
        fragmentManager?.run {
            popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        onSignUpWithEmailNextScreenClick()
    }

    /**
     * Replaces with no custom animation and pushes onto the back stack, so onCloseLogin can pop
     * back.
     */
    override fun onLoginClick() {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()?.replace(
            R.id.journalMainLayout, LoginForAFreeAccountFragment.newInstance(),
            LoginForAFreeAccountFragment.TAG
        )?.addToBackStack(null)?.commit()
    }

    /**
     * The login result comes back through onActivityResult under
     * facebookHelper.facebookLoginRequestCode.
     */
    override fun onFacebookLoginClick() {
        facebookHelper.onFacebookLoginClick()
    }

    override fun onGoogleLoginClick() {
        // When there is no client, as in Igaap builds, nothing is launched.
        val signInIntent = mGoogleSignInClient?.signInIntent
        if (signInIntent != null) {
            startActivityForResult(signInIntent, 50001)
        }
    }

    /**
     * Slides in the email sign-up fragment and keeps the previous screen on the back stack.
     */
    override fun launchFreeTrialInAppSignUpWithEmailFragment() {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()
            ?.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
            ?.replace(
                R.id.journalMainLayout,
                FreeTrialInAppSignUpWithEmailFragment.newInstance(),
                "FreeTrialInAppSignUpWithEmailFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * This tag differs from the class name. Back handling matches on the fragment's type, not on
     * this tag.
     */
    override fun launchLoginWithEmailModeFragment(title: String) {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()?.replace(
            R.id.journalMainLayout,
            FreeTrialInAppLoginWithEmailFragment.newInstance(title),
            "LoginByEmailModeFragment"
        )?.addToBackStack(null)?.commit()
    }

    /**
     * Shows the same fragment class as letsGetStarted, but under the tag "SignUpModeFragment".
     */
    override fun launchSignUpModeFragment() {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()?.replace(
            R.id.journalMainLayout, SignUpForAFreeAccountFragment.newInstance(),
            "SignUpModeFragment"
        )?.addToBackStack(null)?.commit()
    }

    /**
     * Registers the account from an email and password. A null userProfile does nothing and never
     * invokes the listener. On success, control passes to onPerformSuccessfullLogin, and on error
     * the progress is hidden and a toast is shown.
     */
    override fun initRegistration(
        userProfile: UserProfile?,
        listener: AccountCreationViewModel.AccountCreationListener
    ) {
        // The email, password and device fields are written onto the profile object returned by
        // the data model before it is sent.
        val profile: UserProfile = mDataModel.getProfile()
        if (userProfile != null) {
            profile.email = userProfile.email
            profile.password = userProfile.password
            profile.setUserDevice(arrayOf(UserDevice(getDeviceId_2())))
            profile.deviceId = getDeviceId_2()

            hideKeyBoard(this)
            basemapAPI.registerUser(profile, object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    hideBusyProgress()
                    showErrorMessage(error.message)
                }

                override fun onApiPostExecute(profile: Any) {
                    // A successful registration is followed by a fetch of the created user record.
                    basemapAPI.getUser(0, object : BasemapAPI.Listener {
                        override fun onApiError(error: BasemapError) {
                            hideBusyProgress()
                            showErrorMessage(error.message)
                        }

                        override fun onApiPostExecute(user: Any) {
                            val createdProfile = user as UserProfile
                            // The password the user entered is copied onto the created profile
                            // before it is stored.
                            createdProfile.password = userProfile.password
                            onPerformSuccessfullLogin(createdProfile)
                        }
                    })
                }
            })
        }
    }

    /**
     * Switches to the newly authenticated profile, then asks the server to merge the previous
     * profile into it. On a merge error it rolls back to the old profile.
     */
    override fun onSuccessfulLogin(profile: UserProfile?) {
        hideKeyBoard(this)

        // The old profile is captured before setProfile so it can serve as the merge body and be
        // restored if the merge fails.
        val oldUserProfile = mDataModel.getProfile()
        mDataModel.setProfile(profile)
        if (profile != null && profile.accessToken != null) {
            BasemapLibs.setAuthenticationToken(profile.accessToken.token)
        }

        // The merge request is built from the old profile after the new token has already been set
        // above.
        basemapAPI.mergeUser(oldUserProfile.toPutMergeBody())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {
                    // The progress indicator appears when the subscription starts. The error path
                    // hides it, and the success path hides it later in onPerformSuccessfullLogin.
                    showBusyProgress()
                }

                override fun onNext(responseBody: ResponseBody) {
                }

                // On a merge error the old profile is restored, and so is its token when it has
                // one.
                override fun onError(e: Throwable) {
                    LogUtil.e(e.message)
                    BaseMapToast.makeText(
                        applicationContext,
                        R.string.merge_login_error,
                        Toast.LENGTH_LONG
                    )
                    mDataModel.setProfile(oldUserProfile)
                    if (oldUserProfile.accessToken != null) {
                        BasemapLibs.setAuthenticationToken(oldUserProfile.accessToken.token)
                    }
                    hideBusyProgress()
                }

                override fun onComplete() {
                    // After the merge, the fresh user record is fetched and the login completes
                    // with it.
                    basemapAPI.getUser(0, object : BasemapAPI.Listener {
                        override fun onApiError(error: BasemapError) {
                            // On error the old profile is restored, and so is its token when it
                            // has one.
                            mDataModel.setProfile(oldUserProfile)
                            if (oldUserProfile.accessToken != null) {
                                BasemapLibs.setAuthenticationToken(oldUserProfile.accessToken.token)
                            }
                            hideBusyProgress()
                            showErrorMessage(error.message)
                        }

                        override fun onApiPostExecute(user: Any) {
                            onPerformSuccessfullLogin(user as UserProfile)
                        }
                    })
                }
            })

    }

    /**
     * Every login path ends here. It tags the user for Instabug and Countly, marks the session for
     * auto-login, stores the profile and token, and resumes the flow through
     * onAccountCreatedSuccessfully.
     */
    fun onPerformSuccessfullLogin(profile: UserProfile) {
        val userEmail = profile.email
        val userName = profile.firstName + " " + profile.lastName
        Instabug.identifyUser(userName, userEmail)
        // setOnce keeps the first value. Because the Facebook and Google paths set LoginSource
        // earlier, this "Password" write does not replace them.
        Countly.userData.setOnce("LoginSource", "Password")

        val userData = HashMap<String, String>()
        userData["name"] = userName
        userData["email"] = userEmail

        Countly.userData.setUserData(userData)
        // The Login counter goes up by one on every completed login, and save sends the queued
        // user data.
        Countly.userData.incrementBy("Login", 1)
        Countly.userData.save()

        // These settings are written before the profile is stored.
        mSessionManager.saveShouldAttemptAutoLogin(true)
        mSessionManager.setShouldWipeData(false)
        mDataModel.setProfile(profile)
        BasemapLibs.setAuthenticationToken(profile.accessToken.token)
        hideBusyProgress()
        onAccountCreatedSuccessfully()
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException on failure. A null account returns quietly, with no
            // error shown.
            val account = completedTask.getResult(ApiException::class.java) ?: return
            val userProfile =
                UserProfile.fromGoogleAccount(account)
            userProfile.googleToken = account.idToken
            userProfile.googleId = account.id
            userProfile.setUserDevice(arrayOf(UserDevice(getDeviceId_2())))
            userProfile.deviceId = getDeviceId_2()
            // The device id is attached before the profile is passed to the registration attempt.
            onSuccessfulGoogleLogin(userProfile)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            showGoogleLoginError()
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            // Signing out after a failure clears the cached Google account.
            mGoogleSignInClient?.signOut()
        }
    }

    /**
     * What happens after facebook login.
     */
    fun onSuccessfulFacebookLogin(userProfile: UserProfile) {
        // Copies the Facebook data onto the data model's profile object and sends it for
        // registration.
        showBusyProgress()
        val cachedUserProfile: UserProfile = mDataModel.getProfile()
        cachedUserProfile.imageProfileUrl = userProfile.imageProfileUrl
        cachedUserProfile.setFaceBookProfile(userProfile.facebookProfile)
        cachedUserProfile.setFirstName(userProfile.firstName)
        cachedUserProfile.setLastName( userProfile.lastName)
        cachedUserProfile.setEmail( userProfile.email)
        cachedUserProfile.stateName = userProfile.stateName
        cachedUserProfile.fbToken = userProfile.fbToken
        cachedUserProfile.setUserDevice(arrayOf(UserDevice(getDeviceId_2())))
        cachedUserProfile.deviceId = getDeviceId_2()

        val userName = userProfile.firstLastName
        val userEmail = userProfile.email
        Instabug.identifyUser(userName, userEmail)
        basemapAPI.registerFbUser(cachedUserProfile.toPost(), object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                // HTTP 409 (Conflict) means the account is already registered, so the flow
                // switches to Facebook authentication instead of showing an error.
                if (error.code == 409) {
                    onAuthByFacebookLogin(cachedUserProfile)
                } else {
                    hideBusyProgress()
                    LogUtil.d("onSuccessfulFacebookLogin.onApiError: " + error.message)
                    showErrorMessage(error.message)
                }
            }

            override fun onApiPostExecute(profile: Any) {
                LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: $profile")
                Countly.userData.setOnce("LoginSource", "Facebook")
                // A successful registration is followed by a fetch of the full user record.
                basemapAPI.getUser(0, object : BasemapAPI.Listener {
                    override fun onApiError(error: BasemapError) {
                        hideBusyProgress()
                        showErrorMessage(error.message)
                    }

                    override fun onApiPostExecute(user: Any) {
                        val fetchedProfile = user as UserProfile
                        // The Facebook token from the cached profile is copied onto the fetched
                        // profile before the login completes.
                        fetchedProfile.fbToken = cachedUserProfile.fbToken
                        onPerformSuccessfullLogin(fetchedProfile)
                    }
                })
            }
        })

    }

    /**
     * What happens after google login.
     */
    fun onSuccessfulGoogleLogin(userProfile: UserProfile) {

        // Mirrors the Facebook path, but carries the Google token and id instead of the Facebook
        // profile data.
        showBusyProgress()
        val cachedUserProfile: UserProfile = mDataModel.getProfile()
        cachedUserProfile.imageProfileUrl = userProfile.imageProfileUrl
        cachedUserProfile.setFirstName(userProfile.firstName)
        cachedUserProfile.setLastName( userProfile.lastName)
        cachedUserProfile.setEmail( userProfile.email)
        cachedUserProfile.googleToken = userProfile.googleToken
        cachedUserProfile.googleId = userProfile.googleId
        cachedUserProfile.deviceId = getDeviceId_2()
        cachedUserProfile.setUserDevice(arrayOf(UserDevice(getDeviceId_2())))

        val userName = userProfile.firstLastName
        val userEmail = userProfile.email
        Instabug.identifyUser(userName, userEmail)

        basemapAPI.registerGoogleUser(cachedUserProfile.toPostGoogle(), object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                // A 409 (Conflict) response sends an existing Google account to authGoogle instead
                // of treating it as an error.
                if (error.code == 409) {
                    onAuthByGoogleLogin(cachedUserProfile)
                } else {
                    hideBusyProgress()
                    LogUtil.d("onSuccessfulGoogleLogin.onApiError: " + error.message)
                    showErrorMessage(error.message)
                }
            }

            override fun onApiPostExecute(profile: Any) {
                LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $profile")
                Countly.userData.setOnce("LoginSource", "Google")
                basemapAPI.getUser(0, object : BasemapAPI.Listener {
                    override fun onApiError(error: BasemapError) {
                        hideBusyProgress()
                        showErrorMessage(error.message)
                    }

                    override fun onApiPostExecute(user: Any) {
                        val fetchedProfile = user as UserProfile
                        // The token and id are copied over from the cached profile before the
                        // login completes.
                        fetchedProfile.googleToken = cachedUserProfile.googleToken
                        fetchedProfile.googleId = cachedUserProfile.googleId
                        onPerformSuccessfullLogin(fetchedProfile)
                    }
                })
            }
        })
    }

    /**
     * This gets called if the user is registered already on facebook
     * @param userProfile
     */
    fun onAuthByFacebookLogin(userProfile: UserProfile) {
        val userName = userProfile.firstLastName
        val userEmail = userProfile.email
        Instabug.identifyUser(userName, userEmail)

        // Authenticates an existing Facebook account. On success it copies the Facebook data onto
        // the returned profile and hands it to onSuccessfulLogin, which merges the device's
        // previous profile into it.
        basemapAPI.authFacebook(userProfile.toPost(), false, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                hideBusyProgress()
                LogUtil.d("onSuccessfulFacebookLogin.onApiError: " + error.message)
                showErrorMessage(error.message)
            }

            override fun onApiPostExecute(profile: Any) {
                LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: $profile")
                Countly.userData.setOnce("LoginSource", "Facebook")
                val returnedProfile = profile as UserProfile
                returnedProfile.facebookProfile(userProfile.facebookProfile)
                returnedProfile.fbToken = userProfile.fbToken
                // Progress is hidden here and shown again when onSuccessfulLogin subscribes to the
                // merge.
                hideBusyProgress()
                onSuccessfulLogin(returnedProfile)
            }
        })

    }

    /**
     *  This gets called if the user is registered already on google.
     *   @param userProfile
     * */
    fun onAuthByGoogleLogin(userProfile: UserProfile) {
        val userName = userProfile.firstLastName
        val userEmail = userProfile.email
        Instabug.identifyUser(userName, userEmail)
        // This is the Google counterpart of onAuthByFacebookLogin and ends in the same merge
        // through onSuccessfulLogin.
        basemapAPI.authGoogle(userProfile.toPostGoogle(), false, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                hideBusyProgress()
                LogUtil.d("onSuccessfulGoogleLogin.onApiError: " + error.message)
                showErrorMessage(error.message)
            }

            override fun onApiPostExecute(profile: Any) {
                LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $profile")
                Countly.userData.setOnce("LoginSource", "Google")
                val returnedProfile = profile as UserProfile
                returnedProfile.googleToken = userProfile.googleToken
                returnedProfile.googleId = userProfile.googleId
                hideBusyProgress()
                onSuccessfulLogin(returnedProfile)
            }
        })
    }

    /**
     * Shows a long toast with the given message, including when that message is null.
     */
    fun showErrorMessage(message: String?) {
        BaseMapToast.makeText(applicationContext, message, Toast.LENGTH_LONG)
    }

    /**
     * Pops only the top entry, which returns to the screen shown before the login fragment.
     */
    override fun onCloseLogin() {
        val fgManager = safeFragmentManager()
        fgManager?.popBackStack()
    }


    /**
     * Empties the whole back stack, the same way onCloseProfileSetupFragment does.
     */
    fun onCloseSignUp() {
        val fgManager = safeFragmentManager()
        fgManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun showFacebookLoginError() {
        BaseMapToast.makeText(
            applicationContext,
            getString(R.string.facebook_login_error),
            Toast.LENGTH_LONG
        )
    }

    private fun showGoogleLoginError() {
        BaseMapToast.makeText(
            applicationContext,
            getString(R.string.google_login_error),
            Toast.LENGTH_LONG
        )
    }

    /**
     * Added without custom animation. onForgotPasswordSuccess pops it again.
     */
    override fun onShowForgotPasswordFragment() {
        val fgManager = safeFragmentManager()
        fgManager?.beginTransaction()?.replace(
            R.id.journalMainLayout,
            ForgotPasswordFragment.newInstance(),
            ForgotPasswordFragment.TAG
        )?.addToBackStack(null)?.commit()
    }

    override fun onForgotPasswordSuccess() {
        val fgManager = safeFragmentManager()
        fgManager?.popBackStack()
    }

    override fun logOut() {
        // Nothing to do during journal setup
    }

    /**
     * Activity selections are not tracked by this activity.
     */
    override fun onActivitySelected(activityId: Int) {
    }

    override fun onActivityUnSelected(activityId: Int) {
    }

    companion object {
        /**
         * Used as the log tag for Google sign-in failures.
         */
        private val TAG : String = JournalSetupActivity::class.java.simpleName
        const val REQUEST_CODE_FOLLOWING_ACTIVITY_LOG = 777
        const val REQUEST_CODE_FOLLOWING_ACTIVITY_ADD_LOG = 7771

        /**
         * Launch keys are checked for presence only in onCreate. They are var, so code elsewhere
         * can reassign them.
         */
        var JOURNAL_SETUP_KEY = "journal_setup"
        var PROFILE_SETUP_KEY = "profile_setup"
        var GEARDROP_SETUP_KEY = "geardrop_setup"
        /**
         * HARVEST_SETUP_KEY is also the extra name in the RESULT_OK intent returned after a
         * harvest-log launch.
         */
        var HARVEST_SETUP_KEY = "harvest_setup"
        var ADD_LOG_SETUP_KEY = "add_log_setup"
        var LOCATION_SHARING_SETUP_KEY = "location_sharing_setup"
        var JOURNAL_SETUP_INFLATE = "journal_setup_inflate"
        var PROFILE_SETUP_INFLATE = "profile_setup_inflate"
        var GEARDROP_SETUP_INFLATE = "geardrop_setup_inflate"
        /**
         * The value placed under HARVEST_SETUP_KEY in the returned intent.
         */
        var HARVEST_LOG_SETUP_INFLATE = "harvest_log_setup_inflate"
        var ADD_LOG_SETUP_INFLATE = "add_log_setup_inflate"
        var LOCATION_SHARING_SETUP_INFLATE = "location_sharing_setup_inflate"
        /**
         * When present on a profile launch, this key switches off the contacts step.
         */
        var PROFILE_SETUP_NO_IMPORT_CONTACTS_KEY = "no_import_contacts"
        var PROFILE_SETUP_NO_IMPORT_CONTACTS_INFLATE = "no_import_contacts_inflate"
        /**
         * When present, this key switches off the activities step; for location-sharing and
         * harvest launches it also switches the contacts step on.
         */
        var PROFILE_SETUP_NO_ACTIVITIES_KEY = "no_activities"
        var PROFILE_SETUP_NO_ACTIVITIES_INFLATE = "no_activities_inflate"
    }

}

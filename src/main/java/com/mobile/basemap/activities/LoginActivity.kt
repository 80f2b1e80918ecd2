/*
 * Runs the sign-in screen. It decides whether a saved session can skip straight to the main
 * screen, and otherwise shows the sign-up, login, forgot-password, account-creation and terms
 * fragments, acting as the listener those fragments call back into. Every route (email, device id,
 * Facebook, Google and the IGAAP-build AMP auth) ends in one of two places: onSuccessfulLogin, or
 * for new accounts createAccountFinished or agreeToTermsOfUse. Those push the profile to the
 * server, optionally unlock a referral contest marker, then open MainActivity and finish. State is
 * shared through the injected session manager and data model, the cached mProfile and the mSignUp
 * flag, and every fragment change goes through fragmentManagerOrNull. onCreate must run first to
 * inject dependencies and build the Google client; onStart then begins the login decision each
 * time the activity becomes visible.
 */
package com.mobile.basemap.activities

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.appsflyer.AppsFlyerLib
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.instabug.library.Instabug
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.RemoteConfigHelper
import com.mobile.basemap.addTo
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.common.ConversionDataCacheManager
import com.mobile.basemap.common.FacebookHelper
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.dialogs.BaseMapGenericDialog
import com.mobile.basemap.dialogs.LocationPermissionDeniedDialog
import com.mobile.basemap.fragments.AccountCreationFragment
import com.mobile.basemap.fragments.ForgotPasswordFragment
import com.mobile.basemap.fragments.InitiateLoginFragment
import com.mobile.basemap.fragments.LoginByEmailFragment
import com.mobile.basemap.fragments.LoginFragment
import com.mobile.basemap.fragments.SignUpFragment
import com.mobile.basemap.fragments.TermsOfUseFragment
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.LogUtil
import com.britevia.amp.AMP

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import javax.inject.Inject

import ly.count.android.sdk.Countly

/**
 * Hosts the login fragments and dialogs and implements each of their listener interfaces. Social
 * sign-in, device login, registration and terms acceptance all call the API from here, and the
 * callbacks then drive navigation to MainActivity.
 */
@Suppress("PrivatePropertyName", "unused")
class LoginActivity : BaseActivity(), LoginByEmailFragment.LoginByEmailFragmentListener,
    AccountCreationFragment.AccountCreationListener,
    InitiateLoginFragment.IInitiateLoginFragmentListener, TermsOfUseFragment.Listener,
    RemoteConfigHelper.OnUpdateNeededListener, LoginFragment.LoginFragmentListener,
    SignUpFragment.SignUpFragmentListener, LocationPermissionDeniedDialog.Listener {

    /**
     * Login id returned by the AMP activity. It is filled in onActivityResult for request code
     * 1543 and saved to the session manager.
     */
    var ampUserId: String? = null
    /**
     * These push-notification extras are read in onCreate as strings and parsed to Int only when
     * forwarded to MainActivity.
     */
    private var activityLogId: String? = null
    private var messageTypeId: String? = null
    private var fromUserId: String? = null
    /**
     * Read only in non-IGAAP builds, so it stays null in IGAAP builds. It is copied as
     * attributionId onto profiles from device login, social auth and registration.
     */
    var appsFlyerId: String? = null

    /**
     * Anchor view for every Snackbar on this screen. While it is null, error snackbars are
     * skipped.
     */
    private var mLytBasemapIcon: RelativeLayout? = null
    /**
     * Made visible while a Facebook or Google auth call is in flight and hidden by
     * hideProgressBar.
     */
    private var mLoginProgressBar: ProgressBar? = null
    private lateinit var mTvEnvironment: TextView
    /**
     * Hidden while a social auth call runs and shown again when that call fails.
     */
    private var flFragmentLayout: FrameLayout? = null
    /**
     * Assigned only outside IGAAP builds. onGoogleLoginClick and handleSignInResult read it, so
     * reaching them in an IGAAP build throws UninitializedPropertyAccessException.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Set to true as soon as checkAndAddPermission runs.
     */
    private var checkedPermission: Boolean = false
    /**
     * These injected members are filled by netComponent.inject in onCreate and must not be read
     * before that call.
     */
    @Inject
    lateinit var mSessionManager: SessionManager
    @Inject
    lateinit var basemapAPI: BasemapAPI
    @Inject
    lateinit var mDataModel: BasemapDataModel
    @Inject
    lateinit var mApplication: Application
    @Inject
    lateinit var conversionDataCacheManager: ConversionDataCacheManager

    /**
     * Further push extras read in onCreate. Of these, only the cursor is forwarded to
     * MainActivity.
     */
    private var activityLogCursor: String? = null
    private var message: String? = null
    private var toUserId: String? = null
    private var timeStamp: String? = null
    private var fullName: String? = null

    private var userProfileImageUrl: String? = null
    /**
     * Set in onPerformSuccessfulLogin when the profile has a first name. onStart, the permission
     * callbacks and onConfirmationContinue use it to resume directly into onSuccessfulLogin
     * instead of the login flow.
     */
    private var mProfile: UserProfile? = null

    /**
     * Device-login flag passed alongside mProfile when login resumes after a permission result or
     * dialog choice.
     */
    private var mDeviceLogin = false

    /**
     * True from onSaveInstanceState until the next onResume. While it is true, update prompts and
     * alert dialogs are not shown.
     */
    private var mSavedInstanceState = false

    /**
     * The dialog most recently shown by showAlertDialog. Its dismiss listener clears this field,
     * and onDestroy dismisses it if it is still showing, so the dialog does not outlive the
     * activity window.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Assigned only in non-IGAAP builds, and stays null otherwise.
     */
    private var applicationAnalytics: BaseMap? = null

    /**
     * Holds the Rx subscriptions for the device-status lookup and the contest marker unlocks,
     * which are added through addTo.
     */
    val disposables = CompositeDisposable()
    /**
     * Built with this activity at construction time. Its callback is wired in onCreate, and
     * onActivityResult hands it the Facebook result when the request code matches.
     */
    val facebookHelper = FacebookHelper(activity = this)

    @Suppress("PrivatePropertyName")
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124
    /**
     * Code that checkAndAddPermission requests with. A denial under this code only shows a toast.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_START_LOGIN_ACTIVITY = 1244
    /**
     * Set to true by launchSignUpFragment and false by onLoginClick. handleSignInResult reads it
     * to decide whether a Google account is registered or logged in.
     */
    var mSignUp: Boolean = false

    /**
     * Returns null once the fragment manager is destroyed or has saved state, because committing a
     * transaction after state is saved throws IllegalStateException. Every transaction below goes
     * through this with ?. so it silently does nothing in those states.
     */
    val fragmentManagerOrNull: FragmentManager?
        get() = if (supportFragmentManager.isDestroyed || supportFragmentManager.isStateSaved)
            null
        else
            supportFragmentManager


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // IGAAP builds launch the AMP activity for result before any layout is set. The login id
        // comes back in onActivityResult under the same code 1543.
        if (BaseMap.isIgaapBuild()) {
            AMP.setEnvironment(0)
            startActivityForResult(Intent(applicationContext, AMP::class.java), 1543)
        }
        // requestWindowFeature must be called before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.login_acitvity)
        window.navigationBarColor = resources.getColor(R.color.Black)
        // Attribution and the analytics application reference are set up only outside IGAAP
        // builds.
        if (!BaseMap.isIgaapBuild()) {
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this)
            applicationAnalytics = application as BaseMap
        }

        (application as BaseMap).netComponent.inject(this)
        // Push extras arrive only when the activity was opened from a notification. When there are
        // none, all these fields stay null and no forwarding happens.
        val extras = intent.extras
        if (extras != null) {
            activityLogId = extras.getString(ACTIVITY_LOGID)
            activityLogCursor = extras.getString(ACTIVITY_LOG_CURSOR)
            messageTypeId = extras.getString(MESSAGE_TYPE_ID)
            fullName = extras.getString(FULLNAME)
            fromUserId = extras.getString(FROM_USER_ID)
            toUserId = extras.getString(TO_USER_ID)
            timeStamp = extras.getString(TIME_STAMP)
            message = extras.getString(MESSAGE)
            userProfileImageUrl = extras.getString(USER_PROFILE_IMAGE_URL)
            try {
                // With neither an activity log id nor a cursor, only the message type and sender
                // are forwarded. For example, MessageTypeId "3" and FromUserId "42" become Ints 3
                // and 42.
                if (activityLogId == null && activityLogCursor == null) {
                    if (messageTypeId != null && fromUserId != null) {
                        launchPushNotification(
                            Integer.valueOf(messageTypeId!!),
                            Integer.valueOf(fromUserId!!)
                        )
                    }
                } else {
                    // When a log id or cursor is present, forwarding additionally requires a
                    // non-null activity log id. A cursor on its own launches nothing. The cursor
                    // is forwarded as a string and may be null.
                    if (messageTypeId != null && fromUserId != null) {
                        if (activityLogId != null) {
                            launchPushNotification(
                                Integer.valueOf(activityLogId!!),
                                activityLogCursor,
                                Integer.valueOf(messageTypeId!!),
                                Integer.valueOf(fromUserId!!)
                            )
                        }
                    }
                }

            } catch (e: NumberFormatException) {
                // Any non-numeric id aborts forwarding: the exception is logged and onCreate
                // continues setting up the login screen.
                e.printStackTrace()
                LogUtil.e(e.message)
            }

        }
        mLytBasemapIcon = findViewById<View>(R.id.lytBasemapIcon) as RelativeLayout
        mLoginProgressBar = findViewById<View>(R.id.loginProgressBar) as ProgressBar
        flFragmentLayout = findViewById<View>(R.id.fragment_container) as FrameLayout
        // Set before onStart runs, so showLoginFragmentAfterTime sees it as true when reached
        // through onStart.
        BaseMap.splashScreenShown = true

        // The Facebook callback and the Google sign-in client exist only outside IGAAP builds. The
        // client requests an ID token for the given web client id plus the user's email.
        if (!BaseMap.isIgaapBuild()) {
            facebookHelper.initFacebookCallBack()
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        }
    }

    /**
     * Opens MainActivity with the message type and sender as Int extras. CLEAR_TOP with SINGLE_TOP
     * reuses an existing MainActivity instance in the task instead of stacking a new one. This
     * activity is not finished here.
     */
    private fun launchPushNotification(intMessageTypeId: Int, intFromUserId: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("extra_message_type_id", intMessageTypeId)
        intent.putExtra("extra_from_user_id", intFromUserId)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * Same as the two-argument overload, but also forwards the activity log id and its cursor, so
     * MainActivity receives all four extras.
     */
    private fun launchPushNotification(
        activityLogId: Int,
        activityLogCursor: String?,
        intMessageTypeId: Int, intFromUserId: Int
    ) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("extra_activity_log_id", activityLogId)
        intent.putExtra("extra_activity_log_cursor", activityLogCursor)
        intent.putExtra("extra_message_type_id", intMessageTypeId)
        intent.putExtra("extra_from_user_id", intFromUserId)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    /**
     * The update prompt is shown only while the activity is alive and has not saved state.
     * Otherwise the request is dropped rather than queued.
     */
    override fun onUpdateNeeded(updateUrl: String, mandatory: Boolean) {
        if (isActivityLive && !mSavedInstanceState) {
            RemoteConfigHelper.onUpdateNeededDialog(updateUrl, this, mandatory)
        }
    }

    /**
     * On API 19 and above, hides the navigation bar in sticky immersive mode, so a swipe reveals
     * it only temporarily.
     */
    fun fullScreencall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window.decorView
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
    }

    fun showFacebookLoginError() {
        mLytBasemapIcon?.let {
            Snackbar.make(it, getString(R.string.facebook_login_error), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun showGoogleLoginError() {
        mLytBasemapIcon?.let {
            Snackbar.make(it, getString(R.string.google_login_error), Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Decides where the user goes after the splash. wipeDataIfRequired runs first so a pending
     * wipe happens before any saved session is trusted. After that, a logged-in user with
     * auto-login allowed goes straight to MainActivity; everyone else waits three seconds.
     */
    private fun showLoginFragmentAfterTime() {
        mDataModel.wipeDataIfRequired()
        // Fast path: Countly user data is refreshed from the saved profile, and then MainActivity
        // opens immediately without the timer.
        if (BaseMap.splashScreenShown && mSessionManager.isLoggedIn && mSessionManager.shouldAttemptAutoLogin()) {
            val userName = mSessionManager.userProfile!!.firstName + " " + mSessionManager.userProfile!!.lastName
            if (mSessionManager.userProfile!!.firstName != null) {
                if (!BaseMap.isIgaapBuild()) {
                    Countly.userData.setOnce("LoginSource", "Password")
                    val subscriptionStatus = mDataModel.subscriptionStatus
                    for ((key, value) in subscriptionStatus) {
                        Countly.userData.setProperty(key, value)
                    }
                    val data = HashMap<String, String?>()
                    data["name"] = userName
                    data["email"] = mSessionManager.userProfile!!.email
                    Countly.userData.setUserData(data)
                    Countly.userData.incrementBy("Login", 1)
                    Countly.userData.save()
                }
            }
            showMainActivity()
            return
        } else {
            // Runs once after 3000 ms. The 1000 ms ticks do nothing, so this acts as a plain
            // delay.
            object : CountDownTimer(3000, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                /**
                 * The session is checked again when the timer finishes, so a login that completed
                 * during the delay goes through onSuccessfulLogin instead of showing sign-up.
                 */
                override fun onFinish() {
                    if (mSessionManager.isLoggedIn && mSessionManager.shouldAttemptAutoLogin()) {
                        onSuccessfulLogin(mSessionManager.userProfile)
                        return
                    } else {
                        // Stores the date RATING_NUM_OF_DAYS (15) days from now, formatted as
                        // day/month/year, for the rating prompt. The sign-up fragment then opens
                        // with no back button.
                        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                        val myCalendar = Calendar.getInstance()
                        myCalendar.time = Date()
                        myCalendar.add(
                            Calendar.DAY_OF_MONTH,
                            RATING_NUM_OF_DAYS
                        )
                        val shouldShowRatingBasedOffDaysLeft =
                            simpleDateFormat.format(myCalendar.time)
                        mDataModel.setShouldShowRatingBasedOffDaysLeft(
                            shouldShowRatingBasedOffDaysLeft
                        )
                        showInitLoginFragment()
                    }
                }
            }.start()
        }

    }


    /**
     * Builds a space-separated list of plan labels for the profile's subscriptions. Plans with ids
     * 1, 4 and 8 map to the basic, pro and hunt_research strings. For example, plans 1 and 8 give
     * "basic hunt_research " with a trailing space. Other ids add nothing, and an empty list
     * yields "".
     */
    private fun displaySubscriptionStatus(userProfile: UserProfile): String {
        var subscriptionStatus = ""
        for (userSubscriptionPlan in userProfile.userSubscription) {
            if (userSubscriptionPlan.subscriptionPlanId == 1)
                subscriptionStatus += getString(R.string.basic) + " "
            else if (userSubscriptionPlan.subscriptionPlanId == 4)
                subscriptionStatus += getString(R.string.pro) + " "
            if (userSubscriptionPlan.subscriptionPlanId == 8)
                subscriptionStatus += getString(R.string.hunt_research) + " "
        }
        return subscriptionStatus
    }

    /**
     * Passes this activity's own intent to MainActivity.start and then finishes, so back does not
     * return to login.
     */
    private fun showMainActivity() {
        MainActivity.start(this@LoginActivity, intent)
        finish()
    }

    /**
     * Hides the progress bar and then opens sign-up without a back button, since it is the first
     * screen shown.
     */
    private fun showInitLoginFragment() {
        hideProgressBar()
        launchSignUpFragment(false)
    }

    /**
     * Marks the flow as sign-up, so a later Google result registers rather than logs in. The
     * fragment replaces the current one and is added to the back stack.
     */
    override fun launchSignUpFragment(isBackButtonVisible: Boolean) {
        mSignUp = true
        fragmentManagerOrNull?.beginTransaction()
            ?.replace(
                R.id.loginActivityLayout,
                SignUpFragment.newInstance(isBackButtonVisible),
                "SignUpFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Listener entry that opens sign-up with its back button visible.
     */
    override fun launchSignUpFragment() {
        launchSignUpFragment(true)
    }

    /**
     * The device id comes from the data model. Device login, the device-status lookup and Google
     * profiles all use it.
     */
    override val deviceId_2: String
        get() = mDataModel.getDeviceId(applicationContext)

    /**
     * Flags saved state after the superclass saves, so showAlertDialog and onUpdateNeeded stop
     * showing dialogs until onResume.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSavedInstanceState = true
    }

    /**
     * Clears the saved-state flag once the activity is interactive again.
     */
    override fun onResume() {
        super.onResume()
        mSavedInstanceState = false
    }

    /**
     * Dismisses an alert that is still showing, so it is not left attached to a destroyed window.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog?.dismiss()
            }
        }
    }

    @JvmOverloads
    fun doDeviceLogin(deviceId: String = deviceId_2) {
        basemapAPI.doDeviceLogin(
            UserProfile.newInstance(
                "hi", "", deviceId
            ), object : BasemapAPI.Listener {
                // An error whose message equals the "cannot create account" string is shown as the
                // network dialog. Every other error shows the generic dialog.
                override fun onApiError(error: BasemapError) {
                    hideBusyProgress()
                    if (error.message == getString(R.string.cannot_create_account_at_this_time)) {
                        showAlertDialog(ERROR_MESSAGE_NO_NETWORK_CONNECTION)
                    } else
                        showAlertDialog(ERROR_MESSAGE_UNEXPECTED_ERROR)

                }

                // The server's profile receives the attribution id and an activation time of now.
                // It is then handed on as a device login.
                override fun onApiPostExecute(result: Any) {
                    val userProfile = result as UserProfile

                    userProfile.attributionId = appsFlyerId
                    userProfile.accessToken.setActivationTime(System.currentTimeMillis())
                    onDeviceLoginSuccess(userProfile, true)
                }
            })
    }

    /**
     * Delegates to onSuccessfulLogin with the caller's device-login flag.
     */
    fun onDeviceLoginSuccess(userProfile: UserProfile, deviceLogin: Boolean) {
        onSuccessfulLogin(userProfile, deviceLogin)
    }

    private fun hideProgressBar() {
        mLoginProgressBar?.visibility = View.GONE
    }

    /**
     * Replaces the current fragment with account creation and keeps the previous one on the back
     * stack.
     */
    override fun showAccountCreationFragment() {
        fragmentManagerOrNull?.beginTransaction()
            ?.replace(
                R.id.loginActivityLayout,
                AccountCreationFragment.newInstance(),
                "AccountCreationFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Runs on every start, including returns from other activities. A profile cached by an earlier
     * login resumes that login; otherwise the splash and auto-login decision runs again.
     */
    override fun onStart() {
        super.onStart()
        // Each start asks Remote Config whether a newer version is published; onUpdateNeeded
        // shows the prompt.
        RemoteConfigHelper.setup(this, this)
        if (mProfile != null) {
            onSuccessfulLogin(mProfile)
        } else {
            showLoginFragmentAfterTime()
        }
    }

    /**
     * Requests READ_PHONE_STATE if it is missing. If it is already granted, continues straight to
     * login or to the splash flow.
     */
    private fun checkAndAddPermission() {
        checkedPermission = true
        val listPermissionsNeeded = ArrayList<String>()
        val permissionDescription = ArrayList<String>()

        // addPermission returns false only when the permission is missing and, on API 23 and
        // above, no rationale should be shown. Only then does "Phone State" join the description
        // list.
        if (!addPermission(listPermissionsNeeded, android.Manifest.permission.READ_PHONE_STATE)) {
            permissionDescription.add("Phone State")
        }

        // Whenever anything is missing, the request is sent under the start-login request code.
        // When nothing is missing, login continues directly.
        if (listPermissionsNeeded.size > 0) {
            if (permissionDescription.size > 0) {
                var message = "You need to grant access to " + permissionDescription[0]
                val length = permissionDescription.size
                for (i in 1 until length) {
                    message = message + ", " + permissionDescription[i]
                }
                ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_START_LOGIN_ACTIVITY
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toTypedArray(),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_START_LOGIN_ACTIVITY
                )
            }
        } else {
            if (mProfile != null) {
                onSuccessfulLogin(mProfile)
            } else {
                showLoginFragmentAfterTime()
            }
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only for an ungranted
     * permission whose rationale should not be shown on API 23 and above; otherwise returns true.
     */
    private fun addPermission(
        permissionsList: MutableList<String>,
        permission: String
    ): Boolean {

        if (ContextCompat.checkSelfPermission(
                applicationContext,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsList.add(permission)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permission))
                return false
        }

        return true
    }

    /**
     * Both request codes treat phone state as granted unless the result says otherwise. They
     * differ only in what happens on denial: a toast for the start-login code, and a toast or
     * finish for the other code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS_START_LOGIN_ACTIVITY) {
            val perms = HashMap<String, Int?>()
            // Seeding the map with "granted" means a result that does not mention phone state at
            // all, such as empty arrays from an interrupted request, counts as granted.
            perms[android.Manifest.permission.READ_PHONE_STATE] = PackageManager.PERMISSION_GRANTED
            for (i in permissions.indices) {
                perms[permissions[i]] = grantResults[i]
            }
            if (perms[android.Manifest.permission.READ_PHONE_STATE] == PackageManager.PERMISSION_GRANTED) {

                if (mProfile != null) {
                    onSuccessfulLogin(mProfile!!, mDeviceLogin)
                } else {
                    showLoginFragmentAfterTime()
                }

            } else {
                // Denial under the start-login code shows a short toast and stops. Neither login
                // nor the splash flow continues.
                BaseMapToast.makeText(
                    applicationContext,
                    "Permission for Phone State is required!",
                    Toast.LENGTH_SHORT
                )

            }
        } else
            if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                // Same merging as above: results from the arrays overwrite the seeded "granted"
                // value.
                val perms = HashMap<String, Int?>()
                perms[android.Manifest.permission.READ_PHONE_STATE] = PackageManager.PERMISSION_GRANTED
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }
                if (perms[android.Manifest.permission.READ_PHONE_STATE] == PackageManager.PERMISSION_GRANTED) {

                    if (mProfile != null) {
                        onSuccessfulLogin(mProfile!!, mDeviceLogin)
                    } else {
                        showLoginFragmentAfterTime()
                    }

                } else {
                    // On denial with a cached profile, the user is told and the busy indicator is
                    // cleared. With no profile, the activity finishes.
                    if (mProfile != null) {
                        BaseMapToast.makeText(
                            applicationContext,
                            "Permission for Phone State is required!",
                            Toast.LENGTH_SHORT
                        )
                        hideBusyProgress()
                    } else {

                        finish()
                    }
                }
            } else {
                // Any other request code is passed up to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
    }

    /**
     * Shows the location-denied dialog only while fragment transactions are allowed. Its choices
     * come back through the two confirmation callbacks below.
     */
    private fun launchLocationPermissionDeniedDialog() {
        fragmentManagerOrNull?.let {
            LocationPermissionDeniedDialog.newInstance(4102)
                .show(it, LocationPermissionDeniedDialog.TAG)
        }
    }

    /**
     * The user chose to retry, so the permission check runs again.
     */
    override fun onConfirmationIChangedMyMind() {
        checkAndAddPermission()
    }

    /**
     * The user continued without the permission, so login resumes exactly as it would after a
     * grant.
     */
    override fun onConfirmationContinue() {
        if (mProfile != null) {
            onSuccessfulLogin(mProfile!!, mDeviceLogin)
        } else {
            showLoginFragmentAfterTime()
        }
    }

    /**
     * Shows the busy indicator and logs a "Viewed / Create Account" event. The device-status
     * lookup that follows decides the next step.
     */
    override fun onNewAccountClick() {
        showBusyProgress()

        BaseMapAnalytics.newCountlyEvent(
            "Action Type",
            "Viewed",
            "Create Account"
        )

        performActionBasedOffFreeTrialStatus()
    }

    /**
     * Fetches the device's status on the io scheduler and handles it on the main thread. The
     * subscription is kept in disposables.
     */
    fun performActionBasedOffFreeTrialStatus() {
        val disposable = mDataModel.getDeviceStatus(deviceId_2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                performActionBasedOffFreeTrialStatus(it.deviceStatus, it.deviceTrialStatus)
            }, {
                hideBusyProgress()
                // UnknownHostException, which occurs when the host cannot be resolved, shows the
                // network dialog. Any other failure shows the generic dialog. The busy indicator
                // is hidden first in both cases.
                if (it is UnknownHostException) {
                    showAlertDialog(ERROR_MESSAGE_NO_NETWORK_CONNECTION)
                } else
                    showAlertDialog(ERROR_MESSAGE_UNEXPECTED_ERROR)

            })
        disposable.addTo(disposables)
    }

    /**
     * Skipped while finishing or after state is saved, because showing a window then can fail.
     */
    private fun showAlertDialog(message: String) {
        if (isFinishing || mSavedInstanceState) {
            return
        }
        alertDialog = getAlertDialogManager()?.Dialog(message, null)
        // Clearing the field on dismiss lets onDestroy tell whether a dialog is still up.
        alertDialog?.setOnDismissListener { alertDialog = null }
        alertDialog?.show()
    }

    /**
     * Status 1 (not found) and status 2 (anonymous) both start a device login. Status 3
     * (registered) shows a toast and opens sign-up. Any other value does nothing. The trial status
     * is not consulted here.
     */
    private fun performActionBasedOffFreeTrialStatus(deviceStatus: Int, trialStatus: Int) {
        when (deviceStatus) {
            DEVICE_STATUS_NOT_FOUND -> doDeviceLogin()
            DEVICE_STATUS_ANONYMOUS -> doDeviceLogin()
            DEVICE_STATUS_REGISTERED -> {
                BaseMapToast.makeText(
                    applicationContext,
                    "This device is already registered to a user account. " + "Please sign in or create a new account.",
                    Toast.LENGTH_LONG
                )
                launchSignUpFragment()
            }
        }
    }


    /**
     * Listener entry for a non-device login.
     */
    override fun onSuccessfulLogin(userProfile: UserProfile?) {
        onSuccessfulLogin(userProfile, false)
    }

    /**
     * Shared end point of every login. It guards against saved state, clears data belonging to a
     * different user, stores the terms id, routes device logins into account completion and other
     * logins into the full login path, and finally marks the user as logged in.
     */
    private fun onSuccessfulLogin(userProfile: UserProfile?, deviceLogin: Boolean) {
        // Nothing more runs here; only the busy indicator is hidden, and the login is not retried
        // later.
        if (fragmentManagerOrNull == null || isSavedState()) {
            hideBusyProgress()
            // Fragment transactions are not safe in this state
            return
        }
        // A stored profile whose email differs from the incoming one, including when the incoming
        // profile is null, wipes all cached user data first, so the previous user's data is not
        // kept.
        if (mDataModel.profile != null && userProfile?.email != mDataModel.profile.email) {
            mDataModel.clearAllUserData()
        }
        userProfile?.termsId?.let {
            mDataModel.saveTermsOfService(it)
        }

        // Device logins go to createAccountFinished's device branch, which stores the profile and
        // its token before pushing it.
        if (deviceLogin) {
            hideBusyProgress()
            // A device account that has accepted no terms yet gets the terms first; agreeing
            // finishes it through agreeToTermsOfUse's device branch, closing them goes back.
            if ((userProfile?.termsId ?: 0) > 0) createAccountFinished(userProfile, true)
            else fragmentManagerOrNull?.beginTransaction()?.replace(R.id.loginActivityLayout, TermsOfUseFragment.newInstance(userProfile, true), TermsOfUseFragment.TAG)?.addToBackStack(null)?.commit()
        } else {
            onPerformSuccessfulLogin(userProfile)
        }
        // Runs after either branch has only started its asynchronous work, so the flag is saved
        // before navigation happens.
        mDataModel.saveLoggedIn()
    }


    /**
     * Records the user for Instabug and Countly, enables auto-login, stores the profile and its
     * access token for API calls, and then navigates, possibly after unlocking a referral marker.
     */
    private fun onPerformSuccessfulLogin(userProfile: UserProfile?) {
        val userName = userProfile?.firstName + " " + userProfile?.lastName
        if (userProfile?.firstName != null) {
            if (!BaseMap.isIgaapBuild()) {
                Instabug.identifyUser(userName, userProfile.email)
                Countly.userData.setOnce("LoginSource", "Password")
                val data = HashMap<String, String?>()
                data["name"] = userName
                data["email"] = userProfile.email
                Countly.userData.setUserData(data)
                Countly.userData.incrementBy("Login", 1)
                Countly.userData.save()
            }
            // Cached only when a first name exists. onStart uses it to resume into
            // onSuccessfulLogin.
            mProfile = userProfile
        }
        mSessionManager.saveShouldAttemptAutoLogin(true)
        mSessionManager.setShouldWipeData(false)
        mDataModel.profile = userProfile
        if (userProfile != null) {
            // Reads accessToken without a null check, so a non-null profile must carry an access
            // token here.
            BasemapLibs.setAuthenticationToken(userProfile.accessToken.token)
            if (!BaseMap.isIgaapBuild()) {
                mDataModel.subscriptionStatus.let {
                    for ((key, value) in it) {
                        Countly.userData.setProperty(key, value)
                    }
                    Countly.userData.save()
                }
            }
        }
        // When the conversion cache holds a lock type and a referrer uid, navigation waits for the
        // unlock call to succeed. lock_type_id must hold a decimal integer, because toInt is
        // applied to it.
        if (conversionDataCacheManager.contains("lock_type_id")) {
            val lockTypeId = conversionDataCacheManager.get("lock_type_id", "")
            val userId = conversionDataCacheManager.get("af_referrer_uid", "")
            if (!lockTypeId.isBlank() && !userId.isBlank()) {
                val disposable = mDataModel.permanentlyUnlockContestMarkerType(userId, lockTypeId.toInt())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { e ->
                        LogUtil.d(e.message)
                    }
                    .subscribe({
                        // Only a successful unlock leads on to MainActivity. A failure is only
                        // logged.
                        onSuccessfulLoginComplete()
                    }, { error ->
                        LogUtil.d("Unable to permanently unlock marker: ${error.message}")
                    })
                disposable.addTo(disposables)
            }
        } else {
            onSuccessfulLoginComplete()
        }
    }

    /**
     * Starts MainActivity fresh, hides the busy indicator and finishes, so back leaves the app
     * instead of returning to login.
     */
    private fun onSuccessfulLoginComplete() {
        startActivity(Intent(applicationContext, MainActivity::class.java))
        hideBusyProgress()
        finish()
    }

    /**
     * Like onPerformSuccessfulLogin but without navigation or marker handling. It identifies the
     * user, enables auto-login, stores the profile and sets the token when one exists, logging
     * when it is missing.
     */
    fun onPerformDeviceSuccessfulLogin(userProfile: UserProfile?) {
        val userName = userProfile?.firstName + " " + userProfile?.lastName
        if (userProfile?.firstName != null) {
            Instabug.identifyUser(userName, userProfile.email)
            Countly.userData.setOnce("LoginSource", "Password")
            val data = HashMap<String, String?>()
            data["name"] = userName
            data["email"] = userProfile.email
            Countly.userData.setUserData(data)
            Countly.userData.incrementBy("Login", 1)
            Countly.userData.save()
        }
        mSessionManager.saveShouldAttemptAutoLogin(true)
        mSessionManager.setShouldWipeData(false)
        mDataModel.profile = userProfile
        // apply returns the token, so the elvis branch runs only when the profile, its access
        // token or the token itself is null.
        userProfile?.accessToken?.token?.apply {
            BasemapLibs.setAuthenticationToken(this)
        } ?: LogUtil.d("UserProfile's accessToken was null")
    }

    /**
     * Opens MainActivity with ARG_SHOW_FREE_TRIAL set to false and finishes. Anonymous device-id
     * accounts are routed here.
     */
    private fun showMainActivityForAnonymousUser() {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val extras = Bundle()
        extras.putBoolean(ARG_SHOW_FREE_TRIAL, false)
        intent.putExtras(extras)
        startActivity(intent)
        finish()
    }

    /**
     * Marks the flow as login, so a later Google result logs in rather than registers. The login
     * fragment then replaces the current one on the back stack.
     */
    override fun onLoginClick() {
        mSignUp = false
        fragmentManagerOrNull?.beginTransaction()
            ?.replace(
                R.id.loginActivityLayout,
                LoginFragment.newInstance(),
                "LoginFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Clears every stored preference after a failed login, so the next start does not attempt
     * auto-login.
     */
    override fun onLoginFailed() {
        mSessionManager.clearAllPreferences()
    }

    /**
     * Hides the fragments and shows progress while the Facebook profile is sent to the server with
     * the register flag false. A failure restores the fragment container and shows the server's
     * message as a toast.
     */
    override fun onSuccessfulFacebookLogin(userProfile: UserProfile) {
        flFragmentLayout?.visibility = View.GONE
        mLoginProgressBar?.visibility = View.VISIBLE
        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)


        basemapAPI.authFacebook(userProfile.toPost(), false, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                flFragmentLayout?.visibility = View.VISIBLE
                LogUtil.d("onSuccessfullFacebookLogin.onApiError: ${error.message}")
                BaseMapToast.makeText(applicationContext, error.message ?: "", Toast.LENGTH_LONG)
            }

            override fun onApiPostExecute(result: Any) {
                LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: $result")
                Countly.userData.setOnce("LoginSource", "Facebook")
                // The server returns a new profile, so the Facebook profile and token are copied
                // onto it from the local one before login completes.
                val newUserProfile = result as UserProfile
                newUserProfile.facebookProfile(userProfile.facebookProfile)
                newUserProfile.fbToken = userProfile.fbToken
                newUserProfile.attributionId = appsFlyerId
                onSuccessfulLogin(newUserProfile)
            }
        })
    }

    /**
     * Same as onSuccessfulFacebookLogin but sends the register flag true. After login it also logs
     * a CreateAccount event.
     */
    fun onSuccessfulFacebookRegister(userProfile: UserProfile) {
        flFragmentLayout?.visibility = View.GONE
        mLoginProgressBar?.visibility = View.VISIBLE
        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)

        basemapAPI.authFacebook(userProfile.toPost(), true, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                flFragmentLayout?.visibility = View.VISIBLE
                LogUtil.d("onSuccessfullFacebookRegister.onApiError: ${error.message}")
                BaseMapToast.makeText(applicationContext, error.message ?: "", Toast.LENGTH_LONG)
            }

            override fun onApiPostExecute(result: Any) {
                LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: $result")
                Countly.userData.setOnce("LoginSource", "Facebook")
                val newUserProfile = result as UserProfile
                newUserProfile.facebookProfile(userProfile.facebookProfile)
                newUserProfile.fbToken = userProfile.fbToken
                newUserProfile.attributionId = appsFlyerId
                onSuccessfulLogin(newUserProfile)
                FacebookEventsUtil.logEvent(applicationContext, "CreateAccount")
            }
        })
    }

    /**
     * Sends the Google profile with the register flag false. On success the Google token and id
     * are copied onto the server's profile, which then goes through onSuccessfulLogin.
     */
    fun onSuccessfullGoogleLogin(userProfile: UserProfile) {
        flFragmentLayout?.visibility = View.GONE
        mLoginProgressBar?.visibility = View.VISIBLE
        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)

        basemapAPI.authGoogle(userProfile.toPostGoogle(), false, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                flFragmentLayout?.visibility = View.VISIBLE
                LogUtil.d("onSuccessfullGoogleLogin.onApiError: ${error.message}")
                BaseMapToast.makeText(applicationContext, error.message ?: "", Toast.LENGTH_LONG)
            }

            override fun onApiPostExecute(result: Any) {
                LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $result")
                Countly.userData.setOnce("LoginSource", "Google")
                val newUserProfile = result as UserProfile
                newUserProfile.googleToken = userProfile.googleToken
                newUserProfile.googleId = userProfile.googleId
                newUserProfile.attributionId = appsFlyerId
                onSuccessfulLogin(newUserProfile)
            }
        })
    }

    /**
     * Register variant of the Google flow. The only differences are the true flag and the
     * CreateAccount event logged after login.
     */
    fun onSuccessfullGoogleRegister(userProfile: UserProfile) {
        flFragmentLayout?.visibility = View.GONE
        mLoginProgressBar?.visibility = View.VISIBLE
        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)

        basemapAPI.authGoogle(userProfile.toPostGoogle(), true, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                flFragmentLayout?.visibility = View.VISIBLE
                LogUtil.d("onSuccessfullGoogleRegister.onApiError: ${error.message}")
                BaseMapToast.makeText(applicationContext, error.message ?: "", Toast.LENGTH_LONG)
            }

            override fun onApiPostExecute(result: Any) {
                LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $result")
                Countly.userData.setOnce("LoginSource", "Google")
                val newUserProfile = result as UserProfile
                newUserProfile.googleToken = userProfile.googleToken
                newUserProfile.googleId = userProfile.googleId
                newUserProfile.attributionId = appsFlyerId
                onSuccessfulLogin(newUserProfile)
                FacebookEventsUtil.logEvent(applicationContext, "CreateAccount")
            }
        })
    }

    /**
     * Opens forgot-password above the current fragment, so popping the back stack returns to it.
     */
    override fun onShowForgotPasswordFragment() {
        fragmentManagerOrNull?.beginTransaction()
            ?.replace(
                R.id.loginActivityLayout,
                ForgotPasswordFragment.newInstance(),
                "ForgotPasswordFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Pops forgot-password off the back stack, returning to the fragment beneath it.
     */
    override fun onForgotPasswordSuccess() {
        fragmentManagerOrNull?.popBackStack()
    }

    /**
     * FacebookHelper starts the login; its result arrives in onActivityResult under the helper's
     * request code.
     */
    override fun onFacebookLoginClick() {
        facebookHelper.onFacebookLoginClick()
    }

    /**
     * Launches Google's account picker. The result comes back in onActivityResult under
     * RC_SIGN_IN.
     */
    override fun onGoogleLoginClick() {
        // When there is no client, as in Igaap builds, nothing is launched.
        if (!::mGoogleSignInClient.isInitialized) return
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Logs the account-created event. Device-id accounts then go to MainActivity without the free
     * trial; every other provider goes through showMainActivity.
     */
    override fun onAccountCreatedSuccessfully() {
        BaseMapAnalytics.newCountlyEvent(
            "Action Type",
            "Account Created",
            "Create Account"
        )

        if (mDataModel.profile.loginProvider === LoginProviderEnum.DeviceId) {
            showMainActivityForAnonymousUser()
        } else
            showMainActivity()
    }

    /**
     * IGAAP builds authenticate through doAmpAuth and then record terms acceptance. Other builds
     * register through the API and finish account creation. The caller's listener is notified in
     * every outcome.
     */
    override fun initRegistration(
        userProfile: UserProfile,
        listener: AccountCreationViewModel.AccountCreationListener
    ) {
        if (BaseMap.isIgaapBuild()) {
            basemapAPI.doAmpAuth(userProfile, true, object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    val errorMessage = error.message ?: ""
                    // A message containing the invalid-password text, matched case-insensitively,
                    // gets a cancelable custom dialog. Every other error goes to a snackbar.
                    if (errorMessage.contains("Invalid password attempt for user", ignoreCase = true)) {
                        val dialog = BaseMapGenericDialog(this@LoginActivity, R.layout.igapp_login_error_dialog, error.message)
                        dialog.setCancelable(true)
                        dialog.show()
                    } else {
                        mLytBasemapIcon?.let {
                            Snackbar.make(it, error.message ?: "", Snackbar.LENGTH_LONG).apply {
                                // Lets the snackbar text wrap to up to three lines, so long server
                                // messages are not cut to one line.
                                view.findViewById<TextView>(R.id.snackbar_text).setSingleLine(false)
                                view.findViewById<TextView>(R.id.snackbar_text).maxLines = 3
                                show()
                            }
                        }
                    }

                    listener.onPostInitRegistration()
                }

                // Wipes cached user data, then keeps the server profile only if it is enabled. The
                // password and email come from the request, since the response's values are
                // overwritten.
                override fun onApiPostExecute(result: Any) {
                    mDataModel.clearAllUserData()
                    val mUserProfile = result as UserProfile

                    if (mUserProfile.enabled) {
                        mUserProfile.password = userProfile.password
                        mUserProfile.email = userProfile.email
                        mUserProfile.accessToken.setActivationTime(System.currentTimeMillis())
                        mDataModel.setProfile(mUserProfile)
                        mDataModel.setDefaultLayers()
                        // IGAAP registrations record acceptance of the server-supplied terms id,
                        // and that completes account creation.
                        agreeToTermsOfUse(mUserProfile.termsId, mUserProfile, false)
                    } else {
                        mLytBasemapIcon?.let { Snackbar.make(it, "User is disabled", Snackbar.LENGTH_LONG).show() }
                    }
                    listener.onPostInitRegistration()
                }
            })
        } else {
            // Attaches the attribution id before the registration request is sent.
            userProfile.attributionId = appsFlyerId
            basemapAPI.register(userProfile, object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    mLytBasemapIcon?.let {
                        Snackbar.make(it, error.message ?: "", Snackbar.LENGTH_LONG).apply {
                            view.findViewById<TextView>(R.id.snackbar_text).setSingleLine(false)
                            view.findViewById<TextView>(R.id.snackbar_text).maxLines = 3
                            show()
                        }
                    }
                    listener.onPostInitRegistration()
                }

                override fun onApiPostExecute(result: Any) {
                    mDataModel.clearAllUserData()
                    val mUserProfile = result as UserProfile
                    if (mUserProfile.enabled) {
                        mUserProfile.password = userProfile.password
                        mUserProfile.email = userProfile.email
                        mUserProfile.accessToken.setActivationTime(System.currentTimeMillis())
                        mDataModel.setProfile(mUserProfile)
                        mDataModel.setDefaultLayers()
                        // Completes account creation with the profile already stored in the data
                        // model.
                        createAccountFinished(null, false)
                    } else {
                        mLytBasemapIcon?.let { Snackbar.make(it, "User is disabled", Snackbar.LENGTH_LONG).show() }
                    }
                    listener.onPostInitRegistration()
                    FacebookEventsUtil.logEvent(applicationContext, "CreateAccount")
                }
            })
        }
    }

    /**
     * Three request codes are handled: Facebook login, AMP login (1543, started in onCreate) and
     * Google sign-in. Anything else is left to the superclass.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == facebookHelper.facebookLoginRequestCode) {
            facebookHelper.onActivityResult(requestCode, resultCode, data)
            // After the helper has consumed the result, the Facebook token is validated.
            facebookHelper.validateFacebookToken()
        } else if (requestCode == 1543) {
            ampUserId = AMP.getLoginId()
            mSessionManager.saveAmpId(ampUserId)
        } else if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    /**
     * Builds a profile from the signed-in Google account, including its ID token, account id and
     * this device, then registers or logs in depending on mSignUp.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {

            // getResult throws ApiException when sign-in failed or was cancelled, which jumps
            // straight to the catch block.
            val account = completedTask.getResult(ApiException::class.java)
            val profile = UserProfile.fromGoogleAccount(account)
            profile.googleToken = account?.idToken
            profile.googleId = account?.id

            profile.setUserDevice(arrayOf(UserDevice(deviceId_2)))
            profile.deviceId = deviceId_2

            if (mSignUp) {
                onSuccessfullGoogleRegister(profile)
            } else {
                onSuccessfullGoogleLogin(profile)
            }
        } catch (e: ApiException) {
            // On failure: shows a snackbar, logs the status code, clears preferences and signs the
            // Google client out, so the next attempt starts without the failed account.
            showGoogleLoginError()
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            onLoginFailed()
            mGoogleSignInClient.signOut()

        }

    }

    /**
     * Declining the terms wipes the cached user data and returns to the previous fragment.
     */
    override fun cancelTermsOfUse() {
        mDataModel.clearAllUserData()
        fragmentManagerOrNull?.popBackStack()
    }

    /**
     * Finishes a new account by pushing the stored profile to the server. When that completes, any
     * referral marker is unlocked and the app moves on. Countly subscription properties are
     * written right away, before the update returns.
     */
    fun createAccountFinished(userProfile: UserProfile?, deviceLogin: Boolean) {
        mDataModel.saveShouldAttemptAutoLogin(true)
        // Device logins first store the given profile and token, then set default layers once the
        // update completes.
        if (deviceLogin) {
            onPerformDeviceSuccessfulLogin(userProfile)
            // The busy indicator appears on subscribe. onComplete is the only route to navigation;
            // an error is only logged.
            basemapAPI.updateUser(mDataModel.profile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ProfileResponse> {
                    override fun onSubscribe(d: Disposable) {
                        showBusyProgress()
                    }

                    override fun onNext(value: ProfileResponse) {

                    }

                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                    }

                    override fun onComplete() {
                        hideBusyProgress()
                        mDataModel.setDefaultLayers()
                        unlockContestMarker()
                    }
                })
        } else {
            // The non-device branch updates the profile already held by the data model and hides
            // the progress bar when the update completes.
            basemapAPI.updateUser(mDataModel.profile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ProfileResponse> {
                    override fun onSubscribe(d: Disposable) {
                        showBusyProgress()
                    }

                    override fun onNext(value: ProfileResponse) {

                    }

                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                    }

                    override fun onComplete() {
                        hideProgressBar()
                        unlockContestMarker()
                    }
                })
        }

        // Runs straight after subscribing, so these properties come from the subscription status
        // held locally, not from the server's reply.
        if (!BaseMap.isIgaapBuild()) {
            mDataModel.subscriptionStatus.let {
                for ((key, value) in it) {
                    Countly.userData.setProperty(key, value)
                }
                Countly.userData.save()
            }
        }
    }

    /**
     * Records the accepted terms id locally, enables auto-login, then writes the id into the
     * stored profile and pushes it to the server. Completion leads to the marker unlock and then
     * to onAccountCreatedSuccessfully.
     */
    override fun agreeToTermsOfUse(termsOfUseId: Int, userProfile: UserProfile?, deviceLogin: Boolean) {
        mDataModel.saveTermsOfService(termsOfUseId)
        mDataModel.saveShouldAttemptAutoLogin(true)
        if (deviceLogin) {
            onPerformDeviceSuccessfulLogin(userProfile)

            // The terms id must be in the stored profile before updateUser sends it.
            mDataModel.profile.termsId = termsOfUseId
            basemapAPI.updateUser(mDataModel.profile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ProfileResponse> {
                    override fun onSubscribe(d: Disposable) {
                        showBusyProgress()
                    }

                    override fun onNext(value: ProfileResponse) {

                    }

                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                    }

                    // Device logins also reset the default layers before moving on.
                    override fun onComplete() {
                        hideBusyProgress()
                        mDataModel.setDefaultLayers()
                        unlockContestMarker()
                    }
                })
        } else {
            mDataModel.profile.termsId = termsOfUseId
            basemapAPI.updateUser(mDataModel.profile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ProfileResponse> {
                    override fun onSubscribe(d: Disposable) {
                        showBusyProgress()
                    }

                    override fun onNext(value: ProfileResponse) {

                    }

                    override fun onError(e: Throwable) {
                        LogUtil.e(e.message)
                    }

                    override fun onComplete() {
                        hideProgressBar()
                        unlockContestMarker()
                    }
                })
        }

        // Like createAccountFinished, these Countly properties are written before the update
        // finishes.
        if (!BaseMap.isIgaapBuild()) {
            mDataModel.subscriptionStatus.let {
                for ((key, value) in it) {
                    Countly.userData.setProperty(key, value)
                }
                Countly.userData.save()
            }
        }
    }

    /**
     * Navigates after account creation. When the conversion cache holds a lock type, navigation
     * waits for the permanent unlock to succeed.
     */
    private fun unlockContestMarker() {
        if (conversionDataCacheManager.contains("lock_type_id")) {
            val lockTypeId = conversionDataCacheManager.get("lock_type_id", "")
            val userId = conversionDataCacheManager.get("af_referrer_uid", "")
            // Both the lock type and the referrer uid must be non-blank, and the lock type must
            // parse as an Int. When either is blank, no request is made and this method ends
            // without navigating.
            if (!lockTypeId.isBlank() && !userId.isBlank()) {
                val disposable = mDataModel.permanentlyUnlockContestMarkerType(userId, lockTypeId.toInt())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { e ->
                        LogUtil.d(e.message)
                    }
                    .subscribe({
                        onAccountCreatedSuccessfully()
                    }, { error ->
                        LogUtil.d("Unable to permanently unlock marker: ${error.message}")
                    })
                disposable.addTo(disposables)
            }
        } else {
            onAccountCreatedSuccessfully()
        }
    }

    override fun logOut() {}


    /**
     * Intent extra keys for push notifications, the Google sign-in request code, device and trial
     * status codes, dialog messages and the rating delay.
     */
    companion object {
        const val RC_SIGN_IN = 50001
        private val TAG = LoginActivity::class.java.simpleName

        const val ACTIVITY_LOGID = "ActivityLogId"
        const val ACTIVITY_LOG_CURSOR = "ActivityLogCursor"
        const val MESSAGE_TYPE_ID = "MessageTypeId"
        const val FULLNAME = "Fullname"
        const val FROM_USER_ID = "FromUserId"
        const val TO_USER_ID = "ToUserId"
        const val TIME_STAMP = "TimeStamp"
        const val MESSAGE = "Message"
        const val USER_PROFILE_IMAGE_URL = "UserProfileImageUrl"

        /**
         * Device status codes matched in performActionBasedOffFreeTrialStatus.
         */
        private const val DEVICE_STATUS_NOT_FOUND = 1
        private const val DEVICE_STATUS_ANONYMOUS = 2
        private const val DEVICE_STATUS_REGISTERED = 3
        /**
         * Trial status codes. The trial status received from the server is not compared against
         * them in this class.
         */
        private const val TRIAL_STATUS_NEVER = 1
        private const val TRIAL_STATUS_CURRENT = 2
        private const val TRIAL_STATUS_EXPIRED = 3
        private const val TRIAL_STATUS_CANCELED = 4
        /**
         * Passed to showAlertDialog as the dialog text for network failures and for other
         * failures.
         */
        const val ERROR_MESSAGE_NO_NETWORK_CONNECTION = "Network error, please try again."
        const val ERROR_MESSAGE_UNEXPECTED_ERROR = "Sorry, please try again later."
        /**
         * Days added to today for the stored rating date.
         */
        const val RATING_NUM_OF_DAYS = 15
        const val ARG_SHOW_FREE_TRIAL = "arg_show_free_trial"

        /**
         * Starts the login screen from any context.
         */
        @JvmStatic
        fun start(applicationContext: Context) {
            applicationContext.startActivity(Intent(applicationContext, LoginActivity::class.java).apply {
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
                // context such as the application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
    }

}

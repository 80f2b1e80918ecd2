/*
 * Hosts the subscription screen: it shows a plans fragment, turns a chosen plan duration into a
 * Play Billing subscription purchase, and, when a purchase needs an account, swaps in sign-up and
 * login fragments (email, Facebook or Google) and resumes the purchase once the account exists. A
 * tapped plan goes through onSubscriptionPlanPurchaseClick, which builds a product id.
 * purchaseSubscription then connects the BillingClient, and makePurchase launches the billing
 * flow. The completed purchase arrives in the listener set in setupInAppBilling, which updates the
 * data model, sends analytics and finishes with the plan id as result. Account flows register or
 * authenticate through BasemapAPI, re-fetch the user, refresh the shared BasemapDataModel profile,
 * then call onAccountCreatedSuccessfully, which clears the fragment back stack and retries the
 * purchase saved in mSubscriptionPlanDuration. Every fragment change goes through
 * safeFragmentManager and is skipped once state is saved.
 */
package com.mobile.basemap.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.instabug.library.Instabug
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BaseMapAnalytics
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.FacebookHelper
import com.mobile.basemap.common.SessionManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.dialogs.CancelFreeTrialDialog
import com.mobile.basemap.dialogs.FreeTrialInProgressDialog
import com.mobile.basemap.dialogs.SubscriptionsDialog
import com.mobile.basemap.dialogs.UpgradeToProDialog
import com.mobile.basemap.firebase.notifications.InviteToUpgradeNotificationBuilder
import com.mobile.basemap.fragments.AccountCreationModeFragment
import com.mobile.basemap.fragments.ForgotPasswordFragment
import com.mobile.basemap.fragments.FreeTrialStartedFragment
import com.mobile.basemap.fragments.LoginByEmailModeFragment
import com.mobile.basemap.fragments.LoginModeFragment
import com.mobile.basemap.fragments.SignUpModeFragment
import com.mobile.basemap.fragments.SubscriptionsFragment
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.map.MapController
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.FacebookEventsUtil
import com.mobile.basemap.utils.LogUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ly.count.android.sdk.Countly
import okhttp3.ResponseBody

/**
 * Acts as listener for each hosted fragment and dialog, so their callbacks (purchase clicks,
 * login, sign-up, trial confirmation) all land in the methods below and share this activity's
 * fields.
 */
class SubscriptionActivity :
    AbstractSubscriptionsActivity(),
    SubscriptionsFragment.Listener,
    CancelFreeTrialDialog.Listener,
    UpgradeToProDialog.Listener,
    FreeTrialStartedFragment.Listener,
    AccountCreationModeFragment.Listener,
    SignUpModeFragment.Listener,
    LoginModeFragment.Listener,
    LoginByEmailModeFragment.Listener {
    companion object {

        /**
         * Log tag used when Google sign-in fails.
         */
        private val TAG = SubscriptionActivity::class.java.simpleName

        const val REQUEST_CODE_SUBSCRIPTION = 0
        const val REQUEST_CODE_SUBSCRIPTION_FROM_CACHE = 3

        /**
         * Result extra carrying the purchased plan's subscriptionPlanId, set by the billing
         * listener just before finishing.
         */
        const val EXTRA_PURCHASED_SUBSCRIPTION_ID = "extra_subscription_id"
        /**
         * Result extra set to true when a trial cancel finishes the activity for a DeviceId login.
         */
        const val EXTRA_CANCEL_TRIAL = "extra_cancel_trial"
        /**
         * Read from the launch intent and echoed back as a result extra; when true, back and
         * onDone return RESULT_OK instead of opening MainActivity.
         */
        const val RETURN_BACK_TO_SETTINGS = "return_back_to_settings"
        /**
         * Launch extra passed to SubscriptionsFragment.newInstance with every rebuild of the plans
         * list.
         */
        const val EXTRA_SCROLL_TO_ID = "extra_scroll_to_id"
        /**
         * Launch extra that makes onCreate start the yearly purchase of plan id 32 without a tap.
         */
        const val TRIGGER_GLOBAL_RESCUE_PURCHASE = "trigger_global_rescue_purchase"

        /**
         * Launch extra forwarded to SubscriptionsFragment each time the plans fragment is rebuilt.
         */
        const val HAS_SEASON_DATE_INFO = "has_season_date_info"
        /**
         * Names sent as the AppsFlyer content type for a completed purchase; the billing listener
         * decides which plan and duration ids map to each.
         */
        const val SUBSCRIPTION_NAME_PRO_MONTHLY = "Pro Monthly"
        const val SUBSCRIPTION_NAME_PRO_YEARLY = "Pro Yearly"
        const val SUBSCRIPTION_NAME_PRO_BUNDLE = "Pro Bundle"
        const val SUBSCRIPTION_NAME_GLOBAL_RESCUE = "Global Rescue"
        const val SUBSCRIPTION_NAME_HUNT_RESEARCH = "Hunt Research"
    }

    /**
     * Kept as a field so every later rebuild of the plans fragment (after trial start, trial
     * cancel or an already-owned plan) passes the same flag the screen was launched with.
     */
    internal var hasSeasonDateInfo = false

    @Inject
    lateinit var basemapAPI: BasemapAPI

    @Inject
    lateinit var mDataModel: BasemapDataModel

    @JvmField
    @Inject
    var mSessionManager: SessionManager? = null

    /**
     * Product id of the last purchase attempt, in the form planId_durationId; the billing listener
     * reads it to name the plan in the purchase-cancel event.
     */
    internal var mSubscriptionIdClicked: String? = null
    /**
     * Created once in setupInAppBilling during onCreate; purchaseSubscription does nothing while
     * it is null.
     */
    private var mBillingClient: BillingClient? = null
    private var mNotificationManager: NotificationManager? = null
    /**
     * Plan duration saved when sign-up is launched for a purchase, so onAccountCreatedSuccessfully
     * can resume that purchase; otherwise it keeps its last value, or null.
     */
    private var mSubscriptionPlanDuration: SubscriptionPlanDuration? = null

    /**
     * Set from launch extras; only used to record an extra analytics event when a purchase
     * completes.
     */
    private var isFromHuntStand: Boolean = false
    private var isFromCheckWind: Boolean = false
    private var returnBackSettingsActivity = false
    private var scrollToId: Int? = null
    private var triggerGlobalRescuePurchase: Boolean = false

    /**
     * Returns null once the fragment manager is destroyed or has saved state, because committing a
     * transaction then throws; callers skip the UI change instead.
     */
    internal val safeFragmentManager: FragmentManager?
        get() = if (supportFragmentManager.isDestroyed || supportFragmentManager.isStateSaved) {
            null
        } else {
            supportFragmentManager
        }

    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Built eagerly with this activity; its callbacks are set up in onCreate only when
     * BaseMap.isIgaapBuild() is false, and its request code is routed back through
     * onActivityResult.
     */
    val facebookHelper = FacebookHelper(activity = this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscription)

        // Injection on the next line fills basemapAPI, mDataModel and mSessionManager; it must
        // come before every use below, since the lateinit fields throw until set.
        window.navigationBarColor = ContextCompat.getColor(this, R.color.Black)
        (applicationContext as BaseMap).netComponent.inject(this)

        val extra = intent.extras
        // Reset first so a launch without extras shows the plans list without season date info.
        hasSeasonDateInfo = false
        if (extra != null) {
            hasSeasonDateInfo = extra.getBoolean(HAS_SEASON_DATE_INFO)
            returnBackSettingsActivity = extra.getBoolean(RETURN_BACK_TO_SETTINGS, false)
            // getInt returns 0 when the key is missing, so scrollToId is 0 for such launches and
            // stays null only when there are no extras at all.
            scrollToId = extra.getInt(EXTRA_SCROLL_TO_ID)
            isFromCheckWind = extra.getBoolean("extra_is_from_check_wind", false)
            isFromHuntStand = extra.getBoolean("extra_is_from_hunt_stand", false)
            triggerGlobalRescuePurchase = extra.getBoolean(
                TRIGGER_GLOBAL_RESCUE_PURCHASE,
                false
            )
        }
        // Shows the plans list straight away; it is committed without a back stack entry, so
        // popping the whole stack always returns to it.
        setSubscriptionsFragment(hasSeasonDateInfo)
        // The billing client must exist before the automatic purchase below, which reaches
        // purchaseSubscription through onSubscriptionPlanPurchaseClick.
        setupInAppBilling()
        mNotificationManager =
            applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Igaap builds neither Facebook callbacks nor the Google client are set up, so
        // mGoogleSignInClient stays null and onGoogleLoginClick returns without starting sign-in.
        if (!BaseMap.isIgaapBuild()) {
            facebookHelper.initFacebookCallBack()
            initGoogleSignInClient()
        }

        if (triggerGlobalRescuePurchase) {
            // Start the purchase of the yearly Global Rescue plan right away
            mDataModel.subscriptionPlanTypes.plans.forEach { plan ->
                if (plan.id == 32) {
                    // For each plan with id 32, picks the first duration of type Y that is not
                    // obsolete; if none matches, nothing is bought and the plans list stays on
                    // screen.
                    val yearlyGlobalRescuePlanDuration =
                        plan.subscriptionPlanDuration.firstOrNull { duration ->
                            duration.durationType == "Y" && !duration.isObsolete
                        }
                    yearlyGlobalRescuePlanDuration?.let { planDuration ->
                        onSubscriptionPlanPurchaseClick(planDuration)
                    }
                }
            }
        }
    }

    /**
     * Back has three outcomes: with returnBackSettingsActivity it finishes with RESULT_OK and the
     * settings flag; while SignUpModeFragment is showing it pops the whole back stack to the plans
     * list; otherwise default back runs.
     */
    override fun onBackPressed() {
        if (returnBackSettingsActivity) {
            val intent = Intent()
            intent.putExtra(RETURN_BACK_TO_SETTINGS, true)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            val index =
                safeFragmentManager?.findFragmentById(R.id.flSubscriptionFragmentHolder)
            if (index != null && index is SignUpModeFragment) {
                onCloseSignUp()
            } else {
                super.onBackPressed()
                // When this activity was the root of its task, MainActivity is started after the
                // default back finishes it.
                if (isTaskRoot) {
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
        }
    }

    /**
     * Only Facebook and Google sign-in results get extra handling here; other request codes reach
     * only the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        checkAndHandleActivityResultForFBAndGoogle(requestCode, resultCode, data)
    }

    /**
     * Device id placed in the UserDevice entry and deviceId of every registration and social login
     * profile.
     */
    override fun getDeviceId_2(): String {
        val deviceId = mDataModel.getDeviceId(applicationContext)
        return deviceId
    }

    /**
     * Replaces whatever the holder shows (plans, sign-up or login) with a fresh
     * SubscriptionsFragment built from the flag and scrollToId; does nothing once state is saved.
     */
    internal fun setSubscriptionsFragment(hasSeasonDateInfo: Boolean) {
        val fm = safeFragmentManager
        if (fm != null) {
            val subscriptionsFragment =
                SubscriptionsFragment.newInstance(hasSeasonDateInfo, scrollToId)
            fm.beginTransaction()
                .replace(
                    R.id.flSubscriptionFragmentHolder,
                    subscriptionsFragment,
                    "SubscriptionsFragment"
                )
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()

        // Removes the invite-to-upgrade notification named in the launch extras; the id reads 0
        // when absent, and only positive ids are cancelled.
        val extra = intent.extras
        if (extra != null) {
            val notificationId =
                extra.getInt(InviteToUpgradeNotificationBuilder.EXTRA_INVITE_TO_UPGRADE_NOTIFICATION_ID)
            if (notificationId > 0) {
                mNotificationManager?.cancel(notificationId)
            }
        }
    }

    /**
     * Same exit as back with returnBackSettingsActivity, except that otherwise it always finishes,
     * first opening MainActivity when this is the task root.
     */
    override fun onDone() {
        if (returnBackSettingsActivity) {
            val intent = Intent()
            intent.putExtra(RETURN_BACK_TO_SETTINGS, true)
            setResult(RESULT_OK, intent)
        } else {
            if (isTaskRoot) {
                startActivity(Intent(this, MainActivity::class.java))
            }
        }
        finish()
    }

    /**
     * Builds the BillingClient and its purchase listener; the client is not connected here,
     * purchaseSubscription connects it on each purchase.
     */
    private fun setupInAppBilling() {
        mBillingClient = BillingClient.newBuilder(applicationContext)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->
                if (!purchases.isNullOrEmpty()) {
                    // The returned subscription drives the layer defaults, the analytics value and
                    // the result extra below.
                    val subscription = mDataModel.processUserSubscriptions(purchases)

                    // Plan ids 4 and 44 set the paid default layers and plan id 8 the Hunt
                    // Research defaults; any other plan keeps the defaults, but layers are still
                    // invalidated and the base map type rechecked.
                    if (subscription.subscriptionPlanId == 4 ||
                        subscription.subscriptionPlanId == 44
                    ) {
                        mDataModel.setDefaultLayersPaid()
                    } else if (subscription.subscriptionPlanId == 8) {
                        mDataModel.setDefaultLayersHuntResearch()
                    }
                    MapController.invalidateLayers()
                    MapController.validateBaseMapType()

                    // Value starts at 9.99 and is overridden per duration id. Plan 4 with duration
                    // 4 gives Pro Monthly at 4.99; duration 8 gives Pro Monthly keeping 9.99; an
                    // unlisted duration gives Pro Yearly at 29.99. Any plan other than 4, 44 or
                    // 32, e.g. 8, is named Hunt Research and keeps 9.99.
                    var subscriptionName: String
                    var value: Double = 9.99
                    when {
                        subscription.subscriptionPlanId == 4 ||
                            subscription.subscriptionPlanId == 44 ||
                            subscription.subscriptionPlanId == 32 -> {
                            when (subscription.subscriptionPlanDurationId) {
                                4 -> {
                                    subscriptionName = SUBSCRIPTION_NAME_PRO_MONTHLY
                                    value = 4.99
                                }
                                8 -> {
                                    subscriptionName = SUBSCRIPTION_NAME_PRO_MONTHLY
                                }
                                9 -> {
                                    subscriptionName = SUBSCRIPTION_NAME_GLOBAL_RESCUE
                                    value = 49.99
                                }
                                10 -> {
                                    subscriptionName = SUBSCRIPTION_NAME_PRO_BUNDLE
                                    value = 69.99
                                }
                                12 -> {
                                    subscriptionName = SUBSCRIPTION_NAME_PRO_YEARLY
                                    value = 34.99
                                }
                                else -> {
                                    subscriptionName = SUBSCRIPTION_NAME_PRO_YEARLY
                                    value = 29.99
                                }
                            }
                            // Plans 4, 44 and 32 log the generic Purchase event; every other plan
                            // logs HuntResearchPurchase instead.
                            FacebookEventsUtil.logEvent(applicationContext, "Purchase")
                        }
                        else -> {
                            subscriptionName = SUBSCRIPTION_NAME_HUNT_RESEARCH
                            FacebookEventsUtil.logEvent(applicationContext, "HuntResearchPurchase")
                        }
                    }

                    // Currency is always sent as USD whatever the store price currency was, and
                    // CONTENT_ID is the numeric plan id.
                    val eventValues = HashMap<String, Any>()
                    eventValues[AFInAppEventParameterName.REVENUE] = value
                    eventValues[AFInAppEventParameterName.CONTENT_TYPE] = subscriptionName
                    eventValues[AFInAppEventParameterName.CONTENT_ID] = subscription.subscriptionPlanId
                    eventValues[AFInAppEventParameterName.CURRENCY] = "USD"
                    AppsFlyerLib.getInstance().logEvent(
                        applicationContext,
                        AFInAppEventType.PURCHASE,
                        eventValues
                    )

                    // The caller receives the plan id in EXTRA_PURCHASED_SUBSCRIPTION_ID; finish
                    // ends the screen right after the source-specific events.
                    val intent = Intent()
                    intent.putExtra(EXTRA_PURCHASED_SUBSCRIPTION_ID, subscription.subscriptionPlanId)
                    setResult(RESULT_OK, intent)
                    if (isFromCheckWind) {
                        BaseMapAnalytics.recordEvent("Check Wind Purchase")
                    }
                    if (isFromHuntStand) {
                        BaseMapAnalytics.recordEvent("Hunt Stand Purchase")
                    }
                    finish()
                } else if (purchases == null) {
                    // Names the plan from mSubscriptionIdClicked, the product id of the last
                    // purchase attempt.
                    val subscriptionPlan = mDataModel.getSubscriptionPlan(mSubscriptionIdClicked)
                    BaseMapAnalytics.newCountlyEvent(
                        "Subscription Name",
                        subscriptionPlan.name, "Purchase Cancel"
                    )
                }
            }
            .build()
    }

    override fun onSubscriptionPurchased() {
    }

    /**
     * Single entry for every purchase: a plan tap, an upgrade confirmation, a resume after sign-up
     * or login, and the automatic purchase in onCreate. A null plan returns at once.
     */
    override fun onSubscriptionPlanPurchaseClick(subscriptionPlan: SubscriptionPlanDuration?) {
        if (subscriptionPlan == null) return

        // launchWhenCreated ties the coroutine to this activity's lifecycle, so it is cancelled if
        // the activity is destroyed before the read below returns.
        lifecycleScope.launchWhenCreated {

            // The subscriptions read runs on the IO dispatcher; any exception becomes null, which
            // counts as not subscribed and lets the purchase go ahead.
            val subscriptions = withContext(Dispatchers.IO) {
                kotlin.runCatching {
                    mDataModel.userSubscriptions
                }.getOrNull()
            }

            // If the user already holds this plan, no purchase starts; the plans list is rebuilt
            // instead.
            if (subscriptions?.isSubscribedForFlag(subscriptionPlan.subscriptionPlanId) == true) {
                setSubscriptionsFragment(hasSeasonDateInfo)
            } else {
                val countlySegmentation = HashMap<String, String>()
                countlySegmentation["Subscription Name"] = subscriptionPlan.name
                // The Countly Purchase event, with the plan cost as its sum, is skipped on Igaap
                // builds; the BaseMapAnalytics event below is always recorded.
                if (!BaseMap.isIgaapBuild()) {
                    Countly.sharedInstance().events().recordEvent(
                        "Purchase",
                        countlySegmentation.toMap(),
                        1,
                        subscriptionPlan.cost
                    )
                }
                BaseMapAnalytics.newCountlyEvent(
                    "Subscription Type", subscriptionPlan.name,
                    "Subscription"
                )

                // Product id is subscriptionPlanId and duration id joined by an underscore, e.g.
                // plan 4 with duration id 12 gives 4_12. Plan 44 is bought under plan 4's id, so
                // plan 44 with duration 12 also gives 4_12.
                mSubscriptionIdClicked =
                    "${subscriptionPlan.subscriptionPlanId}_${subscriptionPlan.id}"
                if (subscriptionPlan.subscriptionPlanId == 44) {
                    mSubscriptionIdClicked =
                        "4_${subscriptionPlan.id}"
                }
                // Checkout is logged at the tap, before billing even connects, with the plan cost
                // in USD.
                FacebookEventsUtil.logCheckout(
                    applicationContext,
                    "USD",
                    subscriptionPlan.cost
                )
                purchaseSubscription(mSubscriptionIdClicked)
            }
        }
    }

    /**
     * Shown non-cancelable, so only the dialog's own buttons close it; skipped after state is
     * saved.
     */
    override fun launchTrialInProgressDialog() {
        val fm = safeFragmentManager
        if (fm != null) {
            val trialDialog = FreeTrialInProgressDialog.newInstance(4102)
            trialDialog.isCancelable = false
            trialDialog.show(fm, "FreeTrialInProgressDialog")
        }
    }

    /**
     * The chosen plan goes into the dialog; confirming comes back through onConfirmationUpgrade,
     * which starts the purchase.
     */
    override fun launchUpgradeToProDialog(subscriptionPlan: SubscriptionPlanDuration?) {
        val fm = safeFragmentManager
        if (fm != null) {
            val upgradeToProDialog = UpgradeToProDialog.newInstance(4102, subscriptionPlan)
            upgradeToProDialog.isCancelable = false
            upgradeToProDialog.show(fm, "UpgradeToProDialog")
        }
    }

    /**
     * Saves the plan duration before showing sign-up, so a purchase that needs an account
     * continues in onAccountCreatedSuccessfully; the fragment is pushed on the back stack, which
     * back and onCloseSignUp pop.
     */
    override fun launchSignUpModeFragment(
        modeAccountCreation: SignUpModeFragment.ModeAccountCreationEnum?,
        subscriptionPlanDuration: SubscriptionPlanDuration?
    ) {
        val fm = safeFragmentManager
        if (fm != null) {
            mSubscriptionPlanDuration = subscriptionPlanDuration
            fm.beginTransaction()
                .replace(
                    R.id.flSubscriptionFragmentHolder,
                    SignUpModeFragment.newInstance(modeAccountCreation),
                    "SignUpModeFragment"
                )
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Starts a trial in two server calls: addTrial, then getUser to reload the profile. The busy
     * indicator shown here is hidden on each of the three outcomes, and either failure shows the
     * same toast and leaves the screen as it was.
     */
    override fun addTrialSubscription() {
        showBusyProgress()
        basemapAPI.addTrial(object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                hideBusyProgress()
                BaseMapToast.makeText(
                    applicationContext,
                    R.string.unexpected_error_during_starting_trial,
                    Toast.LENGTH_LONG
                )
            }

            override fun onApiPostExecute(result: Any) {
                basemapAPI.getUser(0L, object : BasemapAPI.Listener {
                    override fun onApiError(error: BasemapError) {
                        hideBusyProgress()
                        BaseMapToast.makeText(
                            applicationContext,
                            R.string.unexpected_error_during_starting_trial,
                            Toast.LENGTH_LONG
                        )
                    }

                    override fun onApiPostExecute(result: Any) {
                        hideBusyProgress()
                        val mUserProfile = result as UserProfile
                        // Keeps the locally stored password on the fetched profile before it
                        // replaces the cached one.
                        mUserProfile.password = mDataModel.profile.password
                        mDataModel.refreshProfile(mUserProfile)
                        val fm = safeFragmentManager
                        // Pops one back stack entry, such as a pushed sign-up fragment, before
                        // showing the trial started fragment.
                        fm?.popBackStack()
                        launchFreeTrialStartedDialogFragment()
                    }
                })
            }
        })
    }

    /**
     * Shown as a dialog fragment; its next action comes back through onNextFreeTrialStarted, which
     * rebuilds the plans list.
     */
    fun launchFreeTrialStartedDialogFragment() {
        safeFragmentManager?.let { fragmentManager ->
            val freeTrialStartedFragment =
                FreeTrialStartedFragment.newInstance()
            freeTrialStartedFragment.show(fragmentManager, "free_trial")
        }
    }

    override fun onNextFreeTrialStarted() {
        setSubscriptionsFragment(hasSeasonDateInfo)
    }

    /**
     * Confirmation from UpgradeToProDialog takes the same path as a plan tap, including the
     * already-subscribed check.
     */
    override fun onConfirmationUpgrade(subscriptionPlanDuration: SubscriptionPlanDuration) {
        onSubscriptionPlanPurchaseClick(subscriptionPlanDuration)
    }

    /**
     * Asks for confirmation; keep it does nothing, and cancel it goes to onConfirmationCancelIt.
     */
    override fun onCancelClick() {
        val fm = safeFragmentManager
        if (fm != null) {
            val cancelFreeTrialDialog = CancelFreeTrialDialog.newInstance(
                4102,
                getString(R.string.cancel_free_trial),
                getString(R.string.if_you_cancel),
                getString(R.string.keep_it),
                getString(R.string.cancel_it)
            )
            cancelFreeTrialDialog.isCancelable = false
            cancelFreeTrialDialog.show(fm, "CancelFreeTrialDialog")
        }
    }

    override fun onConfirmationIllWait() {
    }

    override fun onConfirmationKeepIt() {
    }

    /**
     * After a fixed 1000 ms delay, cancelTrial runs on the IO scheduler and its result is handled
     * on the main thread.
     */
    override fun onConfirmationCancelIt() {
        showBusyProgress("Canceling Free Trial")
        Handler().postDelayed({
            mDataModel.cancelTrial().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        hideBusyProgress()
                        // DeviceId logins finish at once with EXTRA_CANCEL_TRIAL for the caller to
                        // handle; other logins reload the user and stay here with a rebuilt plans
                        // list, rebuilt even when the reload fails.
                        if (mDataModel.profile.loginProvider == LoginProviderEnum.DeviceId) {
                            val intent = Intent()
                            intent.putExtra(EXTRA_CANCEL_TRIAL, true)
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            showBusyProgress()
                            basemapAPI.getUser(0L, object : BasemapAPI.Listener {
                                override fun onApiError(error: BasemapError) {
                                    hideBusyProgress()
                                    setSubscriptionsFragment(hasSeasonDateInfo)
                                }

                                override fun onApiPostExecute(result: Any) {
                                    hideBusyProgress()
                                    val profile = result as UserProfile
                                    mDataModel.refreshProfileUseOriginalPassword(profile)
                                    setSubscriptionsFragment(hasSeasonDateInfo)
                                }
                            })
                        }
                    }
                ) {
                    // Error handler of subscribe: hides the indicator and shows a toast, and the
                    // user stays on this screen.
                    hideBusyProgress()
                    BaseMapToast.makeText(
                        applicationContext,
                        getString(R.string.unexpected_error_during_cancelling_trial),
                        Toast.LENGTH_LONG
                    )
                }
        }, 1000L)
    }

    override fun logOut() {
    }

    /**
     * Connects the billing client on every purchase call and only then asks for product details; a
     * failed setup puts SubscriptionsDialog into the activity layout instead of starting a
     * purchase.
     */
    internal fun purchaseSubscription(subscription: String?) {
        val localBillingClient = mBillingClient
        if (localBillingClient != null) {
            localBillingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingResponseCode.OK) {
                        makePurchase(subscription)
                    } else {
                        val errorDialog = SubscriptionsDialog.newInstance()
                        safeFragmentManager
                            ?.beginTransaction()
                            ?.replace(R.id.lytSubscriptionActivity, errorDialog)
                            ?.commit()
                    }
                }

                // A disconnect is only logged and no reconnect is tried; the next purchase call
                // connects again.
                override fun onBillingServiceDisconnected() {
                    LogUtil.logD("Billing.responseCode.onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * Looks up one subscription product by id and opens the Play purchase sheet for the first
     * match. The purchase outcome does not return here but to the listener built in
     * setupInAppBilling.
     */
    fun makePurchase(productId: String?) {
        LogUtil.logD("Billing.onBillingSetupFinished")
        val skuList = ArrayList<String?>()
        skuList.add(productId)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(SkuType.SUBS)
        mBillingClient?.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailList ->
            if (skuDetailList != null && skuDetailList.isNotEmpty()) {
                val skuDetail = skuDetailList[0]
                val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetail)
                val responseCode1 = mBillingClient?.launchBillingFlow(
                    this@SubscriptionActivity, billingFlowParams.build()
                )?.responseCode
                LogUtil.logD("Billing.responseCode: $responseCode1")
                // The Facebook purchase event is logged once the sheet opens successfully, before
                // the user has paid, using the store price in micros and its currency.
                if (responseCode1 == BillingResponseCode.OK) {
                    FacebookEventsUtil.logPurchase(
                        applicationContext,
                        skuDetail.priceCurrencyCode,
                        skuDetail.priceAmountMicros,
                        skuDetail.originalJson,
                        skuDetail.type
                    )
                }
            } else {
                LogUtil.d("makePurchase failed with billingResult message: ${billingResult.debugMessage}")
            }
        }
    }

    /**
     * Falls back to a new View when nothing has focus, so a view's window token is always passed.
     */
    private fun hideKeyBoard(activity: SubscriptionActivity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus ?: View(activity)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Requests an ID token and the email; handleSignInResult copies the token and account id into
     * the profile sent to the server.
     */
    private fun initGoogleSignInClient() {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
    }

    private fun checkAndHandleActivityResultForFBAndGoogle(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // 50001 must match the code used in onGoogleLoginClick; any other request code is ignored
        // here.
        when (requestCode) {
            facebookHelper.facebookLoginRequestCode -> {
                facebookHelper.onActivityResult(requestCode, resultCode, data)
            }
            // Google sign-in request code
            50001 -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    /**
     * Common end of email sign-up, social sign-up and login: removes the account creation
     * fragment, pops the whole back stack to the plans list, then retries the purchase saved in
     * mSubscriptionPlanDuration, which returns at once if none was saved.
     */
    override fun onAccountCreatedSuccessfully() {
        val frag =
            safeFragmentManager?.findFragmentByTag("AccountCreationModeFragment")
        frag?.let {
            safeFragmentManager?.beginTransaction()?.remove(it)?.commit()
        }
        safeFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // Make purchase once successfully registered to Basemap
        onSubscriptionPlanPurchaseClick(mSubscriptionPlanDuration)
    }

    /**
     * Each navigation method below replaces the holder's content and pushes a back stack entry, so
     * back or the close callbacks unwind to the plans list.
     */
    override fun onLoginClick(currentMode: SignUpModeFragment.ModeAccountCreationEnum) {
        safeFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flSubscriptionFragmentHolder,
                LoginModeFragment.newInstance(currentMode),
                "LoginModeFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    override fun onShowForgotPasswordFragment() {
        safeFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flSubscriptionFragmentHolder,
                ForgotPasswordFragment.newInstance(),
                "ForgotPasswordFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Pops only the forgot password entry, returning to the screen that opened it.
     */
    override fun onForgotPasswordSuccess() {
        safeFragmentManager?.popBackStack()
    }

    override fun onFacebookLoginClick() {
        facebookHelper.onFacebookLoginClick()
    }

    /**
     * Returns without starting sign-in when the client was never built, as on Igaap builds.
     */
    override fun onGoogleLoginClick() {
        val signInIntent = mGoogleSignInClient?.signInIntent ?: return
        startActivityForResult(signInIntent, 50001)
    }

    override fun showAccountCreationModeFragment(
        currentMode: SignUpModeFragment.ModeAccountCreationEnum
    ) {
        safeFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flSubscriptionFragmentHolder,
                AccountCreationModeFragment.newInstance(currentMode),
                "AccountCreationModeFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    override fun launchLoginWithEmailModeFragment(
        currentMode: SignUpModeFragment.ModeAccountCreationEnum,
        title: String
    ) {
        safeFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flSubscriptionFragmentHolder,
                LoginByEmailModeFragment.newInstance(currentMode, title),
                "LoginByEmailModeFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Unlike the two-argument overload, this one leaves mSubscriptionPlanDuration as it was, so a
     * later account creation resumes whatever purchase was saved before, or none.
     */
    override fun launchSignUpModeFragment(
        modeAccountCreationEnum: SignUpModeFragment.ModeAccountCreationEnum
    ) {
        safeFragmentManager
            ?.beginTransaction()
            ?.replace(
                R.id.flSubscriptionFragmentHolder,
                SignUpModeFragment.newInstance(modeAccountCreationEnum),
                "SignUpModeFragment"
            )
            ?.addToBackStack(null)
            ?.commit()
    }

    /**
     * Registers the current anonymous profile with the entered email and password. The cached
     * profile object is changed in place before the call, so those values stay on it even if
     * registration fails.
     */
    override fun initRegistration(
        localUserProfile: UserProfile,
        listener: AccountCreationViewModel.AccountCreationListener
    ) {
        val profile = mDataModel.profile
        profile.email = localUserProfile.email
        profile.password = localUserProfile.password
        val userDevices = arrayOf(UserDevice(getDeviceId_2()))
        profile.userDevice = userDevices
        profile.deviceId = getDeviceId_2()

        hideKeyBoard(this)
        basemapAPI.registerUser(profile, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                // 409 is reported through onPostInitRegistrationUserExists with no toast; any
                // other error shows the server message, or a fixed text when it is empty, then
                // calls onPostInitRegistration.
                if (error.code == 409) {
                    listener.onPostInitRegistrationUserExists()
                } else {
                    val message = error.message
                    if (!message.isNullOrEmpty()) {
                        BaseMapToast.makeText(applicationContext, message, Toast.LENGTH_LONG)
                    } else {
                        BaseMapToast.makeText(
                            applicationContext,
                            "Unexpected error during registered anonymous user",
                            Toast.LENGTH_LONG
                        )
                    }
                    listener.onPostInitRegistration()
                }
            }

            // On success the user is re-fetched and the entered email and password are copied onto
            // it before it replaces the cached profile, then onPostInitSuccessRegistration is
            // called.
            override fun onApiPostExecute(result: Any) {
                basemapAPI.getUser(0L, object : BasemapAPI.Listener {
                    override fun onApiError(error: BasemapError) {
                        LogUtil.d("initRegistration.onApiError: ${error.message}")
                        showErrorMessage(error.message)
                        listener.onPostInitRegistration()
                    }

                    override fun onApiPostExecute(result: Any) {
                        val userProfile = result as UserProfile
                        userProfile.password = localUserProfile.password
                        userProfile.email = localUserProfile.email
                        mDataModel.refreshProfile(userProfile)
                        listener.onPostInitSuccessRegistration()
                    }
                })
            }
        })
    }

    /**
     * Logs into an existing account and merges the anonymous profile into it: the new profile and
     * its token become current first, then mergeUser is sent with a body built from the anonymous
     * profile.
     */
    override fun onSuccessfulLogin(profile: UserProfile) {
        hideKeyBoard(this)
        val anonymousProfile = mDataModel.profile
        mDataModel.profile = profile
        BasemapLibs.setAuthenticationToken(profile.accessToken.token)

        basemapAPI.mergeUser(anonymousProfile.toPutMergeBody())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                // The indicator shows when the merge subscribes; every end path either hides it or
                // reaches onPerformSuccessfulLogin, which hides it.
                override fun onSubscribe(d: Disposable) {
                    showBusyProgress()
                }

                override fun onNext(responseBody: ResponseBody) {
                }

                // Rollback: the anonymous profile becomes current again, and its token is
                // reinstated only if it has one; otherwise the logged-in token stays set.
                override fun onError(e: Throwable) {
                    LogUtil.e(e.message)
                    BaseMapToast.makeText(applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG)
                    mDataModel.profile = anonymousProfile
                    anonymousProfile.accessToken?.let { accessToken ->
                        BasemapLibs.setAuthenticationToken(accessToken.token)
                    }
                    hideBusyProgress()
                }

                // After the merge the merged user is fetched; the login email and password go onto
                // it, cached user data is cleared and its terms id saved before the login is
                // finalised.
                override fun onComplete() {
                    basemapAPI.getUser(0L, object : BasemapAPI.Listener {
                        override fun onApiError(error: BasemapError) {
                            LogUtil.e(error.message)
                            BaseMapToast.makeText(
                                applicationContext,
                                R.string.merge_login_error,
                                Toast.LENGTH_LONG
                            )
                            mDataModel.profile = anonymousProfile
                            anonymousProfile.accessToken?.let { accessToken ->
                                BasemapLibs.setAuthenticationToken(accessToken.token)
                            }
                            hideBusyProgress()
                        }

                        override fun onApiPostExecute(result: Any) {
                            val mergedProfile = result as UserProfile
                            mergedProfile.password = profile.password
                            mergedProfile.email = profile.email
                            mDataModel.refreshProfile(mergedProfile)
                            mDataModel.clearAllUserData()
                            mDataModel.saveTermsOfService(mergedProfile.termsId)
                            onPerformSuccessfulLogin(mergedProfile)
                        }
                    })
                }
            })
    }

    /**
     * Finalises a login: identifies the user to Instabug and Countly, sets the auto-login and
     * no-wipe session flags, makes the profile and its token current, then continues into
     * onAccountCreatedSuccessfully to resume any pending purchase.
     */
    fun onPerformSuccessfulLogin(profile: UserProfile) {
        val identifier = profile.firstName + " " + profile.lastName
        Instabug.identifyUser(identifier, profile.email)

        Countly.userData.setOnce("LoginSource", "Password")
        val userDataMap = HashMap<String, String>()
        userDataMap["name"] = identifier
        userDataMap["email"] = profile.email
        Countly.userData.setUserData(userDataMap)
        Countly.userData.incrementBy("Login", 1)
        Countly.userData.save()

        mSessionManager?.saveShouldAttemptAutoLogin(true)
        mSessionManager?.setShouldWipeData(false)
        mDataModel.profile = profile
        BasemapLibs.setAuthenticationToken(profile.accessToken.token)
        hideBusyProgress()
        onAccountCreatedSuccessfully()
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled; that path shows a toast,
     * logs the status code and signs the client out.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account =
                completedTask.getResult(ApiException::class.java)
            val resultProfile = UserProfile.fromGoogleAccount(account)
            resultProfile.googleToken = account?.idToken
            resultProfile.googleId = account?.id
            val userDevices = arrayOf(UserDevice(getDeviceId_2()))
            resultProfile.userDevice = userDevices
            resultProfile.deviceId = getDeviceId_2()
            onSuccessfulGoogleLogin(resultProfile)
        } catch (e: ApiException) {
            showGoogleLoginError()
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            mGoogleSignInClient?.signOut()
        }
    }

    /**
     * Copies the Facebook name, email, picture, state and token onto the cached anonymous profile
     * in place, then registers it as a Facebook user; a 409 means the account exists and switches
     * to onAuthByFacebookLogin with the busy indicator still shown.
     */
    fun onSuccessfulFacebookLogin(userProfile: UserProfile) {
        showBusyProgress()
        val cachedUserProfile = mDataModel.profile
        cachedUserProfile.imageProfileUrl = userProfile.imageProfileUrl
        cachedUserProfile.setFaceBookProfile(userProfile.facebookProfile)
        cachedUserProfile.firstName = userProfile.firstName
        cachedUserProfile.lastName = userProfile.lastName
        cachedUserProfile.email = userProfile.email
        cachedUserProfile.stateName = userProfile.stateName
        cachedUserProfile.fbToken = userProfile.fbToken
        val userDevices = arrayOf(UserDevice(getDeviceId_2()))
        cachedUserProfile.userDevice = userDevices
        cachedUserProfile.deviceId = getDeviceId_2()

        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)
        basemapAPI.registerFbUser(
            cachedUserProfile.toPost(),
            object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    if (error.code == 409) {
                        onAuthByFacebookLogin(cachedUserProfile)
                    } else {
                        hideBusyProgress()
                        LogUtil.d("onSuccessfulFacebookLogin.onApiError: ${error.message}")
                        showErrorMessage(error.message)
                    }
                }

                // New account: reload the user, keep the cached email and password on it, refresh,
                // then resume through onAccountCreatedSuccessfully.
                override fun onApiPostExecute(result: Any) {
                    LogUtil.d("onSuccessfulFacebook.onApiPostExecute: $result")
                    Countly.userData.setOnce("LoginSource", "Facebook")
                    basemapAPI.getUser(
                        0L,
                        object : BasemapAPI.Listener {
                            override fun onApiError(error: BasemapError) {
                                hideBusyProgress()
                                LogUtil.d("onSuccessfulFacebookLogin.onApiError: ${error.message}")
                                showErrorMessage(error.message)
                            }

                            override fun onApiPostExecute(result: Any) {
                                hideBusyProgress()
                                val profile = result as UserProfile
                                profile.password = cachedUserProfile.password
                                profile.email = cachedUserProfile.email
                                mDataModel.refreshProfile(profile)
                                onAccountCreatedSuccessfully()
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Same flow as the Facebook one: copies name, email, picture, Google token and id onto the
     * cached profile, registers it, and on 409 logs into the existing account through
     * onAuthByGoogleLogin.
     */
    fun onSuccessfulGoogleLogin(userProfile: UserProfile) {
        showBusyProgress()
        val cachedUserProfile = mDataModel.profile
        cachedUserProfile.imageProfileUrl = userProfile.imageProfileUrl
        cachedUserProfile.firstName = userProfile.firstName
        cachedUserProfile.lastName = userProfile.lastName
        cachedUserProfile.email = userProfile.email
        cachedUserProfile.googleToken = userProfile.googleToken
        cachedUserProfile.googleId = userProfile.googleId
        val userDevices = arrayOf(UserDevice(getDeviceId_2()))
        cachedUserProfile.userDevice = userDevices
        cachedUserProfile.deviceId = getDeviceId_2()

        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)
        basemapAPI.registerGoogleUser(
            cachedUserProfile.toPostGoogle(),
            object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    if (error.code == 409) {
                        onAuthByGoogleLogin(cachedUserProfile)
                    } else {
                        hideBusyProgress()
                        LogUtil.d("onSuccessfulGoogleLogin.onApiError: ${error.message}")
                        showErrorMessage(error.message)
                    }
                }

                override fun onApiPostExecute(result: Any) {
                    LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $result")
                    Countly.userData.setOnce("LoginSource", "Google")
                    basemapAPI.getUser(
                        0L,
                        object : BasemapAPI.Listener {
                            override fun onApiError(error: BasemapError) {
                                hideBusyProgress()
                                LogUtil.d("onSuccessfulGoogleLogin.onApiError: ${error.message}")
                                showErrorMessage(error.message)
                            }

                            override fun onApiPostExecute(result: Any) {
                                hideBusyProgress()
                                val profile = result as UserProfile
                                profile.password = cachedUserProfile.password
                                profile.email = cachedUserProfile.email
                                mDataModel.refreshProfile(profile)
                                onAccountCreatedSuccessfully()
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Authenticates an existing Facebook account, puts the Facebook profile and token on the
     * returned profile, and hands it to onSuccessfulLogin so the anonymous data is merged into it.
     */
    fun onAuthByFacebookLogin(userProfile: UserProfile) {
        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)
        basemapAPI.authFacebook(
            userProfile.toPost(),
            false, object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    hideBusyProgress()
                    LogUtil.d("onSuccessfulFacebookLogin.onApiError: ${error.message}")
                    showErrorMessage(error.message)
                }

                override fun onApiPostExecute(result: Any) {
                    LogUtil.d("onSuccessfulFacebooK.onApiPostExecute: $result")
                    Countly.userData.setOnce("LoginSource", "Facebook")
                    val resultUserProfile = result as UserProfile
                    resultUserProfile.facebookProfile(userProfile.facebookProfile)
                    resultUserProfile.fbToken = userProfile.fbToken
                    // Hidden here, the indicator shows again when onSuccessfulLogin subscribes to
                    // the merge.
                    hideBusyProgress()
                    onSuccessfulLogin(resultUserProfile)
                }
            }
        )
    }

    /**
     * Google counterpart of onAuthByFacebookLogin, keeping the Google token and id on the returned
     * profile.
     */
    fun onAuthByGoogleLogin(userProfile: UserProfile) {
        Instabug.identifyUser(userProfile.firstLastName, userProfile.email)
        basemapAPI.authGoogle(
            userProfile.toPostGoogle(),
            false, object : BasemapAPI.Listener {
                override fun onApiError(error: BasemapError) {
                    hideBusyProgress()
                    LogUtil.d("onSuccessfulGoogleLogin.onApiError: ${error.message}")
                    showErrorMessage(error.message)
                }

                override fun onApiPostExecute(result: Any) {
                    LogUtil.d("onSuccessfulGoogle.onApiPostExecute: $result")
                    Countly.userData.setOnce("LoginSource", "Google")
                    val resultUserProfile = result as UserProfile
                    resultUserProfile.googleToken = userProfile.googleToken
                    resultUserProfile.googleId = userProfile.googleId
                    hideBusyProgress()
                    onSuccessfulLogin(resultUserProfile)
                }
            }
        )
    }

    /**
     * Shows the text as a long toast; callers pass server error messages, which may be null.
     */
    fun showErrorMessage(message: String?) {
        BaseMapToast.makeText(applicationContext, message, Toast.LENGTH_LONG)
    }

    fun showFacebookLoginError() {
        BaseMapToast.makeText(
            applicationContext,
            getString(R.string.facebook_login_error),
            Toast.LENGTH_LONG
        )
    }

    private fun showGoogleLoginError() {
        BaseMapToast.makeText(applicationContext, getString(R.string.google_login_error), Toast.LENGTH_LONG)
    }

    /**
     * Pops every back stack entry, leaving only the plans fragment, which was committed without
     * one.
     */
    override fun onCloseLogin() {
        safeFragmentManager
            ?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Also reached from back while SignUpModeFragment is showing.
     */
    override fun onCloseSignUp() {
        safeFragmentManager
            ?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

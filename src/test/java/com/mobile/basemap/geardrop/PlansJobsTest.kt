package com.mobile.basemap.geardrop

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Parcel
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch
import com.mobile.basemap.onScreen
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.GlobalRescueActivity
import com.mobile.basemap.activities.GlobalRescueEnrollFragment
import com.mobile.basemap.activities.GlobalRescueSubscribedFragment
import com.mobile.basemap.activities.JournalSetupActivity
import com.mobile.basemap.activities.LocalWebViewActivity
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.enums.TrialStatusEnum
import com.mobile.basemap.dialogs.CancelFreeTrialDialog
import com.mobile.basemap.dialogs.ProSubscriptionRequiredDialog
import com.mobile.basemap.dialogs.SubscriptionsDialog
import com.mobile.basemap.dialogs.UpgradeToProDialog
import com.mobile.basemap.fragments.ChooseYourAdventureAfterCancelTrialFragment
import com.mobile.basemap.fragments.FreeTrialStartedFragment
import com.mobile.basemap.fragments.GlobalRescueActivationFragment
import com.mobile.basemap.fragments.SignUpModeFragment
import com.mobile.basemap.fragments.journalSetupFragments.SignUpForAFreeAccountFragment
import com.mobile.basemap.freetrial.FreeWeekTrialDialog
import com.mobile.basemap.freetrial.FreeWeekTrialEndDialog
import com.mobile.basemap.services.DownLoadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import kotlin.math.abs

/** Plans: buying, signing in first, the free trial, upgrade prompts, store purchases; Global Rescue. */
@RunWith(RobolectricTestRunner::class)
class PlansJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            App.start()
        }

        /** A paid store purchase: the billing library here never answers paid, so only a test makes one. */
        fun paid(sku: String) = Purchase(
            """{"orderId":"GPA.${System.nanoTime()}","packageName":"com.mobile.basemap","productId":"$sku",
               "purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"token-$sku","acknowledged":false}""",
            "signature"
        )
    }

    /** The plans screen the map starts for a result (request 0), built from that intent. */
    private fun openPlans(main: MainActivity): Pair<Intent, SubscriptionActivity> {
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(0, started.requestCode)
        assertEquals(SubscriptionActivity::class.java.name, started.intent.component!!.className)
        val plans = Robolectric.buildActivity(SubscriptionActivity::class.java, started.intent).setup().get()
        Wait.until("the plans and the user's subscriptions") { plans.selectButton().hasOnClickListeners() }
        return started.intent to plans
    }

    private fun SubscriptionActivity.selectButton(): View =
        findViewById<View>(R.id.fragment_subscriptions_pro_view).findViewById(R.id.subscription_expandable_item_button_select)

    private fun SubscriptionActivity.fragment(tag: String) = supportFragmentManager.findFragmentByTag(tag)

    /** The purchase listener the plans screen gave its billing client, found in the client's fields. */
    private fun purchaseListener(plans: SubscriptionActivity): PurchasesUpdatedListener {
        val client = SubscriptionActivity::class.java.getDeclaredField("mBillingClient").apply { isAccessible = true }.get(plans)
        var level = listOf<Any>(client!!)
        repeat(4) {
            level.filterIsInstance<PurchasesUpdatedListener>().firstOrNull()?.let { return it }
            level = level.flatMap { o ->
                generateSequence<Class<*>>(o.javaClass) { it.superclass }.takeWhile { it.name.startsWith("com.android.billingclient") }
                    .flatMap { it.declaredFields.asSequence() }.filter { !it.type.isPrimitive }
                    .mapNotNull { f -> f.isAccessible = true; f.get(o) }.toList()
            }
        }
        throw AssertionError("no purchase listener on the billing client")
    }

    private fun serverPlanIds(main: MainActivity): List<Int> =
        main.mDataModel.userSubscriptions.subscriptions()!!.filterNotNull().map { it.subscriptionPlanId }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun proPromptOpensThePlansWhereBuyingWithoutAStoreShowsTheUnpaidDialog() {
        val main = App.mainScreen()
        assertTrue(main.shouldDisplayUpgradeButton())
        main.launchProSubscriptionRequiredDialog(main.getString(R.string.whitetail_pro_subscription_required), null)
        App.settle()
        val prompt = main.supportFragmentManager.findFragmentByTag("ProSubscriptionRequiredDialog") as ProSubscriptionRequiredDialog
        assertEquals(main.getString(R.string.whitetail_pro_subscription_required), prompt.requireView().findViewById<TextView>(R.id.tvDescription).text.toString())
        prompt.requireView().findViewById<View>(R.id.btnYes).performClick()
        val (_, plans) = openPlans(main)
        val price = plans.findViewById<View>(R.id.fragment_subscriptions_pro_view).findViewById<TextView>(R.id.subscription_expandable_item_price_label_regular)
        assertEquals("$34.99 / year", price.text.toString())

        plans.selectButton().performClick()
        Wait.until("the store's unpaid answer") { plans.supportFragmentManager.fragments.any { it is SubscriptionsDialog } }
        assertFalse(plans.isFinishing)
        assertFalse(serverPlanIds(main).contains(4))

        // The answer covers the plans with its own background; a finger on its text, over "Terms of use", stays on it.
        val answer = plans.supportFragmentManager.fragments.first { it is SubscriptionsDialog }.requireView()
        assertEquals(plans.window.decorView.onScreen(), answer.onScreen())
        assertEquals(PixelFormat.OPAQUE, answer.background?.opacity)
        val over = answer.findViewById<View>(R.id.tvTitle).onScreen()
        assertTrue(over.intersect(plans.findViewById<View>(R.id.btnTerms).onScreen()))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            plans.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, over.exactCenterX(), over.exactCenterY(), 0))
        App.settle()
        assertFalse(generateSequence { shadowOf(plans).nextStartedActivity }.any { it.component?.className == LocalWebViewActivity::class.java.name })
    }

    @Test
    fun aPaidPurchaseFromTheUpgradeButtonReturnsToTheMapWhichSyncsItAndDropsTheButton() {
        val main = App.mainScreen()
        val upgrade = main.findViewById<View>(R.id.btnUpgrade)
        assertTrue(upgrade.isShown)
        upgrade.performClick()
        val (request, plans) = openPlans(main)
        plans.selectButton().performClick()
        Wait.until("the purchase started") { plans.mSubscriptionIdClicked == "4_12" }

        purchaseListener(plans).onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(paid("4_12"))
        )
        assertTrue(plans.isFinishing)
        val result = shadowOf(plans)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(4, result.resultIntent.getIntExtra(SubscriptionActivity.EXTRA_PURCHASED_SUBSCRIPTION_ID, -1))

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result.resultIntent)
        App.sync()
        Wait.until("the purchase on the server") { serverPlanIds(main).contains(4) }
        assertTrue(main.mDataModel.hasPro())
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnUpgrade).visibility)
    }

    /** The plans screen's cancel, confirmed in its dialog. */
    private fun cancelTrial(plans: SubscriptionActivity) {
        plans.onCancelClick()
        App.settle()
        (plans.fragment("CancelFreeTrialDialog") as CancelFreeTrialDialog).requireView().findViewById<View>(R.id.btnCancelIt).performClick()
        App.idle(1_000)
    }

    @Test
    fun anAnonymousUserSignsInBeforeBuyingAndThePurchaseThenGoesOn() {
        val main = App.anonymousMainScreen()
        assertEquals(LoginProviderEnum.DeviceId, main.mDataModel.profile.loginProvider)
        main.startSubscriptionsActivity()
        val (_, plans) = openPlans(main)

        plans.selectButton().performClick()
        App.settle()
        assertTrue(plans.fragment("SignUpModeFragment") is SignUpModeFragment)

        val account = App.newUser(plans.basemapAPI)
        plans.onSuccessfulLogin(account)
        Wait.until("the purchase after the login") { plans.supportFragmentManager.fragments.any { it is SubscriptionsDialog } }
        assertEquals(account.email, main.mDataModel.profile.email)
        assertEquals("4_12", plans.mSubscriptionIdClicked)
    }

    @Test
    fun aFreeTrialStartsShowsItsBannerOffersTheUpgradeAndCanBeCancelled() {
        val controller = App.mainController()
        val main = controller.get()
        main.startSubscriptionsActivity()
        val (_, plans) = openPlans(main)

        plans.addTrialSubscription()
        Wait.until("the trial started") { plans.fragment("free_trial") is FreeTrialStartedFragment }
        assertEquals(TrialStatusEnum.Current, main.mDataModel.profile.trialStatus)
        (plans.fragment("free_trial") as FreeTrialStartedFragment).requireView().findViewById<View>(R.id.btnNextScreen).performClick()
        Wait.until("the plans again") { plans.fragment("free_trial") == null && plans.selectButton().hasOnClickListeners() }

        // During the trial a plan's button offers the upgrade; upgrading without a store ends unpaid.
        plans.selectButton().performClick()
        App.settle()
        (plans.fragment("UpgradeToProDialog") as UpgradeToProDialog).requireView().findViewById<View>(R.id.btnUpgradeToPro).performClick()
        Wait.until("the store's unpaid answer") { plans.supportFragmentManager.fragments.any { it is SubscriptionsDialog } }

        // Back on the map: the trial dialog comes once by itself; the banner counts the week down and its caption shows the dialog again.
        controller.pause().resume()
        App.shown(FreeWeekTrialDialog::class.java).dismiss()
        val banner = main.findViewById<View>(R.id.free_week_trial_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("Upgrade", main.findViewById<TextView>(R.id.free_week_trial_banner_button).text.toString())
        val caption = main.findViewById<TextView>(R.id.free_week_trial_banner_caption)
        Wait.until("the countdown") { App.idle(1_000); caption.text.toString().endsWith("LEFT") }
        caption.performClick()
        App.shown(FreeWeekTrialDialog::class.java).dismiss()

        cancelTrial(plans)
        Wait.until("the trial cancelled") { main.mDataModel.profile.trialStatus != TrialStatusEnum.Current }
        controller.pause().resume()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun anAnonymousUserWhoCancelsATrialIsOfferedSignUpOnTheMap() {
        val controller = App.anonymousMainController()
        val main = controller.get()
        main.startSubscriptionsActivity()
        val (request, plans) = openPlans(main)
        // the map goes to the background under the plans screen, saving its state as Android does (after onStop)
        controller.pause().stop().saveInstanceState(android.os.Bundle())
        plans.addTrialSubscription()
        Wait.until("the trial started") { plans.fragment("free_trial") is FreeTrialStartedFragment }

        cancelTrial(plans)
        Wait.until("the plans screen closed") { plans.isFinishing }
        // back in front: restarted and started, then handed the result, then resumed
        controller.restart()
        shadowOf(main).receiveResult(request, shadowOf(plans).resultCode, shadowOf(plans).resultIntent)
        controller.resume()
        App.settle()

        val after = main.supportFragmentManager.findFragmentByTag(ChooseYourAdventureAfterCancelTrialFragment.TAG)!!
        after.requireView().findViewById<View>(R.id.btnSignUp).performClick()
        val setup = Robolectric.buildActivity(JournalSetupActivity::class.java, App.started(main) { it.component?.className == JournalSetupActivity::class.java.name }).setup().get()
        setup.findViewById<View>(R.id.btnLetsGetStarted).performClick()
        App.settle()
        assertTrue(setup.supportFragmentManager.findFragmentByTag("SignUpForAFreeAccountFragment") is SignUpForAFreeAccountFragment)
    }

    @Test
    fun aTrialThatRanOutOnTheServerShowsTheEndDialogWhichOffersThePlans() {
        val controller = App.mainController()
        val main = controller.get()
        main.startSubscriptionsActivity()
        val (_, plans) = openPlans(main)
        // The server's trial runs six seconds here.
        BackendServer.setTrialMillis(6_000)
        try {
            plans.addTrialSubscription()
            Wait.until("the trial started") { plans.fragment("free_trial") is FreeTrialStartedFragment }
        } finally {
            BackendServer.setTrialMillis(7 * 86_400_000L)
        }

        // Back on the map the trial dialog comes once; when the trial has run out, the end dialog offers the plans.
        controller.pause().resume()
        App.shown(FreeWeekTrialDialog::class.java).dismiss()
        val end = App.shown(FreeWeekTrialEndDialog::class.java)
        end.findViewById<View>(R.id.free_week_trial_end_dialog_button).performClick()
        assertFalse(end.isShowing)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)

        // Back again once the trial is over on the map too: no banner, and no second end dialog.
        Wait.until("the trial over") { main.mDataModel.localUserSubscriptionPlans.getPlan(16)?.isExpired != false }
        controller.pause().resume()
        assertEquals(View.GONE, main.findViewById<View>(R.id.free_week_trial_banner).visibility)
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<FreeWeekTrialEndDialog>().any { it.isShowing })
    }

    @Test
    fun aStorePurchaseFoundAtSyncIsRecordedOnTheServerAndClosesMarketingMode() {
        val main = App.mainScreen()
        main.executeDeepLink("hunt-wind")
        Wait.until("marketing mode") { main.isMarketingMode() }

        // The store's answer to the subscription query, as the billing library would give it.
        val store = main.mDataModel.getmSubscriptionPlanController()
        store.listener.onActiveSubscriptionsReturned(mutableListOf(paid("4_4")))
        Wait.until("the plan recorded locally") { main.mDataModel.localUserSubscriptionPlans.isSubscribedForFlag(4) }
        App.sync()
        Wait.until("the purchase on the server") { serverPlanIds(main).contains(4) }
        Wait.until("marketing mode closed") { !main.isMarketingMode() }

        // The same purchase again inserts nothing more.
        store.listener.onActiveSubscriptionsReturned(mutableListOf(paid("4_4")))
        assertEquals(1, main.mDataModel.localUserSubscriptionPlans.subscriptions()!!.count { it?.subscriptionPlanId == 4 })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun globalRescueActivationRefusesAShortPhoneThenActivatesAndOpensTheMemberView() {
        val main = App.mainScreen()
        // The states the map screen asked DownLoadService for at its start fill the form's state list.
        App.runStartedService(DownLoadService::class.java)
        main.mDataModel.getmSubscriptionPlanController().listener.onActiveSubscriptionsReturned(mutableListOf(paid("32_9")))
        App.sync()
        Wait.until("the activation form") { main.supportFragmentManager.findFragmentByTag("GlobalRescueActivationFragment") != null }
        val form = main.supportFragmentManager.findFragmentByTag("GlobalRescueActivationFragment") as GlobalRescueActivationFragment
        val view = form.requireView()

        // The birth date fields are read-only: the month's one touch opens the date picker, with no focus or keyboard, and typed keys go nowhere.
        val month = view.findViewById<EditText>(R.id.global_rescue_form_dob_month)
        Touch.tap(month)
        assertFalse(month.isFocused || shadowOf(main.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(1980, 4, 17)
        Touch.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals("May", month.text.toString())
        for (key in listOf(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5)) for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) main.dispatchKeyEvent(KeyEvent(action, key))
        assertEquals("typing puts nothing in", "May", month.text.toString())
        view.findViewById<EditText>(R.id.global_rescue_form_city).setText("Bozeman")
        view.findViewById<androidx.appcompat.widget.AppCompatSpinner>(R.id.global_rescue_form_state).setSelection(1)
        App.settle()
        view.findViewById<EditText>(R.id.global_rescue_form_phone).setText("406555012")
        view.findViewById<View>(R.id.dialog_global_rescue_form_activate).performClick()
        App.idle(2_500)
        assertEquals(View.GONE, view.findViewById<View>(R.id.global_rescue_success_view).visibility)
        assertFalse(main.mDataModel.profile.isGlobalRescueActivated)
        // The refused phone's field is plain to its corners in a colour clearly apart from a valid field's, its text readable on either.
        fun View.fill() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { background.apply { setBounds(0, 0, width, height) }.draw(Canvas(it)) }
            .let { listOf(it.getPixel(width / 2, height / 2), it.getPixel(1, 1), it.getPixel(width - 2, height - 2)).distinct() }
            .also { assertEquals("one colour to the corners: $it", 1, it.size) }.single()
        val refused = view.findViewById<EditText>(R.id.global_rescue_form_phone).fill()
        val valid = view.findViewById<EditText>(R.id.global_rescue_form_city).fill()
        assertTrue(abs(Color.red(refused) - Color.red(valid)) + abs(Color.green(refused) - Color.green(valid)) + abs(Color.blue(refused) - Color.blue(valid)) > 100)
        for (fill in listOf(refused, valid)) assertTrue(ColorUtils.calculateContrast(month.currentTextColor, fill) >= 4.5)

        view.findViewById<EditText>(R.id.global_rescue_form_phone).setText("4065550123")
        App.idle(2_500)
        view.findViewById<View>(R.id.dialog_global_rescue_form_activate).performClick()
        Wait.until("the activation saved") { main.mDataModel.profile.isGlobalRescueActivated }
        val onServer = TestBackend.start().findUser(main.mDataModel.profile.email)!!
        assertEquals(2, onServer["stateId"].asInt) // Alaska, the form's second state
        assertEquals("4065550123", onServer["phone"].asString)
        assertEquals("05/17/1980", onServer["dateOfBirth"].asString)
        App.idle(2_500)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.global_rescue_success_view).visibility)
        view.findViewById<View>(R.id.dialog_global_rescue_form_okay).performClick()

        val member = App.started(main) { it.component?.className == GlobalRescueActivity::class.java.name }
        val rescue = Robolectric.buildActivity(GlobalRescueActivity::class.java, member).setup().get()
        Wait.until("the member view") { rescue.supportFragmentManager.findFragmentByTag("GlobalRescueSubscribedFragment") is GlobalRescueSubscribedFragment }
    }

    @Test
    fun globalRescueWithoutAMembershipOffersToEnrol() {
        val main = App.mainScreen()
        val rescue = Robolectric.buildActivity(GlobalRescueActivity::class.java, Intent(main, GlobalRescueActivity::class.java)).setup().get()
        Wait.until("the enrol view") { rescue.supportFragmentManager.findFragmentByTag("GlobalRescueEnrollFragment") is GlobalRescueEnrollFragment }
        rescue.supportFragmentManager.findFragmentByTag("GlobalRescueEnrollFragment")!!.requireView().findViewById<View>(R.id.tvPurchase).performClick()
        App.started(rescue) { it.component?.className == SubscriptionActivity::class.java.name }
    }

    /** An activated member's profile handed to another screen in a Parcel stays activated and keeps its address. */
    @Test
    fun activatedProfileStaysActivatedThroughAParcel() {
        val profile = UserProfile().apply { setFirstName("Ann"); setLastName("Lee"); setStateId("2"); city = "Bozeman"; phone = "4065550123"; dateOfBirth = "05/17/1980"; address1 = "1 Main St" }
        val copy = UserProfile.CREATOR.createFromParcel(Parcel.obtain().apply { profile.writeToParcel(this, 0); setDataPosition(0) })
        assertTrue(copy.isGlobalRescueActivated)
        assertEquals("1 Main St", copy.address1)
    }
}

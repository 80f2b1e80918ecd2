package com.mobile.basemap.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.RatingBar
import com.britevia.amp.AMP
import com.britevia.amp.AmpActivity
import com.britevia.amp.AmpReviewActivity
import com.britevia.amp.GasActivity
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.fragments.AccountCreationFragment
import com.mobile.basemap.fragments.SignUpFragment
import com.mobile.basemap.login.LoginKit.click
import com.mobile.basemap.login.LoginKit.dialogTexts
import com.mobile.basemap.login.LoginKit.launch
import com.mobile.basemap.login.LoginKit.nextClass
import com.mobile.basemap.login.LoginKit.pressDialogButton
import com.mobile.basemap.login.LoginKit.screen
import com.mobile.basemap.login.LoginKit.type
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.backend.BackendServer

/**
 * The IGAAP flavour (its login and the AMP-backed sign-up). BuildConfig reads basemap.flavor
 * once per class load; this class asks for a sandbox of its own (an instrumentation setting no
 * other test uses), so the app's classes load afresh there after the property is set. AmpApi's
 * HTTPS runs on the JVM's own TLS (the licence stand-in's certificate is in its trust store):
 * Robolectric's Conscrypt provider can't set up JSSE's named groups.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.mobile.basemap.login.igaap"])
@ConscryptMode(ConscryptMode.Mode.OFF)
class IgaapLoginTest {
    companion object {
        lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun flavour() {
            server = TestBackend.start()
            System.setProperty("basemap.flavor", "igaap")
            System.setProperty("amp.licence.url", server.ampBaseUrl)
        }

        @JvmStatic
        @AfterClass
        fun back() {
            System.clearProperty("basemap.flavor")
            System.clearProperty("amp.licence.url")
        }
    }

    /** The AMP activity LoginActivity started for request 1543, built as Android would. */
    private fun ampIntent(login: LoginActivity): Intent {
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(AMP::class.java.name, started.intent.component!!.className)
        assertEquals(AMP.REQUEST_CODE, started.requestCode)
        return started.intent
    }

    private fun ampOf(login: LoginActivity): Pair<Intent, AMP> = ampIntent(login).let {
        it to Robolectric.buildActivity(AMP::class.java, it).setup().get()
    }

    @Test
    fun licenceCheckInTheTestingEnvironmentHandsBackToLogin() {
        assertTrue(BaseMap.isIgaapBuild())
        val login = launch()
        val (intent, amp) = ampOf(login)
        assertEquals(AMP.ENVIRONMENT_TESTING, AMP.getEnvironment())
        assertTrue(dialogTexts().contains("AMP is successfully installed."))
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(amp.isFinishing)
        assertEquals(AMP.RESULT_OK, shadowOf(amp).resultCode)
        shadowOf(login).receiveResult(intent, shadowOf(amp).resultCode, shadowOf(amp).resultIntent)
        assertEquals(AMP.getLoginId(), login.ampUserId)
    }

    /** Runs the device-authentication step AMP starts first and hands its result back. */
    private fun passGas(amp: AMP) {
        val gas = shadowOf(amp).nextStartedActivityForResult
        assertEquals(GasActivity::class.java.name, gas.intent.component!!.className)
        val gasActivity = Robolectric.buildActivity(GasActivity::class.java, gas.intent).setup().get()
        assertTrue(gasActivity.isFinishing)
        shadowOf(amp).receiveResult(gas.intent, shadowOf(gasActivity).resultCode, null)
    }

    @Test
    fun licenceChecksRefuseAMissingSignatureAndTheLicenceServerRefuses() {
        val login = launch()
        val intent = ampIntent(login)
        AMP.setEnvironment(AMP.ENVIRONMENT_NGA_PRODUCTION)
        AMP.setSignature("")
        val amp = Robolectric.buildActivity(AMP::class.java, intent).setup().get()
        passGas(amp)
        val error = shadowOf(amp).nextStartedActivityForResult
        assertEquals(AmpActivity::class.java.name, error.intent.component!!.className)
        val screen = Robolectric.buildActivity(AmpActivity::class.java, error.intent).setup().get()
        Wait.idleFor(50)
        assertTrue(LoginKit.texts(screen.window.decorView).contains("Invalid Signature"))

        // With the signature the build would carry, the date check passes and the licence server (over HTTPS) refuses.
        AMP.setSignature("android!${RuntimeEnvironment.getApplication().packageName}!1!key")
        val signed = Robolectric.buildActivity(AMP::class.java, intent).setup().get()
        passGas(signed)
        val started = mutableListOf<Intent>()
        Wait.until("the licence server's refusal") {
            generateSequence { shadowOf(signed).nextStartedActivityForResult?.intent }.toCollection(started)
            started.any { it.component?.className == AmpActivity::class.java.name }
        }
        val refusal = started.first { it.component?.className == AmpActivity::class.java.name }
        val refused = Robolectric.buildActivity(AmpActivity::class.java, refusal).setup().get()
        Wait.idleFor(50)
        val shown = LoginKit.texts(refused.window.decorView)
        assertTrue(shown.toString(), shown.contains("Access Denied") && shown.any { it.startsWith("This product is not licensed") })
        assertTrue(server.ampLicenceServer.calls.contains("openapp"))
        assertFalse(signed.isFinishing)
        LoginKit.assertNoMap(login)
    }

    @Test
    fun oauthEndingWithoutATokenGoesBackToTheOptionsScreen() {
        ampOf(launch())
        AmpActivity.ampActivityCode = AmpActivity.AMPACTIVITY_LOGIN
        val screen = Robolectric.buildActivity(AmpActivity::class.java).setup().get()
        screen.oauthSuccessful(null)
        Wait.idleFor(50)
        assertTrue(screen.supportFragmentManager.findFragmentById(com.britevia.amp.R.id.content_view) is com.britevia.amp.AmpOptionsFragment)
    }

    @Test
    fun reviewPromptRefusesNoStarsOrNoTitleAndReportsTheRefusedSubmit() {
        val login = launch()
        ampOf(login)
        val review = Robolectric.buildActivity(AmpReviewActivity::class.java,
            Intent(login.applicationContext, AmpReviewActivity::class.java)).setup().get()
        Wait.idleFor(50)
        review.findViewById<android.view.View>(com.britevia.amp.R.id.review_add_review_yes).performClick()
        Wait.idleFor(50)
        val submit = review.findViewById<android.view.View>(com.britevia.amp.R.id.review_dialog_submit)
        submit.performClick()
        assertTrue(dialogTexts().contains("You must select at least one star for your review."))
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        review.findViewById<RatingBar>(com.britevia.amp.R.id.review_dialog_ratingbar).rating = 4f
        submit.performClick()
        assertTrue(dialogTexts().contains("You must at least include a title for your review."))
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        type(review.window.decorView, com.britevia.amp.R.id.review_dialog_title_edittext, "Good maps")
        submit.performClick()
        Wait.until("the refused submit") { dialogTexts().contains("Problem Submitting Review") }
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(review.isFinishing)
        assertTrue(AMP.getUsages() >= 0)

        val again = Robolectric.buildActivity(AmpReviewActivity::class.java,
            Intent(login.applicationContext, AmpReviewActivity::class.java)).setup().get()
        Wait.idleFor(50)
        again.findViewById<android.view.View>(com.britevia.amp.R.id.review_add_review_never).performClick()
        assertTrue(again.isFinishing)
        val never = Robolectric.buildActivity(AmpReviewActivity::class.java,
            Intent(login.applicationContext, AmpReviewActivity::class.java)).create().get()
        assertTrue(never.isFinishing)
    }

    @Test
    fun signUpAuthenticatesThroughAmpAndAgreesToTheTerms() {
        val login = launch()
        click(screen<SignUpFragment>(login), R.id.btnSignUpWithEmail)
        val form = screen<AccountCreationFragment>(login)
        val email = "igaap${System.nanoTime()}@example.invalid"
        type(form, R.id.etEmail, email)
        type(form, R.id.etPassword, "longpass1")
        type(form, R.id.etPasswordConfirm, "longpass1")
        click(form, R.id.btnCreateAccount)
        Wait.until("the map") { nextClass(login) == MainActivity::class.java.name }
        val user = server.findUser(email)
        assertNotNull(user)
        assertEquals(6, user!!.get("loginProviderId").asInt)
        assertEquals(user.get("termsId").asInt, login.mDataModel.profile.termsId)
    }

    @Test
    fun googleButtonWithoutAGoogleClientStartsNothing() {
        val login = launch()
        // What the launcher started so far (the licence check) is taken off the list.
        while (shadowOf(login).nextStartedActivity != null) continue
        click(screen<SignUpFragment>(login), R.id.btnSignUpnWithGoogle)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}

package com.mobile.basemap.login

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import androidx.preference.Preference
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.Touch
import com.mobile.basemap.onScreen
import com.mobile.basemap.RemoteConfigHelper
import com.mobile.basemap.Session
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.DeleteAccountActivity
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.SettingsActivity
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.enums.LoginProviderEnum
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.dialogs.LocationPermissionDeniedDialog
import com.mobile.basemap.fragments.AccountCreationFragment
import com.mobile.basemap.fragments.ForgotPasswordFragment
import com.mobile.basemap.fragments.LoginByEmailFragment
import com.mobile.basemap.fragments.LoginFragment
import com.mobile.basemap.fragments.SettingsFragment
import com.mobile.basemap.fragments.SignUpFragment
import com.mobile.basemap.fragments.TermsOfUseFragment
import com.mobile.basemap.login.LoginKit.click
import com.mobile.basemap.login.LoginKit.dialogTexts
import com.mobile.basemap.login.LoginKit.launch
import com.mobile.basemap.login.LoginKit.nextClass
import com.mobile.basemap.login.LoginKit.onScreen
import com.mobile.basemap.login.LoginKit.pressDialogButton
import com.mobile.basemap.login.LoginKit.screen
import com.mobile.basemap.login.LoginKit.shown
import com.mobile.basemap.login.LoginKit.type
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
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer

/** The login jobs (push forwarding; the start itself is StartTest's), each from the launcher (or the settings screen the map opens). */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    companion object {
        lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun backend() {
            server = TestBackend.start()
        }
    }

    private fun emailLogin(login: LoginActivity) = run {
        click(screen<SignUpFragment>(login), R.id.tvLogin)
        click(screen<LoginFragment>(login), R.id.btnLoginWithEmail)
        screen<LoginByEmailFragment>(login)
    }

    private fun signUpForm(login: LoginActivity) = run {
        click(screen<SignUpFragment>(login), R.id.btnSignUpWithEmail)
        screen<AccountCreationFragment>(login)
    }

    /** The form fills the window in its own opaque colour, so the splash's icon beneath it is not seen through it. */
    private fun assertCoversTheSplash(login: LoginActivity, form: View) {
        Touch.assertFillsItsWindow(form)
        val splash = login.findViewById<View>(R.id.lytBasemapIcon)
        assertTrue(splash.isShown && form.onScreen().contains(splash.onScreen()))
    }

    private fun waitForMap(activity: LoginActivity) =
        Wait.until("the map") { nextClass(activity) == MainActivity::class.java.name }

    /** A user who logged in on the launcher, as LoginActivity stores it; the launcher is left. */
    private fun loggedIn(): UserProfile {
        val login = launch()
        val profile = Session.newUser(login.basemapAPI)
        login.onSuccessfulLogin(profile)
        waitForMap(login)
        return profile
    }

    private fun launchFromPush(vararg extras: Pair<String, String>): LoginActivity {
        LoginKit.newDevice()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun pushNotificationExtrasAreForwardedToTheMapAndABadIdIsNot() {
        val login = launchFromPush(LoginActivity.MESSAGE_TYPE_ID to "3", LoginActivity.FROM_USER_ID to "42",
            LoginActivity.ACTIVITY_LOGID to "7", LoginActivity.ACTIVITY_LOG_CURSOR to "c8")
        val map = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, map.component!!.className)
        assertEquals(3, map.getIntExtra("extra_message_type_id", 0))
        assertEquals(42, map.getIntExtra("extra_from_user_id", 0))
        assertEquals(7, map.getIntExtra("extra_activity_log_id", 0))
        assertEquals("c8", map.getStringExtra("extra_activity_log_cursor"))
        assertTrue(map.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        val bad = launchFromPush(LoginActivity.MESSAGE_TYPE_ID to "x", LoginActivity.FROM_USER_ID to "42")
        LoginKit.assertNoMap(bad)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun emailLoginOpensTheMap() {
        val login = launch()
        val email = Session.newUser(login.basemapAPI).email
        val form = emailLogin(login)
        assertCoversTheSplash(login, form)
        type(form, R.id.userNameEditText, email)
        type(form, R.id.passwordEditText, "secret123")
        click(form, R.id.signInButton)
        waitForMap(login)
        assertTrue(login.isFinishing)
        assertEquals(email, login.mSessionManager.userProfile!!.email)
        assertTrue(login.mSessionManager.isLoggedIn)
    }

    @Test
    fun emailLoginRefusesAnEmptyEmailAndAWrongPassword() {
        val login = launch()
        val email = Session.newUser(login.basemapAPI).email
        val form = emailLogin(login)
        type(form, R.id.passwordEditText, "secret123")
        click(form, R.id.signInButton)
        assertTrue(dialogTexts().contains(LoginViewModel.ERROR_MESSAGE_NO_EMAIL))
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)

        type(form, R.id.userNameEditText, email)
        type(form, R.id.passwordEditText, "wrong-password")
        click(form, R.id.signInButton)
        Wait.until("the refusal") { dialogTexts().contains(LoginViewModel.ERROR_MESSAGE_COULD_NOT_LOGIN) }
        LoginKit.assertNoMap(login)
        assertFalse(login.mSessionManager.isLoggedIn)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun emailSignUpCreatesTheAccountAndOpensTheMap() {
        val login = launch()
        val form = signUpForm(login)
        assertCoversTheSplash(login, form)
        val email = "new${System.nanoTime()}@example.invalid"
        type(form, R.id.etEmail, email)
        type(form, R.id.etPassword, "longpass1")
        type(form, R.id.etPasswordConfirm, "longpass1")
        click(form, R.id.btnCreateAccount)
        waitForMap(login)
        assertNotNull(server.findUser(email))
        assertEquals(email, login.mSessionManager.userProfile!!.email)
    }

    @Test
    fun signUpRefusesABadEmailAndAShortPassword() {
        val login = launch()
        val form = signUpForm(login)
        val email = "short${System.nanoTime()}@example.invalid"
        type(form, R.id.etEmail, "not-an-email")
        type(form, R.id.etPassword, "longpass1")
        type(form, R.id.etPasswordConfirm, "longpass1")
        click(form, R.id.btnCreateAccount)
        Wait.until("the email error") { onScreen(login, "Email address is invalid") }

        Wait.idleFor(3_100)
        type(form, R.id.etEmail, email)
        type(form, R.id.etPassword, "short")
        type(form, R.id.etPasswordConfirm, "short")
        click(form, R.id.btnCreateAccount)
        Wait.until("the password error") { onScreen(login, "Passwords must be 8 characters long") }
        assertNull(server.findUser(email))
        LoginKit.assertNoMap(login)
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun forgotPasswordSendsTheResetAndRefusesABadEmail() {
        val login = launch()
        val email = Session.newUser(login.basemapAPI).email
        click(emailLogin(login), R.id.forgot_password)
        val form = screen<ForgotPasswordFragment>(login)
        assertCoversTheSplash(login, form)
        val submit = LoginKit.buttons(form).single()
        type(form, R.id.userForgotEmailEditText, "not-an-email")
        submit.performClick()
        assertTrue(dialogTexts().contains(LoginViewModel.NOT_VALID_EMAIL_MESSAGE))
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)

        type(form, R.id.userForgotEmailEditText, email)
        submit.performClick()
        Wait.until("the reset confirmation") { dialogTexts().contains(login.getString(R.string.reset_password_dialog_title)) }
        assertTrue(server.getPasswordResets().any { it.get("email").asString == email })
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        screen<LoginByEmailFragment>(login)
    }

    @Test
    fun cancelledFacebookLoginShowsTheErrorAndStays() {
        val login = launch()
        click(screen<SignUpFragment>(login), R.id.tvLogin)
        click(screen<LoginFragment>(login), R.id.btnLoginWithFacebook)
        val facebook = shadowOf(login).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", facebook.intent.component!!.className)
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null)
        Wait.until("the Facebook error") { onScreen(login, login.getString(R.string.facebook_login_error)) }
        LoginKit.assertNoMap(login)
        assertFalse(login.mSessionManager.isLoggedIn)
    }

    @Test
    fun cancelledGoogleLoginShowsTheErrorAndStays() {
        val login = launch()
        click(screen<SignUpFragment>(login), R.id.tvLogin)
        click(screen<LoginFragment>(login), R.id.btnLoginWithGoogle)
        val google = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginActivity.RC_SIGN_IN, google.requestCode)
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null)
        Wait.until("the Google error") { onScreen(login, login.getString(R.string.google_login_error)) }
        LoginKit.assertNoMap(login)
        assertFalse(login.mSessionManager.isLoggedIn)
    }

    @Test
    fun deviceOfAFullAccountIsSentToSignUp() {
        val login = launch()
        val owner = UserProfile.newInstance("owner${System.nanoTime()}@example.invalid", "secret123", login.deviceId_2)
        Thread { login.basemapAPI.register(owner) }.apply { start(); join(10_000) }
        val before = shown<SignUpFragment>(login)
        login.onNewAccountClick()
        Wait.until("sign-up again") { shown<SignUpFragment>(login).let { it != null && it !== before } }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This device is already registered"))
        LoginKit.assertNoMap(login)
    }

    @Test
    fun agreeingToTheTermsRecordsThemOnTheAccount() {
        // A new account without an email: the device logs in anonymously, and first gets the terms.
        val login = launch()
        login.onNewAccountClick()
        val terms = screen<TermsOfUseFragment>(login)
        Wait.until("the terms text") { LoginKit.texts(terms.findViewById(R.id.tvTermsOfService)).any { it.isNotEmpty() } }
        click(terms, R.id.btnAgree)
        waitForMap(login)
        assertFalse(LoginKit.next(login)!!.getBooleanExtra(LoginActivity.ARG_SHOW_FREE_TRIAL, true))
        val profile = login.mDataModel.profile
        assertEquals(LoginProviderEnum.DeviceId, profile.loginProvider)
        assertTrue(login.mSessionManager.isLoggedIn)
        assertTrue(profile.termsId > 0)
        Wait.until("the terms on the server") { server.findUserById(profile.id.toLong())!!.get("termsId").asInt == profile.termsId }

        // Logged out, the same device's next new account finds the terms accepted and opens the map at once.
        login.mDataModel.clearAllUserData()
        while (shadowOf(login).nextStartedActivity != null) Unit // the first map start is seen; wait for the next
        val again = LoginKit.launch(newDevice = false)
        again.onNewAccountClick()
        waitForMap(again)
        assertNull(shown<TermsOfUseFragment>(again))
    }

    @Test
    fun firstSignUpScreenKeepsItsBackArrowHiddenWhenRecreated() {
        LoginKit.newDevice()
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        Wait.idleFor(3_500)
        assertEquals(View.INVISIBLE, screen<SignUpFragment>(controller.get()).findViewById<View>(R.id.ivBackArrow).visibility)
        controller.recreate()
        assertEquals(View.INVISIBLE, screen<SignUpFragment>(controller.get()).findViewById<View>(R.id.ivBackArrow).visibility)
    }

    @Test
    fun closingTheTermsGoesBackToSignUpWithoutAnAccount() {
        val login = launch()
        login.onNewAccountClick()
        click(screen<TermsOfUseFragment>(login), R.id.ivClose)
        screen<SignUpFragment>(login)
        LoginKit.assertNoMap(login)
        assertFalse(login.mSessionManager.isLoggedIn)
    }

    @Test
    fun publishedNewerVersionPromptsForTheUpdate() {
        // Nothing published: the launcher's start finds the installed version current.
        launch()
        assertNull(LoginKit.latestDialog())

        // A newer version published as a mandatory update (the Remote Config stand-in's setting).
        val published = mapOf(
            RemoteConfigHelper.REMOTE_CONFIG_UPGRADE_VERSION_KEY to "99.0",
            RemoteConfigHelper.REMOTE_CONFIG_STORE_URL_KEY to "https://play.google.com/store/apps/details?id=com.mobile.basemap",
            RemoteConfigHelper.REMOTE_CONFIG_IS_MANDATORY to "true")
        published.forEach { (key, value) -> System.setProperty("firebase.remoteconfig.$key", value) }
        try {
            val login = launch()
            assertTrue(dialogTexts().contains(login.getString(R.string.remote_config_update_dialog_required_title)))
            pressDialogButton(DialogInterface.BUTTON_POSITIVE)
            val store = shadowOf(login.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("play.google.com", store.data!!.host)
        } finally {
            published.keys.forEach { System.clearProperty("firebase.remoteconfig.$it") }
        }
    }

    @Test
    fun locationDeniedDialogAsksAgainOrGoesOn() {
        val login = launch()
        LocationPermissionDeniedDialog.newInstance(4102).show(login.supportFragmentManager, LocationPermissionDeniedDialog.TAG)
        Wait.idleFor(50)
        LoginKit.latestDialog()!!.findViewById<Button>(R.id.btnIChangedMyMind).performClick()
        val asked = shadowOf(login).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission for Phone State is required!", ShadowToast.getTextOfLatestToast())

        val before = shown<SignUpFragment>(login)
        LocationPermissionDeniedDialog.newInstance(4102).show(login.supportFragmentManager, LocationPermissionDeniedDialog.TAG)
        Wait.idleFor(50)
        LoginKit.latestDialog()!!.findViewById<Button>(R.id.btnContinue).performClick()
        Wait.idleFor(3_500)
        Wait.until("sign-up after the splash") { shown<SignUpFragment>(login).let { it != null && it !== before } }
    }

    private fun settings(): SettingsActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Wait.idleFor(50)
        return settings
    }

    private fun SettingsActivity.choose(key: String) {
        supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
            .findPreference<Preference>(key)!!.performClick()
        Wait.idleFor(50)
    }

    @Test
    fun logoutFromSettingsHandsTheLogoutToTheMap() {
        loggedIn()
        val settings = settings()
        settings.choose("settings_logout")
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertFalse(settings.isFinishing)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(settings.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertEquals("action_logout", shadowOf(settings).resultIntent.getStringExtra("action"))
    }

    @Test
    fun deleteAccountRemovesItOnTheServerThenLogsOut() {
        val profile = loggedIn()
        val settings = settings()
        settings.choose("settings_delete_account")
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(DeleteAccountActivity::class.java.name, started.intent.component!!.className)
        val delete = Robolectric.buildActivity(DeleteAccountActivity::class.java, started.intent).setup().get()
        delete.findViewById<Button>(R.id.layout_delete_account_btn_delete).performClick()
        Wait.until("the deleted page") { delete.findViewById<android.view.View>(R.id.activity_delete_account_page_2).isShown }
        assertNull(server.findUser(profile.email))

        delete.findViewById<Button>(R.id.layout_delete_account_btn_ok).performClick()
        assertTrue(delete.isFinishing)
        shadowOf(settings).receiveResult(started.intent, shadowOf(delete).resultCode, shadowOf(delete).resultIntent)
        assertTrue(settings.isFinishing)
        assertEquals("action_logout", shadowOf(settings).resultIntent.getStringExtra("action"))
    }
}

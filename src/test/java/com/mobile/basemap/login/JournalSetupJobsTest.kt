package com.mobile.basemap.login

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.ContactsContract
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch.tap
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.JournalSetupActivity
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.adapters.ActivityTypesAdapter
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.fragments.TermsOfUseFragment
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
import com.mobile.basemap.login.LoginKit.click
import com.mobile.basemap.login.LoginKit.launch
import com.mobile.basemap.login.LoginKit.nextClass
import com.mobile.basemap.login.LoginKit.screen
import com.mobile.basemap.login.LoginKit.texts
import com.mobile.basemap.login.LoginKit.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import java.io.File

/** The journal setup wizard the map opens, for users logged in on the launcher. */
@RunWith(RobolectricTestRunner::class)
class JournalSetupJobsTest {
    companion object {
        lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun backend() {
            server = TestBackend.start()
        }
    }

    private lateinit var login: LoginActivity

    /** Registers an account with these names through the app's API client and logs it in there. */
    private fun newAccount(first: String, last: String): UserProfile {
        val email = "j${System.nanoTime()}@example.invalid"
        val account = UserProfile.newInstance(email, "secret123", "d$email")
        account.firstName = first
        account.lastName = last
        var profile: UserProfile? = null
        Thread {
            login.basemapAPI.register(account)
            profile = login.basemapAPI.doLogin(UserProfile.newInstance(email, "secret123", "d$email"))
        }.apply { start(); join(10_000) }
        return profile!!
    }

    /**
     * A user logged in on the launcher as LoginActivity stores it, holding the picture and home
     * state given (as kept from an earlier session).
     */
    private fun loggedIn(first: String, last: String, picture: String? = null, stateId: String? = null): UserProfile {
        login = launch()
        val profile = newAccount(first, last)
        profile.imageProfileUrl = picture
        profile.stateId = stateId
        login.onSuccessfulLogin(profile)
        Wait.until("the map") { nextClass(login) == MainActivity::class.java.name }
        return profile
    }

    private lateinit var wizardController: org.robolectric.android.controller.ActivityController<JournalSetupActivity>

    /** The wizard as the map starts it, past its intro. */
    private fun wizard(): JournalSetupActivity {
        wizardController = Robolectric.buildActivity(JournalSetupActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), JournalSetupActivity::class.java))
            .setup()
        val journal = wizardController.get()
        Wait.idleFor(50)
        journal.findViewById<Button>(R.id.btnLetsGetStarted).performClick()
        Wait.idleFor(50)
        return journal
    }

    private fun user(profile: UserProfile) = server.findUserById(profile.id.toLong())!!

    /** The wizard of a user whose journal already stored the state list (the journal's presenter loads it). */
    private fun wizardAfterTheJournal(): JournalSetupActivity {
        Thread { login.mDataModel.states.blockingFirst() }.apply { start(); join(10_000) }
        return wizard()
    }

    @Test
    fun nameStepRefusesAShortNameAndSavesAGoodOne() {
        val profile = loggedIn("Test", "User")
        val journal = wizard()
        val form = screen<AddYourNameFragment>(journal)
        type(form, R.id.etFirstName, "A")
        click(form, R.id.btnSaveName)
        assertEquals(journal.getString(R.string.invalid__first_name_characters), ShadowToast.getTextOfLatestToast())

        Wait.idleFor(2_100)
        type(form, R.id.etFirstName, "Ann")
        type(form, R.id.etLastName, "Lee")
        click(form, R.id.btnSaveName)
        screen<AddAProfilePictureFragment>(journal)
        assertEquals("Ann", user(profile).get("firstName").asString)
        assertEquals("Lee", user(profile).get("lastName").asString)
    }

    @Test
    fun pictureFromTheGalleryIsCroppedAndUploaded() {
        val profile = loggedIn("Ann", "Lee")
        val journal = wizard()
        pickAndCropAPicture(journal)
        Wait.until("the uploaded picture") { user(profile).get("photoId")?.asString?.isNotEmpty() == true }
    }

    /** The phone turned while the picture's profile update is on its way back: the turned wizard keeps the picture step, no crash. */
    @Test
    fun turningThePhoneWhileThePictureIsSavedKeepsThePictureStep() {
        val profile = loggedIn("Ann", "Lee")
        val journal = wizard()
        // the network's answers come when the test lets them; a failure in a callback, which ends the app on a phone, is kept
        val network = TestScheduler()
        var crash: Throwable? = null
        RxJavaPlugins.setIoSchedulerHandler { network }
        RxJavaPlugins.setErrorHandler { crash = it }
        try {
            pickAndCropAPicture(journal)
            network.triggerActions()
            Wait.idleFor(50)
            RuntimeEnvironment.setQualifiers("+land")
            wizardController.recreate()
            network.triggerActions()
            Wait.idleFor(50)
            assertTrue(user(profile).get("photoId")?.asString?.isNotEmpty() == true)
            screen<AddAProfilePictureFragment>(wizardController.get())
            assertNull(crash)
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null)
            RxJavaPlugins.setErrorHandler(null)
        }
    }

    /** The gallery's picture picked on the picture step, and the cropper's square of it handed back. */
    private fun pickAndCropAPicture(journal: JournalSetupActivity) {
        val step = screen<AddAProfilePictureFragment>(journal)
        shadowOf(journal.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        click(step, R.id.btnUploadAPhoto)
        val gallery = shadowOf(journal).nextStartedActivityForResult
        assertEquals(1114, gallery.requestCode)

        val photo = File(journal.cacheDir, "picked.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(journal).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Wait.idleFor(50)
        val crop = shadowOf(journal).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        // The cropper needs OpenGL to load its picture, which this host lacks: its answer, a square
        // crop of the picked picture, is handed back as it would give it.
        val cropped = File(journal.cacheDir, "cropped.png")
        cropped.outputStream().use { Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val square = Rect(0, 0, 48, 48)
        val answer = CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(cropped), null, floatArrayOf(), square, 0, Rect(0, 0, 64, 64), 1)
        shadowOf(journal).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, answer))
    }

    @Test
    fun takingAPhotoWithTheCameraDeniedStartsNoCamera() {
        loggedIn("Ann", "Lee")
        val journal = wizard()
        click(screen<AddAProfilePictureFragment>(journal), R.id.btnTakeAPhoto)
        val asked = shadowOf(journal).lastRequestedPermission
        shadowOf(journal.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        journal.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        Wait.idleFor(50)
        assertTrue(generateSequence { shadowOf(journal).nextStartedActivityForResult }.none { it.requestCode == 1113 })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a name wider than its view shows
    fun homeLocationFoundByZipCodeAfterThePictureIsSavedAndTheWizardGoesOn() {
        val profile = loggedIn("Ann", "Lee")
        val friend = newAccount("Bea", "Friend")
        PhoneContacts.email = friend.email
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val journal = wizardAfterTheJournal()
        tap(screen<AddAProfilePictureFragment>(journal).findViewById(R.id.btnSkip))
        val step = screen<AddYourLocationFragment>(journal)
        tap(step.findViewById(R.id.btnSearchByZipCode))
        type(step, R.id.etZipCode, "80202")
        Wait.until("the place of the zip code") { texts(step.findViewById(R.id.tvLocationFoundZipCode)).contains("Denver, Colorado") }
        tap(step.findViewById(R.id.btnSkipZipcodeScreen))
        tap(screen<ImportYourContactsFragment>(journal).findViewById(R.id.btnImportContacts))
        tap(LoginKit.latestDialog()!!.findViewById(R.id.btnYes))
        Wait.until("the city on the server") { user(profile).get("city")?.asString == "Denver" }
        assertEquals("8", user(profile).get("stateId")?.asString)
        val follow = screen<JournalSetupWhoToFollowFragment>(journal)
        Wait.until("the contact in the list") { texts(follow).any { it.contains("Bea") } }
        tap(follow.findViewById(R.id.btnNext))
        val activities = screen<ActivitiesFragment>(journal)
        Wait.until("the activities") { activities.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvActivities).childCount > 0 }
        // A group's choices lie side by side, each whole on screen; the second is picked by touch.
        val choices = activities.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvActivities).getChildAt(0)
            .findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvActivityTypes)
        Wait.until("the group's choices") { choices.childCount > 1 }
        val seen = (0..1).map { Rect().apply { assertTrue(choices.getChildAt(it).getGlobalVisibleRect(this) && width() == choices.getChildAt(it).width) } }
        assertTrue("side by side", seen[0].right <= seen[1].left && seen[0].top == seen[1].top)
        tap(choices.getChildAt(1))
        val picked = (choices.adapter as ActivityTypesAdapter).getItem(1).basemapActivity!!.id.toLong()
        // Each group's names show whole: on one line, as wide as the text, and on the screen, each list scrolled to it.
        val groups = activities.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvActivities)
        for (group in 0 until groups.adapter!!.itemCount) {
            groups.scrollToPosition(group)
            Wait.idleFor(50)
            val names = groups.findViewHolderForAdapterPosition(group)!!.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvActivityTypes)
            for (choice in 0 until names.adapter!!.itemCount) {
                names.scrollToPosition(choice)
                Wait.idleFor(50)
                val name = names.findViewHolderForAdapterPosition(choice)!!.itemView.findViewById<TextView>(R.id.activityTypeName)
                name.requestRectangleOnScreen(Rect(0, 0, name.width, name.height), true)
                Wait.idleFor(50)
                val text = name.text.toString()
                val seen = Rect().also { name.getGlobalVisibleRect(it) }
                assertTrue("$text: ${name.width} px for ${name.paint.measureText(text)}, seen at $seen", text.isNotEmpty()
                        && name.layout.lineCount == 1 && name.layout.getEllipsisCount(0) == 0
                        && name.paint.measureText(text) <= name.width - name.totalPaddingLeft - name.totalPaddingRight
                        && seen.width() == name.width && seen.height() == name.height && seen.bottom <= journal.window.decorView.height)
            }
        }
        tap(activities.findViewById(R.id.btnCreateJournal))
        assertTrue(journal.isFinishing)
        Wait.until("the picked activity followed") { server.getFollowedActivities(profile.id.toLong()) == setOf(picked) }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun homeLocationFromTheCurrentPlaceIsSavedWithItsState() {
        val profile = loggedIn("Ann", "Lee", picture = "file:///avatar.png")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.68; longitude = -111.04; time = System.currentTimeMillis() })
        val journal = wizardAfterTheJournal()
        val step = screen<AddYourLocationFragment>(journal)
        tap(step.findViewById(R.id.btnUseCurrentLocation))
        Wait.idleFor(2_100)
        Wait.until("the place of the phone") { texts(step).contains("Bozeman, Montana") }
        tap(step.findViewById(R.id.btnSkip))
        Wait.until("the state on the server") { user(profile).get("stateId")?.asString == "30" }
        assertEquals("Bozeman", user(profile).get("city")?.asString)
    }

    @Test
    fun declinedContactsGoStraightToActivities() {
        loggedIn("Ann", "Lee", picture = "file:///avatar.png", stateId = "6")
        val journal = wizard()
        click(screen<ImportYourContactsFragment>(journal), R.id.btnImportContacts)
        LoginKit.latestDialog()!!.findViewById<Button>(R.id.btnNo).performClick()
        Wait.idleFor(50)
        assertTrue(LoginKit.dialogTexts().contains(journal.getString(R.string.do_not_want_to)))
        LoginKit.latestDialog()!!.findViewById<Button>(R.id.btnYes).performClick()
        screen<ActivitiesFragment>(journal)
        assertNull(LoginKit.shown<JournalSetupWhoToFollowFragment>(journal))
    }

    /** The phone's address book: one contact, with the email [email]. */
    class PhoneContacts : ContentProvider() {
        companion object {
            var email = ""
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, "data1")).apply {
                if (uri.path!!.contains("contacts") || uri.path!!.contains("emails")) addRow(arrayOf<Any>(1, "Bea Friend", 0, email))
            }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun importedContactWithAnAccountIsFollowed() {
        val profile = loggedIn("Ann", "Lee", picture = "file:///avatar.png", stateId = "6")
        val friend = newAccount("Bea", "Friend")
        PhoneContacts.email = friend.email
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val journal = wizard()
        click(screen<ImportYourContactsFragment>(journal), R.id.btnImportContacts)
        LoginKit.latestDialog()!!.findViewById<Button>(R.id.btnYes).performClick()
        val step = screen<JournalSetupWhoToFollowFragment>(journal)
        Wait.until("the contact in the list") { texts(step).any { it.contains("Bea") } }
        // A followed row offers Unfollow only.
        val row = step.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFriendList).getChildAt(0)
        assertEquals(android.view.View.VISIBLE, row.findViewById<Button>(R.id.buttonUnfollow).visibility)
        assertEquals(android.view.View.GONE, row.findViewById<Button>(R.id.buttonFollow).visibility)
        click(step, R.id.btnUnfollowAll)
        click(step, R.id.btnFollowAll)
        click(step, R.id.btnNext)
        screen<ActivitiesFragment>(journal)
        Wait.until("the follow on the server") { server.isFollowing(profile.id.toLong(), friend.id.toLong()) }
    }

    @Test
    fun chosenActivitiesAreFollowedAndTheJournalIsCreated() {
        val profile = loggedIn("Ann", "Lee", picture = "file:///avatar.png", stateId = "6")
        val journal = wizard()
        click(screen<ImportYourContactsFragment>(journal), R.id.tvSkip)
        val step = screen<ActivitiesFragment>(journal)
        Wait.until("the activities") { step.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvActivities).childCount > 0 }
        click(step, R.id.tvSelectAllDeselectAll)
        click(step, R.id.btnCreateJournal)
        assertTrue(journal.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(journal).resultCode)
        Wait.until("the followed activities") { server.getFollowedActivities(profile.id.toLong()).size > 1 }
        Wait.until("the finished setup") { server.getSetting(profile.id.toLong(), 3)?.contains("1") == true }
    }

    /** A user who started without an account (terms agreed on the launcher), on the map. */
    private fun anonymous(): UserProfile {
        login.onNewAccountClick()
        click(screen<TermsOfUseFragment>(login), R.id.btnAgree)
        Wait.until("the map") { nextClass(login) == MainActivity::class.java.name }
        return login.mDataModel.profile
    }

    @Test
    fun anonymousUserLogsInInsideTheWizardAndIsMerged() {
        login = launch()
        val account = newAccount("Ann", "Lee")
        val anonymous = anonymous()
        val journal = wizard()
        click(screen<SignUpForAFreeAccountFragment>(journal), R.id.tvLogin)
        click(screen<LoginForAFreeAccountFragment>(journal), R.id.btnLoginWithEmail)
        val form = screen<FreeTrialInAppLoginWithEmailFragment>(journal)
        type(form, R.id.etEmail, account.email)
        type(form, R.id.etPassword, "secret123")
        click(form, R.id.btnLogin)
        Wait.until("the wizard's end") { journal.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(journal).resultCode)
        assertEquals(account.email, login.mDataModel.profile.email)
        assertNull(server.findUserById(anonymous.id.toLong()))
    }

    @Test
    fun anonymousUserSignsUpWithEmailInsideTheWizard() {
        login = launch()
        val anonymous = anonymous()
        val journal = wizard()
        click(screen<SignUpForAFreeAccountFragment>(journal), R.id.btnSignUpWithEmail)
        val form = screen<FreeTrialInAppSignUpWithEmailFragment>(journal)
        val email = "s${System.nanoTime()}@example.invalid"
        type(form, R.id.etEmail, email)
        type(form, R.id.etPassword, "secret123")
        type(form, R.id.etPasswordConfirm, "secret123")
        click(form, R.id.btnCreateAccount)
        screen<ProfileSetupFragment>(journal)
        assertEquals(email, login.mDataModel.profile.email)
        assertEquals(email, user(anonymous).get("email").asString)
    }
}

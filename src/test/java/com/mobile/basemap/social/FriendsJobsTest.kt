package com.mobile.basemap.social

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Touch.tap
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.dialogs.BlockDialog
import com.mobile.basemap.dialogs.UnblockDialog
import com.mobile.basemap.fragments.BaseMapSearchFragment
import com.mobile.basemap.fragments.BiographicalInfoFragment
import com.mobile.basemap.fragments.ContactInviteListFragment
import com.mobile.basemap.fragments.EditBioInfoGraphicalFragment
import com.mobile.basemap.fragments.FindAndInviteFragment
import com.mobile.basemap.fragments.FollowersFragment
import com.mobile.basemap.fragments.FollowingFragment
import com.mobile.basemap.fragments.ProfileFragmentContainer
import com.mobile.basemap.social.SocialApp.asMe
import com.mobile.basemap.social.SocialApp.myId
import com.mobile.basemap.social.SocialApp.shown
import com.mobile.basemap.social.SocialApp.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Profile and friends jobs, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FriendsJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** Draws the screen until [done], as the display does: the drawer and pages slide only as it is drawn, and the frame after a slide's last clears its scrim. */
    private fun slid(main: MainActivity, what: String, done: () -> Boolean) {
        val root = main.window.decorView
        fun frame() = root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))).also { Wait.idleFor(100) }
        Wait.until(what) { frame(); done() }
        frame()
    }

    /** The drawer header's avatar, as the user taps it in the drawer the burger opens, once the login refresh has wired it. */
    private fun openProfile(main: MainActivity): ProfileFragmentContainer {
        Wait.until("the drawer header") { main.findViewById<View>(R.id.headerImage)?.hasOnClickListeners() == true }
        val drawer = main.findViewById<DrawerLayout>(R.id.navDrawer)
        tap(main.findViewById(R.id.ivBurger))
        slid(main, "the drawer open") { drawer.isDrawerOpen(Gravity.START) }
        tap(main.findViewById(R.id.headerImage))
        slid(main, "the drawer closed") { !drawer.isDrawerVisible(Gravity.START) }
        return shown<ProfileFragmentContainer>(main)
    }

    private fun me(main: MainActivity) = asMe(main, "GET", "api/v1.0/user/get").asJsonObject

    @Test
    @Config(qualifiers = "w308dp-h668dp-xhdpi")
    fun myProfileShowsMeAndSavesMyBio() {
        val main = SocialApp.startLoggedIn()
        Peer.register().follow(myId(main))
        val profile = openProfile(main)
        assertTrue(texts(profile.view).contains("Test User"))
        Wait.until("my follower counted from the server") { profile.view?.findViewById<TextView>(R.id.tvFollowersCount)?.text.toString() == "1" }

        tap(profile.requireView().findViewById<TabLayout>(R.id.profileTabLayout).getTabAt(1)!!.view)
        tap(shown<BiographicalInfoFragment>(main).requireView().findViewById(R.id.ivPencil))
        val edit = shown<EditBioInfoGraphicalFragment>(main).requireView()
        edit.findViewById<EditText>(R.id.etFirstName).setText("")
        // Each field says what it holds; the emptied first name shows it.
        assertEquals(listOf(R.string.first_name, R.string.last_name, R.string.global_rescue_phone, R.string.email, R.string.city).map(main::getString),
            listOf(R.id.etFirstName, R.id.etLastName, R.id.etPhone, R.id.etEmail, R.id.etCity).map { edit.findViewById<EditText>(it).hint?.toString() })
        edit.findViewById<View>(R.id.btnSaveChanges).performClick()
        SocialApp.idle()
        assertEquals("Test", me(main)["firstName"].asString)

        edit.findViewById<EditText>(R.id.etFirstName).setText("Tess")
        edit.findViewById<EditText>(R.id.etCity).setText("Bozeman")
        edit.findViewById<View>(R.id.btnSaveChanges).performClick()
        Wait.until("the bio on the server") { me(main)["city"]?.asString == "Bozeman" }
        assertEquals("Tess", me(main)["firstName"].asString)
        Wait.until("the saved name on the Bio tab") { texts(shown<BiographicalInfoFragment>(main).view).contains("Tess User") }
    }

    /** My profile's followers count opens the friends hub; the follower's row opens their profile. */
    private fun openFollower(main: MainActivity, name: String): FriendProfileFragment {
        val profile = openProfile(main)
        profile.requireView().findViewById<View>(R.id.tvFollowersCount).performClick()
        shown<TabbedFriendsFragment>(main)
        val followers = shown<FollowersFragment>(main)
        SocialApp.rowWith({ followers.view?.findViewById(R.id.rvFollowers) }, name).performClick()
        return shown<FriendProfileFragment>(main)
    }

    @Test
    fun friendsHubListsMyFollowersAndOpensTheirProfileToFollowBack() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Fay", "Follower")
        peer.follow(myId(main))
        val friend = openFollower(main, "Fay Follower")
        Wait.until("the follow button") { friend.view?.findViewById<View>(R.id.btnFollowUnFollow)?.isEnabled == true }
        friend.requireView().findViewById<View>(R.id.btnFollowUnFollow).performClick()
        Wait.until("following back on the server") { peer.user(myId(main))["followingMe"].asBoolean }
    }

    @Test
    fun aFollowersProfileMenuBlocksThem() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Bo", "Blocked")
        peer.follow(myId(main))
        val menu = openFollower(main, "Bo Blocked").requireView().findViewById<Toolbar>(R.id.toolbar).menu
        assertTrue(menu.findItem(R.id.action_block).isVisible && !menu.findItem(R.id.action_unblock).isVisible)
        menu.performIdentifierAction(R.id.action_block, 0)
        val dialog = shown<BlockDialog>(main).requireView()
        assertEquals("Block Bo Blocked?", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<View>(R.id.btnYes).performClick()
        val blocked = { asMe(main, "GET", "api/v1.0/UserBlock/Get").toString().contains("\"blockedUserId\":${peer.id}") }
        Wait.until("the block on the server", condition = blocked)
        // Unblocking sends one unblock: a block made again before its answer is handled (say from another device) stays.
        menu.performIdentifierAction(R.id.action_unblock, 0)
        shown<UnblockDialog>(main).requireView().findViewById<View>(R.id.btnYes).performClick()
        for (i in 0..1500) if (blocked()) Thread.sleep(20) else break
        asMe(main, "POST", "api/v1.0/UserBlock/Create", peer.id.toString())
        SocialApp.idle()
        Thread.sleep(500)
        SocialApp.idle()
        assertTrue(blocked())
    }

    /** Leaving my following list while it reloads (the app paused) and coming back loads it again. */
    @Test
    fun followingListLoadsAgainAfterAPauseMidLoad() {
        val main = SocialApp.startLoggedIn()
        tap(openProfile(main).requireView().findViewById(R.id.tvFollowingCount))
        val following = shown<FollowingFragment>(main)
        SocialApp.idle()
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${Peer.register("Kai", "Followed").id}")
        following.onRefresh()
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
            following.parentFragmentManager.beginTransaction().setMaxLifecycle(following, state).commitNow()
        SocialApp.rowWith({ following.view?.findViewById(R.id.rvFollowing) }, "Kai Followed")
    }

    /** Scrolled back to the top of my following list, someone I followed meanwhile who sorts first joins the rows above the others. */
    @Test
    fun followingListShowsANewFollowAtItsTop() {
        val main = SocialApp.startLoggedIn()
        val names = (1..9).map { Peer.register("Pat", "Listed$it").also { p -> asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${p.id}") }.fullName }
        tap(openProfile(main).requireView().findViewById(R.id.tvFollowingCount))
        val list = shown<FollowingFragment>(main).requireView().findViewById<RecyclerView>(R.id.rvFollowing)
        Wait.until("my following rows laid out") { Wait.idleFor(50); list.adapter?.itemCount == 9 && list.childCount > 0 }
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${Peer.register("Abe", "Early").id}")
        list.scrollBy(0, 200)
        list.scrollBy(0, -200)
        fun shownNames() = (0 until list.childCount).map { texts(list.getChildAt(it)).last() }
        Wait.until("the new follow on the top row") { Wait.idleFor(50); shownNames().firstOrNull() == "Abe Early" }
        assertEquals((listOf("Abe Early") + names).take(list.childCount), shownNames())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun searchFindsOtherUsersByName() {
        val main = SocialApp.startLoggedIn()
        Peer.register("Sage", "Searchable")
        val profile = openProfile(main)
        tap(profile.requireView().findViewById(R.id.tvFollowingCount))
        val tabs = shown<TabbedFriendsFragment>(main).requireView().findViewById<TabLayout>(R.id.tab_layout)
        tap((0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == main.getString(R.string.find_and_invite) }.view)
        val find = shown<FindAndInviteFragment>(main).requireView().findViewById<View>(R.id.rlSearchBasemap)
        slid(main, "the find-and-invite page in") { IntArray(2).also { find.getLocationInWindow(it) }[0] == 0 }
        tap(find)
        val search = shown<BaseMapSearchFragment>(main)
        // The empty search field says what it is for.
        assertEquals(main.getString(R.string.fragment_global_data_search), search.requireView().findViewById<EditText>(R.id.etSearch).run { hint.takeIf { text.isEmpty() && isShown }?.toString() })
        search.requireView().findViewById<EditText>(R.id.etSearch).setText("Searchable")
        SocialApp.rowWith({ search.view?.findViewById(R.id.rvFriendList) }, "Sage Searchable")

        // A name sixteen people share: the field and Exit stay whole on the screen above the results, which scroll.
        repeat(16) { Peer.register("Pat", "Sixteen") }
        val field = search.requireView().findViewById<EditText>(R.id.etSearch)
        val list = search.requireView().findViewById<RecyclerView>(R.id.rvFriendList)
        field.setText("Sixteen")
        Wait.until("sixteen rows") { Wait.idleFor(50); list.adapter?.itemCount == 16 && list.childCount > 0 }
        fun whole(v: View) = Rect().let { v.getGlobalVisibleRect(it) && v.height > 0 && it.height() == v.height }
        fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
        val exit = search.requireView().findViewById<View>(R.id.ivExit)
        assertTrue("the field and Exit whole on the screen", whole(field) && whole(exit))
        assertTrue("the list below them, scrolling", top(exit) >= top(field) + field.height && top(list) >= top(exit) + exit.height && list.canScrollVertically(1))
        tap(field)
        assertTrue("the field takes the touch", field.hasFocus())
        field.setText("Searchable")
        SocialApp.rowWith({ list }, "Sage Searchable")
    }

    @Test
    fun inviteAFriendWithoutProToUpgradeOnce() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Uma", "Basic")
        peer.follow(myId(main))
        val invite = openFollower(main, "Uma Basic").requireView().findViewById<TextView>(R.id.tvShareLocationUpgrade)
        Wait.until("the invite link") { invite.text.contains("INVITE FRIEND TO UPGRADE") }
        invite.performClick()
        assertTrue("a second tap sends nothing", !invite.hasOnClickListeners())
        SocialApp.runDownloads()
        val sent = peer.call("GET", "api/v1.0/Notification/Get").toString()
        assertTrue(sent, sent.contains("\"messageTypeId\":7") && sent.contains("Test User invites you to upgrade"))
    }

    /** The friends hub's find-and-invite page, as my profile's following count leads to it. */
    private fun findAndInvite(main: MainActivity): FindAndInviteFragment {
        openProfile(main).requireView().findViewById<View>(R.id.tvFollowingCount).performClick()
        shown<TabbedFriendsFragment>(main).findAndInviteFriends()
        return shown<FindAndInviteFragment>(main)
    }

    @Test
    fun myContactsOnTheAppCanBeFollowedAndTheOthersInvited() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Cory", "Contact")
        PhoneContacts.install(PhoneContacts.Person("Cory C", email = peer.email), PhoneContacts.Person("Dana Phone", phone = "+15550100"))
        shadowOf(SocialApp.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        findAndInvite(main).requireView().findViewById<View>(R.id.rlImportContacts).performClick()
        val contacts = shown<ContactInviteListFragment>(main)
        val list = { contacts.view?.findViewById<RecyclerView>(R.id.rvFriendList) }
        SocialApp.rowWith(list, "Cory Contact").findViewById<View>(R.id.btnFollow).performClick()
        Wait.until("following the contact on the server") { peer.user(myId(main))["followingMe"].asBoolean }

        SocialApp.rowWith(list, "Dana Phone").findViewById<View>(R.id.btnContactInviteMessaging).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("https://app.mapshare.example"))
    }

    @Test
    fun contactsWithoutAppUsersAreListedUnderTheInviteHeader() {
        val main = SocialApp.startLoggedIn()
        PhoneContacts.install(PhoneContacts.Person("Gil Phone", phone = "+15550102"))
        shadowOf(SocialApp.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        findAndInvite(main).requireView().findViewById<View>(R.id.rlImportContacts).performClick()
        val contacts = shown<ContactInviteListFragment>(main)
        Wait.until("the contact list") { contacts.mAdapter != null }
        assertTrue(contacts.mAdapter!!.data.first() is Array<*>)
    }

    @Test
    fun contactsStayUnreadWhenTheirPermissionIsRefused() {
        val main = SocialApp.startLoggedIn()
        PhoneContacts.install(PhoneContacts.Person("Eve Private", phone = "+15550101"))
        findAndInvite(main).requireView().findViewById<View>(R.id.rlImportContacts).performClick()
        val contacts = shown<ContactInviteListFragment>(main)
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        contacts.onRequestPermissionsResult(ContactInviteListFragment.PERMISSIONS_REQUEST_READ_CONTACTS,
            arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        SocialApp.idleFor(500)
        assertEquals(null, contacts.mAdapter)
        assertTrue(texts(contacts.view).contains(main.getString(R.string.contacts_permission_denied)))
    }

    /** A friend sharing their location with the user, who shares with them, has a pin there on the map when it starts. */
    @Test
    fun aSharingFriendsPinIsOnTheMapAtStart() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Sam", "Sharer")
        peer.follow(myId(main))
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        peer.call("POST", "api/v1.0/location/AddShare?friendId=${myId(main)}&latitude=44.3&longitude=-110.4")
        // The user switched on sharing with this friend earlier (the friends hub keeps that on the phone).
        main.dataModel.saveUserAsSharingWith(true, com.mobile.basemap.datamodel.BaseMapUser().apply { remoteId = peer.id })

        val again = SocialApp.showMain(main.intent)
        @Suppress("UNCHECKED_CAST")
        val pins = com.mobile.basemap.map.GoogleMapWrapper::class.java.getDeclaredField("hmUserMarkers")
            .apply { isAccessible = true }.get(again.mapWrapper) as Map<Long, com.google.android.gms.maps.model.Marker>
        Wait.until("the friend's pin on the map") { SocialApp.idle(); pins.containsKey(peer.id) }
        assertEquals(44.3, pins[peer.id]!!.position.latitude, 1e-6)
        assertEquals(-110.4, pins[peer.id]!!.position.longitude, 1e-6)
    }
}

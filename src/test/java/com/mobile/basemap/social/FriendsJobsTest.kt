package com.mobile.basemap.social

import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.FriendProfileFragment
import com.mobile.basemap.activities.TabbedFriendsFragment
import com.mobile.basemap.fragments.BaseMapSearchFragment
import com.mobile.basemap.fragments.BiographicalInfoFragment
import com.mobile.basemap.fragments.EditBioInfoGraphicalFragment
import com.mobile.basemap.fragments.FindAndInviteFragment
import com.mobile.basemap.fragments.FollowersFragment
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

/** Issue 8, profile and friends jobs K1-K7, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FriendsJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    /** The drawer header's avatar, as the user taps it once the login refresh has wired it. */
    private fun openProfile(main: MainActivity): ProfileFragmentContainer {
        Wait.until("the drawer header") { main.findViewById<View>(R.id.headerImage)?.hasOnClickListeners() == true }
        main.findViewById<View>(R.id.headerImage)!!.performClick()
        return shown<ProfileFragmentContainer>(main)
    }

    private fun me(main: MainActivity) = asMe(main, "GET", "api/v1.0/user/get").asJsonObject

    @Test
    fun myProfileShowsMeAndSavesMyBio() {
        val main = SocialApp.startLoggedIn()
        val profile = openProfile(main)
        assertTrue(texts(profile.view).contains("Test User"))

        profile.requireView().findViewById<TabLayout>(R.id.profileTabLayout).getTabAt(1)!!.select()
        shown<BiographicalInfoFragment>(main).requireView().findViewById<View>(R.id.ivPencil).performClick()
        val edit = shown<EditBioInfoGraphicalFragment>(main).requireView()
        edit.findViewById<EditText>(R.id.etFirstName).setText("")
        edit.findViewById<View>(R.id.btnSaveChanges).performClick()
        SocialApp.idle()
        assertEquals("Test", me(main)["firstName"].asString)

        edit.findViewById<EditText>(R.id.etFirstName).setText("Tess")
        edit.findViewById<EditText>(R.id.etCity).setText("Bozeman")
        edit.findViewById<View>(R.id.btnSaveChanges).performClick()
        Wait.until("the bio on the server") { me(main)["city"]?.asString == "Bozeman" }
        assertEquals("Tess", me(main)["firstName"].asString)
    }

    @Test
    fun friendsHubListsMyFollowersAndOpensTheirProfileToFollowBack() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register("Fay", "Follower")
        peer.follow(myId(main))
        val profile = openProfile(main)
        profile.requireView().findViewById<View>(R.id.tvFollowersCount).performClick()
        shown<TabbedFriendsFragment>(main)
        val followers = shown<FollowersFragment>(main)
        val row = SocialApp.rowWith({ followers.view?.findViewById(R.id.rvFollowers) }, "Fay Follower")

        row.performClick()
        val friend = shown<FriendProfileFragment>(main)
        Wait.until("the follow button") { friend.view?.findViewById<View>(R.id.btnFollowUnFollow)?.isEnabled == true }
        friend.requireView().findViewById<View>(R.id.btnFollowUnFollow).performClick()
        Wait.until("following back on the server") { peer.user(myId(main))["followingMe"].asBoolean }
    }

    @Test
    fun searchFindsOtherUsersByName() {
        val main = SocialApp.startLoggedIn()
        Peer.register("Sage", "Searchable")
        val profile = openProfile(main)
        profile.requireView().findViewById<View>(R.id.tvFollowingCount).performClick()
        val hub = shown<TabbedFriendsFragment>(main)
        hub.findAndInviteFriends()
        shown<FindAndInviteFragment>(main).requireView().findViewById<View>(R.id.rlSearchBasemap).performClick()
        val search = shown<BaseMapSearchFragment>(main)
        search.requireView().findViewById<EditText>(R.id.etSearch).setText("Searchable")
        SocialApp.rowWith({ search.view?.findViewById(R.id.rvFriendList) }, "Sage Searchable")
    }
}

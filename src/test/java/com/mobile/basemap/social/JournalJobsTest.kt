package com.mobile.basemap.social

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.R
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.ActivityLogContainerFragment
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.social.SocialApp.asMe
import com.mobile.basemap.social.SocialApp.myId
import com.mobile.basemap.social.SocialApp.shown
import com.mobile.basemap.social.SocialApp.texts
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 8, journal jobs J1-J9, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class JournalJobsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            TestBackend.start()
        }
    }

    @Test
    fun journalFeedShowsPostsOfPeopleIFollow() {
        val main = SocialApp.startLoggedIn()
        val peer = Peer.register()
        asMe(main, "POST", "api/v3.0/UserFollowing/Follow?followUserId=${peer.id}")
        peer.postMarker("Elk at dawn")

        main.findViewById<View>(R.id.nav_journal).performClick()
        SocialApp.idleFor(200)
        shown<ActivityLogContainerFragment>(main)
        val feed = shown<ActivityLogFragment>(main)
        val row = SocialApp.rowWith({ feed.view?.findViewById(R.id.rvLogs) }, "Elk at dawn")
        assertTrue(texts(row).any { it.contains(peer.fullName) })
    }
}

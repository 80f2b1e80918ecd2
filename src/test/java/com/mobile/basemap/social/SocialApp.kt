package com.mobile.basemap.social

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.Session
import com.mobile.basemap.Wait
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.services.DownLoadService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The app as its user reaches it: launcher, login against the backend stand-in, the map screen. */
object SocialApp {
    val app: BaseMap get() = RuntimeEnvironment.getApplication() as BaseMap

    private val installed = java.util.WeakHashMap<BaseMap, Boolean>()

    /**
     * Android creates the manifest's content providers when the process starts, before the app's
     * code runs (FirebaseInitProvider and FacebookInitProvider set their SDKs up there);
     * Robolectric creates them only on first use, so that start-up step is taken here.
     */
    fun installProviders() {
        if (installed.put(app, true) != null) return
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (p in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(p.name) as Class<ContentProvider>).create(p)
        }
    }

    /** Starts the launcher as Android does; [intent] (e.g. a VIEW link) replaces the plain launch. */
    fun launch(intent: Intent? = null): LoginActivity {
        installProviders()
        val launch = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
    }

    /**
     * A new user logs in on the first screen and lands on the map. With [journalReady] the user has
     * also been through journal setup and accepted the code of conduct, as JournalSetupActivity and
     * the journal's dialog leave them.
     */
    fun startLoggedIn(journalReady: Boolean = true): MainActivity {
        val login = launch()
        val profile = Session.newUser(login.basemapAPI)
        // the login screen keeps the typed password on the profile it hands on (MainActivity logs in again with it)
        profile.password = "secret123"
        token = profile.accessToken.token
        login.onSuccessfulLogin(profile)
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return showMain(next, journalReady)
    }

    /**
     * Opens [link] as Android does (the launcher activity's VIEW filter) for the user already
     * logged in, and shows the map screen it hands the link to.
     */
    fun openLink(link: Uri): MainActivity = showMain(handedLink(link))

    /** Opens [link] through the launcher, as [openLink] does, and gives the intent it hands to the map screen. */
    fun handedLink(link: Uri): Intent {
        val view = Intent(Intent.ACTION_VIEW, link)
        assertEquals(LoginActivity::class.java.name, app.packageManager.resolveActivity(view, 0)?.activityInfo?.name)
        launch(view)
        var next: Intent? = null
        Wait.until("the link handed to the map screen") {
            idleFor(500)
            var i = shadowOf(app).nextStartedActivity
            while (i != null && i.data != link) i = shadowOf(app).nextStartedActivity
            next = i
            next != null
        }
        return next!!
    }

    fun showMain(intent: Intent, journalReady: Boolean = true): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Wait.until("the map") { main.mapWrapper != null }
        if (journalReady) {
            main.dataModel.saveJournalSetupState(true)
            main.dataModel.saveCodeOfConductAccepted(true)
        }
        return main
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Whether the map's camera is centred on [lat], [lng]. */
    fun cameraAt(main: MainActivity, lat: Double, lng: Double): Boolean {
        val target = main.mGoogleMap?.cameraPosition?.target ?: return false
        return Math.abs(target.latitude - lat) < 1e-3 && Math.abs(target.longitude - lng) < 1e-3
    }

    /** Lets [ms] of the app's own timers pass on the main looper. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    fun myId(main: MainActivity): Long = main.dataModel.profile.id.toLong()

    /** The access token the backend issued at the last login of [startLoggedIn]. */
    var token: String = ""

    fun myToken(@Suppress("UNUSED_PARAMETER") main: MainActivity): String = token

    /** As the user under test, straight to the stand-in (to seed or read server state). */
    fun asMe(main: MainActivity, method: String, path: String, body: String? = null) =
        Peer.http(method, path, myToken(main), body)

    /** Runs the sync service MainActivity.triggerSync starts, as Android would run it. */
    fun sync(main: MainActivity) {
        BasemapSyncService::class.java.getDeclaredField("syncAdapter").apply { isAccessible = true }.set(null, null)
        BaseMap.isSyncInProgress = false
        main.triggerSync()
        var started = shadowOf(app).nextStartedService
        while (started != null && started.component?.className != BasemapSyncService::class.java.name) {
            started = shadowOf(app).nextStartedService
        }
        Robolectric.buildIntentService(BasemapSyncService::class.java, started).create().handleIntent()
    }

    /** Runs the app's pending DownLoadService work (queued tasks such as a push or a location share) as Android would. */
    fun runDownloads() {
        while (true) {
            val started = shadowOf(app).nextStartedService ?: return
            if (started.component?.className == DownLoadService::class.java.name) {
                Robolectric.buildIntentService(DownLoadService::class.java, started).create().handleIntent()
            }
        }
    }

    /** Every fragment now added to [activity], children included. */
    fun fragments(activity: FragmentActivity): List<Fragment> {
        val out = ArrayList<Fragment>()
        fun walk(list: List<Fragment>) {
            for (f in list) {
                out.add(f)
                if (f.isAdded) walk(f.childFragmentManager.fragments)
            }
        }
        walk(activity.supportFragmentManager.fragments)
        return out
    }

    inline fun <reified T : Fragment> shown(activity: FragmentActivity, what: String = T::class.java.simpleName): T {
        var found: T? = null
        Wait.until(what) {
            found = fragments(activity).filterIsInstance<T>().firstOrNull { it.isAdded && it.view != null }
            found != null
        }
        return found!!
    }

    /** The texts of the visible text views under [view]. */
    fun texts(view: View?): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        view?.let { walk(it) }
        return out
    }

    /** Builds and binds the row at [position] with the list's own adapter (Robolectric lays out no rows here). */
    @Suppress("UNCHECKED_CAST")
    fun row(list: RecyclerView, position: Int): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** The list's first row that shows [text], once the list has it. */
    fun rowWith(list: () -> RecyclerView?, text: String): View {
        var found: View? = null
        Wait.until("a row showing \"$text\"") {
            val rv = list()
            val n = rv?.adapter?.itemCount ?: 0
            found = (0 until n).asSequence().map { row(rv!!, it) }.firstOrNull { r -> texts(r).any { it.contains(text) } }
            found != null
        }
        return found!!
    }
}

package com.mobile.basemap.geardrop

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.DataSynchronization.BasemapSyncService
import com.mobile.basemap.MainActivity
import com.mobile.basemap.TestBackend
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** The app as a user reaches it: the launcher's LoginActivity, a login, then the map screen. */
internal object App {
    private val count = AtomicInteger()
    private val app get() = RuntimeEnvironment.getApplication() as BaseMap

    /**
     * Starts the backend stand-in. Retrofit picks its platform once, by the VM name: on Android
     * ("Dalvik") it answers enqueued calls on the main thread, as the app's screens expect; it is
     * settled here as on Android, and the name put back at once.
     */
    fun start() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, App::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        TestBackend.start()
    }

    /** A new account on the backend stand-in, registered and logged in through the app's API. */
    fun newUser(api: BasemapAPI): UserProfile {
        val email = "geardrop${System.nanoTime()}_${count.incrementAndGet()}@example.invalid"
        // A device of its own: the backend grants one free trial per device.
        val device = "device-gd-${System.nanoTime()}"
        val request = UserProfile.newInstance(email, "secret123", device)
        request.firstName = "Gear"
        request.lastName = "Tester"
        var profile: UserProfile? = null
        val worker = Thread {
            api.register(request)
            profile = api.doLogin(UserProfile.newInstance(email, "secret123", device))
        }
        worker.start()
        worker.join(10_000)
        return profile?.also { it.password = "secret123" } ?: throw AssertionError("login against the backend stand-in failed")
    }

    /** Launcher → LoginActivity → a successful login → MainActivity, with the first sync run. */
    fun mainScreen(): MainActivity = mainController().get()

    fun mainController(): ActivityController<MainActivity> {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        login.onSuccessfulLogin(newUser(login.basemapAPI))
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        Wait.until("the map") { controller.get().mapWrapper != null }
        sync()
        return controller
    }

    /** The launcher's "use the app without an account": a device login, finished as an anonymous account, then the map. */
    fun anonymousMainScreen(): MainActivity = anonymousMainController().get()

    fun anonymousMainController(): ActivityController<MainActivity> {
        val login = Robolectric.buildActivity(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        var anonymous: UserProfile? = null
        login.basemapAPI.doDeviceLogin(UserProfile.newInstance("hi", "", "anonymous-${System.nanoTime()}"), object : BasemapAPI.Listener {
            override fun onApiPostExecute(result: Any) { anonymous = result as UserProfile }
            override fun onApiError(error: BasemapError) = throw AssertionError(error.message)
        })
        Wait.until("the device login") { anonymous != null }
        login.createAccountFinished(anonymous, true)
        Wait.until("the map") { shadowOf(login).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
    }

    /** Runs the sync service the app started (MainActivity.triggerSync), on the worker as the IntentService would. */
    fun sync() {
        BasemapSyncService::class.java.getDeclaredField("syncAdapter").apply { isAccessible = true }.set(null, null)
        app.startService(Intent(app.applicationContext, BasemapSyncService::class.java))
        runStartedService(BasemapSyncService::class.java)
    }

    /** Runs what is due on the main looper now. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs, as its IntentService would, the last start of [service] the app asked for. */
    fun <T : android.app.IntentService> runStartedService(service: Class<T>) {
        var started = shadowOf(app).nextStartedService
        while (started != null && started.component?.className != service.name) started = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(service, started!!).create().handleIntent()
        settle()
    }

    fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
    }

    /** The last shown dialog of that type, once it shows. */
    fun <T : Dialog> shown(type: Class<T>): T {
        var found: T? = null
        Wait.until("a ${type.simpleName}") {
            found = ShadowDialog.getShownDialogs().filterIsInstance(type).lastOrNull { it.isShowing }
            found != null
        }
        return found!!
    }

    /** The first activity [from] has started since last asked that matches [wanted]; earlier ones are passed over. */
    fun started(from: android.app.Activity, wanted: (Intent) -> Boolean): Intent {
        var next = shadowOf(from).nextStartedActivity
        while (next != null && !wanted(next)) next = shadowOf(from).nextStartedActivity
        return next ?: throw AssertionError("no such activity started")
    }

    /** Builds and binds the row at [position] with the list's own adapter. */
    @Suppress("UNCHECKED_CAST")
    fun row(list: RecyclerView, position: Int): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }
}

package com.mobile.basemap.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.mobile.basemap.Wait
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.fragments.SignUpFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Small steps the login tests share: starting the app, finding what is on screen, typing. */
object LoginKit {

    /** A device of its own per test: the backend knows devices by ANDROID_ID across tests. */
    fun newDevice() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "dev${System.nanoTime()}")
    }

    /** The manifest's launcher, past the three-second splash, on the first sign-up screen. */
    fun launch(newDevice: Boolean = true): LoginActivity {
        if (newDevice) newDevice()
        forgetSnackbars()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        Wait.idleFor(3_500)
        Wait.until("the sign-up screen") { shown<SignUpFragment>(login) != null }
        return login
    }

    /**
     * Robolectric drops the last test's pending messages, so Material's SnackbarManager keeps that
     * test's snackbar, whose timeout never comes, as the one showing, and queues this test's behind
     * it: whether this one shows then hangs on a finished activity's view and on when the JVM
     * collects it. Each launch starts with no snackbar showing or queued.
     */
    private fun forgetSnackbars() {
        val manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
        val instance = manager.getDeclaredMethod("getInstance").apply { isAccessible = true }.invoke(null)
        listOf("currentSnackbar", "nextSnackbar").forEach { manager.getDeclaredField(it).apply { isAccessible = true }.set(instance, null) }
    }

    inline fun <reified T : Fragment> shown(activity: FragmentActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isResumed && it.view != null }

    /** Waits for the fragment, lets its bindings run, and gives its view. */
    inline fun <reified T : Fragment> screen(activity: FragmentActivity): View {
        Wait.until(T::class.java.simpleName) { shown<T>(activity) != null }
        Wait.idleFor(50)
        return shown<T>(activity)!!.requireView()
    }

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        Wait.idleFor(50)
    }

    fun type(root: View, id: Int, text: String) {
        root.findViewById<EditText>(id).setText(text)
    }

    fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun buttons(view: View): List<android.widget.Button> = when (view) {
        is android.widget.Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** True when [text] is shown in the activity's window (screens and snackbars). */
    fun onScreen(activity: FragmentActivity, text: String) = texts(activity.window.decorView).contains(text)

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> = latestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()

    fun pressDialogButton(which: Int) {
        (latestDialog() as AlertDialog).getButton(which).performClick()
        Wait.idleFor(50)
    }

    /** The class of the next screen the activity started, without taking it off the list. */
    fun next(activity: FragmentActivity): Intent? = shadowOf(activity).peekNextStartedActivity()

    fun nextClass(activity: FragmentActivity): String? = next(activity)?.component?.className

    /** Nothing the activity started is the map. */
    fun assertNoMap(activity: FragmentActivity) {
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
        org.junit.Assert.assertFalse(started.toString(), started.contains(com.mobile.basemap.MainActivity::class.java.name))
    }
}

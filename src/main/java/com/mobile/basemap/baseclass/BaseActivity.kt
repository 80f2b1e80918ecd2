/*
 * Gives every screen activity shared setup and lifecycle guards. onCreate builds the dialog
 * manager, helper and data controller, and turns off autofill for the whole window. onResume and
 * onPause flip a paused flag and report foreground or background state to BaseMap. Back-stack pops
 * and dialog shows act only when the activity is not paused and isActivityLive holds, so they are
 * skipped while it is paused, finishing, destroyed or being recreated. mSavedState is set by
 * onSaveInstanceState and cleared by the next onResume, so isSavedState tells whether state has
 * been saved since the last resume.
 */
package com.mobile.basemap.baseclass

import android.app.AlertDialog
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.mobile.basemap.BaseMap
import com.mobile.basemap.common.AlertDialogManager
import com.mobile.basemap.common.DialogManager
import com.mobile.basemap.common.GlobalMethods
import com.mobile.basemap.datamodel.DataController
import com.mobile.basemap.fragments.ProfileFragmentContainer

@Suppress("unused")
abstract class BaseActivity : AppCompatActivity(),
    ProfileFragmentContainer.ProfileFragmentContainerListener {

    /**
     * True from onSaveInstanceState until the next onResume, and read through isSavedState.
     */
    var mSavedState: Boolean = false
    private var globalMethods: GlobalMethods? = null
    private var cacheController: DataController? = null
    var dialogManager: DialogManager? = null
    private var isActivityPaused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialogManager = DialogManager(this)

        globalMethods = GlobalMethods()
        cacheController = DataController(applicationContext)
        disableAutoFill()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSavedState = true
    }

    private fun disableAutoFill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NO_EXCLUDE_DESCENDANTS on the decor view keeps the root and every child view out of
            // autofill; below API 26 (O) nothing is changed.
            window?.decorView?.importantForAutofill =
                View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
    }

    protected fun getAlertDialogManager(): AlertDialogManager? {
        return dialogManager?.getAlertDialogManager()
    }

    fun showBusyProgress() {
        // Guarded only by isFinishing, while the String overload also skips during destruction and
        // configuration changes.
        if (!isFinishing) {
            dialogManager?.showBusyProgress()
        }
    }

    override fun showBusyProgress(message: String) {
        if (!isActivityLive) return
        dialogManager?.showBusyProgress(message)
    }

    override fun hideBusyProgress() {
        dialogManager?.hideBusyProgress()
    }

    override fun onResume() {
        super.onResume()
        BaseMap.isBackgrounded(false)
        isActivityPaused = false
        mSavedState = false
    }

    override fun onPause() {
        super.onPause()
        BaseMap.isBackgrounded(true)
        isActivityPaused = true
    }

    val isActivityLive: Boolean
        get() {
            // False while destroyed, finishing or recreating for a configuration change; the
            // paused state is not part of this and is checked separately by callers.
            return !isDestroyed && !isFinishing && !isChangingConfigurations
        }

    fun isSavedState(): Boolean {
        return mSavedState
    }

    fun popBackStackFragmentInclusive() {
        if (!isActivityPaused && isActivityLive) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, emptying the back stack.
            supportFragmentManager
                .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    fun popBackStackFragment() {
        if (!isActivityPaused && isActivityLive) {
            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Blocks the calling thread; an interrupt is caught and printed, so the call returns early
     * without rethrowing.
     */
    fun sleep(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        }

    }

    fun safeShowDialog(dialog: Dialog) {
        if (!isActivityPaused && isActivityLive) {
            dialog.show()
        }
    }

    fun safeShowDialog(alertDialog: AlertDialog?) {
        // A null dialog is ignored.
        if (alertDialog == null) return
        if (!isActivityPaused && isActivityLive) {
            alertDialog.show()
        }
    }

    /**
     * Required by ProfileFragmentContainerListener; it does nothing here unless a subclass
     * overrides it.
     */
    override fun logOut() {
    }


}

/*
 * Supplies fragments with the same helpers that the activity base creates. onCreate builds a
 * DialogManager, GlobalMethods and DataController from the fragment's context. The progress
 * methods forward to that dialog manager with no lifecycle checks. onAttach keeps the host when it
 * is an Activity, and setTitle forwards a non-null title only when the host is a MainActivity.
 */
package com.mobile.basemap.baseclass

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.mobile.basemap.MainActivity
import com.mobile.basemap.common.AlertDialogManager
import com.mobile.basemap.common.DialogManager
import com.mobile.basemap.common.GlobalMethods
import com.mobile.basemap.datamodel.DataController

@Suppress("unused")
open class BaseFragment : Fragment() {

    protected var mContext: Context? = null
    private var mActivity: FragmentActivity? = null
    var dialogManager: DialogManager? = null
    protected var cacheController: DataController? = null
    protected var globalMethods: GlobalMethods? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after onAttach, so context here is the attached host's context.
        dialogManager = DialogManager(context)

        globalMethods = GlobalMethods()
        mContext = context
        cacheController = DataController(mContext)
    }

    protected fun getAlertDialogManager(): AlertDialogManager? {
        return dialogManager?.getAlertDialogManager()
    }

    protected fun showBusyProgress() {
        dialogManager?.showBusyProgress()
    }

    protected fun showBusyProgress(title: String?) {
        dialogManager?.showBusyProgress(title)
    }

    protected fun hideBusyProgress() {
        dialogManager?.hideBusyProgress()
    }

    protected fun setTitle(title: String?) {
        // A null title, or a host that is not a MainActivity, leaves the action bar untouched.
        if (title != null) {
            (activity as? MainActivity)?.setActionBarTitle(title)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that is not an Activity leaves mActivity unchanged.
        if (context is Activity)
            mActivity = context as FragmentActivity
    }
}

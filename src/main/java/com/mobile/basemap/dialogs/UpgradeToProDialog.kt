/*
 * Asks the user to either upgrade to a paid plan or wait. When they choose to upgrade, it passes
 * the plan duration supplied through newInstance back to the hosting context's Listener. onCreate
 * reads only the system UI flags. The plan duration is read from the arguments later, in
 * onViewCreated, and the click handler depends on it being set by then.
 */
package com.mobile.basemap.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration

class UpgradeToProDialog : DialogFragment(), View.OnClickListener {

    private var mListener: Listener? = null

    private var mSystemVisibility: Int = NO_SYSTEM_VISIBILITY

    private var mSubscriptionPlanDuration: SubscriptionPlanDuration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.basemap_dialog_white)

        arguments?.let {
            val systemVisibility =
                it.getInt(ARG_SYSTEM_VISIBILITY)
            mSystemVisibility = systemVisibility
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_upgrade_to_pro_dialog, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when newInstance received null. In that case the upgrade button dismisses without
        // any callback.
        mSubscriptionPlanDuration =
            arguments?.getParcelable(ARG_SUBS_PLAN_DURATION)

        requireView().findViewById<Button>(R.id.btnIWillWait)
            .setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnUpgradeToPro)
            .setOnClickListener(this)

        if (mSystemVisibility != NO_SYSTEM_VISIBILITY) {
            view.systemUiVisibility = mSystemVisibility
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement Listener, because this cast throws for any non-null
        // context that does not.
        mListener = context as Listener?
    }

    override fun onClick(v: View) {
        // Only the two bound buttons are handled. The wait button always notifies the listener
        // before dismissing.
        when (v.id) {
            R.id.btnUpgradeToPro -> {
                mSubscriptionPlanDuration?.let { mListener?.onConfirmationUpgrade(it) }
                dialog?.dismiss()
            }
            R.id.btnIWillWait -> {
                mListener?.onConfirmationIllWait()
                dialog?.dismiss()
            }
        }
    }

    interface Listener {
        fun onConfirmationUpgrade(subscriptionPlanDuration: SubscriptionPlanDuration)
        fun onConfirmationIllWait()
    }

    companion object {
        const val TAG: String = "UpgradeToProDialog"

        const val ARG_SYSTEM_VISIBILITY: String = "arg_system_visibility"
        const val ARG_SUBS_PLAN_DURATION: String = "arg_subs_plan_duration"

        const val NO_SYSTEM_VISIBILITY: Int = -1

        /**
         * The plan duration travels in the bundle as a Parcelable, so it is kept along with the
         * system UI flags whenever the dialog is rebuilt from its arguments.
         */
        fun newInstance(
            systemVisibility: Int,
            subscriptionPlanDuration: SubscriptionPlanDuration?,
        ): UpgradeToProDialog {
            val dialog =
                UpgradeToProDialog()
            val args = Bundle()
            args.putInt(ARG_SYSTEM_VISIBILITY, systemVisibility)
            args.putParcelable(ARG_SUBS_PLAN_DURATION, subscriptionPlanDuration)
            dialog.arguments = args
            return dialog
        }
    }
}

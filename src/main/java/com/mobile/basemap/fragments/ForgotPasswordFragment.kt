/*
 * Shows the forgot-password screen and reacts to the reset request made through LoginViewModel.
 * onAttach records which of three host listener types the context implements. onCreateView uses
 * that to pick the free-trial layout or the standard one, and binds a new LoginViewModel that
 * reports back through this fragment's LoginListener callbacks. onPreLogin shows a busy indicator,
 * and an error or success hides it and shows a dialog. On success, that dialog's button hands
 * control back to the host through whichever listener was recorded.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.databinding.FragmentForgotPasswordBinding
import com.mobile.basemap.databinding.FragmentForgotPasswordFreeTrialBinding
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.fragments.journalSetupFragments.FreeTrialInAppLoginWithEmailFragment
import com.mobile.basemap.setSafeOnClickListener

class ForgotPasswordFragment : BaseFragment(), LoginViewModel.LoginListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout depends on freeTrialListener, which onAttach has already set because attach
        // comes before view creation; a host that matched an earlier branch in onAttach gets the
        // standard layout.
        val binding = if (freeTrialListener != null) {
            val binding =
                DataBindingUtil.inflate<FragmentForgotPasswordFreeTrialBinding>(
                    inflater,
                    R.layout.fragment_forgot_password_free_trial, container, false
                )

            // With no activity, no view model is bound and the back arrow gets no click handler.
            activity?.let { activity ->
                // pass on our listener to the appropriate view model instance
                binding.viewModel = LoginViewModel(activity.applicationContext, this)

                // The back arrow is looked up by id and skipped if the layout lacks it; tapping it
                // pops the activity's back stack.
                binding.root.findViewById<ImageView>(R.id.ivBackArrow)?.let {
                    it.setSafeOnClickListener {
                        activity.supportFragmentManager.popBackStack()
                    }
                }
            }
            binding
        } else {
            val binding = DataBindingUtil.inflate<FragmentForgotPasswordBinding>(
                inflater,
                R.layout.fragment_forgot_password, container, false
            )

            activity?.let { activity ->
                // pass on our listener to the appropriate view model instance
                binding.viewModel = LoginViewModel(activity.applicationContext, this)

                binding.root.findViewById<ImageView>(R.id.ivBackArrow)?.let {
                    it.setSafeOnClickListener { activity.supportFragmentManager.popBackStack() }
                }
            }
            binding
        }
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only the first matching interface is stored, checked in this order, so a context
        // implementing several keeps just the earliest; a context implementing none fails
        // attachment with a RuntimeException.
        when (context) {
            is LoginByEmailFragment.LoginByEmailFragmentListener -> {
                listener = context
            }
            is LoginByEmailModeFragment.Listener -> {
                modeListener = context
            }
            is FreeTrialInAppLoginWithEmailFragment.Listener -> {
                freeTrialListener = context
            }
            else ->
                throw RuntimeException("$context must implement LoginFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * At most one of these three is set by onAttach, and it decides both the layout and who is
     * told about a successful reset.
     */
    private var listener: LoginByEmailFragment.LoginByEmailFragmentListener? = null
    private var modeListener: LoginByEmailModeFragment.Listener? = null
    private var freeTrialListener: FreeTrialInAppLoginWithEmailFragment.Listener? = null

    /**
     * Called by LoginViewModel when the request fails: it stops the busy indicator and shows the
     * error's message under a fixed title, and the positive button does nothing more.
     */
    override fun onApiCallError(basemapError: BasemapError) {
        val title = resources.getString(R.string.reset_password_dialog_error_title)
        val msg = basemapError.message

        hideBusyProgress()

        val alertDialogManager = getAlertDialogManager()
        val dialog = alertDialogManager?.Dialog(
            title,
            msg,
            {

            }
        )
        (activity as? BaseActivity)?.safeShowDialog(dialog)
    }

    /**
     * Runs before the request is sent, so the indicator stays up until success or error hides it.
     */
    override fun onPreLogin() {
        showBusyProgress()
    }

    /**
     * Login is not handled on this screen, so this callback takes no action.
     */
    override fun onLoginSuccess(profile: UserProfile) {
    }

    /**
     * The host is notified only when the user taps the dialog's positive button, trying listener,
     * then modeListener, then freeTrialListener.
     */
    override fun onForgotPasswordSuccess() {
        val title = resources.getString(R.string.reset_password_dialog_title)
        val msg = resources.getString(R.string.reset_password_dialog_message)

        hideBusyProgress()

        val alertDialogManager = getAlertDialogManager()
        (activity as? BaseActivity)?.safeShowDialog(
            alertDialogManager?.Dialog(title, msg, {
                if(listener != null) {
                    listener?.onForgotPasswordSuccess()
                } else if (modeListener != null) {
                    modeListener?.onForgotPasswordSuccess()
                } else {
                    freeTrialListener?.onForgotPasswordSuccess()
                }
            })
        )
    }

    companion object {
        /**
         * Takes no arguments, since the fragment gets what it needs from its host in onAttach.
         */
        fun newInstance() = ForgotPasswordFragment()
        const val TAG = "ForgotPasswordFragment"
    }
}

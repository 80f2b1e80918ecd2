/*
 * Shows the login choices for a given account-creation mode. newInstance stores the mode's int
 * value in the arguments, and onCreateView turns it back into a
 * SignUpModeFragment.ModeAccountCreationEnum that the email-login and sign-up taps pass to the
 * host. Every tap goes through Listener, which the host activity must implement. The reference is
 * held only between onAttach and onDetach, so taps or login results outside that window are
 * ignored. LoginViewModel callbacks drive the busy indicator and either report the profile to the
 * host or show the error in a dialog.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel

class LoginModeFragment : BaseFragment(), LoginViewModel.LoginListener {

    /**
     * Set in onAttach and nulled in onDetach; every use goes through a safe call, so events after
     * detach are dropped.
     */
    private var mListener: Listener? = null

    /**
     * Null until onCreateView reads the arguments, and it stays null if getByValue finds no match;
     * while null, the email and sign-up taps do nothing.
     */
    private var currentMode: SignUpModeFragment.ModeAccountCreationEnum? = null

    companion object {
        const val TAG = "LoginModeFragment"
        const val ARG_ACCOUNT_CREATION_MODE: String = "arg_account_creation_mode"

        fun newInstance(modeAccountCreation: SignUpModeFragment.ModeAccountCreationEnum): LoginModeFragment {
            val fragment = LoginModeFragment()
            val args = Bundle()
            // Stores the enum's int value rather than the enum; for example, value 1 is saved as 1
            // and later resolved by getByValue(1).
            args.putInt(ARG_ACCOUNT_CREATION_MODE, modeAccountCreation.value)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_login_mode, container, false)

        if (arguments != null) {
            arguments?.let {
                // getInt returns 0 when the key is absent, so a fragment built without newInstance
                // looks up mode value 0.
                val modeReceived: Int = it.getInt(ARG_ACCOUNT_CREATION_MODE)
                currentMode =
                    SignUpModeFragment.ModeAccountCreationEnum.getByValue(modeReceived)
            }
        }

        rootView?.findViewById<Button>(R.id.btnLoginWithFacebook)
            ?.setSafeOnClickListener { mListener?.onFacebookLoginClick() }

        rootView?.findViewById<Button>(R.id.btnLoginWithGoogle)
            ?.setSafeOnClickListener { mListener?.onGoogleLoginClick() }

        rootView?.findViewById<Button>(R.id.btnLoginWithEmail)?.setSafeOnClickListener {
            currentMode?.let {
                // The title argument is always an empty string from this screen.
                mListener?.launchLoginWithEmailModeFragment(it, "")
            }
        }

        rootView?.findViewById<TextView>(R.id.tvTermsOfServiceLink)
            ?.setSafeOnClickListener { goToTermsOfService() }

        rootView?.findViewById<TextView>(R.id.tvSignUp)?.setSafeOnClickListener {
            currentMode?.let {
                mListener?.launchSignUpModeFragment(it)
            }
        }
        rootView?.findViewById<ImageView>(R.id.ivCloseLogin)?.setSafeOnClickListener {
            // Closing is left entirely to the host; this fragment does not pop or remove itself.
            mListener?.onCloseLogin()
        }
        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host does not implement Listener, so a wrong
        // host fails at attach time.
        mListener = context as Listener
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the host reference so this fragment no longer reaches the activity once it is
        // detached.
        mListener = null
    }

    /**
     * Opens eula_url via ACTION_VIEW; startActivity throws ActivityNotFoundException if no
     * installed app handles the URI.
     */
    fun goToTermsOfService() {
        val url = getString(R.string.eula_url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * The indicator shown here is hidden again only in onLoginSuccess or onApiCallError.
     */
    override fun onPreLogin() {
        showBusyProgress()
    }

    override fun onLoginSuccess(profile: UserProfile) {
        hideBusyProgress()
        // The progress is hidden even when no listener is attached, so the indicator cannot stay
        // visible after detach.
        mListener?.onSuccessfulLogin(profile)
    }

    override fun onForgotPasswordSuccess() {

    }

    override fun onApiCallError(basemapError: BasemapError) {
        hideBusyProgress()
        // When alertDialogManager is null, the error message is dropped after the progress is
        // hidden.
        getAlertDialogManager()?.Dialog(basemapError.message) { }?.show()
    }

    interface Listener {
        fun launchSignUpModeFragment(modeAccountCreationEnum: SignUpModeFragment.ModeAccountCreationEnum)
        fun launchLoginWithEmailModeFragment(currentMode: SignUpModeFragment.ModeAccountCreationEnum, title: String)
        fun onGoogleLoginClick()
        fun onFacebookLoginClick()
        fun onSuccessfulLogin(profile: UserProfile)

        fun onCloseLogin()
    }

}

/*
 * Shows sign-up options for a chosen account-creation mode and reports taps to the host activity
 * through Listener. newInstance stores the mode's integer value in the arguments, and onCreateView
 * reads it back into currentMode after wiring the buttons, which works because taps only arrive
 * later. The email and login buttons pass currentMode to the host and do nothing while it is null,
 * whereas Google, Facebook and close forward without it.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.setSafeOnClickListener

class SignUpModeFragment : Fragment(), LoginViewModel.LoginListener {

    private var mListener: Listener? = null
    /**
     * Null until onCreateView reads the arguments, and stays null when the stored integer matches
     * no enum value.
     */
    private var currentMode: ModeAccountCreationEnum? = null

    override fun onPreLogin() {
    }

    override fun onLoginSuccess(result: UserProfile) {
    }

    override fun onApiCallError(basemapError: BasemapError) {
    }

    override fun onForgotPasswordSuccess() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sign_up_mode, container, false)

        view?.findViewById<ImageView>(R.id.ivCloseSignUp)?.setSafeOnClickListener { mListener?.onCloseSignUp() }

        view?.findViewById<Button>(R.id.btnSignUpWithEmail)?.setSafeOnClickListener {
            currentMode?.let { mace -> mListener?.showAccountCreationModeFragment(mace) }
        }

        view?.findViewById<Button>(R.id.btnSignUpnWithGoogle)?.setSafeOnClickListener { mListener?.onGoogleLoginClick() }
        view?.findViewById<Button>(R.id.btnSignUpWithFacebook)?.setSafeOnClickListener { mListener?.onFacebookLoginClick() }
        view?.findViewById<TextView>(R.id.tvLogin)?.setSafeOnClickListener {
            currentMode?.let { mace -> mListener?.onLoginClick(mace) }
        }

        // getInt returns 0 when the key is absent, so newInstance(null) still gives a bundle that
        // maps to CANCEL_TRIAL here rather than null; only a fragment created without any
        // arguments keeps currentMode null.
        arguments?.let { bundle ->
            currentMode = ModeAccountCreationEnum.getByValue(bundle.getInt(ARG_ACCOUNT_CREATION_MODE))
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a ClassCastException if the host activity does not implement Listener.
        mListener = context as Listener
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        const val TAG = "SignUpModeFragment"
        const val ARG_ACCOUNT_CREATION_MODE = "arg_account_creation_mode"

        fun newInstance(modeAccountCreation: ModeAccountCreationEnum?): SignUpModeFragment {
            val fragment = SignUpModeFragment()

            val args = Bundle()
            modeAccountCreation?.let { args.putInt(ARG_ACCOUNT_CREATION_MODE, it.value) }
            fragment.arguments = args

            return fragment
        }
    }

    enum class ModeAccountCreationEnum(val value: Int) {
        CANCEL_TRIAL(0),
        PRO_MONTH(1),
        PRO_YEAR(2),
        BASIC(3);

        companion object {
            /**
             * Linear search over the declared constants; for example 2 gives PRO_YEAR and 7 gives
             * null.
             */
            fun getByValue(value: Int) = values().firstOrNull { it.value == value }
        }
    }

    interface Listener {
        fun onGoogleLoginClick()
        fun onFacebookLoginClick()
        fun showAccountCreationModeFragment(currentMode: ModeAccountCreationEnum)
        fun onLoginClick(currentMode: ModeAccountCreationEnum)
        fun onCloseSignUp()
    }
}

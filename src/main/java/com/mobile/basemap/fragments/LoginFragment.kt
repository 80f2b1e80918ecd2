/*
 * Shows the login choices screen and routes each tap. Email login swaps LoginByEmailFragment into
 * the activity's container, while Google, Facebook and sign-up taps go to the host activity
 * through LoginFragmentListener. onAttach captures that host, so the activity must implement the
 * interface. As a LoginViewModel.LoginListener, the fragment shows a busy indicator when a login
 * starts and hides it on success or error. It then hands the profile to the host or shows the
 * error message in a dialog.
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

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel

class LoginFragment : BaseFragment(), LoginViewModel.LoginListener {

    /**
     * Assigned in onAttach, which runs before onCreateView, so the click handlers built there find
     * it initialized; it is never cleared on detach.
     */
    private lateinit var mListener: LoginFragmentListener

    companion object {
        const val TAG = "LoginFragment"

        fun newInstance() = LoginFragment()
    }

    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_login, container, false)
        val ivBackArrow = rootView.findViewById<ImageView>(R.id.ivBackArrow)
        // Pops the top entry of the activity's back stack; does nothing once the fragment is
        // detached, because activity is then null.
        ivBackArrow.setSafeOnClickListener {
          activity?.supportFragmentManager?.popBackStack()
        }

        val btnLoginWithEmail = rootView.findViewById<Button>(R.id.btnLoginWithEmail)
        btnLoginWithEmail.setSafeOnClickListener {
            launchLoginWithEmailFragment()
        }

        val btnLoginWithGoogle = rootView.findViewById<Button>(R.id.btnLoginWithGoogle)
        btnLoginWithGoogle.setSafeOnClickListener { mListener.onGoogleLoginClick() }

        val btnLoginWithFacebook = rootView.findViewById<Button>(R.id.btnLoginWithFacebook)
        btnLoginWithFacebook.setSafeOnClickListener { mListener.onFacebookLoginClick() }

        val tvSignUp = rootView.findViewById<TextView>(R.id.tvSignUp)
        tvSignUp.setSafeOnClickListener { mListener.launchSignUpFragment() }

        // The terms link gets a click handler only when BaseMap.isIgaapBuild() is false; otherwise
        // this code leaves it without one.
        if(!BaseMap.isIgaapBuild()) {
            val termsLink = rootView.findViewById<TextView>(R.id.tvTermsOfServiceLink)
            termsLink.setSafeOnClickListener { goToTermsOfService() }
        }


        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host does not implement
        // LoginFragmentListener, so a wrong host fails at attach time rather than at the first
        // tap.
        mListener = context as LoginFragmentListener
    }


    interface LoginFragmentListener {
        fun onSuccessfulLogin(profile: UserProfile?)
        fun onLoginFailed()
        fun onGoogleLoginClick()
        fun onFacebookLoginClick()

        fun launchSignUpFragment()
    }

    /**
     * Hands the eula_url string to whatever app handles ACTION_VIEW for that URI; startActivity
     * throws ActivityNotFoundException if no app can handle it.
     */
    fun goToTermsOfService() {
        val url = getString(R.string.eula_url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }


    private fun launchLoginWithEmailFragment() {
        // No-op when detached; otherwise it replaces whatever sits in loginActivityLayout and
        // records the transaction, so the back arrow's popBackStack returns to this screen.
        activity?.let {
            it.supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.loginActivityLayout,
                    LoginByEmailFragment.newInstance(),
                    "LoginByEmailFragment"
                )
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Starts the view-model sequence; the indicator shown here is hidden only by onLoginSuccess or
     * onApiCallError, so exactly one of them must follow.
     */
    override fun onPreLogin() {
        showBusyProgress()
    }

    override fun onLoginSuccess(profile: UserProfile) {
        hideBusyProgress()
        // The progress is already hidden when the host receives the profile.
        mListener.onSuccessfulLogin(profile)
    }

    override fun onForgotPasswordSuccess() {

    }

    override fun onApiCallError(basemapError: BasemapError) {
        hideBusyProgress()
        // When alertDialogManager is null the error message is dropped silently after the progress
        // is hidden.
        getAlertDialogManager()?.Dialog(basemapError.message) { }?.show()
    }
}

/*
 * Shows the sign-up choices screen and forwards each button tap to the hosting activity through
 * SignUpFragmentListener. The host becomes the listener in onAttach and is dropped in onDetach,
 * and every forward uses a null-safe call, so a tap while detached does nothing. The back arrow
 * pops the activity's fragment back stack, and newInstance decides whether that arrow is hidden by
 * setting allowBackButton, kept in the arguments, before the view is built.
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
import com.mobile.basemap.invisible
import com.mobile.basemap.setSafeOnClickListener

class SignUpFragment : Fragment(), LoginViewModel.LoginListener {

    private var mListener: SignUpFragmentListener? = null
    /**
     * Read only in onCreateView, so it must be set before the view is created, which newInstance
     * does right after construction. It lives in the arguments, so a recreated fragment keeps it.
     */
    var allowBackButton: Boolean
        get() = arguments?.getBoolean(ARG_ALLOW_BACK_BUTTON, true) ?: true
        set(value) { arguments = (arguments ?: Bundle()).apply { putBoolean(ARG_ALLOW_BACK_BUTTON, value) } }

    override fun onPreLogin() {
    }

    override fun onLoginSuccess(result: UserProfile) {
    }

    override fun onApiCallError(basemapError: BasemapError) {
    }

    override fun onForgotPasswordSuccess() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sign_up, container, false)
        if (!allowBackButton) {
            view?.findViewById<ImageView>(R.id.ivBackArrow)?.invisible()
        }
        view?.findViewById<ImageView>(R.id.ivBackArrow)?.setSafeOnClickListener { activity?.supportFragmentManager?.popBackStack() }

        view?.findViewById<Button>(R.id.btnSignUpWithEmail)?.setSafeOnClickListener {
            mListener?.showAccountCreationFragment()
        }

        view?.findViewById<Button>(R.id.btnSignUpnWithGoogle)?.setSafeOnClickListener { mListener?.onGoogleLoginClick() }
        view?.findViewById<Button>(R.id.btnSignUpWithFacebook)?.setSafeOnClickListener { mListener?.onFacebookLoginClick() }
        view?.findViewById<TextView>(R.id.tvLogin)?.setSafeOnClickListener { mListener?.onLoginClick() }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host activity does not implement SignUpFragmentListener, so every
        // host must; the host's busy indicator is hidden as soon as the fragment attaches.
        mListener = context as SignUpFragmentListener
        mListener?.hideBusyProgress()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {

        const val TAG = "SignUpFragment"
        private const val ARG_ALLOW_BACK_BUTTON = "allow_back_button"

        fun newInstance(allowBackButton: Boolean = true): SignUpFragment {
            val fragment = SignUpFragment()
            fragment.allowBackButton = allowBackButton
            return fragment
        }
    }

    interface SignUpFragmentListener {
        fun onGoogleLoginClick()
        fun onFacebookLoginClick()
        fun showAccountCreationFragment()
        fun onLoginClick()
        fun hideBusyProgress()
    }
}

/*
 * Hosts the email sign-in screen. It inflates a data-bound layout, gives it a LoginViewModel that
 * calls back into this fragment as its LoginListener, and wires the back, forgot-password, terms
 * and sign-up controls. A login runs as onPreLogin showing the busy indicator, then onLoginSuccess
 * or onApiCallError hiding it, and results go to the host activity. The host is captured in
 * onAttach and cleared in onDetach, so callbacks that arrive while the fragment is detached reach
 * no one.
 */
package com.mobile.basemap.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.databinding.FragmentLoginByEmailBinding
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.setSafeOnClickListener
import kotlinx.android.synthetic.main.fragment_login_by_email.view.*

/**
 * Fragment for Logging in with Email.
 */
class LoginByEmailFragment : BaseFragment(), LoginViewModel.LoginListener {

    // Assigned in onCreateView; every click and editor handler reads child views through it, so it
    // must not be read earlier.
    private lateinit var mLayoutView: View
    // Non-null only between onAttach and onDetach; all uses go through ?. so calls outside that
    // window are dropped.
    private var mListener: LoginByEmailFragmentListener? = null

    interface LoginByEmailFragmentListener {
        fun onSuccessfulLogin(profile: UserProfile?)
        fun onSuccessfulFacebookLogin(userProfile: UserProfile)
        fun onLoginFailed()
        fun onShowForgotPasswordFragment()
        fun launchSignUpFragment()
        fun onForgotPasswordSuccess()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The generic inflate returns ViewDataBinding, so the cast is what exposes the generated
        // viewModel property.
        val  binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_login_by_email, container, false) as FragmentLoginByEmailBinding

        mLayoutView = binding.root

        // If no activity is attached, nothing here runs: the layout comes back with no view model
        // and no listeners.
        activity?.let { parentActivity ->

            binding.viewModel = LoginViewModel(parentActivity.applicationContext, this)

            mLayoutView.ivBackArrow.setSafeOnClickListener {
                parentActivity.supportFragmentManager.popBackStack()
            }

            mLayoutView.forgotPassword.setSafeOnClickListener {
                mListener?.onShowForgotPasswordFragment()
            }

            mLayoutView.passwordEditText.setImeActionLabel(resources.getString(R.string.sign_in), EditorInfo.IME_ACTION_DONE)

            // Done only hides the keyboard and returns true to consume the event; it does not
            // start a login. Other actions return false so default handling continues.
            mLayoutView.passwordEditText.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    val imm = parentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

                    imm.hideSoftInputFromWindow(mLayoutView.passwordEditText.windowToken, 0)

                    return@OnEditorActionListener true
                }

                false
            })

            mLayoutView.tvTermsOfServiceLink.setSafeOnClickListener {
                goToTermsOfService()
            }

            mLayoutView.tvSignUp.setSafeOnClickListener {
                mListener?.launchSignUpFragment()
            }
        }

        return mLayoutView
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails fast, so a host that lacks the interface is caught on attach rather than at the
        // first callback.
        if (context is LoginByEmailFragmentListener) {

            mListener = context

        } else {
            throw RuntimeException("$context must implement LoginFragmentEmailListener")
        }
    }

    override fun onDetach() {
        super.onDetach()

        mListener = null
    }

    // Hides the indicator shown by onPreLogin before the error dialog, whose button action is
    // empty.
    override fun onApiCallError(basemapError: BasemapError) {
        hideBusyProgress()
        getAlertDialogManager()?.Dialog(basemapError.message) {}?.show()
    }

    override fun onLoginSuccess(profile: UserProfile?) {
        hideBusyProgress()
        mListener?.onSuccessfulLogin(profile)
    }

    override fun onPreLogin() {
        showBusyProgress()
    }

    override fun onForgotPasswordSuccess() {
        mListener?.onForgotPasswordSuccess()
    }

    companion object {
        const val TAG = "LoginByEmailFragment"

        fun newInstance(): LoginByEmailFragment = LoginByEmailFragment()
    }

    // startActivity throws ActivityNotFoundException if no app handles ACTION_VIEW for this URL.
    private fun goToTermsOfService() {
        val eulaUrl = getString(R.string.eula_url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(eulaUrl)
        startActivity(intent)
    }
}

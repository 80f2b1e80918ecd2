/*
 * Shows an email sign-in screen whose title and account-creation mode come from the arguments
 * bundle built by newInstance. It binds a LoginViewModel that reports back to this fragment.
 * onPreLogin shows the busy indicator, and success or an API error hides it before the outcome is
 * forwarded to a host activity implementing Listener. The host reference lives only from onAttach
 * to onDetach. Arguments are read in onCreateView, so a fragment not built through newInstance
 * gets an empty title and no mode.
 */
package com.mobile.basemap.fragments

import android.app.Activity
import android.content.Context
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
import com.mobile.basemap.databinding.FragmentLoginByEmailModeBinding
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import kotlinx.android.synthetic.main.fragment_login_by_email_mode.view.*

/**
 * Fragment for Logging in with Email.
 */
class LoginByEmailModeFragment : BaseFragment(), LoginViewModel.LoginListener {

    // Never null by the time it is shown, because onCreateView replaces null with an empty string.
    private var mTitle: String? = null
    // Decoded from the stored int by getByValue. It stays null when there are no arguments, and
    // getInt yields 0 if the key is absent.
    private var currentMode: SignUpModeFragment.ModeAccountCreationEnum? = null
    private lateinit var mRootView: View
    private var mListener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val  binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.fragment_login_by_email_mode, container, false) as FragmentLoginByEmailModeBinding

        mRootView = binding.root

        // Without an activity the view model is not bound, but the click and editor handlers below
        // are still wired.
        activity?.let { parentActivity ->

            binding.viewModel = LoginViewModel(parentActivity.applicationContext, this)

        }

        arguments?.let { arguments ->

           currentMode = SignUpModeFragment.ModeAccountCreationEnum.getByValue(arguments.getInt(ARG_ACCOUNT_CREATION_MODE))

            mTitle = arguments.getString(ARG_TITLE)

        }

        // For example, newInstance(mode, null) stores null under ARG_TITLE, getString returns
        // null, and this branch sets the title to "".
        mTitle?.let {
            // good case, nothing to do
        } ?: run {
            mTitle = ""
        }

        mRootView.tvTitle.text = mTitle

        mRootView.ivCloseLoginWithEmail.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()

        }

        mRootView.forgotPassword.setOnClickListener {
            mListener?.onShowForgotPasswordFragment()
        }

        mRootView.passwordEditText.setImeActionLabel(resources.getString(R.string.sign_in), EditorInfo.IME_ACTION_DONE)

        // Done only dismisses the keyboard and consumes the event; other actions return false for
        // default handling.
        mRootView.passwordEditText.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                // The safe cast and the safe call skip hiding the keyboard when the context is
                // null, instead of throwing.
                val imm = context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager

                imm?.hideSoftInputFromWindow(mRootView.passwordEditText.windowToken, 0)

                return@OnEditorActionListener true
            }

            false
        })

        return mRootView
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement Listener fails at attach time with a RuntimeException.
        if (context is Listener) {

            mListener = context

        } else {
            throw RuntimeException("$context must implement LoginFragmentEmailModeListener")
        }

    }

    override fun onDetach() {
        super.onDetach()

        mListener = null

    }

    override fun onApiCallError(basemapError: BasemapError) {
        hideBusyProgress()
        getAlertDialogManager()?.Dialog(basemapError.message) {}?.show()
    }

    // Unlike the plain email fragment, the profile here is non-null and is passed through to the
    // host unchanged.
    override fun onLoginSuccess(profile: UserProfile) {
        hideBusyProgress()
        mListener?.onSuccessfulLogin(profile)
    }

    override fun onPreLogin() {
        showBusyProgress()
    }

    override fun onForgotPasswordSuccess() {
        mListener?.onForgotPasswordSuccess()
    }

    interface Listener {
        fun onSuccessfulLogin(profile: UserProfile)
        fun onShowForgotPasswordFragment()
        fun onForgotPasswordSuccess()
    }

    companion object {
        const val TAG = "LoginByEmailModeFragment"

        const val ARG_ACCOUNT_CREATION_MODE = "arg_account_creation_mode"

        const val ARG_TITLE = "arg_title"

        /**
         * The mode travels as its int value so it fits in the Bundle. The bundle is kept when the
         * fragment is recreated, which constructor parameters would not be.
         */
        fun newInstance(modeAccountCreation: SignUpModeFragment.ModeAccountCreationEnum, title: String?): LoginByEmailModeFragment {
            val fragment = LoginByEmailModeFragment()
            val args = Bundle()
            args.putInt(ARG_ACCOUNT_CREATION_MODE, modeAccountCreation.value)
            args.putString(ARG_TITLE, title)
            fragment.arguments = args

            return fragment
        }
    }
}

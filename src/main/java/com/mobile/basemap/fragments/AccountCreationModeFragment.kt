/*
 * Shows an account creation screen backed by a data-bound AccountCreationViewModel and hands the
 * registration work to the host activity, which must implement Listener. When initRegistration is
 * called, the fragment saves the profile in its arguments and asks the host to register, passing
 * itself as the callback. The host then reports back through the AccountCreationListener methods,
 * which start or stop the busy progress and then finish sign-up, switch to email login for an
 * existing user, or show the error in a snackbar.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.databinding.DataBindingUtil

import com.google.android.material.snackbar.Snackbar
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.databinding.FragmentAccountCreationModeBinding
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel

class AccountCreationModeFragment : BaseFragment(), AccountCreationViewModel.AccountCreationListener {


    interface Listener {
        fun initRegistration(userProfile: UserProfile, listener: AccountCreationViewModel.AccountCreationListener)
        fun getDeviceId_2(): String
        fun onAccountCreatedSuccessfully()
        fun launchLoginWithEmailModeFragment(currentMode: SignUpModeFragment.ModeAccountCreationEnum, title: String)
    }

    private lateinit var mLayout: View
    private var mViewModel: AccountCreationViewModel? = null
    private var mListener: Listener? = null
    private var currentMode: SignUpModeFragment.ModeAccountCreationEnum? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate this data-binding layout
        val binding = DataBindingUtil.inflate<FragmentAccountCreationModeBinding>(inflater, R.layout.fragment_account_creation_mode, container, false)
        mLayout = binding.root

        // Create the model
        mViewModel = AccountCreationViewModel(this.context!!.applicationContext, this, mListener?.getDeviceId_2() ?: "")
        binding.viewModel = mViewModel

        // currentMode stays null when the fragment has no arguments, and then
        // onPostInitRegistrationUserExists does nothing.
        if (arguments != null) {
            currentMode = SignUpModeFragment.ModeAccountCreationEnum.getByValue(this.arguments!!.getInt(ARG_ACCOUNT_CREATION_MODE))
        }

        mLayout.findViewById<ImageView>(R.id.ivCloseSignUpWithEmail).setOnClickListener {
            activity!!.supportFragmentManager.popBackStack()
        }

        return mLayout
    }

    /**
     * Failing fast here guarantees that the Listener calls made later have a host to reach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement AccountCreationListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Hands back a profile that initRegistration stored in the arguments, so the view model
     * receives it again whenever the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        if (arguments != null) {
            val userProfile = arguments!!.getParcelable<UserProfile>(ARG_USER)
            if (userProfile != null) {
                mViewModel?.setUserProfile(userProfile)
            }
        }
    }

    override fun onRegistrationError(error: BasemapError) {
        hideBusyProgress()
        Snackbar.make(mLayout, error.message ?: "", Snackbar.LENGTH_SHORT).show()
    }

    override fun onPreRegistration() {
        showBusyProgress()
    }

    override fun initRegistration(userProfile: UserProfile) {
        val bundle = arguments ?: Bundle()
        bundle.putParcelable(ARG_USER, userProfile)
        // The user profile is added to the bundle from newInstance, keeping the creation mode.
        arguments = bundle
        if(mListener != null)
            mListener!!.initRegistration(userProfile, this)
    }

    override fun onPostInitRegistration() {
        hideBusyProgress()
    }

    /**
     * An existing account sends the user to the email login screen, in the same mode this screen
     * was opened with.
     */
    override fun onPostInitRegistrationUserExists() {
        hideBusyProgress()
        if(currentMode != null && mListener != null) {
            mListener!!.launchLoginWithEmailModeFragment(currentMode!!, getString(R.string.merge_login_title))
        }
    }

    override fun onPostInitSuccessRegistration() {
        hideBusyProgress()
        // This does nothing once the fragment is detached, because mListener is cleared in onDetach.
        mListener?.onAccountCreatedSuccessfully()
    }

    override fun invalidPassword() {}

    companion object {
        const val TAG = "AccountCreationModeFragment"
        private const val ARG_USER = "arg_user"
        const val ARG_ACCOUNT_CREATION_MODE = "arg_account_creation_mode"

        /**
         * The enum is stored as its int value, and onCreateView turns it back into the enum with
         * getByValue.
         */
        fun newInstance(modeAccountCreation: SignUpModeFragment.ModeAccountCreationEnum): AccountCreationModeFragment {
            val fragment = AccountCreationModeFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_ACCOUNT_CREATION_MODE, modeAccountCreation.value)
            fragment.arguments = bundle
            return fragment
        }
    }
}

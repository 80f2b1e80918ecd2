/*
 * Collects an email, a password and its confirmation, checks them when the create-account button
 * is tapped, and passes a built UserProfile to the hosting activity to register. The host must
 * implement the nested Listener; onAttach casts the context to it, and this fragment passes itself
 * as the AccountCreationListener so that registration results come back here. A busy indicator is
 * shown before the request. Each result callback hides it and then shows a toast, opens email
 * login, or reports success to the host. The close icon pops the back stack.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

import javax.inject.Inject

class FreeTrialInAppSignUpWithEmailFragment : BaseFragment(), AccountCreationViewModel.AccountCreationListener,
    View.OnClickListener {

    private var mListener: Listener? = null

    /**
     * Elapsed-realtime milliseconds of the last accepted create-account tap; zero means no tap
     * yet, so the first tap always passes the debounce check.
     */
    private var lastClickTime: Long = 0

    /**
     * Set by inject in onCreate; if the application context is not a BaseMap or has no
     * netComponent, injection is skipped and reading this lateinit field throws.
     */
    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    companion object {
        /**
         * Minimum password length; a 7-character password passes the emptiness checks and ends in
         * the last else branch of onClick.
         */
        private val PASSWORD_CHAR_COUNT = 8

        const val TAG = "FreeTrialInAppSignUpWithEmailFragment"

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of FreeTrialInAppSignUpWithEmailFragment.
         */
        fun newInstance(): FreeTrialInAppSignUpWithEmailFragment {
            return FreeTrialInAppSignUpWithEmailFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    /**
     * Does nothing here; password length is checked in onClick before any request is made.
     */
    override fun invalidPassword() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_free_trial_in_app_sign_up_with_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views send their clicks to onClick, which tells them apart by view id.
        requireView().findViewById<Button>(R.id.btnCreateAccount).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCloseSignUpWithEmail).setOnClickListener(this)

        // These three watchers have empty bodies, so typing triggers no checks; all validation
        // runs on the button tap.
        requireView().findViewById<EditText>(R.id.etEmail).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        requireView().findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        requireView().findViewById<EditText>(R.id.etPasswordConfirm).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A non-null context that does not implement Listener throws ClassCastException here.
        mListener = context as Listener?
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that registration callbacks arriving after detach do nothing through the safe
        // calls.
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface Listener {

        fun onAccountCreatedSuccessfully()

        /**
         * Supplies the id wrapped in UserDevice for the new profile.
         */
        fun getDeviceId_2(): String

        fun launchLoginWithEmailModeFragment(loginModeTitle: String)

        /**
         * The host runs registration and reports the outcome to the given listener.
         */
        fun initRegistration(userProfile: UserProfile?, listener: AccountCreationViewModel.AccountCreationListener)
    }

    /**
     * Does nothing here; the actual work is done by the host's Listener.initRegistration, called
     * from onClick.
     */
    override fun initRegistration(userProfile: UserProfile) {
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.btnCreateAccount -> {

                // Example: taps at 5000 and 5600 ms give a gap of 600, under 1000, so the second
                // tap is dropped; lastClickTime stays 5000, so a tap at 6100 (gap 1100) is
                // accepted.
                if (lastClickTime > 0 && SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    LogUtil.d("Double click recognized - ignored.")
                    return
                }
                lastClickTime = SystemClock.elapsedRealtime()

                // we need to perform validation here
                if (requireView().findViewById<EditText>(R.id.etEmail).text.toString().isNotEmpty() &&
                    requireView().findViewById<EditText>(R.id.etPassword).text.toString().length >= PASSWORD_CHAR_COUNT &&
                    requireView().findViewById<EditText>(R.id.etPasswordConfirm).text.toString() == requireView().findViewById<EditText>(
                        R.id.etPassword
                    ).text.toString()
                ) {


                    // Shows the busy indicator before the profile is built and handed off.
                    onPreRegistration()
                    // A profile is built only while a listener is attached; the password and email
                    // are read again from the fields and passed by position.
                    val userProfile = mListener?.getDeviceId_2()?.let { deviceId ->
                        UserProfile.newInstance(
                            UserDevice(deviceId),
                            null,
                            null,
                            requireView().findViewById<EditText>(R.id.etPassword).text.toString(),
                            requireView().findViewById<EditText>(R.id.etEmail).text.toString(),
                            true
                        )
                    }


                    // Passes this fragment as the callback target, so the host's result calls land
                    // in the overrides below.
                    userProfile?.let {
                        mListener?.initRegistration(
                            it,
                            this
                        )
                    }
                } else if (requireView().findViewById<EditText>(R.id.etEmail).text.toString().isEmpty()) {
                    // The else chain reports only the first failing rule, in order: empty email,
                    // empty password, empty confirmation, mismatch, short password. For example
                    // "abc12" in both fields is non-empty and matches, so the length check 5 < 8
                    // shows password_must_be_8_chars.
                    onRegistrationError(BasemapError(getString(R.string.no_email)))
                } else if (requireView().findViewById<EditText>(R.id.etPassword).text.toString().isEmpty()) {
                    onRegistrationError(BasemapError(getString(R.string.no_password)))
                } else if (requireView().findViewById<EditText>(R.id.etPasswordConfirm).text.toString().isEmpty()) {
                    onRegistrationError(BasemapError(getString(R.string.no_repeat_password)))
                } else if (requireView().findViewById<EditText>(R.id.etPassword).text.toString() != requireView().findViewById<EditText>(
                        R.id.etPasswordConfirm
                    ).text.toString()
                ) {
                    onRegistrationError(BasemapError(getString(R.string.passwords_do_not_match)))
                } else if (requireView().findViewById<EditText>(R.id.etEmail).text.isEmpty()) {
                    onRegistrationError(BasemapError(getString(R.string.email_exists)))
                } else if (requireView().findViewById<EditText>(R.id.etPassword).text.toString().length < PASSWORD_CHAR_COUNT) {
                    onRegistrationError(BasemapError(getString(R.string.password_must_be_8_chars)))
                }
            }
            R.id.ivCloseSignUpWithEmail -> {


                // Returns to the previous entry on the activity's back stack.
                activity?.supportFragmentManager?.popBackStack()

            }
        }
    }

    /**
     * Also called directly by onClick for validation errors, where no indicator may be showing;
     * hideBusyProgress runs anyway.
     */
    override fun onRegistrationError(error: BasemapError) {
        hideBusyProgress()
        context?.let {
            BaseMapToast.makeText(
                it,
                error.message,
                Toast.LENGTH_LONG
            )
        }
    }

    override fun onPostInitRegistration() {
        hideBusyProgress()
    }

    /**
     * An already registered email sends the user to email login, titled with the merge-login
     * string.
     */
    override fun onPostInitRegistrationUserExists() {
        hideBusyProgress()
        mListener?.launchLoginWithEmailModeFragment(getString(R.string.merge_login_title))

    }

    /**
     * Success is forwarded to the host, which decides what comes next.
     */
    override fun onPostInitSuccessRegistration() {
        hideBusyProgress()
        mListener?.onAccountCreatedSuccessfully()
    }

    /**
     * Called by onClick itself, not by the host, so the indicator stays up until an error or one
     * of the post callbacks hides it.
     */
    override fun onPreRegistration() {
        showBusyProgress()
    }

}

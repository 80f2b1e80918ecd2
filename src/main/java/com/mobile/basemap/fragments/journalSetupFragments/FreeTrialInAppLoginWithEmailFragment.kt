/*
 * Shows an email-and-password login screen, checks the fields locally and sends a login request
 * through the injected BasemapAPI. A tap on the login button goes to onClick, which either shows a
 * toast for a bad field or calls onPreLogin to show progress and then doLogin. The API callback
 * goes to onApiCallError or onLoginSuccess, and both hide the progress indicator. Results and
 * navigation requests go up to the host activity through the Listener interface, held in mListener
 * between onAttach and onDetach. The injected fields must be set in onCreate before any login tap,
 * and the title comes from the arguments built by newInstance.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.common.AlertDialogManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.utils.BaseMapToast

import javax.inject.Inject

/**
 * Handles clicks for the login and close buttons and also acts as the
 * LoginViewModel.LoginListener, so the API callback and the listener methods share the same
 * progress and error handling.
 */
class FreeTrialInAppLoginWithEmailFragment : BaseFragment(),
    View.OnClickListener,
    LoginViewModel.LoginListener {

    /**
     * Host callbacks, non-null only between onAttach and onDetach, so each ?. call on it is
     * skipped once the fragment is detached, for example when a login reply arrives after the
     * screen was closed.
     */
    private var mListener: Listener? = null
    /**
     * Title shown in tvTitle. It is read from ARG_TITLE in onViewCreated and stays empty when the
     * title argument is null or absent.
     */
    private var viewTitle = ""

    /**
     * The hosting activity must implement this, because onAttach casts the context to it.
     */
    interface Listener {
        fun onForgotPasswordSuccess()
        fun onShowForgotPasswordFragment()
        fun onSuccessfulLogin(userProfile: UserProfile?)
        /**
         * Supplies the device id sent with the login request. onClick reads it only after both
         * fields pass the local checks.
         */
        fun getDeviceId_2(): String
    }

    /**
     * Set by the component injection in onCreate. It is lateinit, so reading it before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Injects both fields through the application's netComponent. If the application is not a
     * BaseMap or the component is null, the safe cast and safe call make injection a no-op and the
     * lateinit fields stay unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.fragment_free_trial_in_app_login_with_email,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both buttons route to this fragment's onClick, which tells them apart by view id.
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivCloseLoginWithEmail).setOnClickListener(this)

        // If there is no bundle, viewTitle keeps its value. A missing or null title becomes an
        // empty title.
        arguments?.let { viewTitle = it.getString(ARG_TITLE) ?: "" }
        requireView().findViewById<TextView>(R.id.tvTitle).text = viewTitle
        requireView().findViewById<EditText>(R.id.etEmail).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {

            }
        })
        requireView().findViewById<EditText>(R.id.etPassword).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // A forgot-password tap goes straight to the host, which decides which screen to show.
        requireView().findViewById<TextView>(R.id.forgotPassword).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                mListener?.onShowForgotPasswordFragment()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement Listener, or this cast throws ClassCastException during attach.
        mListener = context as Listener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so a login reply that arrives late cannot reach a detached host.
        mListener = null
    }

    /**
     * Checks in this order: the email is present, then the password has at least
     * PASSWORD_CHAR_COUNT characters. A request is sent only when both hold.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLogin -> {
                if (requireView().findViewById<EditText>(R.id.etEmail).text.toString().isNotEmpty()) {
                    if (requireView().findViewById<EditText>(R.id.etPassword).text.toString().length >= PASSWORD_CHAR_COUNT) {
                        // Falls back to an empty id when no host is attached.
                        val deviceId = mListener?.getDeviceId_2() ?: ""
                        // Resolved before the request, so the error callback compares against a
                        // fixed string and does not call getString itself.
                        val cannotCreateAccountMessage = getString(R.string.cannot_create_account_at_this_time)
                        val password = requireView().findViewById<EditText>(R.id.etPassword).text.toString()

                        // Shows the busy indicator. The early returns and both API callbacks below
                        // reach onApiCallError or onLoginSuccess, and each of these hides it.
                        onPreLogin()
                        if (isNullOrEmpty(requireView().findViewById<EditText>(R.id.etEmail).text.toString())) {
                            onApiCallError(BasemapError("Please enter email."))
                            return
                        }
                        if (isNullOrEmpty(requireView().findViewById<EditText>(R.id.etPassword).text.toString())) {
                            onApiCallError(BasemapError("Please enter password."))
                            return
                        }

                        // The profile is built from the field text at call time. The reply is
                        // handled by the anonymous BasemapAPI.Listener.
                        basemapAPI.doLogin(
                            UserProfile.newInstance(
                                requireView().findViewById<EditText>(R.id.etEmail).text.toString(),
                                requireView().findViewById<EditText>(R.id.etPassword).text.toString(),
                                deviceId
                            ),
                            object : BasemapAPI.Listener {
                                override fun onApiError(error: BasemapError) {
                                    when {
                                        // An error whose message equals the
                                        // cannot_create_account_at_this_time text is shown as a
                                        // network problem. Any other message is shown as invalid
                                        // credentials.
                                        error.message == cannotCreateAccountMessage -> {
                                            onApiCallError(BasemapError("Network error, please try again."))
                                        }
                                        else -> {
                                            onApiCallError(BasemapError("Invalid username or password"))
                                        }
                                    }
                                }

                                override fun onApiPostExecute(result: Any) {
                                    // The cast throws ClassCastException if the API returns
                                    // anything other than a UserProfile.
                                    val userProfile = result as UserProfile
                                    // The password comes from the field as it read when login
                                    // was pressed.
                                    userProfile.password = password
                                    // Stamps the token's activation time with the current
                                    // wall-clock milliseconds before the profile goes to the host.
                                    userProfile.accessToken.setActivationTime(System.currentTimeMillis())
                                    onLoginSuccess(userProfile)
                                }
                            }
                        )
                    }else{
                        // Reached with a non-empty email and a password shorter than
                        // PASSWORD_CHAR_COUNT. An empty password gets the no_password toast, and
                        // any other short one gets the length toast.
                        if (requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                                .isEmpty()
                        ) {
                            BaseMapToast.makeText(
                                getContext(),
                                getString(R.string.no_email),
                                Toast.LENGTH_LONG
                            )
                        } else if (requireView().findViewById<EditText>(R.id.etPassword).text.toString()
                                .isEmpty()
                        ) {
                            BaseMapToast.makeText(
                                getContext(),
                                getString(R.string.no_password),
                                Toast.LENGTH_LONG
                            )
                        } else {
                            if (requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                                    .isEmpty()
                            ) {
                                BaseMapToast.makeText(
                                    getContext(),
                                    getString(R.string.email_exists),
                                    Toast.LENGTH_LONG
                                )
                            }
                            BaseMapToast.makeText(
                                getContext(),
                                getString(R.string.password_must_be_8_chars),
                                Toast.LENGTH_LONG
                            )
                        }
                    }
                } else {
                    // Reached when the email field is empty, so the no_email toast is shown.
                    if (requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                            .isEmpty()
                    ) {
                        BaseMapToast.makeText(
                            getContext(),
                            getString(R.string.no_email),
                            Toast.LENGTH_LONG
                        )
                    } else if (requireView().findViewById<EditText>(R.id.etPassword).text.toString()
                            .isEmpty()
                    ) {
                        BaseMapToast.makeText(
                            getContext(),
                            getString(R.string.no_password),
                            Toast.LENGTH_LONG
                        )
                    } else {
                        if (requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                                .isEmpty()
                        ) {
                            BaseMapToast.makeText(
                                getContext(),
                                getString(R.string.email_exists),
                                Toast.LENGTH_LONG
                            )
                        }
                    }
                }
            }
            // Closes this screen by popping the activity's fragment back stack. Nothing happens if
            // the activity is already gone.
            R.id.ivCloseLoginWithEmail -> {
                activity?.apply {
                    supportFragmentManager.popBackStack()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Treats null and zero-length text as empty. Text made only of spaces counts as filled.
     */
    private fun isNullOrEmpty(text: String?): Boolean {
        return text == null || text == ""
    }

    /**
     * Hides progress first, so the indicator is gone even when no dialog can be shown. If no
     * AlertDialogManager is available, the message is dropped. The dialog is shown only when the
     * activity is a BaseActivity.
     */
    override fun onApiCallError(basemapError: BasemapError) {
        hideBusyProgress()

        getAlertDialogManager() ?: return
        activity?.apply {
            val dialog = getAlertDialogManager()?.Dialog(basemapError.message,
                object : AlertDialogManager.onSingleButtonClickListner {
                    override fun onPositiveClick() {}
                })
            (this as? BaseActivity)?.safeShowDialog(dialog)
        }
    }

    /**
     * Hides progress, then passes the profile, with its password and activation time set, to the
     * host.
     */
    override fun onLoginSuccess(profile: UserProfile) {
        hideBusyProgress()

        mListener?.onSuccessfulLogin(profile)
    }

    override fun onPreLogin() {
        showBusyProgress()
    }

    /**
     * Passed straight to the host, if one is attached.
     */
    override fun onForgotPasswordSuccess() {
        mListener?.onForgotPasswordSuccess()
    }

    companion object {
        const val TAG = "FreeTrialInAppLoginWithEmailFragment"
        const val ARG_TITLE = "arg_title"
        /**
         * Minimum password length checked in onClick. The text of the length toast comes from a
         * separate string resource.
         */
        private const val PASSWORD_CHAR_COUNT = 8

        /**
         * Stores the title under ARG_TITLE so that it is kept when the fragment is re-created.
         * onViewCreated reads it back from there.
         */
        fun newInstance(title: String?): FreeTrialInAppLoginWithEmailFragment {
            return FreeTrialInAppLoginWithEmailFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString(ARG_TITLE, title)
                    }
                }
        }
    }

}

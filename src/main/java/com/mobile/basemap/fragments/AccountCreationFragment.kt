/*
 * Screen for signing up a new account: it inflates a data-bound layout driven by
 * AccountCreationViewModel and forwards events to the hosting activity, which must implement
 * AccountCreationListener. The view model calls back into this fragment around registration.
 * initRegistration stores the profile in the arguments and asks the activity to register, passing
 * this fragment as the callback. Busy progress is shown before registration and hidden after it or
 * on error. On success, a cached lock type and referrer, if both present, trigger a permanent
 * unlock through the data model.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import com.google.android.material.snackbar.Snackbar
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.common.ConversionDataCacheManager
import com.mobile.basemap.databinding.FragmentAccountCreationBinding
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.utils.LogUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlin.jvm.JvmStatic

class AccountCreationFragment : BaseFragment(), AccountCreationViewModel.AccountCreationListener {

    /**
     * Injected in onCreate and used only after registration succeeds.
     */
    @Inject lateinit var dataModel: BasemapDataModel

    @Inject
    lateinit var conversionDataCacheManager: ConversionDataCacheManager

    private lateinit var mViewModel: AccountCreationViewModel

    private lateinit var mIvBack: ImageView
    private lateinit var mLayout: View

    /**
     * Set in onAttach, which runs before onCreateView reads deviceId_2 from it.
     */
    private lateinit var mListener: AccountCreationListener

    interface AccountCreationListener {
        fun onLoginClick()
        fun initRegistration(user: UserProfile, listener: AccountCreationViewModel.AccountCreationListener)
        fun onAccountCreatedSuccessfully()
        val deviceId_2: String?
    }

    /**
     * Injection must happen here, before any injected field is used. It assumes the application
     * context is a BaseMap.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        @Suppress("DataBindingUnknownId")
        val binding: FragmentAccountCreationBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_account_creation, container, false)

        mLayout = binding.root

        // The view model gets the application context rather than the fragment's, plus the
        // activity's device id.
        this.mViewModel = AccountCreationViewModel(context?.applicationContext, this, mListener.deviceId_2 ?: "")
        binding.viewModel = this.mViewModel

        mIvBack = mLayout.findViewById(R.id.ivBackArrow)
        // The back arrow pops the activity's fragment back stack.
        mIvBack.setOnClickListener { activity?.supportFragmentManager?.popBackStack() }

        val tvLogin = mLayout.findViewById<TextView>(R.id.tvLogin)
        tvLogin?.setSafeOnClickListener {
            mListener.onLoginClick()
        }

        val tvTermsOfService = mLayout.findViewById<TextView>(R.id.tvTermsOfServiceLink)
        tvTermsOfService?.setSafeOnClickListener {
            goToTermsOfService()
        }

        return mLayout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing here makes a host that lacks the listener crash at attach time instead of on
        // first use.
        if (context !is AccountCreationListener) {
            throw RuntimeException("$context must implement AccountCreationListener")
        } else {
            this.mListener = context
        }
    }

    /**
     * Passes back to the view model any profile that initRegistration saved in the arguments.
     */
    override fun onResume() {
        super.onResume()
            arguments?.let { args ->
                val user = args.getParcelable<UserProfile>(ARG_USER)
                user?.let { mViewModel.setUserProfile(it) }
            }
    }

    /**
     * Hides the busy indicator and shows the error text. The message is asserted non-null.
     */
    override fun onRegistrationError(error: BasemapError) {
        hideBusyProgress()
        Snackbar.make(mLayout, error.message!!, Snackbar.LENGTH_SHORT).show()
    }

    private fun goToTermsOfService() {
        val openBrowserIntent = Intent(Intent.ACTION_VIEW)
        openBrowserIntent.data = Uri.parse(getString(R.string.eula_url))
        startActivity(openBrowserIntent)
    }

    override fun onPreRegistration() {
        showBusyProgress()
    }

    /**
     * Saving the profile in the arguments lets onResume hand it back to the view model when the
     * fragment resumes.
     */
    override fun initRegistration(userProfile: UserProfile) {
        val args = Bundle()
        args.putParcelable(ARG_USER, userProfile)
        arguments = args

        this.mListener.initRegistration(userProfile, this)
    }

    /**
     * Hides the soft keyboard using the fragment view's window token when the view exists, then
     * hides the busy indicator.
     */
    override fun onPostInitRegistration() {
        activity?.let {
            val imm: InputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            view?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
        }
        hideBusyProgress()
    }

    /**
     * Both cached values default to empty, so a missing type id or referrer skips the unlock.
     */
    override fun onPostInitSuccessRegistration() {
        if (conversionDataCacheManager.contains("lock_type_id")) {
            val typeId = conversionDataCacheManager.get("lock_type_id", "")
            val refferrer = conversionDataCacheManager.get("af_referrer_uid", "")

            // typeId must be numeric here, or parseInt throws NumberFormatException.
            if (!typeId.isBlank() && !refferrer.isBlank())
                // Runs on the io scheduler and observes on the main thread. Errors are only
                // logged, and the result is not used.
                dataModel.permanentlyUnlockContestMarkerType(refferrer, Integer.parseInt(typeId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { exception -> LogUtil.d(exception.message) }
                    .subscribe({}, {})
        }
    }

    override fun onPostInitRegistrationUserExists() {
    }

    override fun invalidPassword() {
    }

    companion object {
        const val TAG = "AccountCreationFragment"
        /**
         * Key under which the pending profile is kept in the fragment arguments.
         */
        private const val ARG_USER = "arg_user"
        @JvmStatic
        fun newInstance(): AccountCreationFragment {
            return AccountCreationFragment()
        }
    }
}

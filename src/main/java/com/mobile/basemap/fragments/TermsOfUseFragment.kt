/*
 * Shows the terms-of-use text fetched by TermsOfUseLoader and reports the user's agree or close
 * choice to the hosting activity through Listener. onCreateView reads the optional profile and
 * device-login flag from the arguments, wires the buttons and starts the loader; onLoadFinished
 * fills the text, remembers the terms id, then destroys the loader. Agreeing hands that id back
 * together with the profile and flag, so the listener receives the same values the factory stored.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.android.material.snackbar.Snackbar
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.TermsOfUse
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.loaders.TermsOfUseLoader
import com.mobile.basemap.utils.LogUtil

/**
 * [TermsOfUseFragment] Use the [TermsOfUseFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class TermsOfUseFragment : Fragment(), LoaderManager.LoaderCallbacks<TermsOfUse> {

    private var mListener: Listener? = null
    private var mTvTermsOfUse: TextView? = null
    private var userProfile: UserProfile? = null
    private var mDeviceLogin = false
    /**
     * Stays 0 until a load succeeds, so Agree taps before then are ignored.
     */
    private var mTermsOfServiceId: Int = 0

    /**
     * Elapsed-realtime timestamp of the last accepted Agree tap; 0 means none has been accepted
     * yet.
     */
    private var lastClickTime: Long = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_terms_of_use, container, false)
        mTvTermsOfUse = view.findViewById(R.id.tvTermsOfService)
        if (arguments == null) {
            userProfile = null
            mDeviceLogin = false
        } else {
            userProfile = arguments!!.getParcelable(ARG_USER_PROFILE)
            mDeviceLogin = arguments!!.getBoolean(ARG_DEVICE_LOGIN, false)
        }
        view.findViewById<View>(R.id.ivClose).setOnClickListener { mListener!!.cancelTermsOfUse() }
        view.findViewById<Button>(R.id.btnAgree).setOnClickListener {
            // Taps within 3000 ms of the last accepted one are ignored, and ignored taps do not
            // move the window: after a tap accepted at 10000, one at 11500 is dropped (1500 <
            // 3000) and one at 13500 is accepted.
            if (lastClickTime > 0 && SystemClock.elapsedRealtime() - lastClickTime < 3000) {
                LogUtil.d("Double click recognized - ignored.")
            } else if (mTermsOfServiceId == 0) {
                LogUtil.d("Terms of use not loaded - ignored.")
            } else {
                lastClickTime = SystemClock.elapsedRealtime()
                mListener?.agreeToTermsOfUse(mTermsOfServiceId, userProfile, mDeviceLogin)
            }
        }
        activity?.let {
            // forceLoad starts loading immediately; because onLoadFinished destroys the loader, a
            // recreated view gets a new loader instead of an earlier result.
            LoaderManager.getInstance(it).initLoader(TERMS_OF_USE_LOADER_ID, this.arguments, this)
                    .forceLoad()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement Listener")
        }
    }

    override fun onDestroyView() {
        activity?.let { LoaderManager.getInstance(it).destroyLoader(TERMS_OF_USE_LOADER_ID) }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<TermsOfUse> {
        // The id and arguments are not used; every request yields a new TermsOfUseLoader on the
        // fragment's context.
        return TermsOfUseLoader(context)
    }

    override fun onLoadFinished(loader: Loader<TermsOfUse>, data: TermsOfUse?) {
        // Results arriving while the fragment is not added are ignored entirely, including the
        // destroy step below.
        if (isAdded && context != null) {
            if (data != null) {
                mTvTermsOfUse?.text = data.text
                mTermsOfServiceId = data.id
            } else {
                mTvTermsOfUse?.let {
                    Snackbar.make(it, getString(R.string.something_went_wrong), Snackbar.LENGTH_SHORT).show()
                }
            }
            activity?.let { LoaderManager.getInstance(it).destroyLoader(TERMS_OF_USE_LOADER_ID) }
        }
    }

    override fun onLoaderReset(loader: Loader<TermsOfUse>) {
        // no data needs to be reset upon loader reset for this fragment
    }

    /**
     * Listener interface for hosting activities to communicate events that occur within this fragment
     */
    interface Listener {

        fun agreeToTermsOfUse(termsOfUseId: Int, userProfile: UserProfile?, deviceLogin: Boolean)
        fun cancelTermsOfUse()
    }

    companion object {

        private const val TERMS_OF_USE_LOADER_ID = 0

        const val TAG = "TermsOfUseFragment"
        private const val ARG_USER_PROFILE = "ARG_USER_PROFILE"
        private const val ARG_DEVICE_LOGIN = "ARG_DEVICE_LOGIN"

        /**
         * Use this factory method to create a new instance of
         * terms of use fragment.
         *
         * @param profile The user's profile
         * @param deviceLogin whether the login is a device login
         * @return A new instance of fragment [TermsOfUseFragment].
         */
        @JvmStatic
        fun newInstance(profile: UserProfile?, deviceLogin: Boolean): Fragment {
            val fragment = TermsOfUseFragment()

            val args = Bundle()
            args.putParcelable(ARG_USER_PROFILE, profile)
            args.putBoolean(ARG_DEVICE_LOGIN, deviceLogin)
            fragment.arguments = args

            return fragment
        }

        /**
         * Creates an instance without arguments.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            return TermsOfUseFragment()
        }
    }
}

/*
 * Shows the sign-up choices for a free account, following the same pattern as the login screen.
 * onCreateView picks a layout by screen height in pixels. It injects basemapDataModel through a
 * hard cast of the application context, which requires an attached activity and a BaseMap
 * application. It then sends every tap to the host through SignUpForAFreeAccountFragmentListener.
 * tvLogin hands control back to the host to switch to login. The terms link opens a URL from
 * resources in an external app.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.setSafeOnClickListener
import javax.inject.Inject

class SignUpForAFreeAccountFragment : Fragment() {

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    private var mListener: SignUpForAFreeAccountFragmentListener? = null

    companion object {
        const val TAG = "SignUpForAFreeAccountFragment"

        fun newInstance(): SignUpForAFreeAccountFragment {
            return SignUpForAFreeAccountFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This is the height in pixels, not a density. For example, a 1776-pixel-high screen takes
        // the compact layout.
        val screenHeight = resources.displayMetrics.heightPixels

        // Shorter screens get the compact layout
        val view: View = if (screenHeight < 1800) {
            inflater.inflate(R.layout.fragment_sign_up_for_a_free_account_nexus_5, container, false)
        } else {
            inflater.inflate(R.layout.fragment_sign_up_for_a_free_account, container, false)
        }

        (activity?.applicationContext as BaseMap).netComponent.inject(this@SignUpForAFreeAccountFragment)

        // view is non-null, but each lookup still uses a safe call, so an id missing from one
        // layout variant just leaves that control without a handler.
        view.findViewById<Button>(R.id.btnSignUpWithFacebook)?.setSafeOnClickListener {
            mListener?.onFacebookLoginClick()
        }

        // The id btnSignUpnWithGoogle is used exactly as declared in the layout.
        view.findViewById<Button>(R.id.btnSignUpnWithGoogle)?.setSafeOnClickListener {
            mListener?.onGoogleLoginClick()
        }

        view.findViewById<Button>(R.id.btnSignUpWithEmail)?.setSafeOnClickListener {
            mListener?.launchFreeTrialInAppSignUpWithEmailFragment()
        }

        view.findViewById<TextView>(R.id.tvTermsOfServiceLink)?.setSafeOnClickListener {
            goToTermsOfService()
        }

        view.findViewById<TextView>(R.id.tvLogin)?.setSafeOnClickListener {
            mListener?.onLoginClick()
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SignUpForAFreeAccountFragmentListener, or attaching
        // throws ClassCastException.
        mListener = context as SignUpForAFreeAccountFragmentListener?
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means taps after detach are dropped by the mListener? calls.
        mListener = null
    }

    interface SignUpForAFreeAccountFragmentListener {
        fun onFacebookLoginClick()
        fun onGoogleLoginClick()
        fun launchFreeTrialInAppSignUpWithEmailFragment()
        fun onLoginClick()
    }

    /**
     * Builds an ACTION_VIEW intent for eula_url. It throws ActivityNotFoundException when no app
     * can handle that URI.
     */
    fun goToTermsOfService() {
        var url = getString(R.string.eula_url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }
}

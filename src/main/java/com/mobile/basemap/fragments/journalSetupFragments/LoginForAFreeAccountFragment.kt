/*
 * Shows the login choices for a free account and passes each choice to the host activity.
 * onCreateView picks one of two layouts by screen height in pixels. It then injects
 * basemapDataModel through a hard cast of the application context to BaseMap, and wires each
 * control to a Listener callback. onAttach takes the host context as the Listener and onDetach
 * clears it. Clicks are forwarded only while the fragment is attached; otherwise the safe calls
 * drop them. The terms link leaves the app and opens a URL from string resources.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.setSafeOnClickListener
import javax.inject.Inject

class LoginForAFreeAccountFragment : Fragment() {

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    private var mListener: Listener? = null

    companion object {
        const val TAG = "LoginForAFreeAccountFragment"

        fun newInstance(): LoginForAFreeAccountFragment {
            return LoginForAFreeAccountFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // heightPixels is the screen height in pixels, not a density. For example, 1920 selects
        // the full layout and 1776 selects the compact one.
        val screenHeight = resources.displayMetrics.heightPixels

        // Shorter screens get the compact layout
        val view = if (screenHeight < 1800) {
            inflater.inflate(R.layout.fragment_login_for_a_free_account_nexus_5, container, false)
        } else {
            inflater.inflate(R.layout.fragment_login_for_a_free_account, container, false)
        }

        (activity?.applicationContext as BaseMap).netComponent.inject(this@LoginForAFreeAccountFragment)

        // Each lookup uses a safe call, so a control missing from the chosen layout is left
        // without a handler and nothing fails.
        view?.findViewById<Button>(R.id.btnLoginWithFacebook)?.setSafeOnClickListener {
            mListener?.onFacebookLoginClick()
        }
        view?.findViewById<Button>(R.id.btnLoginWithGoogle)?.setSafeOnClickListener {
            mListener?.onGoogleLoginClick()
        }
        view?.findViewById<Button>(R.id.btnLoginWithEmail)?.setSafeOnClickListener {
            mListener?.launchLoginWithEmailModeFragment("")
        }
        view?.findViewById<TextView>(R.id.tvTermsOfServiceLink)?.setSafeOnClickListener {
            goToTermsOfService()
        }
        view?.findViewById<TextView>(R.id.tvSignUp)?.setSafeOnClickListener {
            mListener?.launchSignUpModeFragment()
        }
        view?.findViewById<ImageView>(R.id.ivCloseLogin)?.setSafeOnClickListener {
            mListener?.onCloseLogin()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement Listener, or this cast throws ClassCastException when
        // the fragment attaches.
        mListener = context as Listener?
    }

    override fun onDetach() {
        super.onDetach()
        // After this, taps that still arrive reach no host, because every callback goes through
        // mListener?.
        mListener = null
    }

    /**
     * The host activity implements these callbacks, one for each control in the layout.
     */
    interface Listener {
        fun onFacebookLoginClick()
        fun onGoogleLoginClick()
        fun launchLoginWithEmailModeFragment(title: String)
        fun launchSignUpModeFragment()
        fun onCloseLogin()
    }

    /**
     * Builds an ACTION_VIEW intent from the eula_url string. startActivity throws
     * ActivityNotFoundException if no installed app can handle that URI.
     */
    fun goToTermsOfService() {
        var url = getString(R.string.eula_url)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }
}

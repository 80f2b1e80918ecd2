/*
 * Shows a screen offering a standard or a custom offline map plus a close button, and hands
 * navigation back to the host through a Listener. The host context supplies that listener in
 * onAttach. The host is told to set up on attach and again on state restore, and to tear down on
 * detach with the goToCreation flag. Both map choices first ask the injected BasemapDataModel
 * whether a cache may be created. When it refuses, an upgrade dialog offers the subscriptions
 * screen instead.
 */
package com.mobile.basemap.fragments

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.listeners.OfflineMapsFragmentListener

import javax.inject.Inject

class LegacyOfflineMapsFragment : Fragment(), View.OnClickListener {

    /**
     * Callbacks to the host: opening either map flow or the subscriptions screen is delegated
     * here, while closing pops the back stack directly.
     */
    interface Listener {
        fun onSetupOfflineMapsFragment()
        fun tearDownOfflineMapsFragment(goToCreation: Boolean)
        fun launchCustomOfflineMapFragment()
        fun launchStandardOfflineMapFragment()
        fun startSubscriptionsActivity()
    }

    /**
     * Set only by the injection in onCreateView, and only when the application is a BaseMap with a
     * non-null netComponent. onClick reads it for both map cards, so without that injection those
     * clicks throw UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    private lateinit var root: View
    private lateinit var mListener: Listener

    private var goToCreation: Boolean = false

    companion object {
        const val TAG = "LegacyOfflineMapsFragment"

        @JvmStatic
        fun newInstance(): LegacyOfflineMapsFragment {
            return LegacyOfflineMapsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        root = inflater.inflate(R.layout.fragment_legacy_offline_maps, container, false)
        (context?.applicationContext as? BaseMap)?.netComponent?.inject(this)

        root.findViewById<ImageView>(R.id.ivCloseOfflineMaps).setOnClickListener(this)
        root.findViewById<ConstraintLayout>(R.id.clStandardMap).setOnClickListener(this)
        root.findViewById<ConstraintLayout>(R.id.clCustomMap).setOnClickListener(this)

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement IFragmentListenerProvider or this cast throws
        // ClassCastException. The listener is looked up by TAG and the listener class.
        mListener = (context as IFragmentListenerProvider).getFragmentListener(
            TAG,
            OfflineMapsFragmentListener::class.java
        )
        mListener.onSetupOfflineMapsFragment()
    }

    override fun onDetach() {
        super.onDetach()
        // Passes the goToCreation flag, which starts as false, to the host's teardown.
        mListener.tearDownOfflineMapsFragment(goToCreation)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            //The fragment has been restored
            if (::mListener.isInitialized) {
                mListener.onSetupOfflineMapsFragment()
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivCloseOfflineMaps -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.clStandardMap -> {
                // Standard and custom maps share the same gate: when canCreateCache() returns
                // false, the user sees the upgrade dialog instead of the map flow.
                if (basemapDataModel.canCreateCache()) {
                    mListener.launchStandardOfflineMapFragment()
                } else {
                    launchMustUpgradeDialog()
                }

            }
            R.id.clCustomMap -> {
                if (basemapDataModel.canCreateCache()) {
                    mListener.launchCustomOfflineMapFragment()
                } else {
                    launchMustUpgradeDialog()
                }
            }
        }
    }

    private fun launchMustUpgradeDialog() {
        // Buttons are added to the created dialog before show(). Upgrade hands off to the host's
        // subscriptions launch and then dismisses, while Not now only dismisses.
        AlertDialog.Builder(activity).create().apply {
            setTitle("Subscription Required")
            setMessage(getString(R.string.cache_limit_reached))

            setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.upgrade))
            { dialog, which ->
                mListener.startSubscriptionsActivity()
                dialog.dismiss()
            }

            setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.not_now))
            { dialog, which ->
                dialog.dismiss()
            }
        }.also {
            it.show()
        }
    }

}

/*
 * Shows an enroll screen whose two buttons either open the rescue web page or lead to the
 * subscription screen. onCreateView inflates the layout, then onViewCreated injects mDataModel
 * from the application's component and wires both buttons to onClick. onResume makes the host
 * activity's toolbar the action bar again, with its navigation icon acting as back. onClick picks
 * an action by the clicked view's id.
 */
package com.mobile.basemap.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.openLink
import javax.inject.Inject

class GlobalRescueEnrollFragment : Fragment(), View.OnClickListener {

    /**
     * Set by the injection in onViewCreated; it stays unset if the application context is not
     * BaseMap or has no component.
     */
    @Inject internal lateinit var mDataModel: BasemapDataModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.global_rescue_enroll_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity?.getApplicationContext() as? BaseMap)?.netComponent?.inject(this)
        setupUi()
    }

    override fun onResume() {
        super.onResume()

        (requireActivity() as AppCompatActivity).setSupportActionBar(requireActivity().findViewById(R.id.toolbar))
        requireActivity().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { getActivity()?.onBackPressed() }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> activity?.onBackPressed()
            R.id.tvEnroll -> {
                // With a token, the URL carries it as a query parameter; with null, the plain page
                // opens.
                val authToken = BasemapLibs.getToken()
                context?.let {context ->
                    if (authToken != null) {
                        // The web page expects the raw token without the "bearer " prefix
                        context.openLink("https://www.mapvendor.example/global-rescue/?token=${authToken.replace("bearer ", "")}", true)
                    } else {
                        context.openLink("https://www.mapvendor.example/global-rescue/", true)
                    }
                }
                // Runs even when context is null and no link was opened, so the fragment is always
                // left.
                activity?.onBackPressed()
            }
            R.id.tvPurchase -> {
                context?.let { context ->
                    val subscriptionIntent = Intent(context, SubscriptionActivity::class.java)
                    val extras = Bundle()
                    extras.putBoolean("trigger_global_rescue_purchase", true)
                    extras.putInt("extra_scroll_to_id", 32)
                    subscriptionIntent.putExtras(extras)
                    startActivity(subscriptionIntent)
                    // Finishing the host activity removes it from the back stack, so leaving the
                    // subscription screen does not return here.
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Called from onViewCreated, because requireView throws before the view exists.
     */
    fun setupUi() {
        requireView().findViewById<Button>(R.id.tvEnroll).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tvPurchase).setOnClickListener(this)
    }

    companion object {

        const val TAG = "GlobalRescueEnrollFragment"

        /**
         * Creates the fragment with no arguments; TAG can label it when it is added.
         */
        fun newInstance(): GlobalRescueEnrollFragment {
            return GlobalRescueEnrollFragment()
        }
    }
}

/*
 * Shows the subscription plans screen: five expandable plan views are inflated, the plan list is
 * loaded through a loader on the activity's loader manager, and then the user's profile is fetched
 * so each plan, the profile and the host listener can be handed to the view that matches the plan
 * id. Control runs through onCreate (injection, arguments), onCreateView (inflate, offline check),
 * onViewCreated (static styling and per-view setup), onActivityCreated (start loader),
 * onCreateLoader, onLoadFinished, the getUser callback, setupAdapter and finally
 * showProgress(false). The host activity must implement Listener, which receives every close,
 * purchase and sign-up action. The root field is shared by all of these steps and is valid only
 * after onCreateView.
 */
package com.mobile.basemap.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.activities.LocalWebViewActivity
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlan
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanDuration
import com.mobile.basemap.datamodel.subscriptions.SubscriptionPlanTypes
import com.mobile.basemap.loaders.SubscriptionPlanLoader
import com.mobile.basemap.ui.SubscriptionExpandableView
import javax.inject.Inject

/**
 * The fragment is its own loader callback, so loader results are delivered straight to this
 * instance.
 */
class SubscriptionsFragment : Fragment(),
    LoaderManager.LoaderCallbacks<SubscriptionPlanTypes> {

    /**
     * Read from the arguments in onCreate; stays false when no arguments were supplied.
     */
    private var mHasSeasonDataInfo: Boolean = false
    private lateinit var mListener: Listener
    private lateinit var root: View
    /**
     * Plan id to scroll to once plans are shown. A missing argument key reads back as 0, and 0
     * matches no scroll target in setupAdapter.
     */
    private var scrollToId: Int? = null
    /**
     * Plans from the most recent load; reset to an empty list when the loader returns no data or
     * no plan list.
     */
    var lastPlans: List<SubscriptionPlan> = ArrayList()

    /**
     * Filled by the injection call in onCreate, so these are unusable before that call runs.
     */
    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    /**
     * Callbacks to the hosting activity. onAttach casts the context to this type, so a host that
     * does not implement it fails with a ClassCastException on attach.
     */
    interface Listener {
        fun onDone()
        fun launchSignUpModeFragment(
            modeAcountCreation: SignUpModeFragment.ModeAccountCreationEnum?,
            subscriptionPlanDuration: SubscriptionPlanDuration?
        )

        fun onSubscriptionPlanPurchaseClick(subscriptionPlan: SubscriptionPlanDuration?)
        fun onCancelClick()
        fun addTrialSubscription()

        fun launchTrialInProgressDialog()

        fun launchUpgradeToProDialog(subscriptionPlan: SubscriptionPlanDuration?)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent?.inject(this)


        if (arguments != null) {
            mHasSeasonDataInfo = arguments!!.getBoolean("has_season_date_info")
            // getInt returns 0 when newInstance was given a null scrollToId, so scrollToId is then
            // 0 rather than null.
            scrollToId = arguments!!.getInt("extra_scroll_to_id")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        root = inflater.inflate(R.layout.fragment_subscriptions, container, false)

        // The isAdded checks drop clicks that arrive after the fragment has been detached.
        root.findViewById<View>(R.id.btnClose).setOnClickListener {
            if (!isAdded)
                return@setOnClickListener

            mListener.onDone()
        }

        root.findViewById<View>(R.id.btnTerms).setOnClickListener {
            if (!isAdded)
                return@setOnClickListener

            launchTerms()
        }

        // With the safe cast, a null context or a missing service skips the offline check instead
        // of crashing.
        val cm =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        if (cm != null) {
            val info = cm.activeNetworkInfo
            // When there is no active network, or it is not connected, a blocking dialog is shown
            // whose OK button closes the screen through the listener.
            if (info == null || !info.isConnected)
                showOfflineDialog()
        }



        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Uses the activity's loader manager with the fixed id. forceLoad makes the loader fetch
        // right away rather than relying on the loader's own start handling.
        requireActivity().supportLoaderManager.initLoader(
            SUBSCRIPTION_LOADER_ID,
            arguments,
            this
        )
            .forceLoad()

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // add color
        var addOnTextView = requireView().findViewById<View>(R.id.fragment_subscriptions_addons_text) as TextView?
        if (addOnTextView != null) {
            // For each match of the phrase, the span runs from the match start through the
            // character before the last one. With no match, the text is reassigned unchanged as a
            // spannable.
            val textToBeColored = ("PRO BUNDLE")
            val regex = Regex(textToBeColored)
            val matchResult = regex.findAll(addOnTextView.text)
            val spannableString = Spannable.Factory.getInstance().newSpannable(addOnTextView!!.text)
            for (match in matchResult) {
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(addOnTextView.context, R.color.basemapGreen)),
                    match.range.first,
                    addOnTextView.text.length - 1, // ugly but it works
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            addOnTextView.text = spannableString
        }


        // Subscription Views
        var subscriptionExpandableView = requireView().findViewById<View>(R.id.fragment_subscriptions_basic_view) as SubscriptionExpandableView?
        if (subscriptionExpandableView != null) {
            // setupUI takes five positional flags and each view sets exactly one: the first for
            // pro bundle, the second for pro, the third for basic, the fourth for hunt research
            // and the fifth for global rescue.
            subscriptionExpandableView.setupUI(null, null, true, null, null)
        }

        subscriptionExpandableView = requireView().findViewById<View>(R.id.fragment_subscriptions_global_rescue_view) as SubscriptionExpandableView?
        if (subscriptionExpandableView != null) {
            subscriptionExpandableView.setupUI(null, null, null, null, true)
        }

        subscriptionExpandableView = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_bundle_view) as SubscriptionExpandableView?
        if (subscriptionExpandableView != null) {
            subscriptionExpandableView.setupUI(true, null, null, null, null)
        }

        subscriptionExpandableView = requireView().findViewById<View>(R.id.fragment_subscriptions_hunt_research_view) as SubscriptionExpandableView?
        if (subscriptionExpandableView != null) {
            subscriptionExpandableView.setupUI(null, null, null, true, null)
        }

        subscriptionExpandableView = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_view) as SubscriptionExpandableView?
        if (subscriptionExpandableView != null) {
            subscriptionExpandableView.setupUI(null, true, null, null, null)
        }
    }

    private fun showOfflineDialog() {
        // create() returns the dialog itself, so the button is attached with setButton rather than
        // on the builder.
        val builder1 = AlertDialog.Builder(context).create()
        builder1.setCancelable(false) // This blocks the 'BACK' button
        builder1.setMessage(getString(R.string.no_connection))

        builder1.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            // Closing the dialog also closes the whole screen, so the user cannot stay here
            // without a connection.
            mListener.onDone()
        }

        builder1.show()
    }

    fun launchTerms() {

        val intent = Intent(activity, LocalWebViewActivity::class.java)
        // The terms page is passed to LocalWebViewActivity by file name under this extra key.
        intent.putExtra("EXTRA_FILE_NAME", "subscription_membership_terms.html")
        startActivity(intent)

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast happens on attach, before any click, dialog or loader callback can reach
        // mListener.
        mListener = context as Listener
    }

    private fun showProgress(show: Boolean) {

        // Visibility is set at once and again when the fade ends. When hiding, the end of the fade
        // is the only place in this fragment that makes the plan scroll view visible, so the plans
        // appear only after loading finishes or fails.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        root.findViewById<ProgressBar>(R.id.progress).visibility = if (show) View.VISIBLE else View.GONE

        root.findViewById<ProgressBar>(R.id.progress).animate()
            .setDuration(shortAnimTime.toLong())
            .alpha((if (show) 1 else 0).toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    root.findViewById<ProgressBar>(R.id.progress).visibility =
                        if (show) View.VISIBLE else View.GONE

                    if (!show)
                        root.findViewById<ScrollView>(R.id.subscriptionsScroll).visibility = View.VISIBLE
                }
            })
    }

    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<SubscriptionPlanTypes> {

        // Progress is shown when the loader is created. Every result path that still has the
        // fragment added later calls showProgress(false).
        root.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        return SubscriptionPlanLoader(context)
    }

    override fun onLoadFinished(loader: Loader<SubscriptionPlanTypes>, data: SubscriptionPlanTypes?) {

        // The loader is destroyed at once so that the next onActivityCreated creates a new loader
        // instead of reusing this one and its cached result.
        activity?.supportLoaderManager?.destroyLoader(SUBSCRIPTION_LOADER_ID)

        // A null result or a null plan list ends loading with an empty lastPlans, and no plan view
        // is filled.
        if (data == null || data.plans == null) {
            lastPlans = ArrayList()

            showProgress(false)
            return
        }

        lastPlans = data.plans

        // The user fetch runs only after the plans arrive, so each view receives the current
        // profile. Both callbacks return early if the fragment was detached in the meantime.
        basemapAPI.getUser(0, object : BasemapAPI.Listener {
            override fun onApiPostExecute(result: Any) {
                if (!isAdded)
                    return

                val profile = result as UserProfile
                profile.password = mDataModel.profile.password//keep the password that we set

                // The views receive the return value of refreshProfile, not the raw server
                // profile.
                val newProfile = mDataModel.refreshProfile(profile)
                // hasYearlyPlans is passed as true on both the success path and the error path.
                setupAdapter(data.plans, true, newProfile)

                showProgress(false)
            }

            override fun onApiError(error: BasemapError) {
                if (!isAdded)
                    return

                // On an API error, the views fall back to the profile already held in the data
                // model, so the plans still display.
                val profile = mDataModel.profile
                setupAdapter(data.plans, true, profile)

                showProgress(false)
            }
        })

    }

    override fun onLoaderReset(loader: Loader<SubscriptionPlanTypes>) {
        // A reset (destroyLoader in onLoadFinished) also hides the progress bar; destroying the
        // loader again from inside its own reset fails.
        showProgress(false)
    }

    // Plan ids: 1 basic, 4 pro, 8 hunt research, 32 global rescue, 44 pro bundle
    private fun setupAdapter(
        planList: List<SubscriptionPlan>,
        hasYearlyPlans: Boolean,
        userProfile: UserProfile
    ) {


        // Posted with a 400 ms delay on the main thread, so it runs after the loop below has
        // filled the views, and the target's top is read only then. Ids 1, 32, 8 and 4 scroll. Any
        // other value, including 44 and the 0 left by a missing argument, leaves the scroll
        // position unchanged.
        Handler().postDelayed({
            if (scrollToId != null && view != null) {
                when (scrollToId) {
                    1 -> {
                        val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_basic_view) as SubscriptionExpandableView?

                        if (expandView != null)
                            root.findViewById<ScrollView>(R.id.subscriptionsScroll).smoothScrollTo(0, expandView.top)
                    }
                    32 -> {
                        val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_global_rescue_view) as SubscriptionExpandableView?

                        if (expandView != null)
                            root.findViewById<ScrollView>(R.id.subscriptionsScroll).smoothScrollTo(0, expandView.top)
                    }
                    8 -> {
                        val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_hunt_research_view) as SubscriptionExpandableView?

                        if (expandView != null)
                            root.findViewById<ScrollView>(R.id.subscriptionsScroll).smoothScrollTo(0, expandView.top)
                    }
                    4 -> {
                        val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_view) as SubscriptionExpandableView?

                        if (expandView != null)
                            root.findViewById<ScrollView>(R.id.subscriptionsScroll).smoothScrollTo(0, expandView.top)
                    }
                }
            }
        }, 400)

        // Read once and passed to every view that receives setCurrentSubscriptions.
        val currentActivePlans = mDataModel.userSubscriptionPlans
        for (plan in planList) {
            // Each plan goes to the view for its id. Ids with no case are ignored, and a repeated
            // id sets the same view again with the later plan. Basic (1) is the only plan that
            // gets no setCurrentSubscriptions call.
            when (plan.id) {
                // setCurrentSubscriptions takes four positional flags: the first for pro bundle,
                // the second for pro, the third for hunt research and the fourth for global
                // rescue. The second lookup returns the same view as the first.
                4 -> {
                    val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_view) as SubscriptionExpandableView?
                    expandView?.setSubscription(plan, hasYearlyPlans, mListener, userProfile)

                    val expandView2 = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_view) as SubscriptionExpandableView?
                    expandView2?.setCurrentSubscriptions(null, true, null, null, currentActivePlans)

                }
                1 -> {
                    val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_basic_view) as SubscriptionExpandableView?
                    expandView?.setSubscription(plan, hasYearlyPlans, mListener, userProfile)
                }
                32 -> {
                    val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_global_rescue_view) as SubscriptionExpandableView?
                    expandView?.setSubscription(plan, hasYearlyPlans, mListener, userProfile)

                    val expandView2 = requireView().findViewById<View>(R.id.fragment_subscriptions_global_rescue_view) as SubscriptionExpandableView?
                    expandView2?.setCurrentSubscriptions(null, null, null, true, currentActivePlans)
                }
                8 -> {
                    val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_hunt_research_view) as SubscriptionExpandableView?
                    expandView?.setSubscription(plan, hasYearlyPlans, mListener, userProfile)

                    val expandView2 = requireView().findViewById<View>(R.id.fragment_subscriptions_hunt_research_view) as SubscriptionExpandableView?
                    expandView2?.setCurrentSubscriptions(null, null, true, null, currentActivePlans)
                }
                44 -> {
                    val expandView = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_bundle_view) as SubscriptionExpandableView?
                    expandView?.setSubscription(plan, hasYearlyPlans, mListener, userProfile)

                    val expandView2 = requireView().findViewById<View>(R.id.fragment_subscriptions_pro_bundle_view) as SubscriptionExpandableView?
                    expandView2?.setCurrentSubscriptions(true, null, null, null, currentActivePlans)

                }
            }
        }
    }


    companion object {

        const val TAG = "SubscriptionsFragment"
        /**
         * The id is used on the activity's loader manager, so it must not collide with other
         * loader ids used on that activity.
         */
        protected const val SUBSCRIPTION_LOADER_ID = 1

        @JvmStatic
        fun newInstance(
            hasSeasonDateInfo: Boolean,
            scrollToId: Int?
        ): SubscriptionsFragment {

            val fragment = SubscriptionsFragment()
            val args = Bundle()
            args.putBoolean("has_season_date_info", hasSeasonDateInfo)
            // A null scrollToId leaves the key out entirely, and onCreate then reads it back as 0.
            if (scrollToId != null) {
                args.putInt("extra_scroll_to_id", scrollToId)
            }
            fragment.arguments = args
            return fragment
        }
    }
}

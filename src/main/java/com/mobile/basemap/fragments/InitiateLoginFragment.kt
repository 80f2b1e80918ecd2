/*
 * Shows the screen a user sees before signing in: a four-page swipeable pager of splash images,
 * with a title, a subtitle and dot indicators, plus sign-in and new-user buttons. Button taps do
 * no work here and are passed on to the host activity, which must implement
 * IInitiateLoginFragmentListener. Login progress and results come back through the
 * LoginViewModel.LoginListener callbacks: onPreLogin shows a busy indicator, and a later success
 * or error hides it. Each page change runs setupPageTitles, which sets the title texts and then
 * calls updatePager to highlight the matching dot.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.LoginViewModel

import javax.inject.Inject

class InitiateLoginFragment : BaseFragment(), LoginViewModel.LoginListener {

    private lateinit var mLayoutView: View
    /**
     * Filled by the app's netComponent in onCreate, so it can only be read after onCreate has run.
     */
    @Inject lateinit internal var basemapDataModel: BasemapDataModel
    /**
     * Set in onAttach and cleared in onDetach; the null-safe calls on it make taps and callbacks
     * do nothing while the fragment is detached.
     */
    private var mListener: IInitiateLoginFragmentListener? = null

    interface IInitiateLoginFragmentListener {
        fun onLoginClick()
        fun onNewAccountClick()
        fun onFacebookLoginClick()
        fun onSuccessfulLogin(profile: UserProfile?)
        fun launchSignUpFragment(allowBackButton: Boolean)
        fun onLoginFailed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a safe cast, so if the application context is not BaseMap, injection is skipped
        // without an error.
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        mLayoutView = inflater.inflate(R.layout.fragment_init_login, null)

        // Sign-in and new-user taps only notify the host, and the host decides where to navigate.
        mLayoutView.findViewById<Button>(R.id.btnSignin).setSafeOnClickListener {
            login()
        }

        mLayoutView.findViewById<Button>(R.id.btnNewUser).setSafeOnClickListener {
            signUp()
        }

        // The pager gets an adapter and a page listener only when the host is LoginActivity; under
        // any other host it stays empty.
        if(activity is LoginActivity) {
            childFragmentManager.let { fm ->
                mLayoutView.findViewById<ViewPager>(R.id.fragment_init_login_view_pager).adapter = ScreenSlidePagerAdapter(fm)
                mLayoutView.findViewById<ViewPager>(R.id.fragment_init_login_view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    // Each swipe updates the title texts and the dot indicator to match the newly
                    // selected page.
                    override fun onPageSelected(position: Int) {
                        setupPageTitles(position)
                    }
                })
            }
        }

        return mLayoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewPager does not report the first page as selected, so page 0's titles and first dot
        // are set here once the view exists.
        setupPageTitles(0)
    }

    private fun onNewUserClick() {
        mListener?.onNewAccountClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context is IInitiateLoginFragmentListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement LoginFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Hides the busy indicator that onPreLogin started, then shows the error message in an alert
     * whose action does nothing.
     */
    override fun onApiCallError(basemapError: BasemapError) {
        hideBusyProgress()
        getAlertDialogManager()?.Dialog(basemapError.message) {}?.show()
    }

    /**
     * Hides the busy indicator before passing the profile to the host, which takes over from
     * there.
     */
    override fun onLoginSuccess(profile: UserProfile) {
        hideBusyProgress()
        mListener?.onSuccessfulLogin(profile)
    }

    override fun onForgotPasswordSuccess() {
        //not implemented here
    }

    override fun onPreLogin(){
        showBusyProgress()
    }

    private fun createAnonymousAccount(){
        onNewUserClick()
        basemapDataModel.saveLoggedIn()
    }

    private fun login() {
        mListener?.onLoginClick()
    }

    private fun signUp() {
        mListener?.launchSignUpFragment(true)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED and the
     * other pages stay STARTED; pages are built on demand by getItem.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return SplashScreenPageFragment.newInstance(getImageResourceIdForPosition(position))
        }

        override fun getCount(): Int {
            // Must stay equal to the four title cases in setupPageTitles and the four dot views in
            // updatePager.
            return 4
        }
    }

    /**
     * Returns the same drawable for every position, so all pages show one image.
     */
    fun getImageResourceIdForPosition(position: Int): Int {
        return R.drawable.splash_screen_one
    }

    private fun setupPageTitles(position: Int) {

        // Returns early while detached, because getText and requireContext need a context.
        context ?: return

        // A position outside 0–3 leaves the titles as they are but still reaches updatePager,
        // where no dot matches, so every dot is drawn unselected.
        when (position){
            0 -> {
                view!!.findViewById<TextView>(R.id.fragment_init_login_subtitle)?.text = getText(R.string.splash_screen_hunt_wind_sub_title)
                view!!.findViewById<TextView>(R.id.fragment_init_login_title)?.text = getText(R.string.splash_screen_hunt_wind_title)
            }

            1 -> {
                view!!.findViewById<TextView>(R.id.fragment_init_login_subtitle)?.text = getText(R.string.splash_screen_map_tools_sub_title)
                view!!.findViewById<TextView>(R.id.fragment_init_login_title)?.text = getText(R.string.splash_screen_map_tools_title)
            }

            2 -> {
                view!!.findViewById<TextView>(R.id.fragment_init_login_subtitle)?.text = getText(R.string.splash_screen_land_ownership_sub_title)
                view!!.findViewById<TextView>(R.id.fragment_init_login_title)?.text = getText(R.string.splash_screen_land_ownership_title)
            }

            3 -> {
                view!!.findViewById<TextView>(R.id.fragment_init_login_subtitle)?.text = getText(R.string.splash_screen_trusted_sub_title)
                view!!.findViewById<TextView>(R.id.fragment_init_login_title)?.text = getText(R.string.splash_screen_trusted_title)
            }
        }

        updatePager(position)
    }

    private fun updatePager(position: Int) {

        // The order of this array ties each dot to a page index: pager1 is page 0 and pager4 is
        // page 3.
        val pagers = arrayOf<View>(
                view!!.findViewById(R.id.fragment_init_login_pager1),
                view!!.findViewById(R.id.fragment_init_login_pager2),
                view!!.findViewById(R.id.fragment_init_login_pager3),
                view!!.findViewById(R.id.fragment_init_login_pager4)
        )

        for (index in pagers.indices) {
            val pager = pagers[index]

            // For example, with position = 2 the third dot gets the white drawable and the other three
            // get the default one.
            if (index == position) {
                pager.background = ContextCompat.getDrawable(requireContext(), R.drawable.custom_page_indicator_white)
            } else {
                pager.background = ContextCompat.getDrawable(requireContext(), R.drawable.custom_page_indicator)
            }
        }
    }

    companion object {
        private const val DEVICE_STATUS_REGISTERED = 3
        const val TAG = "InitiateLoginFragment"

        fun newInstance(): InitiateLoginFragment {
            return InitiateLoginFragment()
        }
    }
}

/*
 * Entry screen for the Global Rescue feature that picks between an enroll view and a subscribed
 * view. On create it asks the server for the latest user profile and stores it in the data model.
 * It then reads the user's subscriptions off the main thread and fills the main container with the
 * subscribed or the enroll fragment. Back presses first close the subscribed fragment's quick
 * contact list when it is open, and otherwise finish with a fade-out.
 */
package com.mobile.basemap.activities

import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.baseclass.BaseActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.UserSubscriptionPlan

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlobalRescueActivity : BaseActivity() {
    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    /**
     * checkSubscribeFromServer runs its check only while this is null; a non-null value makes it
     * return without calling postCheck.
     */
    private var globalRescueSubscription : UserSubscriptionPlan ? = null

    // Only usable while the state is not saved and the manager is not destroyed
    private val fragmentManager: FragmentManager?
        get() = if (!supportFragmentManager.isStateSaved && !supportFragmentManager.isDestroyed) supportFragmentManager else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (applicationContext as? BaseMap)?.netComponent?.inject(this)

        setContentView(R.layout.activity_global_rescue)

        checkProfileUpdates()

        setupMainLayout()
    }

    /**
     * This method checks subscriptions of the user from the [mDataModel]
     * Starts [GlobalRescueEnrollFragment] if not subscribed, or [GlobalRescueSubscribedFragment] when subscribed.
     */
    private fun setupMainLayout() {

        checkSubscribeFromServer {isSubscribed->
            if (isSubscribed) {
                // The tag lets onBackPressed find this fragment later; when the manager is
                // unusable the null chain skips the transaction instead of committing after the
                // state was saved.
                fragmentManager?.beginTransaction()?.replace(R.id.globalRescueMainLayout, GlobalRescueSubscribedFragment.newInstance(), "GlobalRescueSubscribedFragment")?.addToBackStack(null)?.commit()
            } else {
                fragmentManager?.beginTransaction()?.replace(R.id.globalRescueMainLayout, GlobalRescueEnrollFragment.newInstance(), "GlobalRescueEnrollFragment")?.addToBackStack(null)?.commit()
            }
        }

    }

    /**
     * The user object could have some updated values after onload,
     * and thus make a call to get newest values of user profile.
     *
     * Once the new values present, we are refreshing the user profile info to [BasemapDataModel].
     */
    private fun checkProfileUpdates() {
        // With no cached profile there is no id to query, so no request is made.
        val cachedUserProfile = mDataModel.profile ?: return
        basemapAPI.getUser(cachedUserProfile.id.toLong(), object : BasemapAPI.Listener {
            override fun onApiPostExecute(result: Any) {
                // The listener casts the result to UserProfile, so any other result type throws
                // here.
                val profile = result as UserProfile
                mDataModel.refreshProfile(profile)
            }

            override fun onApiError(error: BasemapError) {
                // TODO: add error handler
            }
        })
    }


    override fun onBackPressed() {

        val globalRescueSubscribedFragment =supportFragmentManager.findFragmentByTag("GlobalRescueSubscribedFragment") as? GlobalRescueSubscribedFragment
        // A missing fragment, such as while the enroll screen is shown, counts as not visible and
        // leads to finishing the activity.
        val isContactListVisible = globalRescueSubscribedFragment?.isQuickContactVisible()?: false
        if (isContactListVisible){
            globalRescueSubscribedFragment?.close()
        }else {
            finish()
            // An enter animation of 0 and an exit animation of fade_out make the closing screen
            // fade out.
            overridePendingTransition(0, R.anim.fade_out)
        }

    }

    /**
     * @param postCheck Called with whether the user is subscribed to Global Rescue,
     * depending on this result, appropriate layouts are loaded.
     */
    private fun checkSubscribeFromServer(postCheck: (Boolean) -> Unit) {
        if (globalRescueSubscription == null) {
            // launchWhenCreated ties the coroutine to this activity's lifecycle, so it is
            // cancelled when the activity is destroyed.
            lifecycleScope.launchWhenCreated{
                val subscriptions = withContext(Dispatchers.IO) {
                    // Any error thrown while reading subscriptions becomes null, which is treated
                    // as not subscribed, so the enroll fragment is shown.
                    try {
                        mDataModel.userSubscriptions
                    } catch (e: Throwable) {
                        null
                    }
                }

                // 32 is the Global Rescue subscription flag
                postCheck(subscriptions?.isSubscribedForFlag(32) ?: false)
            }
        }
    }

    companion object {
        const val GLOBAL_RESCUE_USER = "global_rescue_user"
        private val TAG = GlobalRescueActivity::class.java.simpleName
        const val REQUEST_CODE_GLOBAL_RESCUE_ACTIVITY = 777

    }

}

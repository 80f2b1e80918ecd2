package com.mobile.basemap

import android.widget.Toast

import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

/**
 * Listener class for any actions we need to take during User Registration for Anonymous accounts
 * @property activity[MainActivity] main activity of our application
 * @property listener[AccountCreationListener] notified of the outcome of the registration
 * @property localUserProfile[UserProfile] cached profile used to persist the users password
 * on a successful registration call
 */
class RegistrationListener(private val activity: MainActivity, private val listener: AccountCreationViewModel.AccountCreationListener, private val localUserProfile: UserProfile) : BasemapAPI.Listener {

    /**
     * Error handler for our user registration call, notifies the listener and shows a toast
     * unless the user already exists
     * @param error[BasemapError] object containing the information about a failed api call
     */
    override fun onApiError(error: BasemapError?) {
        // 409 means the user already exists: no toast, and a separate callback. A null error falls
        // through to the generic branch.
        if (error?.code == 409) {
            listener.onPostInitRegistrationUserExists()
        } else {
            // A null error or empty message shows the generic text instead.
            if (error?.message?.let { it.isNotEmpty() } == true) {
                BaseMapToast.makeText(activity.applicationContext, error!!.message, Toast.LENGTH_LONG)
            } else {
                BaseMapToast.makeText(activity.applicationContext, "Unexpected error during registered anonymous user", Toast.LENGTH_LONG)
            }
            // Notified on every failure except 409, after the toast.
            listener.onPostInitRegistration()
        }
    }

    /**
     * Success handler for our user registration call, fetches the registered user profile
     * @param result[Any] expects the representation of the Basemap User profile
     */
    override fun onApiPostExecute(result: Any) {
        // The registration result is not read; the profile comes from this follow-up getUser call.
        activity.basemapAPI.getUser(0, object : BasemapAPI.Listener {

            /**
             * Error handler for fetching the registered user profile
             * @param error[BasemapError] object containing the information about a failed api call
             */
            override fun onApiError(error: BasemapError) {
                LogUtil.d("initRegistration.onApiError: ${error.message}")

                // Show the actual message for these conditions
                error.message?.apply {
                    // A null message shows nothing, but the listener is still notified below.
                    activity.showErrorMessage(this)
                }
                listener.onPostInitRegistration()
            }

            /**
             * Called with the fetched Basemap User profile after a successful registration.
             * Restores the local credentials on the profile and refreshes the shared data model
             * @param result[Any] expects the representation of the Basemap User profile
             */
            override fun onApiPostExecute(result: Any) {
                val profile = result as UserProfile
                // The fetched profile's password and email are replaced with the local values
                // before the data model is refreshed.
                profile.password = localUserProfile.password
                profile.email = localUserProfile.email

                // Refresh the shared data model with the fetched profile
                activity.mDataModel.refreshProfile(profile)

                // Notify the listener of the successful registration
                listener.onPostInitSuccessRegistration()
            }
        })
    }

}

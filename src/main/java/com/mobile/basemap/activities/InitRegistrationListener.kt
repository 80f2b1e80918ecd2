/*
 * Handles the response of a registration request and reports the outcome through an optional
 * AccountCreationListener. A 409 error calls onPostInitRegistrationUserExists. Any other error
 * shows a long toast and then calls onPostInitRegistration. On success it fetches the user with
 * getUser(0), copies the credentials onto the result and refreshes the data model before calling
 * onPostInitSuccessRegistration. A failed fetch shows the error and also ends in
 * onPostInitRegistration. When listener is null, the outcome is not reported to anyone.
 */
package com.mobile.basemap.activities

import android.widget.Toast
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

class InitRegistrationListener(val profile : UserProfile,
                               val activity : JournalSetupActivity,
                               val cachedUserProfile: UserProfile,
                               val userProfile: UserProfile,
                               val listener: AccountCreationViewModel.AccountCreationListener?) : BasemapAPI.Listener {

    override fun onApiError(error: BasemapError) {
        if (error.code == 409) {
            // 409: the user is already registered
            listener?.onPostInitRegistrationUserExists()
        } else {
            // Null and empty messages both fall back to the fixed text, so "" gets the generic
            // toast.
            if (error.message != null && (error.message!!.length > 0)) {
                BaseMapToast.makeText(activity.getApplicationContext(), error.message, Toast.LENGTH_LONG);
            } else {
                BaseMapToast.makeText(activity.getApplicationContext(), "Unexpected error during registered anonymous user", Toast.LENGTH_LONG);
            }
            listener?.onPostInitRegistration()
        }
    }

    override fun onApiPostExecute(result: Any) {
        activity.basemapAPI.getUser(0, object : BasemapAPI.Listener {
            override fun onApiError(error: BasemapError) {
                LogUtil.d("initRegistration.onApiError: " + error.message)
                activity.showErrorMessage(error.message)
                listener?.onPostInitRegistration()
            }

            override fun onApiPostExecute(result: Any) {
                val profile: UserProfile = result as UserProfile
                // The qualified this is needed because the local val profile shadows the
                // constructor property; the credentials come from the constructor argument, not
                // from cachedUserProfile.
                profile.password = this@InitRegistrationListener.profile.password
                profile.email = this@InitRegistrationListener.profile.email
                activity.mDataModel.refreshProfile(profile)
                listener?.onPostInitSuccessRegistration()
            }
        })
    }
}

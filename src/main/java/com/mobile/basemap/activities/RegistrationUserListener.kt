/*
 * Handles the server's reply to registering an account and reports the outcome to the optional
 * AccountCreationListener. A 409 error means the user already exists, and any other error shows a
 * toast and still reports that registration finished. On success it fetches the user's profile,
 * copies the password and email from cachedProfile onto it, stores it in the data model and then
 * signals success.
 */
package com.mobile.basemap.activities

import android.widget.Toast
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.AccountCreationViewModel
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

internal class RegistrationUserListener(private val listener: AccountCreationViewModel.AccountCreationListener?, private val activity: JournalSetupActivity, private val cachedProfile: UserProfile) : BasemapAPI.Listener {

	override fun onApiError(error: BasemapError) {
		if (error.code == 409) {
			listener?.onPostInitRegistrationUserExists()
		} else {
			// A null or empty server message falls back to a fixed text, so some toast is always
			// shown.
			if (error.message != null && error.message!!.isNotEmpty()) {
				BaseMapToast.makeText(activity.applicationContext, error.message, Toast.LENGTH_LONG)
			} else {
				BaseMapToast.makeText(activity.applicationContext, "Unexpected error during registered anonymous user", Toast.LENGTH_LONG)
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
				val profile = result as UserProfile
				// Whatever password and email the fetched profile holds are overwritten with the
				// cached ones before refreshProfile stores it.
				profile.password = cachedProfile.password
				profile.email = cachedProfile.email

				activity.mDataModel.refreshProfile(profile)
				listener?.onPostInitSuccessRegistration()
			}
		})
	}
}

/*
 * Handles the reply to a login that merges the current user into another account. On failure it
 * shows a merge error, puts oldUserProfile back in the data model and, when that profile has an
 * access token, restores it for later calls. On success the returned profile is refreshed, stored
 * user data is cleared, its terms id saved, and login completion runs.
 */
package com.mobile.basemap.activities

import android.widget.Toast
import com.mobile.basemap.R
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.libs.BasemapLibs
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

internal class LoginMergeUserListener(private val activity: JournalSetupActivity, private val oldUserProfile: UserProfile, private val newProfile: UserProfile?) : BasemapAPI.Listener {

	override fun onApiError(error: BasemapError) {
		LogUtil.e(error.message)
		BaseMapToast.makeText(activity.applicationContext, R.string.merge_login_error, Toast.LENGTH_LONG)
		activity.mDataModel.setProfile(oldUserProfile)
		if (oldUserProfile.accessToken != null) {
			BasemapLibs.setAuthenticationToken(oldUserProfile.accessToken!!.token!!)
		}
		activity.hideBusyProgress()
	}

	override fun onApiPostExecute(result: Any) {
		val profile: UserProfile = result as UserProfile

		// With no newProfile the returned profile keeps its own password and email.
		if (newProfile != null) {
			profile.password = newProfile.password
			profile.email = newProfile.email
		}
		activity.mDataModel.refreshProfile(profile)

		activity.mDataModel.clearAllUserData()
		activity.mDataModel.saveTermsOfService(profile.termsId)
		activity.onPerformSuccessfullLogin(profile)
	}
}

/*
 * Handles the reply to a Facebook sign-in by hiding the progress indicator first on both paths. An
 * error only logs and shows the message. A result is cast to UserProfile, given the cached
 * password and email, and stored through refreshProfile before the activity is told the account
 * was created.
 */
package com.mobile.basemap.activities

import com.instabug.library.Instabug
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil
import ly.count.android.sdk.Countly

internal class FacebookLoginUserListener(private val activity: JournalSetupActivity, private val cachedUserProfile: UserProfile) : BasemapAPI.Listener {

	override fun onApiError(error: BasemapError) {
		activity.hideBusyProgress()
		LogUtil.d("onSuccessfulFacebookLogin.onApiError: " + error.message)
		activity.showErrorMessage(error.message)
	}

	override fun onApiPostExecute(result: Any) {
		activity.hideBusyProgress()
		val userProfile = result as UserProfile

		userProfile.password = cachedUserProfile.password
		userProfile.email = cachedUserProfile.email

		activity.mDataModel.refreshProfile(userProfile)

		// Without a cached email no user identity or analytics data is recorded, but the success
		// callback still runs.
		if (cachedUserProfile.email != null) {
			Instabug.identifyUser(userProfile.firstName + " " + userProfile.lastName, cachedUserProfile.email)

			/* Count.ly related calls */
			Countly.userData.setOnce("LoginSource", "Facebook")

			val countlyUserData: MutableMap<String, String> = HashMap()
			countlyUserData["name"] = userProfile.firstName + " " + userProfile.lastName
			countlyUserData["email"] = cachedUserProfile.email!!
			Countly.userData.setUserData(countlyUserData)

			// setOnce keeps the first LoginSource ever set, while the Login counter rises by one
			// on each sign-in; save commits the queued user-data changes.
			Countly.userData.incrementBy("Login", 1)
			Countly.userData.save()
			/* End Count.ly related calls */
		}

		activity.onAccountCreatedSuccessfully()
	}
}

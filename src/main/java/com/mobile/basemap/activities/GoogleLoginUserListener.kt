/*
 * Handles the reply to a Google sign-in; each path hides the busy progress before anything else.
 * On error the message is logged and shown. On success the returned profile takes the cached
 * password and email, is stored in the data model, and the activity's account-created step runs
 * last.
 */
package com.mobile.basemap.activities

import com.instabug.library.Instabug
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil
import ly.count.android.sdk.Countly

internal class GoogleLoginUserListener(private val activity: JournalSetupActivity, private val cachedUserProfile: UserProfile) : BasemapAPI.Listener {

		override fun onApiError(error: BasemapError) {
			activity.hideBusyProgress()
			LogUtil.d("onSuccessfulGoogleLogin.onApiError: " + error.message)
			activity.showErrorMessage(error.message)
		}

		override fun onApiPostExecute(result: Any) {
			activity.hideBusyProgress()
			val userProfile = result as UserProfile

			userProfile.password = cachedUserProfile.password
			userProfile.email = cachedUserProfile.email

			activity.mDataModel.refreshProfile(userProfile)

			// Identifying the user to Instabug and Countly needs the email, so it is skipped when
			// the cached profile has none.
			if (cachedUserProfile.email != null) {
				Instabug.identifyUser(userProfile.firstName + " " + userProfile.lastName, cachedUserProfile.email)

				/* Count.ly related calls */
				Countly.userData.setOnce("LoginSource", "Google")

				val countlyUserData: MutableMap<String, String> = HashMap()
				countlyUserData["name"] = userProfile.firstName + " " + userProfile.lastName
				countlyUserData["email"] = cachedUserProfile.email!!
				Countly.userData.setUserData(countlyUserData)

				// Unlike LoginSource, which setOnce leaves at its first value, this counter grows
				// by one per login; save pushes the batch.
				Countly.userData.incrementBy("Login", 1)
				Countly.userData.save()
				/* End Count.ly related calls */
			}
			activity.onAccountCreatedSuccessfully()
		}
	}

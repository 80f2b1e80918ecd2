package com.mobile.basemap.data

import com.mobile.basemap.Session
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.token.AccessTokenManager
import com.mobile.basemap.datamodel.UserProfile

internal const val PASSWORD = "secret123"

/** The app's BasemapAPI as BaseMap's component injects it into AccessTokenManager at the app's start. */
internal val api: BasemapAPI get() = AccessTokenManager.getInstance().basemapApi

/**
 * A new account logged in through the app's API, kept as LoginViewModel (the typed password on the
 * profile) and LoginActivity.onPerformSuccessfulLogin (the profile into the data model) keep it.
 */
internal fun logIn(): UserProfile {
    val profile = Session.newUser(api, PASSWORD)
    profile.password = PASSWORD
    AccessTokenManager.getInstance().basemapDataModel.profile = profile
    return profile
}

/*
 * Keeps a single process-wide access token and renews it when needed. After init injects the data
 * model and API, setUserprofile or the data model supplies the user profile. currentAccessToken
 * then calls refresh when the token is missing or expired. refresh first tries the refresh token
 * and falls back to re-authenticating with the profile. A new token is copied into memory, into
 * the profile and into the data model.
 */
package com.mobile.basemap.api.token

import android.content.Context

import com.mobile.basemap.BaseMap
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil

import java.io.IOException

import javax.inject.Inject

class AccessTokenManager private constructor() {

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var basemapApi: BasemapAPI
    var actualAccessToken: AccessToken? = null
    private var userprofile: UserProfile? = null
    private var tokenIsRefreshing = false

    /**
     * Must run before refresh or setCurrentTokenAsExpired, because both use the injected lateinit
     * fields.
     */
    fun init(context: Context): AccessTokenManager {
        val basemap = context.applicationContext as BaseMap
        basemap.netComponent!!.inject(this)
        return this
    }

    /**
     * Throws BasemapError when no profile is held and the data model has none either. An
     * IOException from refresh is only printed, so callers can get back the previous token,
     * possibly expired, or null.
     */
    val currentAccessToken: AccessToken?
        @Throws(BasemapError::class)
        get() {
            if (userprofile == null) {
                if (this::basemapDataModel.isInitialized) {
                    userprofile = basemapDataModel.profile
                }
                if (userprofile == null) {
                    throw BasemapError("NO User Profile set in Access token manager!!!!!")
                }
            }

            // While tokenIsRefreshing is set, a call made during a running refresh returns the
            // current token instead of starting another refresh.
            if (!tokenIsRefreshing && (actualAccessToken == null || actualAccessToken!!.isExpired)) {
                LogUtil.d("AccessTokenManager: accesstoken was null or expired")
                try {
                    actualAccessToken = refresh(false)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            return actualAccessToken
        }

    /**
     * Returns null without contacting the server when no profile is set. A BasemapError from the
     * refresh-token call is logged and leads to re-authentication. Only an IOException leaves this
     * method.
     */
    @Synchronized
    @Throws(IOException::class)
    fun refresh(forced: Boolean): AccessToken? {
        tokenIsRefreshing = true
        var accessToken: AccessToken? = null
        try {
        if (userprofile != null) {
            if (actualAccessToken != null && actualAccessToken!!.refreshToken != null) {
                // && binds tighter than ||, so this reads as (token expired) || forced: a forced
                // call refreshes even a valid token.
                if (actualAccessToken != null && actualAccessToken!!.isExpired || forced) {
                    LogUtil.d("AccessTokenManager: refreshing access token")
                    LogUtil.d("AccessTokenManager: Thread accessing token manager: " + Thread.currentThread().id + " " + Thread.currentThread().name)
                    try {
                        if (actualAccessToken != null) {
                            accessToken = basemapApi.refreshAccessToken(actualAccessToken!!.refreshToken)
                            LogUtil.d("AccessTokenManager: refreshed successfully")
                        }
                    } catch (e: BasemapError) {
                        e.printStackTrace()
                        LogUtil.e("AccessTokenManager: " + accessToken + " refresh  token failed to refresh")
                    }

                }
            }
            if (accessToken == null && this::basemapApi.isInitialized) {
                LogUtil.d("AccessTokenManager: accessToken is null re-authenticating user")
                accessToken = basemapApi.reauthenticate(userprofile)
            }

            if (accessToken == null) {
                LogUtil.e("AccessTokenManager: access token returned null from the server this typically happens when the data is cleared out for the environment.You will need re-create your account because it not longer exists")
            } else {
                LogUtil.d("AccessTokenManager: committing access token to preferences")
                // The lifetime is measured from this timestamp, so each newly obtained token
                // starts its clock here.
                accessToken.setActivationTime(System.currentTimeMillis())
                actualAccessToken = accessToken
                if (userprofile != null) {
                    userprofile!!.accessToken = accessToken
                }

                basemapDataModel.saveAccessToken(accessToken)

            }
        }
        } finally {
            tokenIsRefreshing = false
        }
        return accessToken
    }

    /**
     * A null argument is ignored and the token already held is kept.
     */
    fun setCurrentAccessToken(accessToken: AccessToken?) {
        if (accessToken != null) {
            this.actualAccessToken = accessToken
        }
    }

    fun setCurrentTokenAsExpired() {
        if (actualAccessToken != null) {
            // Moves activationTime back by a full lifetime, so the token's lifetime has already
            // passed. For example, expiresSeconds 3600 moves it back 3,600,000 ms.
            actualAccessToken!!.setActivationTime(System.currentTimeMillis() - java.lang.Long.valueOf(actualAccessToken!!.expiresSeconds) * 1000)
        }
        if (userprofile != null) {
            userprofile!!.accessToken = actualAccessToken
        }
        basemapDataModel.saveAccessToken(actualAccessToken)
    }

    /**
     * Fills a null or empty deviceId from the data model, writing to the caller's object first. It
     * then keeps the result of clone(), not the caller's reference.
     */
    @Throws(CloneNotSupportedException::class)
    fun setUserprofile(userProfile: UserProfile, context: Context) {
        setCurrentAccessToken(userProfile.accessToken)
        val deviceId = userProfile.deviceId
        if (deviceId != null) {
            if (deviceId.isEmpty()) {
                userProfile.deviceId = basemapDataModel.getDeviceId(context)
            }
        } else {
            userProfile.deviceId = basemapDataModel.getDeviceId(context)
        }
        this.userprofile = userProfile.clone() as UserProfile
    }

    /**
     * True once a profile has been set, or loaded by the currentAccessToken getter.
     */
    fun canPerformApiCalls(): Boolean {
        return userprofile != null
    }

    companion object {

        /**
         * Singleton Pattern
         */
        @Volatile
        private var ourInstance: AccessTokenManager? = null

        /**
         * Creates the instance on first use. init must still be called on it before the injected
         * fields can be used.
         */
        @JvmStatic
        fun getInstance(): AccessTokenManager {
                if (ourInstance == null) {
                    synchronized(AccessTokenManager::class.java) {
                        if (ourInstance == null) {
                            ourInstance = AccessTokenManager()
                        }
                    }
                }
                return ourInstance!!
            }
    }
}

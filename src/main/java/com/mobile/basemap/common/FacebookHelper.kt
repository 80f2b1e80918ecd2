/*
 * Wraps the Facebook SDK login and share flows for up to four host activities, each held through a
 * weak reference so the helper does not keep a finished activity alive. One CallbackManager
 * created in init is shared by every share and login callback registered here, so the host must
 * forward its onActivityResult to this class for any of them to fire. Call initFacebookCallBack
 * after construction to register the login callback and the default share dialog;
 * onFacebookLoginClick then starts login. The Graph "me" response is turned into a UserProfile and
 * handed to whichever host references are still alive, and every callback fans out to all non-null
 * references rather than picking one.
 */
package com.mobile.basemap.common

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.activities.JournalSetupActivity
import com.mobile.basemap.activities.LoginActivity
import com.mobile.basemap.activities.SubscriptionActivity
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.dialogs.GearDropImproveOddsFacebookDialog
import com.mobile.basemap.fragments.LoginByEmailFragment
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.BaseMapUtils
import com.mobile.basemap.utils.LogUtil
import java.lang.ref.WeakReference

class FacebookHelper(
        mainActivity: MainActivity? = null,
        activity: android.app.Activity? = null,
        journalSetupActivity: JournalSetupActivity? = null
) {

    /**
     * Created in init before any callback is registered; all login and share callbacks below are
     * registered on this same instance.
     */
    private var callbackManager: CallbackManager
    /**
     * Assigned only by initFacebookCallBack, and only when the main activity reference is still
     * alive.
     */
    private lateinit var shareDialog: ShareDialog

    /**
     * Each reference is set in init only when the matching constructor argument is non-null; get()
     * returns null once the activity is collected, and every use below then skips that host
     * silently.
     */
    var activityRef: WeakReference<MainActivity>? = null
    var subscriptionActivityRef: WeakReference<SubscriptionActivity>? = null
    var loginActivityRef: WeakReference<LoginActivity>? = null
    var journalSetupActivityRef: WeakReference<JournalSetupActivity>? = null

    /**
     * Request codes the host can compare against in its own onActivityResult to recognise SDK
     * results before passing them to onActivityResult here.
     */
    val facebookLoginRequestCode: Int
        get() = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()

    val facebookShareRequestCode: Int
        get() = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode()

    fun performLogout() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Starts the SDK login, asking for email and public_profile, from each live host among the
     * main, subscription and login activities; the journal setup reference is not used here.
     * Results arrive through the login callback registered in initFacebookCallBack.
     */
    fun onFacebookLoginClick() {
        activityRef?.get()?.let {
            LoginManager.getInstance().logInWithReadPermissions(it, listOf("email", "public_profile"))
        }
        subscriptionActivityRef?.get()?.let {
            LoginManager.getInstance().logInWithReadPermissions(it, listOf("email", "public_profile"))
        }
        loginActivityRef?.get()?.let {
            LoginManager.getInstance().logInWithReadPermissions(it, listOf("email", "public_profile"))
        }
    }

    /**
     * Forwards the result to the shared CallbackManager, which dispatches it to the matching login
     * or share callback; without this call none of the callbacks in this class run.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens a link share for a contest marker from the main activity, with a callback of its own
     * registered on the shared CallbackManager.
     */
    fun shareToFacebook(contestMarker: GearDropContestMarkerModel, dialog: GearDropImproveOddsFacebookDialog) {
        activityRef?.get()?.let {
            val share = ShareDialog(it)
            share.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    // Only a successful share dismisses the odds dialog and unlocks the marker;
                    // cancel and error just log and leave both as they were.
                    dialog.dismiss()
                    it.unlockMarker(contestMarker.gearDropId, contestMarker.id, null)
                }

                override fun onCancel() {
                    LogUtil.d("User cancelled post to facebook")
                }

                override fun onError(error: FacebookException) {
                    LogUtil.d("Error attempting to post to Facebook")
                }
            })
            // When the device cannot show a link share, nothing is shown and no callback fires.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                // The marker's url is shared when non-null, otherwise the fixed fallback link
                // below.
                val content = ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(contestMarker.url
                                ?: "http://outdoorapp.example/geardrop"))
                        .build()
                share.show(content)
            }
        }
    }

    /**
     * Registers toast feedback for shares made through shareDialog and, unless
     * BaseMap.isIgaapBuild() is true, the login callback. It has to run before a login or share
     * starts, because results are dispatched only to callbacks already registered on
     * callbackManager.
     */
    fun initFacebookCallBack() {
        activityRef?.get()?.let {
            shareDialog = ShareDialog(it)
            shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    BaseMapToast.makeText(it.applicationContext, R.string.share_facebook_success, Toast.LENGTH_LONG)
                }

                override fun onCancel() {
                    BaseMapToast.makeText(it.applicationContext, R.string.share_facebook_cancelled, Toast.LENGTH_LONG)
                }

                override fun onError(error: FacebookException) {
                    BaseMapToast.makeText(it.applicationContext, R.string.share_facebook_error, Toast.LENGTH_LONG)
                }
            })
        }
        // When this branch is skipped, no login callback is registered here, so login results
        // reach no host.
        if (!BaseMap.isIgaapBuild()) {
            LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // A successful login alone does not notify hosts; the profile comes from an
                    // asynchronous Graph "me" request made with the current access token, and
                    // hosts are called only when it completes.
                    val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), GraphRequest.GraphJSONObjectCallback { `object`, response ->
                        if (`object` == null) {
                            LogUtil.e(MainActivity.TAG, "facebook json response object is null")
                            activityRef?.get()?.let {
                                it.showFacebookLoginError()
                            }
                            subscriptionActivityRef?.get()?.let {
                                it.showFacebookLoginError()
                            }
                            loginActivityRef?.get()?.let {
                                it.showFacebookLoginError()
                            }
                            journalSetupActivityRef?.get()?.let {
                                it.showFacebookLoginError()
                            }
                        } else {
                            try {
                                LogUtil.d("facebook json response object:" + `object`)
                                // UserProfile.fromJson or any host handler below can throw; the
                                // catch then reports the failure to all live hosts.
                                val profile = UserProfile.fromJson(`object`)
                                profile.fbToken = loginResult.accessToken.token

                                activityRef?.get()?.let {
                                    // Each host stamps its own deviceId onto the one shared
                                    // profile before its handler runs, so with several live hosts
                                    // the later one overwrites the earlier values.
                                    profile.setUserDevice(arrayOf<UserDevice>(UserDevice(BaseMapUtils.getDeviceId(it))))
                                    profile.deviceId = BaseMapUtils.getDeviceId(it)
                                    it.onSuccessfullFacebookLogin(profile)
                                }
                                subscriptionActivityRef?.get()?.let {
                                    profile.setUserDevice(arrayOf<UserDevice>(UserDevice(BaseMapUtils.getDeviceId(it))))
                                    profile.deviceId = BaseMapUtils.getDeviceId(it)
                                    it.onSuccessfulFacebookLogin(profile)
                                }
                                loginActivityRef?.get()?.let {
                                    profile.setUserDevice(arrayOf<UserDevice>(UserDevice(BaseMapUtils.getDeviceId(it))))
                                    profile.deviceId = BaseMapUtils.getDeviceId(it)
                                    // The login activity's mSignUp flag decides whether the same
                                    // profile is treated as a new registration or as a sign-in.
                                    if (it.mSignUp) {
                                        it.onSuccessfulFacebookRegister(profile)
                                    } else {
                                        it.onSuccessfulFacebookLogin(profile)
                                    }
                                }
                                journalSetupActivityRef?.get()?.let {
                                    profile.setUserDevice(arrayOf<UserDevice>(UserDevice(BaseMapUtils.getDeviceId(it))))
                                    profile.deviceId = BaseMapUtils.getDeviceId(it)
                                    it.onSuccessfulFacebookLogin(profile)
                                }
                            } catch (e: Exception) {
                                LogUtil.e(MainActivity.TAG, e.message)
                                activityRef?.get()?.let {
                                    it.showFacebookLoginError()
                                }
                                subscriptionActivityRef?.get()?.let {
                                    it.showFacebookLoginError()
                                }
                                loginActivityRef?.get()?.let {
                                    // The login activity receives onLoginFailed here rather than
                                    // the error message the other hosts get.
                                    it.onLoginFailed()
                                }
                                journalSetupActivityRef?.get()?.let {
                                    it.showFacebookLoginError()
                                }
                            }

                        }
                    })
                    val parameters = Bundle()
                    // Fields requested from the Graph API for UserProfile.fromJson to read;
                    // picture.type(large) asks for the large profile image.
                    parameters.putString("fields", "id,first_name,last_name,link,email,gender,picture.type(large)")
                    request.parameters = parameters
                    request.executeAsync()

                }

                // Cancellation is shown to every live host as the same login error used for a
                // failed profile request.
                override fun onCancel() {
                    activityRef?.get()?.let {
                        it.showFacebookLoginError()
                    }
                    subscriptionActivityRef?.get()?.let {
                        it.showFacebookLoginError()
                    }
                    loginActivityRef?.get()?.let {
                        it.showFacebookLoginError()
                    }
                    journalSetupActivityRef?.get()?.let {
                        it.showFacebookLoginError()
                    }
                    Log.e(LoginByEmailFragment::class.java.canonicalName, "facebook.onCancel")
                }

                override fun onError(exception: FacebookException) {
                    // The SDK's message is passed to the main, subscription and journal setup
                    // hosts only when non-null; a null message is neither shown nor logged.
                    val facebookMessage: String? = exception.message
                    if (facebookMessage != null) {
                        activityRef?.get()?.let {
                            it.showErrorMessage(facebookMessage)
                        }
                        subscriptionActivityRef?.get()?.let {
                            it.showErrorMessage(facebookMessage)
                        }
                        journalSetupActivityRef?.get()?.let {
                            it.showErrorMessage(facebookMessage)
                        }
                    }
                    loginActivityRef?.get()?.let {
                        it.showFacebookLoginError()
                        it.onLoginFailed()
                    }
                    exception.message?.let {
                        Log.e(LoginByEmailFragment::class.java.canonicalName, it)
                    }

                }
            })
        }
    }

    /**
     * Acts for the login activity only: when the SDK holds no current access token, the activity
     * shows the login error and is marked failed; when a token exists, nothing happens.
     */
    fun validateFacebookToken() {
        loginActivityRef?.get()?.let {
            if (AccessToken.getCurrentAccessToken() == null) {
                it.showFacebookLoginError()
                it.onLoginFailed()
                LogUtil.e("Facebook Token: " + AccessToken.getCurrentAccessToken() + " could not log user in at this time")
            }
        }
    }

    init {
        // Assigned first so the non-null callbackManager is ready before any method registers a
        // callback on it.
        callbackManager = CallbackManager.Factory.create()
        // Callers hand the subscription or login activity as "activity" and the journal setup
        // activity as "journalSetupActivity".
        val subscriptionActivity = activity as? SubscriptionActivity
        val loginActivity = activity as? LoginActivity
        if (mainActivity != null) {
            this.activityRef = WeakReference<MainActivity>(mainActivity)
        }
        if (subscriptionActivity != null) {
            this.subscriptionActivityRef = WeakReference<SubscriptionActivity>(subscriptionActivity)
        }
        if (loginActivity != null) {
            this.loginActivityRef = WeakReference<LoginActivity>(loginActivity)
        }
        if (journalSetupActivity != null) {
            this.journalSetupActivityRef = WeakReference<JournalSetupActivity>(journalSetupActivity)
        }
    }

}

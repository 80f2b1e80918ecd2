/*
 * Collects sign-up input through data-bound properties and turns it into a UserProfile once it
 * passes validation. Text watchers write each field as the user types, and every setter notifies
 * binding observers so bound views stay in sync. setUserProfile can prefill all fields at once.
 * onCreateAccountClick debounces taps, runs the checks in a fixed order and reports the first
 * failure through the listener, or else builds the profile and hands it to initRegistration.
 * Injection in init must finish before any click, because building the profile can read
 * mDataModel.
 */
package com.mobile.basemap.datamodel.viewModel

import android.content.Context
import android.os.SystemClock
import android.text.TextWatcher
import android.view.View
import androidx.databinding.Bindable
import com.mobile.basemap.BR
import com.mobile.basemap.BaseMap
import com.mobile.basemap.BuildConfig
import com.mobile.basemap.api.BasemapError
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.GlobalMethods
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.UserDevice
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.utils.LogUtil
import com.britevia.amp.AMP
import javax.inject.Inject

class AccountCreationViewModel(
    context: Context?,
    listener: AccountCreationListener,
    deviceId: String
) : BasemapViewModel() {
    private val listener: AccountCreationListener
    private val deviceId: String
    private var userProfile: UserProfile? = null

    @Inject
    internal lateinit var mDataModel: BasemapDataModel

    @Inject
    internal lateinit var basemapAPI: BasemapAPI
    /**
     * Zero means no tap has been accepted yet, so the first tap always gets past the debounce.
     */
    private var lastClickTime: Long = 0

    @get:Bindable
    var firstName: String? = null
        set(firstName) {
            field = firstName
            // Going through notifyPropertyChanged with the BR id refreshes only the views bound to
            // this one property.
            notifyPropertyChanged(BR.firstName)
        }

    @get:Bindable
    var lastName: String? = null
        set(lastName) {
            field = lastName
            notifyPropertyChanged(BR.lastName)
        }

    @get:Bindable
    var password: String? = null
        set(password) {
            field = password
            notifyPropertyChanged(BR.password)
        }

    @get:Bindable
    var emailAddress: String? = null
        set(emailAddress) {
            field = emailAddress
            notifyPropertyChanged(BR.emailAddress)
        }

    @get:Bindable
    var passwordConfirmed: String? = null
        set(passwordConfirmed) {
            field = passwordConfirmed
            notifyPropertyChanged(BR.passwordConfirmed)
        }

    fun onCreateAccountClick(view: View) {
        // Ignore repeated taps within 3 seconds of the last one
        if (lastClickTime > 0 && SystemClock.elapsedRealtime() - lastClickTime < 3000L) {
            LogUtil.d("Double click recognized - ignored.")
            return
        }
        // The time is stored before validation, so a tap that fails validation still blocks taps
        // for the next 3 seconds. Ignored taps never update it: after an accepted tap at 10000 ms,
        // a tap at 12500 is dropped and a tap at 13100 is accepted.
        lastClickTime = SystemClock.elapsedRealtime()

        // Every accepted tap gets onPreRegistration, followed by exactly one call to either
        // onRegistrationError or initRegistration.
        listener.onPreRegistration()
        // Only the first failing check is reported, so an empty password together with a
        // mismatched confirmation yields only "Please enter Password".
        if (isNullOrEmpty(emailAddress)) {
            listener.onRegistrationError(BasemapError("Please enter email"))
        } else if (GlobalMethods.invalidEmail(emailAddress)) {
            listener.onRegistrationError(BasemapError("Email address is invalid"))
        } else if (isNullOrEmpty(password)) {
            listener.onRegistrationError(BasemapError("Please enter Password"))
        } else if (isNullOrEmpty(passwordConfirmed)) {
            listener.onRegistrationError(BasemapError("Please enter Confirmation Password"))
        } else if (password != passwordConfirmed) {
            listener.onRegistrationError(BasemapError("Passwords must match"))
        } else if (!GlobalMethods.meetsPasswordRequirements(password)) {
            listener.onRegistrationError(BasemapError("Passwords must be 8 characters long"))
        } else {
            // Outside the staging flavor and the default AMP environment the AMP id is used instead of the email
            var ampid = emailAddress
            if (BuildConfig.FLAVOR != "igaap_staging" && AMP.getEnvironment() != 0) {
                ampid = mDataModel.getAmpId()
            }
            val account: UserProfile = UserProfile.newInstance(
                UserDevice(deviceId),
                firstName,
                lastName,
                password,
                emailAddress,
                true,
                ampid
            )
            // The profile is not submitted here, because the listener decides how registration
            // proceeds.
            listener.initRegistration(account)
        }
    }

    /**
     * The confirmation is set to the stored password so that a prefilled form passes the match
     * check. Each assignment goes through its setter, so the bound views refresh.
     */
    fun setUserProfile(mUser: UserProfile) {
        userProfile = mUser
        firstName = mUser.firstName
        lastName = mUser.lastName
        emailAddress = mUser.email
        password = mUser.password
        passwordConfirmed = mUser.password
    }

    /**
     * Each watcher copies the new text into its property, which keeps the model current without a
     * two-way binding.
     */
    var passwordWatcher: TextWatcher = object : CustomTextWatcher() {
        override fun onTextChanged(text: String) {
            password = text
        }
    }

    var emailWatcher: TextWatcher = object : CustomTextWatcher() {
        override fun onTextChanged(text: String) {
            emailAddress = text
        }
    }

    var firstNameWatcher: TextWatcher = object : CustomTextWatcher() {
        override fun onTextChanged(text: String) {
            firstName = text
        }
    }

    var lastNameWatcher: TextWatcher = object : CustomTextWatcher() {
        override fun onTextChanged(text: String) {
            lastName = text
        }
    }

    var passwordConfirmedWatcher: TextWatcher = object : CustomTextWatcher() {
        override fun onTextChanged(text: String) {
            passwordConfirmed = text
        }
    }

    /**
     * Of these callbacks, this class only calls onPreRegistration, onRegistrationError and
     * initRegistration.
     */
    interface AccountCreationListener {
        fun onPreRegistration()
        fun onPostInitRegistration()
        fun onPostInitSuccessRegistration()
        fun onPostInitRegistrationUserExists()
        fun invalidPassword()
        fun onRegistrationError(error: BasemapError)
        fun initRegistration(user: UserProfile)
    }

    /**
     * The context must be the BaseMap application, because a null or any other context makes this
     * cast throw. Injection fills mDataModel and basemapAPI.
     */
    init {
        (context as BaseMap).netComponent.inject(this)
        this.listener = listener
        this.deviceId = deviceId
    }
}

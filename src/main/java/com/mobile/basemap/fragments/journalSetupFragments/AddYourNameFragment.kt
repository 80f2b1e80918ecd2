/*
 * Collects the user's first and last name, fills the fields from the shared profile, and checks
 * that each name has at least two characters. A valid pair is written onto the data model's
 * profile and sent with updateUser. The request runs on the IO scheduler and its callbacks run on
 * the main thread. On completion the user is identified to Instabug and Countly, except in builds
 * where BaseMap.isIgaapBuild() is true, and the host is then told which screen comes next.
 * onAttach must have set the listener and onCreateView must have injected the dependencies before
 * the save button can work.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import com.instabug.library.Instabug
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.baseclass.BaseFragment
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.utils.BaseMapToast
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_add_your_name.view.*
import ly.count.android.sdk.Countly

class AddYourNameFragment : BaseFragment() {

    /**
     * Injected in onCreateView through the application's netComponent; if the application is not a
     * BaseMap, both fields stay unset and the first read throws
     * UninitializedPropertyAccessException.
     */
    @Inject internal lateinit var basemapAPI: BasemapAPI
    @Inject internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Assigned only when the host context implements the listener interface; otherwise the read in
     * onComplete throws.
     */
    private lateinit var mListener: AddYourNameFragmentListener
    private lateinit var root: View
    private var updateUserDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_add_your_name, container, false)
        (context?.applicationContext as? BaseMap)?.netComponent?.inject(this)

        // The first field's action key moves focus on to the last name, and the last field's key
        // finishes input.
        root.etFirstName.imeOptions = EditorInfo.IME_ACTION_NEXT
        root.etFirstName.setRawInputType(InputType.TYPE_CLASS_TEXT)
        root.etLastName.imeOptions = EditorInfo.IME_ACTION_DONE
        root.etLastName.setRawInputType(InputType.TYPE_CLASS_TEXT)

        // Only non-null names are copied in, so a profile with a first name but no last name
        // leaves the last field empty.
        basemapDataModel.profile?.let {
            it.firstName?.let { firstName -> root.etFirstName.setText(firstName) }
            it.lastName?.let { lastName -> root.etLastName.setText(lastName) }
        }
        root.btnSaveName.setSafeOnClickListener { onSaveClick() }
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddYourNameFragmentListener) {
            mListener = context
        }
    }

    override fun onDestroyView() {
        updateUserDisposable?.dispose()
        updateUserDisposable = null
        super.onDestroyView()
    }

    /**
     * Both names must be at least two characters long; for example "Al" and "B" fails and shows
     * the last-name length toast.
     */
    private fun onSaveClick() {
        val firstName = root.etFirstName.text.toString()
        val lastName = root.etLastName.text.toString()

        if (firstName.isNotEmpty() && firstName.length >= 2
                && lastName.isNotEmpty() && lastName.length >= 2) {
            // Built before the request so that onComplete uses the names typed at save time, for
            // example "Ana" and "Lee" give "Ana Lee".
            val fullName = "${root.etFirstName.text} ${root.etLastName.text}"
            val profileObject = basemapDataModel.profile
            val previousFirstName = profileObject.firstName
            val previousLastName = profileObject.lastName
            profileObject.firstName = root.etFirstName.text.toString()
            profileObject.lastName = root.etLastName.text.toString()
            // The call is subscribed on Schedulers.io() and observed on the main thread, so the
            // callbacks below can safely touch views and show toasts.
            basemapAPI.updateUser(profileObject).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ProfileResponse> {
                        override fun onSubscribe(d: Disposable) {
                            updateUserDisposable = d
                        }

                        override fun onNext(profileResponse: ProfileResponse) {}

                        // The fragment may already be detached when the error arrives, so the
                        // toast is shown only while it is added and still has a context.
                        override fun onError(e: Throwable) {
                            profileObject.firstName = previousFirstName
                            profileObject.lastName = previousLastName
                            if (isAdded && context != null) {
                                BaseMapToast.makeText(context, getString(R.string.failed_attempt_create_name), Toast.LENGTH_LONG)
                            }
                        }

                        // The emitted ProfileResponse is ignored, and all follow-up work waits for
                        // completion.
                        override fun onComplete() {
                            if (root.etFirstName.text.toString().isNotEmpty()) {
                                val updateProfile = basemapDataModel.profile
                                updateProfile.let {
                                    val name = fullName
                                    if (!BaseMap.isIgaapBuild()) {
                                        Instabug.identifyUser(name, it.email)
                                        // Countly's setOnce records the login source only if it
                                        // has no value yet, while the increment below adds one on
                                        // every successful save.
                                        Countly.userData.setOnce("LoginSource", "Password")
                                        Countly.userData.setUserData(HashMap<String, String>().apply {
                                            put("name", name)
                                            put("email", it.email)
                                        })
                                        Countly.userData.incrementBy("Login", 1)
                                        Countly.userData.save()
                                    }
                                }
                                basemapDataModel.profile = updateProfile
                            }
                            // The host receives true when the profile has no image URL and false
                            // otherwise.
                            if (basemapDataModel.profile?.imageProfileUrl == null)
                                mListener.onAddYourNameNextScreenClick(true)
                            else
                                mListener.onAddYourNameNextScreenClick(false)
                        }
                    })
        } else {
            // The first name's length is checked before the last name's, so only one toast appears
            // even when both names are too short.
            if (firstName.length < 2) {
                BaseMapToast.makeText(context,
                        getString(R.string.invalid__first_name_characters),
                        Toast.LENGTH_LONG)
            } else if (lastName.length < 2) {
                BaseMapToast.makeText(context,
                        getString(R.string.invalid__last_name_characters),
                        Toast.LENGTH_LONG)
            } else if (firstName.isNotEmpty() && lastName.isEmpty()) {
                BaseMapToast.makeText(context, getString(R.string.invalid__last_name),
                        Toast.LENGTH_LONG)
            } else if (firstName.isEmpty() && lastName.isNotEmpty()) {
                BaseMapToast.makeText(context, getString(R.string.invalid__first_name),
                        Toast.LENGTH_LONG)
            } else {
                if (root.etFirstName.text.toString().isEmpty()) {
                    if (root.etLastName.text.toString().isEmpty()) {
                        BaseMapToast.makeText(context, getString(R.string.invalid_name),
                                Toast.LENGTH_LONG)
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host activity, which decides where to navigate after a successful save.
     */
    interface AddYourNameFragmentListener {
        fun onAddYourNameNextScreenClick(doesNotHaveProfilePic: Boolean)
    }

    companion object {
        const val TAG = "AddYourNameFragment"

        @JvmStatic
        fun newInstance(): AddYourNameFragment = AddYourNameFragment()
    }
}

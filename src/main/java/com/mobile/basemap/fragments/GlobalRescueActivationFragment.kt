/*
 * Shows a bottom-sheet form for date of birth, city, state, phone and first and last name, fills
 * it from the stored profile, checks the input, and sends the updated profile to the API.
 * onViewCreated wires the listeners, loads the states into the spinner through setStates, and then
 * copies the saved profile into the fields. Typing and focus changes call validateFields, which
 * recolors the field backgrounds and the activate button. Activating copies the fields into
 * userProfile and calls updateUserProfile, whose request and two-second timer must both finish
 * before updateComplete shows the success view.
 */
package com.mobile.basemap.fragments

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.datamodel.viewModel.CustomTextWatcher
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.MaskWatcher
import com.mobile.basemap.utils.parseDate
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.hasValidCharacters
import com.mobile.basemap.toDoBDate
import com.mobile.basemap.formatTo
import com.mobile.basemap.show
import com.mobile.basemap.gone
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlin.jvm.JvmStatic
import org.joda.time.DateTime

class GlobalRescueActivationFragment : BaseBottomSheetFragment() {

    /**
     * The state currently chosen in the spinner, or null if none is chosen. Validation and the
     * activate handler treat null as a missing field.
     */
    private var mSelectedState: State? = null
    /**
     * The list that backs the spinner. StatesArrayAdapter reads this field directly, so the
     * adapter has zero rows until setStates assigns a list.
     */
    private var mStates: List<State> = ArrayList()
    /**
     * A state id compared in StatesArrayAdapter.getView to pick the highlighted row. It starts at
     * 0.
     */
    private var mCurrentState = 0
    /**
     * The chosen date of birth. It is set by the date picker or parsed from the saved profile, and
     * it stays null until one of those succeeds.
     */
    private var mDoB: Date? = null
    /**
     * Assigned only in onViewCreated when dataModel.profile is non-null. The activate handler and
     * updateUserProfile read it, so they depend on that assignment having happened first.
     */
    private lateinit var userProfile: UserProfile

    /**
     * Receives onSuccess when the okay button is pressed, just before the fragment is popped from
     * the back stack.
     */
    var listener: Listener? = null

    /**
     * Shared by the city, phone and name fields. Gaining focus raises the keyboard, and losing
     * focus revalidates without the red error marking, because showInvalidFields defaults to
     * false.
     */
    private val onEditTextFocusChanged = View.OnFocusChangeListener { view, hasFocus ->

        if (hasFocus) {
            // focusing on it
            openKeyboard(view)
        }

        if (!hasFocus) {
            // losing focus
            validateFields()
        }
    }

    /**
     * Added to the four text fields so that each edit recolors backgrounds and the activate button
     * as it happens. A null value is ignored.
     */
    private val onEditTextChanged: CustomTextWatcher = object : CustomTextWatcher() {

        override fun onTextChanged(newValue: String?) {
            if (newValue != null) {
                validateFields()
            }
        }

    }

    /**
     * Both injected fields are filled in onCreate. They must be set before onViewCreated reads
     * dataModel.
     */
    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var dataModel: BasemapDataModel

    override fun showBottomSheetParalaxView(): Boolean {
        return true
    }

    /**
     * The safe cast means injection is skipped if the application is not a BaseMap. In that case
     * the lateinit fields would throw when they are first accessed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (context?.applicationContext as? BaseMap)?.netComponent?.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_global_rescue_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is purely to guard against click events on the bottom sheet
        // propagating through to the elements beneath.
        view.setSafeOnClickListener { }

        // The mask formats the phone entry as "(###) ###-####". The validation code removes the
        // parentheses, the dash and the space, which leaves exactly 10 digits when the entry is
        // complete.
        requireView().findViewById<EditText>(R.id.global_rescue_form_phone)
            ?.addTextChangedListener(MaskWatcher("(###) ###-####"))

        requireView().findViewById<EditText>(R.id.global_rescue_form_city)
            ?.onFocusChangeListener = onEditTextFocusChanged

        requireView().findViewById<EditText>(R.id.global_rescue_form_phone)
            ?.onFocusChangeListener = onEditTextFocusChanged

        requireView().findViewById<EditText>(R.id.global_rescue_form_phone)
            ?.addTextChangedListener(onEditTextChanged)

        requireView().findViewById<EditText>(R.id.global_rescue_form_city)
            ?.addTextChangedListener(onEditTextChanged)

        requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)
            ?.addTextChangedListener(onEditTextChanged)

        requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)
            ?.addTextChangedListener(onEditTextChanged)

        requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)
            ?.onFocusChangeListener = onEditTextFocusChanged

        requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)
            ?.onFocusChangeListener = onEditTextFocusChanged

        setupDob()

        // Activating rechecks every field in the same order that validateFields uses. On the first
        // failure it calls validateFields(true), which marks all invalid fields red at once and
        // not only the one that stopped the handler.
        requireView().findViewById<Button>(R.id.dialog_global_rescue_form_activate)?.let { button ->
            button.setSafeOnClickListener {

                val city = requireView().findViewById<EditText>(R.id.global_rescue_form_city)?.text?.toString()

                // The mask characters are removed, so a complete "(###) ###-####" entry of 14
                // characters becomes the 10 digits that are checked and saved.
                val phone = requireView().findViewById<EditText>(R.id.global_rescue_form_phone)?.text?.toString()
                    ?.replace("(", "")
                    ?.replace(")", "")
                    ?.replace("-", "")
                    ?.replace(" ", "")

                val firstName = requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)?.text?.toString()
                val lastName = requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)?.text?.toString()

                if (mDoB == null) {
                    // display missing date of birth error state
                    validateFields(true)
                    return@setSafeOnClickListener
                }

                if (city == null || city.isEmpty() || !city.hasValidCharacters()) {
                    // display error state
                    validateFields(true)
                    return@setSafeOnClickListener
                }

                if (mSelectedState == null) {
                    // display error state
                    validateFields(true)
                    return@setSafeOnClickListener
                }

                // Only a phone that is exactly 10 digits after stripping passes. The separate
                // length tests together come to length == 10.
                if (phone == null || phone.isEmpty() || phone.length < 10 || phone.length > 10) {
                    // display error state
                    validateFields(true)
                    return@setSafeOnClickListener
                }

                // Names must be non-empty, have at least 2 characters and pass hasValidCharacters.
                // The city check has the same rule but no length minimum.
                if (firstName == null || firstName.isEmpty() || !firstName.hasValidCharacters() || firstName.length < 2) {
                    // display error state
                    validateFields(true)
                    return@setSafeOnClickListener
                }

                if (lastName == null || lastName.isEmpty() || !lastName.hasValidCharacters() || lastName.length < 2) {
                    // display error state
                    validateFields(true)
                    return@setSafeOnClickListener
                }

                // Reached only after every check has passed. That means mSelectedState and mDoB
                // are non-null here, so the !! calls cannot fail.
                userProfile.city = city
                userProfile.phone = phone
                userProfile.stateName = mSelectedState!!.name
                userProfile.stateId = mSelectedState!!.id.toString()
                userProfile.dateOfBirth = mDoB!!.toDoBDate()
                userProfile.firstName = firstName
                userProfile.lastName = lastName
                updateUserProfile()
            }
        }

        // The states are loaded before the profile prefill, so that getStateIndex has a list to
        // search and the spinner already has an adapter for setSelection.
        setStates(dataModel.statesList)

        // Copies each non-empty saved value into its field. Setting text fires onEditTextChanged,
        // so validateFields runs during the prefill.
        val localUserProfile: UserProfile? = dataModel.profile
        localUserProfile?.let {
            userProfile = it
            it.stateName?.let { stateName ->
                if (stateName.isNotEmpty()) {
                    val stateIndex = getStateIndex(stateName)
                    // stateIndex is -1 when the saved state is not in the list
                    mSelectedState = mStates.getOrNull(stateIndex)
                    // setSelection needs a non-negative index, so a missing name (-1) is clamped
                    // to 0, the first spinner entry.
                    requireView().findViewById<AppCompatSpinner>(R.id.global_rescue_form_state)?.setSelection(Math.max(0, stateIndex))
                }
            }

            it.phone?.let { phone ->
                if (phone.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_phone)?.setText(phone)
                }
            }

            it.city?.let { city ->
                if (city.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_city)?.setText(city)
                }
            }

            it.firstName?.let { firstName ->
                if (firstName.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)?.setText(firstName)
                }
            }

            it.lastName?.let { lastName ->
                if (lastName.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)?.setText(lastName)
                }
            }

            it.dateOfBirth?.let { doB ->
                if (doB.isNotEmpty()) {
                    // The saved birth date is read back with the "MM/dd/yyyy" pattern. Only when
                    // parsing succeeds is the string split on "/" into the month, day and year
                    // fields, which relies on it having three parts.
                    val date = doB.toDoBDate()
                    date?.let { dobText ->
                        val parsedDate = DateTime().parseDate(dobText, "MM/dd/yyyy")
                        mDoB = parsedDate?.toDate()
                        parsedDate?.let {
                            val dateParams = dobText.split("/")
                            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_month).setText(dateParams[0])
                            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_day).setText(dateParams[1])
                            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_year).setText(dateParams[2])
                        }
                    }
                }
            }
        }

        // Notifies the listener and then removes this fragment by popping the activity's back
        // stack.
        requireView().findViewById<Button>(R.id.dialog_global_rescue_form_okay)?.let { button ->
            button.setSafeOnClickListener {
                listener?.onSuccess()
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Recolors each field as valid or invalid and then picks the activate button's drawable. With
     * showInvalidFields false, failing fields are not marked red, while passing fields are always
     * reset to the normal background. The button stays clickable either way, and the click handler
     * does its own checks. The whole pass is skipped when the fragment has no context.
     */
    private fun validateFields(showInvalidFields: Boolean = false) {

        context?.let { c ->

            var allAreFilled = true

            val dob = mDoB
            if (dob == null) {
                if (showInvalidFields) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_dob_month)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                    requireView().findViewById<EditText>(R.id.global_rescue_form_dob_day)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                    requireView().findViewById<EditText>(R.id.global_rescue_form_dob_year)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                }

                allAreFilled = false
            } else {
                requireView().findViewById<EditText>(R.id.global_rescue_form_dob_month)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
                requireView().findViewById<EditText>(R.id.global_rescue_form_dob_day)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
                requireView().findViewById<EditText>(R.id.global_rescue_form_dob_year)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
            }

            val city = requireView().findViewById<EditText>(R.id.global_rescue_form_city)?.text?.toString()

            if (city == null || city.isEmpty() || !city.hasValidCharacters()) {
                if (showInvalidFields) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_city)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                }

                allAreFilled = false
            } else {
                requireView().findViewById<EditText>(R.id.global_rescue_form_city)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
            }

            // The phone is stripped and checked in the same way as in the activate handler, so
            // both places agree on what a complete number is.
            val phone = requireView().findViewById<EditText>(R.id.global_rescue_form_phone)?.text?.toString()
                ?.replace("(", "")
                ?.replace(")", "")
                ?.replace("-", "")
                ?.replace(" ", "")

            if (phone == null || phone.isEmpty() || phone.length < 10 || phone.length > 10) {
                if (showInvalidFields) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_phone)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                }

                allAreFilled = false
            } else {
                requireView().findViewById<EditText>(R.id.global_rescue_form_phone)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
            }

            // The state is judged only by mSelectedState, which the spinner's selection listener
            // sets.
            if (mSelectedState == null) {
                if (showInvalidFields) {
                    requireView().findViewById<AppCompatSpinner>(R.id.global_rescue_form_state)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                }

                allAreFilled = false
            } else {
                requireView().findViewById<AppCompatSpinner>(R.id.global_rescue_form_state)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
            }

            val firstName = requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)?.text?.toString()

            if (firstName == null || firstName.isEmpty() || !firstName.hasValidCharacters() || firstName.length < 2) {
                if (showInvalidFields) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                }

                allAreFilled = false
            } else {
                requireView().findViewById<EditText>(R.id.global_rescue_form_first_name)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
            }

            val lastName = requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)?.text?.toString()

            if (lastName == null || lastName.isEmpty() || !lastName.hasValidCharacters() || lastName.length < 2) {
                if (showInvalidFields) {
                    requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_field_invalid)
                }

                allAreFilled = false
            } else {
                requireView().findViewById<EditText>(R.id.global_rescue_form_last_name)?.background = ContextCompat.getDrawable(c, R.drawable.background_global_rescue_form_fields)
            }

            requireView().findViewById<Button>(R.id.dialog_global_rescue_form_activate)?.background =
                if (allAreFilled) ContextCompat.getDrawable(c, R.drawable.global_rescue_purchase_bg)
                else ContextCompat.getDrawable(c, R.drawable.global_rescue_learn_more_bg)
        }
    }

    /**
     * Sets up the three read-only birth date fields to open a date picker when clicked. The same
     * Calendar is shared across openings, so the picker reopens on the last date chosen, and
     * today's date is used at first.
     */
    private fun setupDob() {
        val cal = Calendar.getInstance()
        // Stores the picked date in mDoB, writes its formatted parts into the month, day and year
        // fields, and then revalidates.
        val dateListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, month)
            cal.set(Calendar.DAY_OF_MONTH, day)
            mDoB = cal.time
            // The "MMM/dd/yyyy" text is split on "/" into three parts, which go in order to the
            // month, day and year fields.
            val date = cal.time.formatTo("MMM/dd/yyyy")
            val dateParams = date.split("/")
            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_month).setText(dateParams[0])
            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_day).setText(dateParams[1])
            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_year).setText(dateParams[2])
            validateFields()
        }

        val fields = listOf(
            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_month),
            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_day),
            requireView().findViewById<EditText>(R.id.global_rescue_form_dob_year)
        )

        for (it in fields) {
            it?.setSafeOnClickListener {
                val dateDialog = DatePickerDialog(requireContext(),
                    dateListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH))
                // maxDate is set to the current time, so no date after today can be picked.
                dateDialog.datePicker.maxDate = DateTime.now().toDate().time
                dateDialog.show()
            }
        }
    }

    /**
     * Hides any keyboard open on the view's window, then toggles the soft input with SHOW_FORCED.
     */
    private fun openKeyboard(view: View) {
        val imm: InputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * A null or empty list shows a warning toast. Null returns before mStates changes, while an
     * empty list is still stored but no adapter is attached. A non-empty list installs a fresh
     * adapter and a selection listener on the spinner.
     */
    fun setStates(states: List<State>?) {

        if (states == null) {
            BaseMapToast.makeText(context, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT)
            return
        }

        mStates = states

        if (states.isNotEmpty()) {
            val statesAdapter = StatesArrayAdapter(requireContext(), android.R.layout.simple_spinner_item)
            statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<AppCompatSpinner>(R.id.global_rescue_form_state).adapter = statesAdapter

            requireView().findViewById<AppCompatSpinner>(R.id.global_rescue_form_state).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                // Revalidates only when a state was already selected, and then records the newly
                // selected row by its position in mStates.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    if (mSelectedState != null) {
                        validateFields()
                    }

                    mSelectedState = mStates[position]
                    mCurrentState = mStates[position].id
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        } else {
            BaseMapToast.makeText(context, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT)
        }
    }

    /**
     * The rows come from the fragment's mStates and not from ArrayAdapter's own storage. Because
     * getCount and getItem are overridden, the adapter reflects whatever list mStates holds at the
     * moment the view is drawn.
     */
    inner class StatesArrayAdapter(context: Context, resource: Int) : ArrayAdapter<State>(context, resource) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // The cast requires the row inflated by the given resource to be an AppCompatTextView.
            val view = super.getView(position, convertView, parent) as AppCompatTextView

            val state = mStates[position]
            // The row whose state id equals mCurrentState gets a light gray background and green
            // text. Every other row gets black text.
            if (mCurrentState == state.id) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
                view.setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
            } else {
                view.setTextColor(Color.BLACK)
            }

            return view
        }

        override fun getItem(position: Int): State {
            return mStates[position]
        }

        override fun getCount(): Int {
            return mStates.size
        }
    }

    /**
     * A linear search for an exact name match that returns the first matching position. It returns
     * -1 for an empty list or a name that is not found.
     */
    private fun getStateIndex(stateName: String): Int {
        if (mStates.isEmpty()) {
            return -1
        }

        val stateCount: Int = mStates.size

        for (i in 0 until stateCount) {
            if (stateName == mStates[i].name) {
                return i
            }
        }

        return -1
    }

    /**
     * Clones the stored profile and overlays the seven form fields on it. Every other profile
     * field keeps its stored value, and dataModel.profile itself is left unchanged until the
     * request completes.
     */
    private fun updateUserProfile() {
        val localUserProfile: UserProfile
        localUserProfile = try {
            val profile = dataModel.profile?.clone() as UserProfile
            profile.stateId = userProfile.stateId
            profile.stateName = userProfile.stateName
            profile.phone = userProfile.phone
            profile.dateOfBirth = userProfile.dateOfBirth
            profile.city = userProfile.city
            profile.firstName = userProfile.firstName
            profile.lastName = userProfile.lastName
            profile
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            return
        }

        // Gates the success view on two events: the 2-second timer and the request's completion.
        // Whichever comes first only clears the flag, and the second one calls updateComplete. For
        // example, a request that finishes at 0.5s leaves the success view to appear at 2s, while
        // one that finishes at 3s shows it at 3s.
        var ignoreDelay = true

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (!ignoreDelay) {
                updateComplete()
            }

            ignoreDelay = false
        }, 2000L)

        // The request runs on the IO scheduler, and its callbacks are delivered on the main thread
        // because they touch views.
        basemapAPI.updateUser(localUserProfile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ProfileResponse> {
                // Shows the in-progress view as soon as the request is subscribed.
                override fun onSubscribe(d: Disposable) {
                    requireView().findViewById<ConstraintLayout>(R.id.global_rescue_communicating_view)?.show()
                }

                // The response body is not used. Only the completion of the request matters.
                override fun onNext(profileResponse: ProfileResponse) {
                }

                // Shows a failure toast and hides the in-progress view. dataModel.profile keeps
                // its old value, because only onComplete stores the new one.
                override fun onError(e: Throwable) {
                    BaseMapToast.makeText(activity?.applicationContext,
                        R.string.could_not_update_account,
                        Toast.LENGTH_SHORT)

                    view?.findViewById<ConstraintLayout>(R.id.global_rescue_communicating_view)?.gone()
                }

                // Stores the submitted profile as the current one, then takes its turn in the
                // two-event gate described at ignoreDelay.
                override fun onComplete() {
                    dataModel.profile = localUserProfile

                    if (!ignoreDelay) {
                        updateComplete()
                    }

                    ignoreDelay = false
                }
            })
    }

    /**
     * Swaps the in-progress view for the success view. The okay button then closes the sheet.
     */
    private fun updateComplete() {
        view?.findViewById<ConstraintLayout>(R.id.global_rescue_communicating_view)?.gone()
        view?.findViewById<ConstraintLayout>(R.id.global_rescue_success_view)?.show()
    }

    companion object {
        @JvmStatic
        fun newInstance(): GlobalRescueActivationFragment {
            return GlobalRescueActivationFragment()
        }

        /**
         * A fixed string identifying this fragment.
         */
        const val TAG: String = "GlobalRescueActivationFragment"
    }

    /**
     * The callback used by the okay button.
     */
    interface Listener {
        fun onSuccess()
    }
}

/*
 * Builds and drives a profile-edit form inflated from a layout. It fills the fields from a
 * UserProfile, lets the user pick a date of birth and a state, and on save writes the field values
 * back into that same profile object before handing it to the listener. The state list arrives
 * through setStates and is held in mStates, which the spinner adapter, the selection listener and
 * the name lookup all read directly. Call setStates before swapData or setState, because refresh
 * resolves the profile's state name against mStates. With no states loaded the lookup gives -1 and
 * a saved profile keeps its old state fields.
 */
package com.mobile.basemap.datamodel.viewPresenter

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.toDbDate
import com.mobile.basemap.toDoBDate
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.MaskWatcher
import java.util.Calendar
import java.util.Locale
import kotlin.math.max

class GlobalRescueFragmentEditBioInfoGraphicalPresenter(context: Context, parent: ViewGroup?, listener: OnSaveUserProfileListener, fromGlobalRescue: Boolean?) {

    /**
     * Inflated with attachToRoot false, so it is not added to parent here; parent only supplies
     * layout parameters.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.global_rescue_fragment_edit_bio_info_graphical, parent, false)

    /**
     * Backing list for the spinner; StatesArrayAdapter reads it directly instead of its own item
     * storage, so replacing this list changes what the spinner reports.
     */
    private var mStates: List<State> = ArrayList()
    private var mCurrentState: Int = 0
    /**
     * Set by spinner selection, by refresh or by setState; when it is null at save time, stateId
     * and stateName on the profile are left as they were.
     */
    private var mSelectedState: State? = null

    /**
     * Readable from outside but only replaced through swapData; the save handler changes this same
     * instance in place rather than building a new one.
     */
    var userProfile: UserProfile? = null
        private set

    init {
        setupDob(context)

        // The checks run in order, so two blank names give the combined message and a single blank
        // name gives its own message; length counts characters, so any non-empty text passes.
        view.findViewById<Button>(R.id.btnSaveChanges).setOnClickListener { v ->
            if (view.findViewById<EditText>(R.id.etFirstName).length() == 0 && view.findViewById<EditText>(R.id.etLastName).length() == 0) {
                displaySnackbar(v, context.getString(R.string.blank_full_name))
                return@setOnClickListener
            }

            if (view.findViewById<EditText>(R.id.etFirstName).length() == 0) {
                displaySnackbar(v, context.getString(R.string.blank_first_name))
                return@setOnClickListener
            }

            if (view.findViewById<EditText>(R.id.etLastName).length() == 0) {
                displaySnackbar(v, context.getString(R.string.blank_last_name))
                return@setOnClickListener
            }

            // If userProfile is null, every assignment below is skipped and the listener still
            // receives null.
            userProfile?.firstName = view.findViewById<EditText>(R.id.etFirstName).text.toString()
            userProfile?.lastName = view.findViewById<EditText>(R.id.etLastName).text.toString()
            // Removes the mask punctuation and spaces, so a field reading (555) 123-4567 is stored
            // as 5551234567.
            userProfile?.phone = view.findViewById<EditText>(R.id.etPhone).text.toString()
                    .replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace(" ", "")

            userProfile?.city = view.findViewById<EditText>(R.id.etCity).text.toString()

            mSelectedState?.let {
                userProfile?.stateId = it.id.toString()
                userProfile?.stateName = it.name
            }

            userProfile?.address1 = view.findViewById<EditText>(R.id.etAddress1).text.toString()
            userProfile?.address2 = view.findViewById<EditText>(R.id.etAddress2).text.toString()

            userProfile?.dateOfBirth = view.findViewById<EditText>(R.id.etDob).text.toString().toDbDate()

            listener.onUserProfileSaveClick(userProfile)
        }

        view.findViewById<Button>(R.id.btnDiscard).setOnClickListener { listener.onDiscardButtonClick() }

        view.findViewById<EditText>(R.id.etPhone).addTextChangedListener(MaskWatcher("(###) ###-####"))

        // Shared by the four free-text fields below; it only acts when focus is gained, never when
        // it is lost.
        val onFocusChangeListener: View.OnFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if(hasFocus) openKeyboard(context, v)
        }

        view.findViewById<EditText>(R.id.etAddress1).onFocusChangeListener = onFocusChangeListener
        view.findViewById<EditText>(R.id.etAddress2).onFocusChangeListener = onFocusChangeListener
        view.findViewById<EditText>(R.id.etPhone).onFocusChangeListener = onFocusChangeListener
        view.findViewById<EditText>(R.id.etCity).onFocusChangeListener = onFocusChangeListener
    }

    /**
     * Does nothing if either argument is null; otherwise shows a short snackbar with a red
     * background and white text, anchored at the given view.
     */
    private fun displaySnackbar(view: View?, text: String?) {
        view?.let {
            text?.let {
                val userPhotoSaveSnackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)
                val snackbarView = userPhotoSaveSnackbar.view
                snackbarView.setBackgroundColor(Color.RED)
                (snackbarView.findViewById<TextView>(R.id.snackbar_text)).setTextColor(Color.WHITE)
                userPhotoSaveSnackbar.show()
            }
        }
    }

    /**
     * Hides the whole form when there is no profile; otherwise copies every field, so anything
     * typed before is overwritten.
     */
    fun refresh() {
        if (userProfile == null) {
            view.visibility = View.GONE
        } else {
            userProfile?.let {
                view.visibility = View.VISIBLE

                view.findViewById<EditText>(R.id.etCity).setText(it.city)
                view.findViewById<EditText>(R.id.etFirstName).setText(it.firstName)
                view.findViewById<EditText>(R.id.etLastName).setText(it.lastName)
                view.findViewById<EditText>(R.id.etAddress1).setText(it.address1)
                view.findViewById<EditText>(R.id.etAddress2).setText(it.address2)
                view.findViewById<EditText>(R.id.etDob).setText(it.dateOfBirth.toDoBDate())

                // A null phone leaves whatever text etPhone already had; a stored number is
                // formatted for the country of the device's default locale.
                if (it.phone != null) {
                    view.findViewById<EditText>(R.id.etPhone).setText(PhoneNumberUtils.formatNumber(it.phone, Locale.getDefault().country))
                }

                // An unknown state name gives index -1, so mSelectedState becomes null and the
                // spinner is moved to the first row through max(0, -1).
                if (it.stateName != null) {
                    val stateIndex = getStateIndex(it.stateName!!)
                    mSelectedState = mStates.getOrNull(stateIndex)
                    view.findViewById<AppCompatSpinner>(R.id.spinnerStates).setSelection(max(0, stateIndex))
                }
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive name; returns the first match, or -1 when the list is
     * empty or has no match.
     */
    private fun getStateIndex(stateName: String): Int {
        if (mStates.isEmpty()) return  -1

        for (i in 0 until mStates.size)
            if (stateName == mStates[i].name) return i

        return  -1
    }

    /**
     * Stores the new profile and redraws the form immediately.
     */
    fun swapData(userProfile: UserProfile?) {
        this.userProfile = userProfile
        refresh()
    }

    /**
     * A null list only warns through BaseMapToast and keeps the previous states. An empty list
     * replaces mStates and warns, and any existing adapter then reports zero rows because it reads
     * mStates.
     */
    fun setStates(states: List<State>?) {
        if (states == null) {
            BaseMapToast.makeText(view.context, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT)
            return
        }

        mStates = states

        if (mStates.isNotEmpty()) {
            // Created with no items because getCount and getItem are overridden to read mStates.
            val adapter = StatesArrayAdapter(view.context, android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<AppCompatSpinner>(R.id.spinnerStates).adapter = adapter

            view.findViewById<AppCompatSpinner>(R.id.spinnerStates).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // position indexes mStates directly, matching the adapter's row order.
                    mSelectedState = mStates[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        } else {
            BaseMapToast.makeText(view.context, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT)
        }
    }

    fun setupDob (context: Context) {
        val myCalendar = Calendar.getInstance()

        val date = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            myCalendar.set(Calendar.YEAR, year)
            // Calendar months are zero-based both here and in the DatePickerDialog constructor, so
            // the value passes through without adjustment.
            myCalendar.set(Calendar.MONTH, month)
            myCalendar.set(Calendar.DAY_OF_MONTH, day)
            view.findViewById<EditText>(R.id.etDob).setText(myCalendar.time.toDoBDate())
        }

        view.findViewById<EditText>(R.id.etDob).setSafeOnClickListener {
            DatePickerDialog(context, date,
                // open at the last picked date, or today before any pick
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    /**
     * Unlike refresh, an unknown name leaves the current selection and the spinner untouched.
     */
    fun setState(stateName: String) {
        val stateIndex = getStateIndex(stateName)
        if (stateIndex > -1) {
            mSelectedState = mStates[stateIndex]
            view.findViewById<AppCompatSpinner>(R.id.spinnerStates).setSelection(stateIndex)
        }
    }

    /**
     * First hides the soft keyboard for this view's window, then calls toggleSoftInput with
     * SHOW_FORCED so that it opens for the focused field.
     */
    private fun openKeyboard(context: Context, view: View) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Save passes the edited profile, which may be null; discard passes nothing, and the presenter
     * does not copy field edits into the profile.
     */
    interface OnSaveUserProfileListener {
        fun onUserProfileSaveClick(userProfile: UserProfile?)
        fun onDiscardButtonClick()
    }

    /**
     * Declared inner so it can read the presenter's mStates and mCurrentState.
     */
    inner class StatesArrayAdapter(context: Context, resource: Int) : ArrayAdapter<State>(context, resource) {

        override fun getCount(): Int {
            return mStates.size
        }

        override fun getItem(position: Int): State? {
            return mStates[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = super.getView(position, convertView, parent) as AppCompatTextView
            val state = mStates[position]

            // The row whose id equals mCurrentState gets a light gray background and green text;
            // every other row only gets black text.
            if (mCurrentState == state.id) {

                view.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
                view.setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
            } else {
                view.setTextColor(Color.BLACK)
            }

            return view
        }
    }
}

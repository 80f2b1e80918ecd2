/*
 * Binds an editable user-profile form to a UserProfile and hands the edited profile back through
 * OnSaveUserProfileListener. swapData stores the profile and refresh copies its fields into the
 * inflated view. setStates installs a spinner adapter that reads the shared mStates list, and the
 * spinner listener, refresh and setState all write mSelectedState. On save, the name fields are
 * validated, the field values are written back into the same profile object, and that object is
 * passed to the listener. States should be set before swapData, because refresh can preselect a
 * state only when mStates is already filled.
 */
package com.mobile.basemap.datamodel.viewPresenter

import android.content.Context
import android.graphics.Color
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.mobile.basemap.invisible
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.MaskWatcher
import java.util.Locale

class FragmentEditBioInfoGraphicalPresenter(context: Context, parent: ViewGroup?, listener: OnSaveUserProfileListener, fromGlobalRescue: Boolean?) {
    private var mSelectedState: State? = null
    /**
     * Compared with each State's id in the adapter to decide which row is highlighted; it starts
     * at 0.
     */
    private var mCurrentState = 0
    private var mStates: List<State> = ArrayList()

    val view: View = LayoutInflater.from(context).inflate(R.layout.fragment_edit_bio_info_graphical, parent, false)
    var userProfile: UserProfile? = null
        private set

    interface OnSaveUserProfileListener {
        fun onUserProfileSaveClick(userProfile: UserProfile?)
        fun onDiscardButtonClick()
        fun onEditPasswordClick()
    }

    /**
     * Scans for an exact, case-sensitive name match and returns the first matching index, or -1
     * when the list is empty or nothing matches.
     */
    private fun getStateIndex(stateName: String): Int {
        if (mStates.isNullOrEmpty()) return -1
        for (i in 0 until mStates.size) {
            if (stateName == mStates[i].name) {
                return i
            }
        }
        return -1
    }

    /**
     * The adapter's own backing array is never filled; getItem and getCount read the outer
     * mStates, so the spinner always shows whatever list setStates last stored.
     */
    inner class StatesArrayAdapter(context: Context, resource: Int) : ArrayAdapter<State>(context, resource) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textView = super.getView(position, convertView, parent) as AppCompatTextView
            val state = mStates[position]
            // Only the row whose id equals mCurrentState gets the gray background and green text;
            // every other row just gets black text.
            if (mCurrentState == state.id) {
                textView.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
                textView.setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
            } else {
                textView.setTextColor(Color.BLACK)
            }
            return textView
        }

        override fun getItem(position: Int): State {
            return mStates[position]
        }

        override fun getCount(): Int {
            return mStates.size
        }
    }

    init {
        view.findViewById<Button>(R.id.btnSaveChanges).setOnClickListener {
            // The both-empty case is checked first so that the user sees one combined message
            // instead of the first-name message.
            if (view.findViewById<EditText>(R.id.etFirstName).length() == 0 && view.findViewById<EditText>(R.id.etLastName).length() == 0) {
                displaySnackbar(it, context.getString(R.string.blank_full_name))
                return@setOnClickListener
            }
            if (view.findViewById<EditText>(R.id.etFirstName).length() == 0) {
                displaySnackbar(it, context.getString(R.string.blank_first_name))
                return@setOnClickListener
            }
            if (view.findViewById<EditText>(R.id.etLastName).length() == 0) {
                displaySnackbar(it, context.getString(R.string.blank_last_name))
                return@setOnClickListener
            }

            // The edited values are written into the existing profile; when userProfile is null
            // nothing is stored and the listener receives null.
            userProfile?.firstName = (view.findViewById<View>(R.id.etFirstName) as EditText).text.toString()
            userProfile?.lastName = (view.findViewById<View>(R.id.etLastName) as EditText).text.toString()

            // Strips the characters inserted by the phone mask, so "(555) 123-4567" is stored as
            // "5551234567".
            userProfile?.phone = (view.findViewById<View>(R.id.etPhone) as EditText).text.toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "")
            userProfile?.email = (view.findViewById<View>(R.id.etEmail) as EditText).text.toString()
            userProfile?.city = (view.findViewById<View>(R.id.etCity) as EditText).text.toString()
            // The state is overwritten only if one was chosen through the spinner, refresh or
            // setState; otherwise the profile keeps its previous stateId and stateName.
            if (mSelectedState != null) {
                userProfile?.stateId = mSelectedState!!.id.toString()
                userProfile?.stateName = mSelectedState!!.name
            }
            listener.onUserProfileSaveClick(userProfile)
        }

        // When fromGlobalRescue is true the password link is hidden and gets no click handler;
        // false or null wires it to the listener.
        if (fromGlobalRescue == true) {
            view.findViewById<TextView>(R.id.tvEditPassword).invisible()
        } else {
            view.findViewById<TextView>(R.id.tvEditPassword).setOnClickListener {
                listener.onEditPasswordClick()
            }
        }


        view.findViewById<Button>(R.id.btnDiscard).setOnClickListener {
            listener.onDiscardButtonClick()
        }

        // Formats the phone field as it is typed, with each # taking one digit.
        view.findViewById<EditText>(R.id.etPhone).addTextChangedListener(MaskWatcher("(###) ###-####"))
    }

    /**
     * Shows a short red Snackbar with white text, and does nothing if either the view or the
     * message is null.
     */
    fun displaySnackbar(view: View?, message: String?) {
        if (view != null && message != null) {
            val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(Color.RED)
            val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(Color.WHITE)
            snackbar.show()
        }
    }

    /**
     * A null profile hides the whole form; otherwise every field is overwritten from the profile.
     */
    fun refresh() {
        if (userProfile == null) {
            view.visibility = View.GONE
            return
        }
        if (userProfile != null) {
            view.visibility = View.VISIBLE
            view.findViewById<EditText>(R.id.etCity).setText(userProfile!!.city)
            view.findViewById<EditText>(R.id.etEmail).setText(userProfile!!.email)
            view.findViewById<EditText>(R.id.etFirstName).setText(userProfile!!.firstName)
            view.findViewById<EditText>(R.id.etLastName).setText(userProfile!!.lastName)
            // This branch only hides the link for Facebook logins; refresh never makes it visible
            // again.
            if (userProfile!!.isFacebookLogin) {
                view.findViewById<View>(R.id.tvEditPassword).visibility = View.GONE
            }
            if (userProfile!!.phone != null) {
                // The digits stored at save time are reformatted for display using the device
                // locale's country code.
                view.findViewById<EditText>(R.id.etPhone).setText(PhoneNumberUtils.formatNumber(userProfile!!.phone, Locale.getDefault().country))
            }
            // The state can be preselected only if setStates has already filled mStates; an
            // unknown name leaves the selection unchanged.
            if (userProfile!!.stateName != null && !mStates.isNullOrEmpty()) {
                val index = getStateIndex(userProfile!!.stateName!!)
                if (index != -1) {
                    mSelectedState = mStates[index]
                    view.findViewById<AppCompatSpinner>(R.id.spinnerStates).setSelection(Math.max(0, index))
                }
            }
        }
    }

    /**
     * Replaces the current profile and redraws the form at once, so a null profile hides the view.
     */
    fun swapData(profile: UserProfile?) {
        userProfile = profile
        refresh()
    }

    /**
     * A null list keeps the previous mStates and only shows a warning. An empty list replaces
     * mStates but installs no adapter.
     */
    fun setStates(list: List<State>?) {
        if (list == null) {
            BaseMapToast.makeText(view.context, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT)
            return
        }
        mStates = list
        if (!mStates.isNullOrEmpty()) {
            val adapter = StatesArrayAdapter(view.context, android.R.layout.simple_spinner_item)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            view.findViewById<AppCompatSpinner>(R.id.spinnerStates).adapter = adapter
            // Each selection replaces mSelectedState, which the save handler reads later.
            view.findViewById<AppCompatSpinner>(R.id.spinnerStates).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    mSelectedState = mStates[position]
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        } else {
            BaseMapToast.makeText(view.context, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Looks the name up in the current mStates; an unmatched name, or no loaded states, leaves
     * both the selection and mSelectedState unchanged.
     */
    fun setState(statename: String) {
        val index = getStateIndex(statename)
        if (index > -1) {
            mSelectedState = mStates[index]
            view.findViewById<AppCompatSpinner>(R.id.spinnerStates).setSelection(index)
        }
    }
}

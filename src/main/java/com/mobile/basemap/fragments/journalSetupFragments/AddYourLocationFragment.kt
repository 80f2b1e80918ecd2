/*
 * Lets the user set a home city and state for their profile in one inflated layout, by one of
 * three routes: reverse-geocoding the device location, looking up a ZIP code, or typing a city and
 * picking a state from a spinner. Each route shows or hides ConstraintLayout sections, stores the
 * city and state it found, and sets mLocationFoundIsCorrect. The skip/next buttons check that flag
 * before sending the profile through basemapAPI.updateUser, and then always hand control back to
 * the host. The host must implement AddYourLocationFragmentListener, because onAttach stores it
 * and onCreateView already reads the location and the state list from it.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.backgroundprocess.BaseMapLocationService
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class AddYourLocationFragment : Fragment(), View.OnClickListener {

    private lateinit var root: View
    private lateinit var mListener: AddYourLocationFragmentListener
    /**
     * Coordinates used for reverse geocoding, set once in onCreateView; if both sources give null
     * it stays null and useCurrentLocationClick only hides the loading layout.
     */
    private var mLocation: Location? = null
    /**
     * Five-character first part of a ZIP code, saved when the first box fills; the four-character
     * box prefixes it, so "12345" plus "6789" searches "12345-6789".
     */
    private var zipCodePart1: String? = null
    /**
     * State picked in the spinner; only the save from the manual-entry section reads it.
     */
    private var mSelectedState: State? = null
    /**
     * Gates every save on exit: set true by any successful lookup, a typed city or a spinner pick,
     * and reset by the "incorrect location" links.
     */
    private var mLocationFoundIsCorrect: Boolean = false
    /**
     * City from the latest geocode or typed text; sent as profile.city by both save methods.
     */
    private var mCity: String? = null
    /**
     * State name from a geocode result; saveCityAndStateToServer turns it back into an id through
     * getStateIdByName.
     */
    private var mState: String? = null
    private var fromProfile: Boolean = false
    private var fromGeardrop: Boolean = false
    /**
     * StatesArrayAdapter.getView highlights the row whose state id equals this value.
     */
    private var mCurrentState: Int = 0
    /**
     * Backing list for the spinner adapter and for name-to-id lookups; empty until setStates
     * receives a non-empty list.
     */
    private var mStates: List<State> = emptyList()
    private val zipCodeLength = 5
    private val zipCodeAdditionalLength = 4
    private val mHandler = Handler()
    private val mDisposables = CompositeDisposable()

    /**
     * Injected fields are only filled by netComponent.inject in onCreateView, so nothing may touch
     * them before that call.
     */
    @Inject
    internal lateinit var basemapAPI: BasemapAPI
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Ignores ArrayAdapter's own item list: getCount and getItem read mStates, and super.getView
     * inflates each row and takes its text from getItem.
     */
    inner class StatesArrayAdapter(context: Context, resource: Int) : ArrayAdapter<State>(context, resource) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Cast the item view as text view
            val view = super.getView(position, convertView, parent) as AppCompatTextView

            // Get the state for this position
            val currentState = mStates[position]

            // Colours the highlighted state's row gray with green text; every other row gets black
            // text.
            if (mCurrentState == currentState.id) {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray))
                view.setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
            } else {
                view.setTextColor(Color.BLACK)
            }

            return view
        }

        override fun getItem(position: Int): State? {
            return mStates[position]
        }

        override fun getCount(): Int {
            return mStates.size
        }

    }

    /**
     * Inflates the layout, injects dependencies, reads the arguments, fills the avatar and name,
     * picks a location, wires the text watchers and clicks, then loads the states; setStates needs
     * root, so it runs last.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Screens shorter than 1800 pixels get the alternate layout, so a 1776-pixel-tall display
        // inflates fragment_add_your_location_nexus_5.
        if (resources.displayMetrics.heightPixels < 1800) {
            root = inflater.inflate(R.layout.fragment_add_your_location_nexus_5, container, false)
        } else {
            root = inflater.inflate(R.layout.fragment_add_your_location, container, false)
        }

        // Assumes the application object is BaseMap; injection must happen before basemapDataModel
        // is read a few lines below.
        val netComponent = (context?.applicationContext as BaseMap).netComponent
        netComponent?.inject(this)

        arguments?.let {
            fromProfile = it.getBoolean(FROM_PROFILE)
            fromGeardrop = it.getBoolean(FROM_GEARDROP)
        }

        // fromProfile alone sets showProfile; fromProfile with fromGeardrop sets showGearDrop;
        // fromGeardrop alone sets neither.
        if(fromProfile && !fromGeardrop){
            basemapDataModel.setShowProfile(true)
        } else if(fromProfile && fromGeardrop){
            basemapDataModel.setShowGearDrop(true)
        }

        if (basemapDataModel.profile.fullName != null) {
            root.findViewById<TextView>(R.id.tvFullName).text = basemapDataModel.profile.fullName
        }

        // The same profile image goes into the avatar of each of the three sections, so whichever
        // section is visible shows it.
        if (basemapDataModel.profile.imageProfileUrl != null && context != null) {
            Glide.with(context!!).load(basemapDataModel.profile.imageProfileUrl).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(root.findViewById<CircleImageView>(R.id.ivProfilePic))
            Glide.with(context!!).load(basemapDataModel.profile.imageProfileUrl).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(root.findViewById<CircleImageView>(R.id.ivProfilePicZipCode))
            Glide.with(context!!).load(basemapDataModel.profile.imageProfileUrl).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(root.findViewById<CircleImageView>(R.id.ivProfilePicIncorrectLayout))
        }

        // The location service's last known fix wins; the listener's location is only asked for
        // when the service has none.
        val lastKnownLocation = BaseMapLocationService.lastKnownLocation
        if (lastKnownLocation != null) {
            mLocation = lastKnownLocation
        }

        if (mLocation == null) {
            mLocation = mListener.getLocation()
        }

        // Starts a lookup exactly when the box reaches five characters; a sixth character or a
        // deletion does not start one.
        root.findViewById<EditText>(R.id.etZipCode).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.length == zipCodeLength) {
                    searchByZipCodeClick(root.findViewById<EditText>(R.id.etZipCode).text.toString())
                    zipCodePart1 = root.findViewById<EditText>(R.id.etZipCode).text.toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })


        // Starts the ZIP+4 lookup when the four-character box is full, joining it to the stored
        // first part with a hyphen.
        root.findViewById<EditText>(R.id.etZipCodeAdditionalSpace).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.length == zipCodeAdditionalLength && zipCodePart1 != null) {
                    searchByZipCodeClick("$zipCodePart1-${root.findViewById<EditText>(R.id.etZipCodeAdditionalSpace).text}")
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Any non-empty city text counts as a valid location and turns the manual section's button
        // into "next"; clearing the box does not undo this.
        root.findViewById<EditText>(R.id.etCityBox).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    mCity = root.findViewById<EditText>(R.id.etCityBox).text.toString()
                    mLocationFoundIsCorrect = true
                    root.findViewById<Button>(R.id.btnSkipIncorrectLocation).paintFlags = Paint.UNDERLINE_TEXT_FLAG or root.findViewById<Button>(R.id.btnSkip).paintFlags
                    root.findViewById<Button>(R.id.btnSkipIncorrectLocation).text = getString(R.string.next_underlined)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Every clickable view routes to onClick, which branches on the view id.
        root.findViewById<TextView>(R.id.tvSkipSetup).setOnClickListener(this)

        root.findViewById<Button>(R.id.btnSkip).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnUseCurrentLocation).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSearchByZipCode).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSkipZipcodeScreen).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvIncorrectLocation).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvIncorrectLocationZipCode).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnSkipIncorrectLocation).setOnClickListener(this)

        setStates(mListener.getStates())

        return root
    }

    /**
     * The host must supply navigation to the next setup step, a fallback location and the list of
     * states.
     */
    interface AddYourLocationFragmentListener {
        fun onAddYourLocationNextScreenClick()
        fun getLocation(): Location?
        fun getStates(): List<State>
    }

    companion object {

        const val TAG = "AddYourLocationFragment"

        const val FROM_PROFILE = "from_profile"
        const val FROM_GEARDROP = "from_geardrop"

        /**
         * The two flags travel in the arguments Bundle, which the fragment framework keeps across
         * recreation; onCreateView reads them back.
         */
        @JvmStatic
        fun newInstance(fromProfile: Boolean, fromGeardrop: Boolean): AddYourLocationFragment =
                AddYourLocationFragment().apply {
                    arguments = Bundle().apply {
                        putBoolean(FROM_PROFILE, fromProfile)
                        putBoolean(FROM_GEARDROP, fromGeardrop)
                    }
                }
    }

    /**
     * If the host does not implement the listener, mListener stays uninitialized and the first
     * mListener call in onCreateView throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AddYourLocationFragmentListener) {
            mListener = context
        } else LogUtil.d("AddYourLocationFragmentListener was not assigned")
    }

    override fun onDestroyView() {
        mHandler.removeCallbacksAndMessages(null)
        mDisposables.clear()
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvSkipSetup -> {
                mListener.onAddYourLocationNextScreenClick()
            }
            // The save is fire-and-forget: navigation happens right away without waiting for the
            // server.
            R.id.btnSkip -> {
                if (mLocationFoundIsCorrect) {
                    saveCityAndStateToServer()
                }
                mListener.onAddYourLocationNextScreenClick()
            }
            // Shows a loading layout above the choices and geocodes after a 2000 ms delay;
            // showLocationFound hides the loading layout again on success.
            R.id.btnUseCurrentLocation -> {
                root.findViewById<ConstraintLayout>(R.id.clLoadingLayout).show()
                mHandler.postDelayed({
                    useCurrentLocationClick()
                }, 2000)

            }
            // Only switches sections; the ZIP text watchers start the actual lookup.
            R.id.btnSearchByZipCode -> {
                root.findViewById<ConstraintLayout>(R.id.clDefaultFragmentLayout).gone()
                root.findViewById<ConstraintLayout>(R.id.clZipCodeScreenLayout).show()
            }
            R.id.btnSkipZipcodeScreen -> {
                if (mLocationFoundIsCorrect) {
                    saveCityAndStateToServer()
                }
                mListener.onAddYourLocationNextScreenClick()
            }
            // Entering manual entry clears the earlier result, so no stale city or state can be
            // saved until the user types or picks again.
            R.id.tvIncorrectLocation -> {
                root.findViewById<ConstraintLayout>(R.id.clDefaultFragmentLayout).gone()
                root.findViewById<ConstraintLayout>(R.id.clDisplayLocationLayout).gone()
                root.findViewById<ConstraintLayout>(R.id.clIncorrectLocationScreenLayout).show()
                mLocationFoundIsCorrect = false
                mCity = null
                mState = null
            }
            R.id.tvIncorrectLocationZipCode -> {
                root.findViewById<ConstraintLayout>(R.id.clDefaultFragmentLayout).gone()
                root.findViewById<ConstraintLayout>(R.id.clZipCodeScreenLayout).gone()
                root.findViewById<ConstraintLayout>(R.id.clIncorrectLocationScreenLayout).show()
                mLocationFoundIsCorrect = false
                mCity = null
                mState = null
            }
            // This exit saves through the spinner-based method, not the name-based one used by the
            // other two routes.
            R.id.btnSkipIncorrectLocation -> {
                if (mLocationFoundIsCorrect) {
                    saveCityAndStateToServerFromIncorrectLocation()
                }
                mListener.onAddYourLocationNextScreenClick()
            }

        }
    }

    /**
     * Saves the typed city with the spinner's state; the state id is sent as a string built from
     * the selected State's id.
     */
    private fun saveCityAndStateToServerFromIncorrectLocation() {
        val profile = basemapDataModel.profile
        profile.city = mCity
        profile.stateName = mSelectedState?.name
        profile.stateId = mSelectedState?.id.toString()

        // profile refers to the model's own object, so the edits are visible in basemapDataModel
        // before the request returns; on success the model is reassigned, on error a toast appears
        // if the fragment is still attached.
        basemapAPI.updateUser(profile).subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    basemapDataModel.profile = profile
                }, { error ->
                    error.message

                    context?.let {
                        BaseMapToast.makeText(it, "Failed to update Location", Toast.LENGTH_SHORT)
                    }
                })
    }

    /**
     * Saves a geocoded city and state; a state name not found in mStates is sent with stateId
     * "-1".
     */
    private fun saveCityAndStateToServer() {
        val profile = basemapDataModel.profile
        profile.city = mCity
        profile.stateName = mState
        profile.stateId = getStateIdByName(mState).toString()

        basemapAPI.updateUser(profile).subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    basemapDataModel.profile = profile
                }, { error ->
                    error.message

                    context?.let {
                        BaseMapToast.makeText(it, "Failed to update Location", Toast.LENGTH_SHORT)
                    }

                })
    }

    /**
     * Reverse-geocodes mLocation off the main thread and shows the result on it; a failure hides
     * the loading layout and shows a toast.
     */
    private fun useCurrentLocationClick() {
        mLocation?.let {
            basemapDataModel.getCurrentLocation(it.latitude, it.longitude)?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ geocode ->
                        showLocationFound(geocode.geocodeCity, geocode.geocodeState)
                    }, {
                        root.findViewById<ConstraintLayout>(R.id.clLoadingLayout).gone()
                        context?.let { context ->
                            BaseMapToast.makeText(context, "Cannot find your current location", Toast.LENGTH_SHORT)
                        }
                    })
                    ?.let { d -> mDisposables.add(d) }
        } ?: root.findViewById<ConstraintLayout>(R.id.clLoadingLayout).gone()
    }

    /**
     * Public and called by both ZIP watchers with either "12345" or "12345-6789"; lookup errors
     * are dropped without any message to the user.
     */
    fun searchByZipCodeClick(zipCode: String) {
        basemapDataModel.getCurrentLocationFromZipcode(zipCode)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ geocode ->
                    showLocationFoundFromZipCode(geocode.geocodeCity, geocode.geocodeState)
                }, { error ->
                    error.message
                })
    }

    /**
     * Fills the ZIP section's result text and turns its skip button into "next"; unlike
     * showLocationFound, it has no loading layout to hide.
     */
    private fun showLocationFoundFromZipCode(city: String?, state: String?) {
        mCity = city
        mState = state

        root.findViewById<TextView>(R.id.tvLocationFoundZipCode).text = "$city, $state"

        root.findViewById<Button>(R.id.btnSkipZipcodeScreen).paintFlags = Paint.UNDERLINE_TEXT_FLAG or root.findViewById<Button>(R.id.btnSkip).paintFlags
        root.findViewById<Button>(R.id.btnSkipZipcodeScreen).text = getString(R.string.next_underlined)

        mLocationFoundIsCorrect = true
    }

    /**
     * Hides the loading layout, shows "city, state" and turns btnSkip into "next", so leaving
     * through it saves this result.
     */
    private fun showLocationFound(city: String?, state: String?) {
        mCity = city
        mState = state

        root.findViewById<ConstraintLayout>(R.id.clLoadingLayout).gone()

        root.findViewById<TextView>(R.id.tvLocationFound).text = "$city, $state"

        root.findViewById<Button>(R.id.btnSkip).paintFlags = Paint.UNDERLINE_TEXT_FLAG or root.findViewById<Button>(R.id.btnSkip).paintFlags
        root.findViewById<Button>(R.id.btnSkip).text = getString(R.string.next_underlined)

        root.findViewById<ConstraintLayout>(R.id.clDisplayLocationLayout).show()

        mLocationFoundIsCorrect = true
    }

    /**
     * A null or empty list shows a warning and leaves the spinner without an adapter, so mStates
     * stays as it was.
     */
    private fun setStates(states: List<State>?) {
        if (states == null || states.isEmpty()) {
            context?.let { BaseMapToast.makeText(it, R.string.could_not_load_states_warning, Toast.LENGTH_SHORT) }
            return
        }

        this.mStates = states

        // Without a context the adapter is null and the spinner is given no items.
        val arrayAdapter = context?.let { StatesArrayAdapter(it, android.R.layout.simple_spinner_item) }
        arrayAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        root.findViewById<AppCompatSpinner>(R.id.etStateBox).adapter = arrayAdapter

        root.findViewById<AppCompatSpinner>(R.id.etStateBox).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Any spinner selection counts as a valid location and turns the manual section's
            // button into "next".
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mSelectedState = mStates[position]
                mLocationFoundIsCorrect = true
                root.findViewById<Button>(R.id.btnSkipIncorrectLocation).paintFlags = Paint.UNDERLINE_TEXT_FLAG or root.findViewById<Button>(R.id.btnSkip).paintFlags
                root.findViewById<Button>(R.id.btnSkipIncorrectLocation).text = getString(R.string.next_underlined)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Linear scan returning the id of the first state whose name matches exactly; a null name or
     * no match gives -1.
     */
    private fun getStateIdByName(stateName: String?): Int {
        if (stateName != null) {
            for (i in 0 until mStates.size) {
                if (stateName == mStates[i].name) {
                    return mStates[i].id
                }
            }
        }

        return -1
    }
}

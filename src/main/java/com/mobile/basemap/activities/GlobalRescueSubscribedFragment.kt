/*
 * Shows a subscriber's rescue membership screen. It has a profile header, plan dates and ID, a
 * two-page pager of contact details and coverages, and quick actions for calling, emailing and
 * sending an SOS message through an external app. Dependencies are injected in onViewCreated just
 * before setupUi reads them, so setupUi can't run earlier. onAttach starts a states loader whose
 * result is kept in mStates and handed to the child edit fragment through getStates. The edit
 * fragment, opened from the contact page, reports back through onUpdateProfile or
 * onDiscardChangesClick, and both of these pop it off the child back stack.
 */
package com.mobile.basemap.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.mobile.basemap.lastFixProvider
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.ContactDetailsViewHolder
import com.mobile.basemap.adapters.viewHolders.CoveragesViewHolder
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.api.responses.ProfileResponse
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.datamodel.UserProfile
import com.mobile.basemap.extensions.isAppInstalled
import com.mobile.basemap.fragments.GlobalRescueEditBioInfoGraphicalFragment
import com.mobile.basemap.loaders.StateLoader
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.asVisibility
import com.mobile.basemap.gone
import com.mobile.basemap.show

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import me.relex.circleindicator.CircleIndicator3

/**
 * One instance serves as the click listener for every wired button, the listener for the child
 * edit fragment, and the callbacks for loader 21.
 */
class GlobalRescueSubscribedFragment : Fragment(), View.OnClickListener, GlobalRescueEditBioInfoGraphicalFragment.IListener, LoaderManager.LoaderCallbacks<Any> {

    /**
     * Both fields are lateinit and only set by the inject call in onViewCreated, so reading them
     * earlier throws.
     */
    @Inject internal lateinit var basemapAPI: BasemapAPI
    @Inject internal lateinit var mDataModel: BasemapDataModel

    /**
     * Holds the states from loader 21. It stays null until onLoadFinished delivers a List, and it
     * is returned as is to the edit fragment.
     */
    private var mStates: List<State>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.global_rescue_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)
        setupUi()
    }

    /**
     * Works by simulating a tap on the back arrow. If the quick-contact panel is showing it is
     * hidden first, and only otherwise does the activity go back.
     */
    fun close(){
        requireView().findViewById<ImageView>(R.id.ivBackArrow).performClick()
    }

    fun setupUi() {
        // Plan 32 is looked up first and 44 only when that returns null. The SOS message uses the
        // same order, so the ID shown here matches the one sent.
        val userSubscriptionPlan = mDataModel.userSubscriptionPlans.getUserSubscriptionPlanById(32) ?:  mDataModel.userSubscriptionPlans.getUserSubscriptionPlanById(44)
        val profile = mDataModel.profile

        requireView().findViewById<CircleImageView>(R.id.headerImage)?.let {
            // The image is loaded only while an activity is attached, with every cache strategy on
            // disk enabled.
            activity?.let { activity -> Glide.with(activity).load(profile?.imageProfileUrl).apply(RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(it).onLoadFailed(resources.getDrawable(R.drawable.avatar_profile_default))
            }
        }

        requireView().findViewById<ImageView>(R.id.ivBadge)?.visibility = mDataModel.hasPro().asVisibility()

        requireView().findViewById<TextView>(R.id.tvName).text = profile?.fullName
        // When neither plan exists, these three text views are set to null and show nothing.
        requireView().findViewById<TextView>(R.id.tvEnrolled).text = userSubscriptionPlan?.getEffAsString()
        requireView().findViewById<TextView>(R.id.tvExpires).text = userSubscriptionPlan?.getExpAsString()
        requireView().findViewById<TextView>(R.id.tvRescueId).text = userSubscriptionPlan?.platformCode

        requireView().findViewById<TextView>(R.id.tvContactNumber)?.text = mDataModel.globalRescuePhone

        // Set this before the adapter is attached, because item count and view types both come
        // from it. Two entries give two pages: contact details first, then coverages.
        layouts = intArrayOf(R.layout.global_rescue_contact_details_fragment, R.layout.global_rescue_coverages_fragment)
        requireView().findViewById<ViewPager2>(R.id.vpContactDetails).adapter = mAdapter
        // The indicator is bound after the adapter is set, so it can see both pages.
        requireView().findViewById<CircleIndicator3>(R.id.ciIndicator).setViewPager(requireView().findViewById(R.id.vpContactDetails))
        requireView().findViewById<TextView>(R.id.tvContactGlobalRescue).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBackArrow).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.llCall)?.setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.llEmail)?.setOnClickListener(this)
        try {
            // The Zoleo button stays enabled whether or not the app is installed
            context?.packageManager?.isAppInstalled("zoleoinc.zoleo")
            requireView().findViewById<AppCompatImageView>(R.id.btn_zoleo).setOnClickListener(this)
            requireView().findViewById<AppCompatImageView>(R.id.btn_zoleo).alpha = 1f
        } catch (e: PackageManager.NameNotFoundException) {
        }

    }

    /**
     * The back arrow and close use this to choose between hiding the panel and leaving the screen.
     */
    fun isQuickContactVisible(): Boolean {
        return requireView().findViewById<View>(R.id.quickContact).visibility == View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvContactGlobalRescue -> {
                onClickQuickContact()
            }
            R.id.llCall -> {
                context?.let {
                    // Opens the dialer with the number prefilled instead of placing the call, so
                    // no call permission is needed. If no app can resolve the intent, the tap does
                    // nothing.
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mDataModel.globalRescuePhone, null))
                    if (callIntent.resolveActivity(it.packageManager) != null) {
                        ContextCompat.startActivity(it, callIntent, null)
                    }
                }
            }
            R.id.llEmail -> {
                context?.let {
                    val intent = Intent(Intent.ACTION_SENDTO)

                    // The mailto data limits handlers to email apps. The address is also put in
                    // EXTRA_EMAIL as a single String.
                    intent.data = Uri.parse("mailto:${mDataModel.globalRescueEmail}")
                    intent.putExtra(Intent.EXTRA_EMAIL, mDataModel.globalRescueEmail)
                    if (intent.resolveActivity(it.packageManager) != null) {
                        ContextCompat.startActivity(it, intent, null)
                    }
                }
            }
            R.id.btn_zoleo -> {

                // Unless fine or coarse location is granted, the tap returns silently. No
                // permission request is made here.
                if (ActivityCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                        requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                // This is the last known fix, from GPS when fine location is granted and from the
                // network otherwise, and it can be null. String.format then prints the text
                // null for each coordinate. For example, a latitude of 45.123456 prints as
                // 45.1235.
                val location: Location? = locationManager.getLastKnownLocation(requireContext().lastFixProvider());
                val userSubscriptionPlan = mDataModel.userSubscriptionPlans.getUserSubscriptionPlanById(32)
                    ?: mDataModel.userSubscriptionPlans.getUserSubscriptionPlanById(44)

                // The message holds the plan code (empty when no plan exists), the user's first
                // and last name, and the two coordinates.
                val msg = getString(
                    R.string.external_zoleo_sos_message,
                    userSubscriptionPlan?.platformCode ?: "",
                    mDataModel.profile.getFirstLastName(),
                    String.format("%.4f", location?.latitude),
                    String.format("%.4f", location?.longitude)
                )
                try {
                    context?.let { ctx ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    // The conversation is addressed to the service email, and the composed text
                    // goes in the text parameter with location=false. FLAG_ACTIVITY_NEW_TASK
                    // starts the external app in its own task.
                    intent.data = Uri.parse("zoleo://conversation/${mDataModel.globalRescueEmail}/compose?text=${Uri.encode(msg)}&location=false")
                        ctx.startActivity(intent)
                }
                } catch (e: ActivityNotFoundException) {
                    // Reached when no installed app handles the custom scheme.
                    BaseMapToast.makeText(getActivity(), R.string.zoleo_is_not_available, Toast.LENGTH_LONG);
                }
            }

            R.id.ivBackArrow -> {
                // Pressing back while the panel is open only closes the panel, so a second press
                // is needed to leave the screen.
                if (isQuickContactVisible()) {
                    requireView().findViewById<View>(R.id.quickContact).gone()
                } else {
                    activity?.onBackPressed()
                }
            }
        }
    }

    private fun onClickQuickContact() {
        requireView().findViewById<View>(R.id.quickContact).show()
    }

    /**
     * Layout ids that also serve as view types. The default zeros are replaced in setupUi before
     * the adapter is attached.
     */
    internal var layouts: IntArray = IntArray(2)

    /**
     * Created along with the fragment. It is an inner class, so it reads the current layouts and
     * mDataModel every time it binds.
     */
    private val mAdapter: ContactDetailsAdapter = ContactDetailsAdapter()
    inner class ContactDetailsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType is the layout id itself, so it is inflated directly. Any id other than the
            // contact-details layout gets a CoveragesViewHolder.
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            if (viewType == R.layout.global_rescue_contact_details_fragment) {
                return ContactDetailsViewHolder(view)
            }
            return CoveragesViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int {
            return layouts[position]
        }

        override fun getItemCount(): Int {
            return layouts.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ContactDetailsViewHolder) {
                // The lambda runs when the holder asks to edit. It places the edit fragment in
                // flProfileEditHolder under its TAG, so onUpdateProfile can find it. It is also
                // added to the back stack so popBackStack can remove it.
                holder.bind(mDataModel.profile) {
                    childFragmentManager
                        .beginTransaction()
                        .replace(
                            R.id.flProfileEditHolder,
                            GlobalRescueEditBioInfoGraphicalFragment.newInstance(mDataModel.profile, true),
                            GlobalRescueEditBioInfoGraphicalFragment.TAG
                        )
                        .addToBackStack(null)
                        .commit()
                }
            } else if (holder is CoveragesViewHolder) {
                holder.bind()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Id 21 must match the checks in onCreateLoader and onLoadFinished. forceLoad starts
        // loading right away. The activity's LoaderManager is used, so the loader belongs to the
        // activity rather than this fragment.
        activity?.let { LoaderManager.getInstance(it).initLoader(21, null, this).forceLoad() }
    }

    /**
     * Called by the edit fragment. It returns null if the loader hasn't finished yet.
     */
    override fun getStates(): List<State>? {
        return mStates
    }

    /**
     * Looked up on every access. requireActivity throws if the fragment is detached.
     */
    private val locationManager: LocationManager
    get() {
        return requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    override fun onUpdateProfile(userProfile: UserProfile) {
        val updatedProfile : UserProfile
        try {
            // Works on a clone, so mDataModel.profile stays untouched until the server call
            // completes. Only the fields listed below are copied from the edited profile.
            updatedProfile = (mDataModel.profile.clone() as UserProfile)
            updatedProfile.fullName = userProfile.fullName

            updatedProfile.firstName = userProfile.firstName
            updatedProfile.lastName = userProfile.lastName
            updatedProfile.email = userProfile.email
            updatedProfile.stateId = userProfile.stateId
            updatedProfile.stateName = userProfile.stateName
            updatedProfile.phone = userProfile.phone
            updatedProfile.address1 = userProfile.address1
            updatedProfile.address2 = userProfile.address2
            updatedProfile.dateOfBirth = userProfile.dateOfBirth
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            // If cloning fails, the editor is popped and nothing is sent.
            childFragmentManager.popBackStack()
            return
        }

        // The request runs on the io scheduler and its callbacks on the main thread, because
        // onComplete updates views.
        basemapAPI
            .updateUser(updatedProfile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ProfileResponse> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(profileResponse: ProfileResponse) {

                }

                // On failure the stored profile is left unchanged and the editor stays open, so
                // the user can try again.
                override fun onError(e: Throwable) {
                    LogUtil.e(e.message)
                    BaseMapToast.makeText(activity?.applicationContext, R.string.could_not_update_account, Toast.LENGTH_SHORT)
                }

                // The clone is stored only after completion, also when the screen has been left
                // meanwhile. Reassigning the adapter rebinds both pages, so the contact page shows
                // the new profile. The editor is popped only if it is still found by its tag.
                override fun onComplete() {
                    mDataModel.profile = updatedProfile
                    if (view == null) return
                    requireView().findViewById<TextView>(R.id.tvName).text = updatedProfile.fullName
                    requireView().findViewById<ViewPager2>(R.id.vpContactDetails).adapter = mAdapter
                    if (childFragmentManager.findFragmentByTag(GlobalRescueEditBioInfoGraphicalFragment.TAG) != null) {
                        childFragmentManager.popBackStack()
                    }
                }
            })
    }

    /**
     * Nothing else needs to be undone, because edits never reach mDataModel.profile on this path.
     */
    override fun onDiscardChangesClick() {
        childFragmentManager.popBackStack()
    }

    /**
     * Only id 21 is supported; any other id throws.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Any> {
        if (id == 21) {
            return StateLoader(activity?.applicationContext) as Loader<Any>
        }
        throw IllegalArgumentException("Unable to load data for id: $id")
    }

    override fun onLoadFinished(loader: Loader<Any>, data: Any?) {
        if (loader.id == 21) {
            // as? leaves mStates null when data isn't a List. The element types are not checked.
            mStates = data as? List<State>
        }
    }

    /**
     * mStates keeps its last value after a reset.
     */
    override fun onLoaderReset(loader: Loader<Any>) {

    }

    companion object {
        const val TAG = "GlobalRescueSubscribedFragment"
        /**
         * Takes no arguments, so the fragment needs no bundle. All of its data comes from the
         * injected data model.
         */
        fun newInstance(): GlobalRescueSubscribedFragment {

            return GlobalRescueSubscribedFragment()
        }
    }
}

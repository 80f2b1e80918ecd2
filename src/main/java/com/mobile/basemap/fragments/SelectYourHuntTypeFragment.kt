/*
 * Shows hunt types in a two-column grid and lets the user pick exactly one before moving to
 * species selection. Hunt types come from the cache manager when it holds them, otherwise from the
 * data model's observable, loaded on the io scheduler and delivered on the main thread. Both paths
 * end in setupHarvestLogHuntTypeAdapter. The pick is kept in chosenHuntTypeSet and also saved
 * through the cache manager, and the Next button's background shows whether a pick exists.
 * Navigation goes through the host, which onAttach casts to HarvestLogListener, and the arguments
 * read in onCreate decide where Back goes.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.HarvestLogHuntTypeAdapter
import com.mobile.basemap.api.responses.HuntTypes
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.HuntTypeListItem
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.State
import com.mobile.basemap.gone
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SelectYourHuntTypeFragment : Fragment(), View.OnClickListener {

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var harvestLogCacheManager: HarvestLogCacheManager

    private lateinit var root: View

    private lateinit var harvestLogHuntTypeAdapter: HarvestLogHuntTypeAdapter
    private lateinit var harvestLogListener: HarvestLogListener

    /**
     * Holds the hunt type load so onDetach can dispose it; clear leaves the container usable for a
     * later load.
     */
    private val disposables = CompositeDisposable()
    /**
     * The adapter receives this same list instance. Rows are appended, never replaced, and the
     * list is emptied only when Next succeeds.
     */
    private val listOfHuntTypeItems = mutableListOf<HuntTypeListItem>()
    /**
     * Although a set, it never holds more than one id, because chooseHuntType clears it before
     * adding. Empty means nothing is chosen yet.
     */
    private val chosenHuntTypeSet = mutableSetOf<Int>()

    private var imageModel: ImageModel? = null
    private var markerLocation: State? = null
    private var isHarvestLog = false
    private var returnToDetails = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (context?.applicationContext as BaseMap).netComponent?.inject(this)

        // Without arguments, the model and location stay null and both flags stay false.
        arguments?.let {
            imageModel = it.getParcelable(ARGS_IMAGE_MODEL)
            isHarvestLog = it.getBoolean(ARGS_IS_HARVEST_LOG)
            returnToDetails = it.getBoolean(ARGS_RETURN_TO_DETAILS)
            markerLocation = it.getParcelable(MARKER_LOCATION)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_select_your_hunt_type, container, false)

        root.findViewById<RecyclerView>(R.id.rvHuntTypes).layoutManager =
            GridLayoutManager(activity, 2)

        // Only a non-blank name is saved. A name of "   " passes isNotEmpty but fails the blank
        // check, so it is skipped.
        markerLocation?.let { location ->
            if (location.name.isNotEmpty() && !location.name.isBlank()) {
                harvestLogCacheManager.saveHarvestLogState(location)
            }
        }

        grabHuntTypes()
        // Starts gray unless a choice survived from an earlier view of this same fragment
        // instance.
        setNextButtonState(chosenHuntTypeSet.isNotEmpty())

        root.findViewById<Button>(R.id.btnBack).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnNext).setOnClickListener(this)

        return root
    }

    private fun grabHuntTypes() {
        // On a cache hit the progress bar is hidden and the adapter is built at once, with no
        // network call.
        val cachedHuntTypes = harvestLogCacheManager.getHarvestHuntTypeCache()
        if (cachedHuntTypes != null) {
            root.findViewById<ProgressBar>(R.id.progressBar).gone()
            setupHarvestLogHuntTypeAdapter(cachedHuntTypes)
        } else {
            disposables.add(
                basemapDataModel.allHuntTypes
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A null emission leaves the progress bar showing and no adapter set.
                        it?.let {
                            root.findViewById<ProgressBar>(R.id.progressBar).gone()
                            setupHarvestLogHuntTypeAdapter(it)
                        }
                    }, {
                        // The toast appears only while a context is attached, but the error
                        // message is always logged.
                        context?.let { context ->
                            BaseMapToast.makeText(
                                context,
                                getString(R.string.unable_to_grab_hunt_types),
                                Toast.LENGTH_LONG
                            )
                        }
                        LogUtil.e(it.message)
                    })
            )
        }
    }

    private fun setupHarvestLogHuntTypeAdapter(huntTypes: List<HuntTypes>) {
        huntTypes.forEach {
            listOfHuntTypeItems.add(HuntTypeListItem(it))
        }

        harvestLogHuntTypeAdapter = HarvestLogHuntTypeAdapter(listOfHuntTypeItems,
            object : HarvestLogHuntTypeAdapter.HarvestLogHuntTypeListener {
                // Called when the user taps a hunt type. It replaces any earlier choice, turns
                // Next green and saves the id.
                override fun chooseHuntType(huntTypeId: Int) {
                    chosenHuntTypeSet.clear()
                    chosenHuntTypeSet.add(huntTypeId)
                    setNextButtonState(chosenHuntTypeSet.isNotEmpty())
                    harvestLogCacheManager.saveHarvestLogHuntType(huntTypeId)
                }
            })
        root.findViewById<RecyclerView>(R.id.rvHuntTypes).adapter = harvestLogHuntTypeAdapter
    }

    /**
     * Changes only the background. The button stays clickable, so onClick checks the set itself.
     */
    private fun setNextButtonState(advanceScreen: Boolean) {
        if (advanceScreen) {
            root.findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(R.drawable.round_corners_green)
        } else {
            root.findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(R.drawable.harvest_log_gray_button_background)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement HarvestLogListener, or this cast throws
        // ClassCastException.
        harvestLogListener = context as HarvestLogListener
    }

    /**
     * With returnToDetails true, the host opens the details screen with the same image model.
     * Otherwise the activity's back stack is popped.
     */
    fun onBackPressed() {
        if (returnToDetails) {
            harvestLogListener.launchHarvestLogDetailsFragment(imageModel, isHarvestLog)
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                onBackPressed()
            }
            R.id.btnNext -> {
                if (chosenHuntTypeSet.isNotEmpty()) {
                    // Clearing both collections before navigating means a later view of this
                    // instance rebuilds from an empty list and selection.
                    listOfHuntTypeItems.clear()
                    chosenHuntTypeSet.clear()
                    harvestLogListener.launchSelectSpeciesFragment(imageModel)
                } else {
                    context?.let { context ->
                        BaseMapToast.makeText(
                            context,
                            getString(R.string.hunt_type_required),
                            Toast.LENGTH_LONG
                        )
                    }
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Disposing the pending load keeps its callbacks from touching root after the fragment
        // leaves its host.
        disposables.clear()
    }

    /**
     * The host implements these two methods, which this fragment uses for every forward and back
     * move.
     */
    interface HarvestLogListener {
        fun launchSelectSpeciesFragment(imageModel: ImageModel?)
        fun launchHarvestLogDetailsFragment(imageModel: ImageModel?, isHarvestLog: Boolean)
    }

    companion object {
        const val TAG = "SelectYourHuntTypeFragment"
        const val ARGS_RETURN_TO_DETAILS = "args_return_to_details"
        const val ARGS_IS_HARVEST_LOG = "args_is_harvestlog"
        const val ARGS_IMAGE_MODEL = "args_image_model"
        /**
         * Private, and set only by the second newInstance.
         */
        private const val MARKER_LOCATION = "marker_location"

        /**
         * Omits the marker location, so onCreateView saves no state for it.
         */
        @JvmStatic
        fun newInstance(
            imageModel: ImageModel?,
            isHarvestLog: Boolean,
            returnToDetails: Boolean
        ) =
            SelectYourHuntTypeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_IMAGE_MODEL, imageModel)
                    putBoolean(ARGS_IS_HARVEST_LOG, isHarvestLog)
                    putBoolean(ARGS_RETURN_TO_DETAILS, returnToDetails)
                }
            }

        @JvmStatic
        fun newInstance(
            imageModel: ImageModel?,
            location: State,
            isHarvestLog: Boolean,
            returnToDetails: Boolean
        ) =
            SelectYourHuntTypeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_IMAGE_MODEL, imageModel)
                    putBoolean(ARGS_IS_HARVEST_LOG, isHarvestLog)
                    putBoolean(ARGS_RETURN_TO_DETAILS, returnToDetails)
                    putParcelable(MARKER_LOCATION, location)
                }
            }
    }
}

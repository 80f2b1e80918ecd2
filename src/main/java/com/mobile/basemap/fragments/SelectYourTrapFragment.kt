/*
 * Shows the trap types for the cached hunt type in a list, lets the user pick one, and passes the
 * image model on to the host's details screen. onCreate injects the data model and cache and reads
 * the image model from the arguments. onCreateView then loads traps, from the harvest log cache if
 * present or else from the data model off the main thread, and builds the adapter. Picking a trap
 * records it in the chosen set and the cache and recolors Next. Next gives the image a name if
 * needed, then calls the listener that onAttach took from the host activity.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.HarvestLogTrapsAdapter
import com.mobile.basemap.api.responses.Trap
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.TrapListItem
import com.mobile.basemap.gone
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_select_your_trap.view.*
import javax.inject.Inject

class SelectYourTrapFragment : Fragment(), View.OnClickListener {

    private lateinit var listener : SelectTrapListener

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var harvestLogCacheManager: HarvestLogCacheManager

    private lateinit var root: View
    private lateinit var harvestLogAdapter: HarvestLogTrapsAdapter
    private val disposables = CompositeDisposable()
    /**
     * Rows backing the adapter; setupHarvestLogTrapsAdapter appends rather than replaces, and the
     * list is emptied when Next proceeds.
     */
    private val listOfTrapItems = mutableListOf<TrapListItem>()
    /**
     * Holds at most one name because chooseTrap clears it before adding; its emptiness decides
     * both the Next color and whether Next navigates.
     */
    private val chosenTrapSet = mutableSetOf<String>()
    private var imageModel: ImageModel? = null

    interface SelectTrapListener {
        fun launchHarvestLogDetailsFragment(imageModel: ImageModel?, isHarvestLog: Boolean)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent.inject(this)
        imageModel = arguments?.getParcelable(ARGS_IMAGE_MODEL)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_select_your_trap, container, false)

        root.rvTrapTypes.layoutManager = LinearLayoutManager(activity)
        root.rvTrapTypes.addItemDecoration(
                DividerItemDecoration(
                        activity,
                        DividerItemDecoration.VERTICAL
                )
        )

        grabTraps()
        // On a fresh fragment the set is empty, so Next starts gray; a choice kept in the field
        // across view recreation turns it green.
        setNextButtonState(chosenTrapSet.isNotEmpty())

        root.btnBack.setOnClickListener(this)
        root.btnNext.setOnClickListener(this)

        return  root
    }

    /**
     * First check harvest log cache. If there is not a cache then load the trap types for the hunt type.
     */
    private fun grabTraps() {
        // With no cached hunt type nothing loads and the progress bar stays visible.
        harvestLogCacheManager.getHarvestLogHuntType()?.let { huntType ->
            harvestLogCacheManager.getHarvestTrapCache(huntType)?.let { harvestTrapCache ->
                root.progressBar.gone()
                setupHarvestLogTrapsAdapter(harvestTrapCache)
            } ?: run {
                // The query runs on the io scheduler and delivers on the main thread so the views
                // can be touched; a null result leaves the spinner showing and errors are only
                // logged. The subscription is tracked so onDetach can cancel it.
                disposables.add(
                        basemapDataModel.getAllTrapTypes(huntType)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        { allTraps ->
                                            allTraps?.let {
                                                root.progressBar.gone()
                                                setupHarvestLogTrapsAdapter(it)
                                            }
                                        },
                                        { error ->
                                            LogUtil.e(error.message)
                                        }
                                )
                )
            }

        }
    }

    private fun setupHarvestLogTrapsAdapter(listOfTraps: List<Trap>) {
        listOfTraps.forEach { trap -> listOfTrapItems.add(TrapListItem(trap)) }

        // The callback replaces any earlier choice, so selecting a second trap leaves only that
        // name in the set.
        harvestLogAdapter = HarvestLogTrapsAdapter(listOfTrapItems, object : HarvestLogTrapsAdapter.HarvestLogTrapListener {
            override fun chooseTrap(name: String) {
                chosenTrapSet.clear()
                chosenTrapSet.add(name)
                setNextButtonState(chosenTrapSet.isNotEmpty())

                // Also stores the choice in the harvest log cache, outside this fragment.
                harvestLogCacheManager.saveHarvestLogTrap(name)
            }
        })
        root.rvTrapTypes.adapter = harvestLogAdapter
    }

    /**
     * Only the background changes; the button stays clickable, so onClick checks the set again.
     */
    private fun setNextButtonState(canAdvance: Boolean) {
        if (canAdvance) {
            root.btnNext.setBackgroundResource(R.drawable.round_corners_green)
        } else {
            root.btnNext.setBackgroundResource(R.drawable.harvest_log_gray_button_background)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                activity?.supportFragmentManager?.popBackStack()
            }
            R.id.btnNext -> {
                if (chosenTrapSet.isNotEmpty()) {
                    listOfTrapItems.clear()

                    // A null or empty name gets a fresh one from the data model; if imageModel
                    // itself is null, both safe-call assignments do nothing and null is passed to
                    // the listener.
                    imageModel?.name?.let { imageName ->
                        if (imageName.isEmpty()) {
                            imageModel?.name = basemapDataModel.getNewImageName()
                        }
                    } ?: run {
                        imageModel?.name = basemapDataModel.getNewImageName()
                    }

                    listener.launchHarvestLogDetailsFragment(imageModel, true)
                } else {
                    context?.let { BaseMapToast.makeText(it, getString(R.string.trap_required), Toast.LENGTH_LONG) }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement SelectTrapListener.
        listener = context as SelectTrapListener
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing disposes pending loads so their callbacks never reach root after detach, while
        // the container stays usable for later additions.
        disposables.clear()
    }

    companion object {
        const val TAG = "SelectYourTrapFragment"

        // fragment args
        private const val ARGS_IMAGE_MODEL = "args_image_model"

        /**
         * The bundle is read back in onCreate under ARGS_IMAGE_MODEL; a null imageModel is allowed
         * and stays null.
         */
        @JvmStatic
        fun newInstance(imageModel: ImageModel?): SelectYourTrapFragment {
            val args = Bundle().apply {
                putParcelable(ARGS_IMAGE_MODEL, imageModel)
            }

            val fragment = SelectYourTrapFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

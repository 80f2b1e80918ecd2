/*
 * Shows the species list for the cached hunt type and lets the user pick exactly one before moving
 * on. On view creation the RecyclerView is filled from the cache manager's species cache, or, when
 * that is absent, from a data model request run on an IO thread and delivered on the main thread.
 * Picking a species replaces the chosen set, recolors Next and saves the name through the cache
 * manager. Next hands the argument image model to the host, which must implement
 * HarvestLogListener.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.R
import com.mobile.basemap.adapters.HarvestLogSpeciesAdapter
import com.mobile.basemap.api.responses.SpeciesType
import com.mobile.basemap.common.HarvestLogCacheManager
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.ImageModel
import com.mobile.basemap.datamodel.SpeciesListItem
import com.mobile.basemap.gone
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlin.jvm.JvmStatic

/**
 * Bundle key written by newInstance and read back in onCreate.
 */
private const val ARGS_IMAGE_MODEL = "args_image_model"

class SelectSpeciesFragment : Fragment(), View.OnClickListener {
    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    @Inject
    internal lateinit var harvestLogCacheManager: HarvestLogCacheManager

    private val disposables = CompositeDisposable()
    private lateinit var harvestLogListener: HarvestLogListener
    private lateinit var root: View
    private var imageModel: ImageModel? = null
    /**
     * Holds at most one name, because chooseSpecies clears it before adding. Its emptiness drives
     * both the Next color and whether Next proceeds.
     */
    private val chosenSpeciesSet: MutableSet<String> = mutableSetOf()
    /**
     * Backs the adapter. Setup only appends to it, and a successful Next is what empties it.
     */
    private val listOfSpeciesItems: MutableList<SpeciesListItem> = mutableListOf()
    private lateinit var harvestLogAdapter: HarvestLogSpeciesAdapter

    interface HarvestLogListener {
        fun launchSelectYourTrapFragment(imageModel: ImageModel?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (context?.applicationContext as BaseMap).netComponent.inject(this)
        arguments?.let {
            imageModel = it.getParcelable(ARGS_IMAGE_MODEL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_select_species, container, false)
        root.findViewById<RecyclerView>(R.id.rvSpeciesTypes).layoutManager =
            LinearLayoutManager(activity)
        root.findViewById<RecyclerView>(R.id.rvSpeciesTypes)
            .addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        // Needs root assigned above, since the loading path looks up views in it. With no hunt
        // type cached nothing loads and the progress bar stays visible.
        grabSpecies()
        // For a fresh fragment the set is empty, so Next starts with the gray background.
        setNextButtonState(chosenSpeciesSet.isNotEmpty())
        root.findViewById<Button>(R.id.btnBack).setOnClickListener(this)
        root.findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        return root
    }

    private fun grabSpecies() {
        harvestLogCacheManager.getHarvestLogHuntType()?.let {
            val cachedSpeciesTypes = harvestLogCacheManager.getHarvestSpeciesCache(it)
            if (cachedSpeciesTypes != null) {
                root.findViewById<ProgressBar>(R.id.progressBar).gone()
                setupHarvestLogSpeciesAdapter(cachedSpeciesTypes)
            } else {
                // The subscription is kept in disposables so onDetach can dispose it before a late
                // result touches root.
                disposables.add(basemapDataModel.getAllSpeciesTypes(it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({response ->
                        response?.let {
                            root.findViewById<ProgressBar>(R.id.progressBar).gone()
                            setupHarvestLogSpeciesAdapter(it)
                        }
                    }, {error -> LogUtil.e(error.message)}))
            }
        }
    }

    private fun setupHarvestLogSpeciesAdapter(species: List<SpeciesType>) {
        for (speciesItem in species) {
            listOfSpeciesItems.add(SpeciesListItem(speciesItem))
        }
        harvestLogAdapter =
            HarvestLogSpeciesAdapter(
                listOfSpeciesItems,
                object : HarvestLogSpeciesAdapter.HarvestLogSpeciesListener {
                    override fun chooseSpecies(name: String) {
                        // Clearing first keeps the choice single: picking "A" then "B" leaves only
                        // {"B"}.
                        chosenSpeciesSet.clear()
                        chosenSpeciesSet.add(name)
                        setNextButtonState(chosenSpeciesSet.isNotEmpty())
                        // Each pick is persisted immediately, not only when Next is pressed.
                        harvestLogCacheManager.saveHarvestLogSpecies(name)
                    }
                })
        root.findViewById<RecyclerView>(R.id.rvSpeciesTypes).adapter = harvestLogAdapter
    }

    /**
     * Changes only the background. The button stays clickable, so onClick checks the set itself.
     */
    private fun setNextButtonState(advanceScreen: Boolean) {
        if (advanceScreen)
            root.findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(R.drawable.round_corners_green)
        else root.findViewById<Button>(R.id.btnNext)
            .setBackgroundResource(R.drawable.harvest_log_gray_button_background)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement HarvestLogListener, or attaching throws
        // ClassCastException.
        harvestLogListener = context as HarvestLogListener
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btnBack -> activity?.supportFragmentManager?.popBackStack()
            R.id.btnNext -> {
                // With nothing chosen, Next shows the species-required toast and stays on this
                // screen.
                if (chosenSpeciesSet.isNotEmpty()) {
                    // Resetting both collections means a recreated view starts with an empty list
                    // and a gray Next.
                    listOfSpeciesItems.clear()
                    chosenSpeciesSet.clear()
                    harvestLogListener.launchSelectYourTrapFragment(imageModel)
                } else
                    context?.let {BaseMapToast.makeText(
                        it, getString(R.string.species_required), 1
                    )}
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // CompositeDisposable.clear disposes current subscriptions and leaves the container usable
        // for later ones.
        disposables.clear()
    }

    companion object {
        @JvmStatic
        fun newInstance(imageModel: ImageModel?) =
            SelectSpeciesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGS_IMAGE_MODEL, imageModel)
                }
            }

        const val TAG = "SelectSpeciesFragment"
    }
}

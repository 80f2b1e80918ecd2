/*
 * Shows every activity grouped into carousel rows and lets the user choose which ones to follow,
 * then sends the follow and unfollow changes through the presenter. On each resume the presenter
 * is asked for the followed activities first; setActivitiesIAmFollowing records and checks them,
 * then requests the full list, which setActivities hands to setupAdapter for grouping by groupId.
 * Row callbacks and the select-all toggle keep selectionSet current, and saveActivities compares
 * it with the followed baseline. The layout and buttons switch between an edit mode when hosted by
 * MainActivity and a journal-setup mode for any other host. mPresenter is lateinit and is set only
 * through setPresenter, so that call must come before onResume.
 */
package com.mobile.basemap.fragments.journalSetupFragments

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.api.interfaces.BasemapAPI
import com.mobile.basemap.common.DialogManager
import com.mobile.basemap.datamodel.ActivityListItem
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.viewPresenter.LayersPresenter.BaseMapActivitiesPresenter
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.viewModel.LoginViewModel
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.fragments.ProfileFragmentContainer.JournalSubfragmentListener
import com.mobile.basemap.friends.ActivitiesListViewHolder
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.setSafeOnClickListener

import javax.inject.Inject

class ActivitiesFragment : Fragment(), BasemapActivitiesPresenterContract.View {
    /**
     * Set only when the host is MainActivity; used after a save finishes to restart logging.
     */
    private var mListener: Listener? = null

    interface Listener {
        fun reStartLogActivity()
    }

    /**
     * Implemented by the non-MainActivity host and also by the per-row callback object built in
     * the adapter, where only the select and unselect methods do anything.
     */
    interface JournalActivityListener {
        fun onActivitySelected(activityId: Int)
        fun onActivityUnSelected(activityId: Int)
        fun startLogActivity()
    }

    private lateinit var mPresenter: BasemapActivitiesPresenterContract.Presenter
    private lateinit var baseMapActivitiesPresenter: BaseMapActivitiesPresenter
    @Inject
    internal lateinit var basemapAPI: BasemapAPI

    @Inject
    internal lateinit var basemapDataModel: BasemapDataModel

    /**
     * Set only in journal-setup mode, where it is the host context itself.
     */
    private var skipToTheFeedListener: JournalActivityListener? = null

    /**
     * LinkedHashMap keeps groups in the order their first item appears, so that order becomes the
     * row order on screen.
     */
    private val hmActivities: LinkedHashMap<Int, ArrayList<ActivityListItem>> = LinkedHashMap()
    private var values: ArrayList<ArrayList<ActivityListItem>>? = null
    private var activitiesFollowRecyclerviewAdapter: ActivitiesFollowRecyclerviewAdapter? = null
    private var baseMapActivities: List<BasemapActivity?>? = null
    /**
     * The followed activities as the presenter reported them; saveActivities treats this as the
     * baseline for working out unfollows.
     */
    private val activitiesIAlreadyFollow = ArrayList<ActivityListItem>()
    /**
     * Flat list of every activity received, including any that the grouping loop skips;
     * select-all walks this list, not the rows.
     */
    private val activityListItems = ArrayList<ActivityListItem>()
    /**
     * Ids to follow when saving, seeded with the followed ids and then changed by row taps and
     * select-all.
     */
    private val selectionSet: MutableSet<Int> = mutableSetOf()
    /**
     * Tracks which label the select-all text shows, so selectAllDeselectAll knows which branch to
     * run.
     */
    private var allSelected = false
    private var mJournalListener: JournalSubfragmentListener? = null
    private var dialogManager: DialogManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_activities, container, false)

        (activity?.applicationContext as? BaseMap)?.netComponent?.inject(this)

        val rvActivities = view.findViewById<RecyclerView>(R.id.rvActivities)
        rvActivities.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // basemapDataModel is lateinit and filled by the injection just above, so the presenter
        // can only be built after that call.
        baseMapActivitiesPresenter = BaseMapActivitiesPresenter(basemapDataModel, this)

        view.findViewById<TextView>(R.id.tvSelectAllDeselectAll).paintFlags =
            Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(R.id.tvSelectAllDeselectAll).setSafeOnClickListener {
            selectAllDeselectAll()
        }
        view.findViewById<TextView>(R.id.tvSelectAllDeselectAll)
            .text = resources.getString(R.string.select_all)
        // Starts in select-all mode; setActivitiesIAmFollowing flips it once a followed activity
        // is known.
        allSelected = false

        view.findViewById<Button>(R.id.btnSaveActivities).setSafeOnClickListener {
            saveActivities()
        }

        view.findViewById<Button>(R.id.btnBack).setSafeOnClickListener {
            backPressed()
        }

        view.findViewById<Button>(R.id.btnCreateJournal).setSafeOnClickListener {
            createJournal()
        }

        view.findViewById<TextView>(R.id.tvSkip).setSafeOnClickListener {
            skipPressed()
        }

        view.findViewById<ImageView>(R.id.ivCrossExit).setSafeOnClickListener {
            backPressed()
        }

        // MainActivity gets the edit mode with Save and Cancel and no Skip; any other host gets
        // journal setup with Create Journal, Back and Skip, and no close icon.
        if (context is MainActivity) {
            view.findViewById<TextView>(R.id.tvActivitiesToFollow)
                .text = getString(R.string.activities_to_follow2)
            view.findViewById<Button>(R.id.btnBack).text = getString(R.string.cancel)
            view.findViewById<Button>(R.id.btnCreateJournal).gone()
            view.findViewById<Button>(R.id.btnSaveActivities).show()
            view.findViewById<Button>(R.id.btnSaveActivities).text = getString(R.string.save)
            view.findViewById<TextView>(R.id.tvSkip).gone()
            view.findViewById<TextView>(R.id.tvSkip).setOnClickListener(null)
        } else {
            view.findViewById<TextView>(R.id.tvActivitiesToFollow)
                .text = getString(R.string.activities_to_follow)
            view.findViewById<Button>(R.id.btnBack).text = getString(R.string.back)
            view.findViewById<Button>(R.id.btnSaveActivities).gone()
            view.findViewById<Button>(R.id.btnCreateJournal).show()
            view.findViewById<Button>(R.id.btnCreateJournal).text =
                getString(R.string.create_journal)
            view.findViewById<TextView>(R.id.tvSkip).show()
            view.findViewById<ImageView>(R.id.ivCrossExit).gone()
            view.findViewById<ImageView>(R.id.ivCrossExit).setOnClickListener(null)
        }

        dialogManager = DialogManager(context)

        return view
    }

    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        mPresenter = presenter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            mListener = context
        } else {
            // Any host other than MainActivity must implement JournalActivityListener, because
            // this unchecked cast throws otherwise.
            skipToTheFeedListener = context as JournalActivityListener
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the two-step load; the full activity list is requested only after the followed
        // list comes back.
        mPresenter.getActivitiesIAmFollowing()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so a paused fragment stops receiving presenter results.
        mPresenter.unsubscribe()
    }

    override fun onDetach() {
        super.onDetach()
        mJournalListener?.tearDownSubfragment()
    }

    override fun setActivities(activities: List<BasemapActivity>?) {
        if (activities != null) {
            setupAdapter(activities)
        }
    }

    override fun setFollowActivity(activityId: Long) {
    }

    override fun setUnfollowActivity(activityId: Long) {
    }

    override fun onNetworkError(throwable: Throwable) {
        dialogManager?.hideBusyProgress()
        BaseMapToast.makeText(context, LoginViewModel.ERROR_MESSAGE_NO_NETWORK_CONNECTION, Toast.LENGTH_SHORT)
    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
    }

    override fun onLocationLoaded(elevationMeters: Int) {
    }

    override fun setJournalSetupComplete() {

    }

    /**
     * Needs the fragment view to exist because of view!!. For example, if 1 and 4 are followed,
     * both ids enter selectionSet, both items are checked and the label becomes deselect all.
     */
    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
        activitiesIAlreadyFollow.clear()
        for (basemapActivity in activities) {
            val activityListItem: ActivityListItem = ActivityListItem(basemapActivity)
            activitiesIAlreadyFollow.add(activityListItem)
            selectionSet.add(basemapActivity.id)
        }

        // Setting the label inside the loop has the same effect as setting it once: any non-empty
        // list ends with allSelected true, and an empty list leaves select all.
        for(item in activitiesIAlreadyFollow) {
            item.basemapActivity.isChecked = true
            view!!.findViewById<TextView>(R.id.tvSelectAllDeselectAll).paintFlags =
                Paint.UNDERLINE_TEXT_FLAG
            view!!.findViewById<TextView>(R.id.tvSelectAllDeselectAll)
                .text = resources.getString(R.string.deselect_all)
            allSelected = true
        }

        // Requested here so that the followed ids are already known when setupAdapter marks
        // matching items checked.
        mPresenter.getActivities()
    }

    /**
     * Closes the busy dialog opened by saveActivities, leaves this screen and, in MainActivity
     * mode, restarts logging.
     */
    override fun onFollowActivitiesChangeFinished() {
        dialogManager?.hideBusyProgress()
        activity?.supportFragmentManager?.popBackStack()
        mListener?.reStartLogActivity()
    }

    private fun setupAdapter(activities: List<BasemapActivity?>) {
        baseMapActivities = activities
        activityListItems.clear()
        hmActivities.clear()
        for (basemapActivity in activities) {
            val activityListItem: ActivityListItem = ActivityListItem(basemapActivity)
            activityListItems.add(activityListItem)
        }

        // Group the activities by group id, skipping group 13
        for (activityListItem in activityListItems) {

            // Fetched before the group-13 check and the null check; a group with no list yet gets
            // one below.
            var arrayItem: ArrayList<ActivityListItem>? = hmActivities[activityListItem.basemapActivity?.groupId]

            // Only group-13 items are left out of hmActivities, while they stay in
            // activityListItems.
            if (activityListItem.basemapActivity?.groupId == 13) {
                continue
            }

            // Each item is matched against every followed activity by id, giving the check mark
            // its row will draw.
            for (activityListItemFollow in activitiesIAlreadyFollow) {
                if (activityListItem.basemapActivity!!.id == activityListItemFollow.basemapActivity?.id) {
                    activityListItem.basemapActivity!!.isChecked = true
                }
            }

            if (arrayItem == null) {
                arrayItem = ArrayList()
                hmActivities[activityListItem.basemapActivity!!.groupId] = arrayItem
            }

            arrayItem.add(activityListItem)
        }
        // One inner list per group, so the adapter shows one carousel row per groupId.
        values = ArrayList(hmActivities.values)
        activitiesFollowRecyclerviewAdapter =
            ActivitiesFollowRecyclerviewAdapter(values!!)

        view!!.findViewById<RecyclerView>(R.id.rvActivities).adapter =
            activitiesFollowRecyclerviewAdapter
    }

    private inner class ActivitiesFollowRecyclerviewAdapter(var activities: ArrayList<ArrayList<ActivityListItem>>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.recyclerview_activities_carousel,
                parent, false
            )

            return ActivitiesListViewHolder(itemView)
        }

        /**
         * onCreateViewHolder always returns ActivitiesListViewHolder, so the else branch exists
         * only to make the when exhaustive.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) = when (viewHolder) {
            is ActivitiesListViewHolder -> {
                viewHolder.bind(
                    activities[position],
                    object : JournalActivityListener {
                        override fun onActivitySelected(activityId: Int) {
                            selectionSet.add(activityId)
                            view!!.findViewById<TextView>(R.id.tvSkip).gone()
                        }

                        // Skip comes back only when nothing is selected and nothing was followed
                        // before, so someone who already follows activities cannot skip by
                        // clearing them.
                        override fun onActivityUnSelected(activityId: Int) {
                            selectionSet.remove(activityId)
                            if (selectionSet.size == 0 && activitiesIAlreadyFollow.size == 0) {
                                view!!.findViewById<TextView>(R.id.tvSkip).show()
                            }
                        }

                        override fun startLogActivity() {

                        }
                    }
                )
            }
            else -> Unit
        }


        override fun getItemCount(): Int = activities.size
    }

    /**
     * Changes every item's checked flag and selectionSet together, then redraws the rows. Before
     * the list has loaded activityListItems is empty, so only the label and allSelected change.
     */
    private fun selectAllDeselectAll() {

        val activityList: ArrayList<Int> = ArrayList()

        if (allSelected == false) {
            for (item in activityListItems) {
                item.basemapActivity!!.isChecked = true
                activityList.add(item.basemapActivity!!.id)
            }

            view!!.findViewById<TextView>(R.id.tvSelectAllDeselectAll).paintFlags =
                Paint.UNDERLINE_TEXT_FLAG
            view!!.findViewById<TextView>(R.id.tvSelectAllDeselectAll)
                .text = resources.getString(R.string.deselect_all)
            allSelected = true

            // notifyDataSetChanged rebinds each row so its check marks show the new flags.
            if (activitiesFollowRecyclerviewAdapter != null) {
                activitiesFollowRecyclerviewAdapter?.notifyDataSetChanged()
            } else {
                BaseMapToast.makeText(context, "Please wait for activities to load.", Toast.LENGTH_SHORT)
            }

            selectionSet.addAll(activityList)
        } else {
            for (item in activityListItems) {
                item.basemapActivity!!.isChecked = false
                activityList.add(item.basemapActivity!!.id)
            }

            view!!.findViewById<TextView>(R.id.tvSelectAllDeselectAll).paintFlags =
                Paint.UNDERLINE_TEXT_FLAG
            view!!.findViewById<TextView>(R.id.tvSelectAllDeselectAll)
                .text = resources.getString(R.string.select_all)
            allSelected = false

            if (activitiesFollowRecyclerviewAdapter != null) {
                activitiesFollowRecyclerviewAdapter?.notifyDataSetChanged()
            } else {
                BaseMapToast.makeText(context, "Please wait for activities to load.", Toast.LENGTH_SHORT)
            }
            selectionSet.removeAll(activityList)
        }
    }

    /**
     * Example: followed {1, 2} and selectionSet {2, 5} sends [2, 5] to follow and [1] to unfollow;
     * already followed ids stay in the follow list.
     */
    private fun saveActivities() {
        // Already followed activities that are no longer selected get unfollowed
        var unselectionSet = mutableListOf<Int>()
        for (item in activitiesIAlreadyFollow) {
            if (!selectionSet.contains(item.basemapActivity!!.id)) {
                unselectionSet.add(item.basemapActivity!!.id)
            }
        }

        // Hidden again by onFollowActivitiesChangeFinished or onNetworkError.
        dialogManager?.showBusyProgress("Updating followed activities ...")
        mPresenter.changeFollowingAcitivites(selectionSet.toMutableList(), unselectionSet)
    }

    private fun backPressed() {
        activity?.supportFragmentManager?.popBackStack()
    }

    /**
     * The save request goes out first, then the host starts logging and the journal setup is
     * stored as complete and not closed.
     */
    private fun createJournal() {
        saveActivities()
        skipToTheFeedListener?.startLogActivity()
        mPresenter.getJournalSetupComplete(3, "1")
        basemapDataModel.saveJournalSetupState(true)
        basemapDataModel.saveJournalClosed(false)
    }

    private fun skipPressed() {
        skipToTheFeedListener?.startLogActivity()
    }

    /**
     * The listener set here is torn down in onDetach.
     */
    fun setJournalListener(listener: JournalSubfragmentListener) {
        mJournalListener = listener
    }

    /**
     * newInstance takes no arguments; the host wiring comes later through onAttach and
     * setJournalListener.
     */
    companion object {
        const val TAG = "ActivitiesFragment"
        @JvmStatic
        fun newInstance(): ActivitiesFragment {
            return ActivitiesFragment()
        }
    }
}

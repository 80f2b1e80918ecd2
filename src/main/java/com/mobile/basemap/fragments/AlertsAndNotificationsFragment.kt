/*
 * Shows journal notifications as a paged list in a RecyclerView, with swipe-to-refresh, a
 * clear-all button and a close button that pops the back stack. setPresenter must run before the
 * first onCreateView, because the presenter is subscribed only there; it is unsubscribed in
 * onDestroy. The presenter calls back initAlertsAndNotifications with a fresh first page and
 * onNextAlertsAndNotificationsLoaded with each older page. Scrolling drives loading: reaching the
 * end requests the next page, and scrolling up at the very top reloads from the start. The hosting
 * context must implement IListener, and an optional journal listener is told on detach whether the
 * main FAB should come back.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mobile.basemap.R
import com.mobile.basemap.adapters.viewHolders.RecyclerviewNotificationViewHolder
import com.mobile.basemap.datamodel.BaseMapUser
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.datamodel.JournalNotification
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.AlertsAndNotificationContract
import com.mobile.basemap.datamodel.viewPresenter.objectDetails.BasemapActivitiesPresenterContract
import com.mobile.basemap.datamodel.weather.WeatherFullInfo
import com.mobile.basemap.setSafeOnClickListener

class AlertsAndNotificationsFragment: Fragment(),
        SwipeRefreshLayout.OnRefreshListener,
        AlertsAndNotificationContract.View,
        View.OnClickListener {

    private var mPresenter: AlertsAndNotificationContract.Presenter? = null
    private lateinit var mListener: IListener
    private lateinit var mRvNotifications: RecyclerView
    private var mNotificationsAdapter: AlertsAndNotificationsAdapter? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    private var root: View? = null
    private var mJournalListener: ProfileFragmentContainer.JournalSubfragmentListener? = null
    private var showMainFab: Boolean = true
    private var pageSize: Int = DEFAULT_PAGE_SIZE

    private lateinit var mRecyclerViewLayoutManager: LinearLayoutManager

    /**
     * Only one request is sent at a time: nothing happens while the presenter reports a load in
     * progress or before a presenter is set.
     */
    private val recyclerViewOnScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount: Int = mRecyclerViewLayoutManager.childCount
            val totalItemCount: Int = mRecyclerViewLayoutManager.itemCount
            val firstVisibleItemPosition: Int = mRecyclerViewLayoutManager.findFirstVisibleItemPosition()
            if(mPresenter != null && mPresenter?.isLoading() == false) {
                if (dy >= 0) {
                    // Example: with 10 rows and 4 visible starting at position 6, 4 + 6 = 10 >=
                    // 10, so the next page is requested. This needs at least pageSize rows loaded
                    // and the presenter reporting more pages.
                    if (mPresenter?.hasMorePages() == true && visibleItemCount + firstVisibleItemPosition >= totalItemCount &&
                            firstVisibleItemPosition >= 0 && totalItemCount >= pageSize) {
                        mPresenter?.loadNextPageOfItems()
                    }
                } else if (dy < 0) {
                    // Reloading on an upward scroll needs row 0 to be both the first visible row
                    // and fully visible, so it fires only at the very top of the list.
                    if(firstVisibleItemPosition == 0) {
                        val firstCompletelyVisibleItemPosition = mRecyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition()
                        if(firstCompletelyVisibleItemPosition == 0) {
                            mPresenter?.loadAlertsAndNotifications()
                        }
                    }
                }
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached in root, so later calls reuse the same hierarchy, and setup
        // and presenter subscription happen only on the first call.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_alerts_and_notifications, container, false)

            mRvNotifications = root!!.findViewById(R.id.rvNotifications)
            mRvNotifications.addItemDecoration(DividerItemDecoration(mRvNotifications.context, LinearLayoutManager.VERTICAL))
            mRecyclerViewLayoutManager = LinearLayoutManager(context)
            mRvNotifications.layoutManager = mRecyclerViewLayoutManager
            mSwipeRefreshLayout = root!!.findViewById(R.id.swipe_container)
            // This is the same view as mSwipeRefreshLayout.
            val swipeRefreshLayout: SwipeRefreshLayout = root!!.findViewById(R.id.swipe_container)
            swipeRefreshLayout.setOnRefreshListener(this)
            root!!.findViewById<ImageView>(R.id.ivCloseNotifications).setOnClickListener(this)

            mPresenter?.subscribe()
        }

        val closeImageView: ImageView = root!!.findViewById(R.id.ivCloseNotifications)
        // This replaces the click listener set just above, so tapping the close icon always pops
        // the back stack.
        closeImageView.setOnClickListener(View.OnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        })

        val clearAllButton: Button = root!!.findViewById(R.id.btnClearAll)
        // When no adapter exists yet, or it has no rows, the tap does nothing, so the presenter is
        // never asked to delete from an empty list.
        clearAllButton.setSafeOnClickListener {
            mNotificationsAdapter?.run {
                if(itemCount > 0) {
                    mPresenter?.deleteAllNotifications()
                }
            }
        }

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // When the fragment is restored from saved state, it removes itself from the back stack
        // instead of rebuilding its list.
        if(savedInstanceState != null) {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.unsubscribe()
    }

    fun setJournalListener(listener: ProfileFragmentContainer.JournalSubfragmentListener) {
        mJournalListener = listener
    }

    override fun setPresenter(presenter: BasemapActivitiesPresenterContract.Presenter) {
        // The presenter must also implement AlertsAndNotificationContract.Presenter, or this cast
        // throws ClassCastException.
        mPresenter = presenter as AlertsAndNotificationContract.Presenter
    }

    override fun onNetworkError(throwable: Throwable) {
        // On a network error only the refresh spinner stops. The rows already shown stay as they
        // are.
        mSwipeRefreshLayout?.isRefreshing = false
    }

    override fun onFollowActivitiesChangeFinished() {
        // We don't need this for this particular fragment
    }

    override fun setActivitiesIAmFollowing(activities: List<BasemapActivity>) {
        // We don't need this for this particular fragment
    }

    override fun onLocationLoaded(elevationMeters: Int) {
        // We don't need this for this particular fragment
    }

    override fun setUnfollowActivity(activityId: Long) {
        // We don't need this for this particular fragment
    }

    override fun setJournalSetupComplete() {
        // We don't need this for this particular fragment
    }

    override fun setFollowActivity(activityId: Long) {
        // We don't need this for this particular fragment
    }

    override fun setActivities(activities: List<BasemapActivity>?) {
        // We don't need this for this particular fragment
    }

    override fun setWeather(weatherFullInfo: WeatherFullInfo?) {
        // We don't need this for this particular fragment
    }

    override fun initAlertsAndNotifications(notifications: MutableList<JournalNotification>, hasMoreContent: Boolean) {
        if(hasMoreContent) {
            // While more pages exist, the size of the page just received becomes the minimum row
            // count the scroll listener needs before it asks for more. When no more pages exist,
            // it falls back to the default of 10.
            pageSize = notifications.size
        } else {
            pageSize = DEFAULT_PAGE_SIZE
        }
        // The adapter keeps this list and appends to it, so a non-empty list from the presenter is
        // mutated in place later.
        val notificationList = if (notifications.isEmpty()) mutableListOf() else notifications
        mSwipeRefreshLayout?.isRefreshing = false
        mNotificationsAdapter = AlertsAndNotificationsAdapter(notificationList)
        mNotificationsAdapter?.setHasMoreContent(hasMoreContent)
        // Each full load installs a new adapter, which drops any older pages that were appended
        // before.
        mRvNotifications.adapter = mNotificationsAdapter
        mRvNotifications.addOnScrollListener(recyclerViewOnScrollListener)
    }

    override fun onNextAlertsAndNotificationsLoaded(notifications: MutableList<JournalNotification>, hasMoreContent: Boolean) {
        if(hasMoreContent) {
            pageSize = notifications.size
        } else {
            pageSize = DEFAULT_PAGE_SIZE
        }
        mNotificationsAdapter?.setHasMoreContent(hasMoreContent)
        // Older notifications go to the end of the current list.
        mNotificationsAdapter?.appendOlderNotifications(notifications)
    }

    override fun selectNotification(notification: JournalNotification) {
        if(notification.messageTypeId == 11) {
            // For this message type, onDetach later tells the journal listener not to show the
            // main FAB again.
            showMainFab = false
        }
        mListener.selectNotification(notification)
    }

    override fun onRefresh() {
        mPresenter?.loadAlertsAndNotifications()
    }

    override fun onClick(view: View) {
        // Only views tagged with a BaseMapUser are handled. Clicks on other views are ignored.
        if(view.tag is BaseMapUser) {
            val user: BaseMapUser = view.tag as BaseMapUser
            mListener.onBasemapUserProfileClick(user)
        }

    }

    /**
     * Holds the notification list that the scroll-driven paging appends to. Row count is the list
     * size.
     */
    private inner class AlertsAndNotificationsAdapter(val notifications: MutableList<JournalNotification>) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var mHasMoreContent = true

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only this holder type.
            val notificationRow = viewHolder as RecyclerviewNotificationViewHolder
            notificationRow.bind(notifications[position])
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context)
            // Each row receives the presenter, so a row can report its own actions, such as a
            // selection.
            return RecyclerviewNotificationViewHolder(mPresenter, inflater.inflate(R.layout.recyclerview_item_notification, viewGroup, false))
        }

        override fun getItemCount(): Int {
            return notifications.size
        }

        /**
         * Example: with 10 rows and a page of 5, rows are added at positions 10 to 14 and
         * notifyItemRangeInserted(10, 5) animates only those. An empty page changes nothing.
         */
        fun appendOlderNotifications(latestNotifications: MutableList<JournalNotification>) {
            if (latestNotifications.isNotEmpty()) {
                val oldSize = notifications.size
                notifications.addAll(latestNotifications)
                mNotificationsAdapter?.run {
                    notifyItemRangeInserted(oldSize, latestNotifications.size)
                }
            }
        }

        fun setHasMoreContent(hasMoreContent: Boolean) {
            mHasMoreContent = hasMoreContent
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement IListener, or attaching throws ClassCastException. Notification
        // and profile clicks are forwarded to it.
        mListener = context as IListener
    }

    override fun onDetach() {
        super.onDetach()
        // The journal container is told to tear down this subfragment, with a flag saying whether
        // the main FAB should be shown again.
        mJournalListener?.tearDownSubfragment(showMainFab)
    }

    interface IListener {
        fun selectNotification(notification: JournalNotification)
        fun onBasemapUserProfileClick(baseMapUser: BaseMapUser)
    }

    companion object {
        const val TAG = "AlertsAndNotificationsFragment"
        /**
         * This is the minimum row count needed before paging starts when no page-derived size
         * applies.
         */
        private const val DEFAULT_PAGE_SIZE = 10
        fun newInstance(): AlertsAndNotificationsFragment {
            return AlertsAndNotificationsFragment()
        }
    }
}

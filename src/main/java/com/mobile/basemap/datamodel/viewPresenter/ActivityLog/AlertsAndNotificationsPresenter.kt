/*
 * Drives a paged list of journal notifications. subscribe loads the first page,
 * loadNextPageOfItems continues from the stored after-cursor, and deleteAllNotifications empties
 * the list. All three share the queryInProgress flag, so only one request runs at a time. Each
 * repository call runs on the io scheduler and delivers on the main thread, where the cursor and
 * hasAfter state are updated before the view is told. Every subscription goes into
 * mCompositeDisposable, which unsubscribe clears.
 */
package com.mobile.basemap.datamodel.viewPresenter.ActivityLog

import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.JournalNotification
import com.mobile.basemap.datamodel.viewPresenter.LayersPresenter.BaseMapActivitiesPresenter
import com.mobile.basemap.utils.LogUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Presenter for the alerts and notifications list. Loads journal notifications page by page
 * and presents them to AlertsAndNotificationContract.View.
 *
 * NOTE: Not Open for extension.
 */
class AlertsAndNotificationsPresenter (dataRepository: BasemapDataModel?, mView: AlertsAndNotificationContract.View)
        : BaseMapActivitiesPresenter(dataRepository, mView), AlertsAndNotificationContract.Presenter {

    /**
     * Kept as the narrower contract type because the base class holds the same view as a
     * BasemapActivitiesPresenterContract.View.
     */
    private val mView: AlertsAndNotificationContract.View = mView

    private var mHasAfter: Boolean = false
    /**
     * Taken from the last response and sent with the next page request. It is null for the first
     * page.
     */
    private var mAfterCursor: String? = null
    private var mBeforeCursor: String? = null
    /**
     * Set before each request and cleared in both the success and error callbacks, so a failed
     * request does not block later calls.
     */
    private var queryInProgress: Boolean = false

    // ==================
    // region Presenter methods
    // ==================

    override fun subscribe() {
        super.subscribe()
        loadAlertsAndNotifications()
    }

    override fun loadAlertsAndNotifications() {
        // A call made while any request is running is dropped, not queued.
        if (queryInProgress) return
        queryInProgress = true

        // Clearing both cursors makes the request start again from the first page.
        mAfterCursor = null
        mBeforeCursor = null
        mCompositeDisposable.add(dataRepository.getJournalNotifications(mBeforeCursor, mAfterCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mAfterCursor = it.afterCursor
                    mHasAfter = it.hasAfter
                    // The first page goes to initAlertsAndNotifications, while later pages go to
                    // onNextAlertsAndNotificationsLoaded.
                    mView.initAlertsAndNotifications(it.results, mHasAfter)
                    queryInProgress = false
                }, {
                    LogUtil.e(it.message)
                    queryInProgress = false
                }))
    }

    /**
     * Nothing here checks mHasAfter, so callers use hasMorePages and isLoading before asking for
     * the next page.
     */
    override fun loadNextPageOfItems() {
        if (queryInProgress) return
        queryInProgress = true

        mCompositeDisposable.add(dataRepository.getJournalNotifications(mBeforeCursor, mAfterCursor)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mAfterCursor = it.afterCursor
                    mHasAfter = it.hasAfter
                    mView.onNextAlertsAndNotificationsLoaded(it.results, mHasAfter)
                    queryInProgress = false
                }, {
                    LogUtil.e(it.message)
                    queryInProgress = false
                }))
    }

    override fun hasMorePages(): Boolean {
        return mHasAfter
    }

    override fun isLoading(): Boolean {
        return queryInProgress
    }

    override fun unsubscribe() {
        super.unsubscribe()
        // clear disposes pending requests but leaves the container usable, so a later subscribe
        // can add to it again.
        mCompositeDisposable.clear()
        queryInProgress = false
    }

    override fun setCurrentPrivacy(selectedPrivacy: Int) {
        dataRepository.currentPrivacyId = selectedPrivacy
    }

    override fun getCurrentPrivacyId(): Int {
        return dataRepository.currentPrivacyId
    }

    override fun getDataModel(): BasemapDataModel {
        return dataRepository
    }

    override fun selectNotification(notification: JournalNotification) {
        mView.selectNotification(notification)
    }

    override fun getWeather(latitude: Double, longitude: Double, date: String?) {
        // Intentionally blank
    }

    override fun deleteAllNotifications() {
        if (queryInProgress) return
        queryInProgress = true
        mCompositeDisposable.add(dataRepository.deleteAllJournalNotifications()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // After a delete the view is reset with an empty list and told there are no
                    // further pages.
                    mHasAfter = false
                    mAfterCursor = null
                    mView.initAlertsAndNotifications(ArrayList(), mHasAfter)
                    queryInProgress = false
                }, {
                    LogUtil.e(it.message)
                    queryInProgress = false
                }))
    }

    // endregion Presenter methods

    init {
        // Registers with the view during construction, so the view holds the presenter before
        // subscribe is called.
        mView.setPresenter(this)
    }
}

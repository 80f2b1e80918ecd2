package com.mobile.basemap.controllers

import android.view.View

import com.mobile.basemap.MainActivity
import com.mobile.basemap.datamodel.viewPresenter.ActivityLog.AlertsAndNotificationsPresenter
import com.mobile.basemap.fragments.AlertsAndNotificationsFragment

/** The journal bar's notifications button opens the alerts and notifications list. */
class JournalNotificationsClickListener(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        val fragment = AlertsAndNotificationsFragment.newInstance()
        AlertsAndNotificationsPresenter(activity.mDataModel, fragment)
        activity.showFullScreenFragment(fragment, AlertsAndNotificationsFragment.TAG)
    }
}

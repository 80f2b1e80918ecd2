/*
 * Shows a free-week trial banner on the main activity, with a live countdown to the trial's
 * expiry, and two one-off dialogs: one for the time left in the trial and one for when it has
 * ended. setTrialBannerVisibility reads the trial plan from the data model and picks a branch: it
 * hides the banner, shows the end dialog, or shows the banner and starts a countdown that updates
 * the caption every tick. The activity is held only weakly, and every entry point does nothing
 * once it is gone. The end dialog depends on currentTrialId, which only the remaining-time dialog
 * path sets, so that method must run first for a given trial.
 */
package com.mobile.basemap.freetrial

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.UserSubscriptionPlan
import com.mobile.basemap.formatDaysOrHours
import com.mobile.basemap.gone
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show
import com.mobile.basemap.utils.CountDownTo
import com.mobile.basemap.utils.LogUtil
import com.mobile.basemap.utils.parseDate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import org.joda.time.DateTime

class FreeTrialController(mainActivity: MainActivity) {

    /**
     * Set on every countdown tick to the same days-or-hours text the banner shows, and stays null
     * until the first tick arrives.
     */
    var remainingTimeString: String? = null
    /**
     * Set only in showFreeTrialRemainingTimeDialog, and only once the plan has been found; while
     * it is null, showFreeTrialEndDialog does nothing.
     */
    private var currentTrialId: Long? = null
    /**
     * Non-null only while a dialog is showing; the dismiss listener resets it, so at most one of
     * each dialog can be open.
     */
    private var freeTrialDialog: FreeWeekTrialDialog? = null
    private var freeTrialEndDialog: FreeWeekTrialEndDialog? = null
    private lateinit var mCountdownTimer: CountDownTo
    /**
     * Whether this holds any subscriptions tells setTrialBannerVisibility whether a countdown is
     * already running.
     */
    private val freeTrialDisposables: CompositeDisposable = CompositeDisposable()
    /**
     * Held weakly so the controller does not keep the activity alive; every method returns without
     * effect once it has been collected.
     */
    private val activityRef = WeakReference(mainActivity)
    /**
     * Suppresses both dialogs, but not the banner or its countdown.
     */
    private var mPaused = false


    /*
     * User sees a Dialog with expiry time of the free trial when this method
     * gets called, only if they haven't seen this Dialog before or the user requested it.
     */
    fun showFreeTrialRemainingTimeDialog(userInteraction: Boolean = false) {
        if (freeTrialDialog == null && !BaseMap.isIgaapBuild() && !mPaused) {
            val activity = activityRef.get()
            if (activity != null) {
                if (activity.mDataModel.hasProSubscription()) {
                    return
                }
                // 16 is the free week trial plan flag
                if (activity.mDataModel.localUserSubscriptionPlans.isSubscribedForFlag(16) && activity.isActivityLive() && !activity.mSavedState) {
                    val trialPlan: UserSubscriptionPlan =
                        activity.mDataModel.localUserSubscriptionPlans.getPlan(16) ?: return
                    currentTrialId = trialPlan.remoteId
                    if (trialPlan.isExpired()) {
                        return
                    }
                    // A user request skips the already-seen check, but the pro, expired and
                    // activity-state checks above still apply.
                    if (activity.dataModel.canShowTrialDialog(false, trialPlan.remoteId) || userInteraction) {
                        freeTrialDialog = FreeWeekTrialDialog(activity)
                        freeTrialDialog?.setExpirationDate(trialPlan.expAsDate)
                        // Records the dialog as seen for this trial id and frees the field, so a
                        // later call can build a new dialog.
                        freeTrialDialog?.setOnDismissListener { dialogInterface: DialogInterface? ->
                            activity.dataModel.saveFreeTrialDialogSeen(false, trialPlan.remoteId)
                            freeTrialDialog = null
                        }
                        freeTrialDialog?.show()
                    }
                }
            }
        }
    }

    /*
     * User sees a Dialog telling them the free trial has ended when this method
     * gets called, only if they haven't seen this Dialog before.
     */
    private fun showFreeTrialEndDialog() {
        if (freeTrialEndDialog == null && !BaseMap.isIgaapBuild() && !mPaused) {
            val activity = activityRef.get()
            if (activity != null) {
                val trialId = currentTrialId
                if (trialId != null) {
                    // Shows only when canShowTrialDialog is true for the end dialog and false for
                    // the remaining-time dialog of the same trial, and only while the activity is
                    // live and has not saved its state.
                    if (activity.dataModel.canShowTrialDialog(true, trialId) && !activity.dataModel.canShowTrialDialog(false, trialId) && activity.isActivityLive() && !activity.mSavedState) {
                        freeTrialEndDialog = FreeWeekTrialEndDialog(activity, object : FreeWeekTrialEndDialog.Listener {
                            override fun onGoProPressed() {
                                activity.startSubscriptionsActivity()
                            }
                        })
                        freeTrialEndDialog?.setOnDismissListener {
                            freeTrialEndDialog = null
                            activity.dataModel.saveFreeTrialDialogSeen(true, trialId)
                        }
                        freeTrialEndDialog?.show()
                    }
                }
            }
        }
    }

    /*
     * Decides whether the free trial banner is shown or not and sets listeners on relevant
     * components.
     */
    fun setTrialBannerVisibility() {
        if (BaseMap.isIgaapBuild()) {
            return
        }
        val activity = activityRef.get()
        if (activity != null) {
            if (activity.findViewById<View>(R.id.free_week_trial_banner) == null) {
                return
            }

            // Four cases: no plan, expired without pro, on trial without pro and outside gear-drop
            // mode, or anything else. Every case except the third hides the banner and stops the
            // countdown.
            val trialPlan =
                activity.mDataModel.localUserSubscriptionPlans.getPlan(16)
            if (trialPlan == null) {

                gone(activity.findViewById(R.id.free_week_trial_banner))
                freeTrialDisposables.clear()
            }  else if (trialPlan.isExpired() && !activity.dataModel.hasProSubscription()) {
                showFreeTrialEndDialog()
                activity.dataModel.syncSubscriptions()
                gone(activity.findViewById(R.id.free_week_trial_banner))
                freeTrialDisposables.clear()
            } else if (activity.dataModel.isOnFreeTrial() && !activity.isGearDropMode() && !activity.dataModel.hasProSubscription()) {

                show(activity.findViewById(R.id.free_week_trial_banner))
                activity.findViewById<Button>(R.id.free_week_trial_banner_button).setSafeOnClickListener {
                    activity.startSubscriptionsActivity()
                }
                activity.findViewById<TextView>(R.id.free_week_trial_banner_caption).setSafeOnClickListener {
                    showFreeTrialRemainingTimeDialog(true)
                }

                // Prevents stacking a second countdown on repeated calls; onStop and the hiding
                // branches clear the set, so the next call starts a fresh countdown.
                if (freeTrialDisposables.size() == 0) {
                    // If the expiry date cannot be parsed, the banner is still shown and its click
                    // listeners are set, but no countdown starts.
                    val expDate = DateTime().parseDate(trialPlan.expDate) ?: return
                    // Passes the expiry instant shifted by the parsed zone's offset; for example,
                    // an expiry at 12:00 UTC in a +02:00 zone becomes 14:00 on the UTC timeline.
                    mCountdownTimer = CountDownTo(expDate.zone.convertUTCToLocal(expDate.millis))
                    freeTrialDisposables.add(mCountdownTimer.tickTime
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            showFreeTrialEndDialog()
                            setTrialBannerVisibility()
                            activity.dataModel.syncSubscriptions()
                        }
                        .subscribe({ millis: Long ->
                            activity.findViewById<TextView>(R.id.free_week_trial_banner_caption).text = String.format("Go PRO Week: %s LEFT", millis.formatDaysOrHours())
                            remainingTimeString = millis.formatDaysOrHours()
                        }) {
                            LogUtil.d("Unable to set countdown time remaining.")
                        })

                }

            } else {
                gone(activity.findViewById(R.id.free_week_trial_banner))
                freeTrialDisposables.clear()

            }
        }
    }

    /**
     * Rebuilds the banner on resume, which restarts the countdown that onStop cleared.
     */
    fun onResume() {
        val activity = activityRef.get()
        if (activity != null) {
            setTrialBannerVisibility()
        }
    }

    /**
     * Stops the banner countdown, so the caption and remainingTimeString freeze until the next
     * setTrialBannerVisibility call.
     */
    fun onStop() {
        freeTrialDisposables.clear()
    }

    /**
     * Called with no argument it pauses; pause(false) lets dialogs show again.
     */
    fun pause(pause: Boolean = true) {
        mPaused = pause
    }

    /**
     * Dismissing fires the listener set when the dialog was shown, so the dialog is still saved as
     * seen.
     */
    fun hideFreeTrialDialog() {
        freeTrialDialog?.dismiss()
    }

}

/*
 * Runs the side bar actions of MainActivity: journal tab, settings, gear drop, help, support email
 * and app sharing. All state lives on the weakly held activity, and each action does nothing once
 * the activity is gone. Gear drop coordinates a 2-second landing screen timer with a network
 * subscription through the activity flags mGearDropLoading and mGearDropLanding. Whichever of the
 * two finishes last performs the switch, so it happens once.
 */
package com.mobile.basemap.controllers

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mobile.basemap.BaseMap
import com.mobile.basemap.MainActivity
import com.mobile.basemap.R
import com.mobile.basemap.activities.SettingsActivity
import com.mobile.basemap.common.NetworkUtil
import com.mobile.basemap.fragments.HelpWebViewFragment
import com.mobile.basemap.gone
import com.mobile.basemap.show
import com.mobile.basemap.ui.BaseMapSearchView
import com.mobile.basemap.utils.BaseMapToast
import com.mobile.basemap.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import retrofit2.HttpException

class SideBarController(mainActivity: MainActivity) {
    private val activityRef: WeakReference<MainActivity> = WeakReference(mainActivity)

    fun selectJournalNav() {
        activityRef.get()?.let {
            when {
                // If either static flag is set, this call only clears both flags, so the next call
                // opens the log.
                !MainActivity.FROM_PUSH_NOTIFICATION && !MainActivity.FROM_DIALOG -> {
                    // mLaunchingTabFragment makes repeated taps within the 100 ms delay post only
                    // one launch; the posted runnable clears the flag.
                    if (!it.mLaunchingTabFragment) {
                        it.mLaunchingTabFragment = true
                        it.mHandler?.postDelayed({
                            it.setActivityLogFragment(0)
                            it.mBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                            it.mLaunchingTabFragment = false
                        }, 100)
                    }
                }
                else -> {
                    MainActivity.FROM_PUSH_NOTIFICATION = false
                    MainActivity.FROM_DIALOG = false
                }
            }
        }
    }

    fun selectSettingsNav() {
        activityRef.get()?.let {
            // Uses the activity's requestExit as the request code, so its result handling can
            // recognize this launch.
            it.startActivityForResult(
                    Intent(it.applicationContext, SettingsActivity::class.java),
                    it.requestExit)
        }
    }

    fun selectGearDropNav() {
        activityRef.get()?.let {
            // Igaap builds skip gear drop entirely.
            if (BaseMap.isIgaapBuild()) return

            // Clears earlier subscriptions, so a repeat tap leaves only one gear drop request
            // alive.
            it.gearDropDisposables.clear()
            it.findViewById<RelativeLayout>(R.id.lytMapDetailsHeader).gone()
            it.findViewById<BaseMapSearchView>(R.id.baseMapSearchView).hide()

            // Both first and last name are required; otherwise the user is sent to profile setup.
            if (it.mDataModel.profile.firstName != null && it.mDataModel.profile.lastName != null) {
                // The landing screen shows only when not returning to gear drop and no past drop
                // was closed; mPastDropClosed is reset to false in either case.
                if (!it.mReturnToGearDrop && !it.mPastDropClosed) {
                    it.mGearDropLoading = true
                    it.mGearDropLanding = true
                    it.findViewById<ConstraintLayout>(R.id.clGearDropLanding).show()
                    // Race example: if the response arrives at 500 ms, the success handler sees
                    // mGearDropLanding true and only clears mGearDropLoading. At 2000 ms the timer
                    // then switches with a null model. If the response arrives at 3000 ms, the
                    // timer sees loading still true and does nothing, and the success handler
                    // switches with the model.
                    Handler().postDelayed({
                        it.mGearDropLanding = false
                        // loading already finished while the landing screen was showing, so switch now
                        if (!it.mGearDropLoading) {
                            it.gearDropController.switchToGearDrop(null, true)
                        }
                    }, 2000)
                }
                it.mPastDropClosed = false

                // Work runs on io and results arrive on the main thread. The disposable is added
                // to gearDropDisposables so the next clear() cancels it.
                it.gearDropDisposables.add(
                        it.dataModel.gearDropModelObservable
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        { gearDropModel ->
                                            it.mGearDropLoading = false
                                            // The model is cached before the switch.
                                            it.gearDropCacheManager.saveGearDropModel(gearDropModel)

                                            if (!it.mGearDropLanding) {
                                                it.gearDropController.switchToGearDrop(gearDropModel)
                                            }
                                            it.mReturnToGearDrop = false
                                        },
                                        { t ->
                                            it.gearDropCacheManager.removeGearDropModel()
                                            it.mGearDropLoading = false
                                            if (!it.mGearDropLanding) {
                                                it.canShowMainFab = true
                                            }
                                            // A 404 shows the coming-soon dialog, but only after
                                            // the landing screen has ended. Other HTTP errors, and
                                            // non-HTTP errors with network up and airplane mode
                                            // off, show the unavailable toast. Otherwise the
                                            // no-connection toast is shown.
                                            if (t is HttpException) {
                                                if (t.code() == 404) {
                                                    if (!it.mGearDropLanding) {
                                                        it.gearDropController.showComingSoonDialog()
                                                    }
                                                } else {
                                                    BaseMapToast.makeText(it.applicationContext, it.getString(R.string.gear_drop_unavailable_at_this_time), Toast.LENGTH_SHORT)
                                                }
                                            } else if (NetworkUtil.getInstance().isNetworkAvailable(it.applicationContext) && !MainActivity.isAirplaneModeOn(it.applicationContext)) {
                                                BaseMapToast.makeText(it.applicationContext, it.getString(R.string.gear_drop_unavailable_at_this_time), Toast.LENGTH_SHORT)
                                            } else {
                                                BaseMapToast.makeText(it.applicationContext, it.getString(R.string.gear_drop_unavailable_no_connection), Toast.LENGTH_SHORT)
                                            }

                                            LogUtil.e(t.message)
                                            val sw = StringWriter()
                                            t.printStackTrace(PrintWriter(sw))
                                            // The stack trace and profile email are sent to the
                                            // server log; both the result and any failure of that
                                            // request are ignored.
                                            it.basemapAPI.log("Switch tab to gearDrop failed! userEmail: ${it.dataModel.profile.email ?: ""} stackTrace: $sw")
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(
                                                            {},
                                                            {}
                                                    )
                                            // The landing view is hidden here only when the timer
                                            // has already fired.
                                            if (!it.mGearDropLanding) {
                                                it.findViewById<ConstraintLayout>(R.id.clGearDropLanding).gone()
                                            }
                                        }
                                ))
            } else {
                // profile has no name yet, so set it up first
                it.bottomNavigationController.resetToMap()
                it.launchProfileSetupFromGearDrop()
            }
        }
    }

    fun launchHelp() {
        activityRef.get()?.let {
            it.fragmentManager?.let {
                // The help page replaces the main fragment container and can be popped with Back.
                it.beginTransaction()?.replace(R.id.flFragmentContainer,
                        HelpWebViewFragment.newInstance(), "HelpWebViewFragment")?.addToBackStack(null)?.commit()
            }
            // The bottom tab bar is hidden even when there is no fragment manager.
            it.findViewById<View>(R.id.bottomNavTabLayout).gone()
        }
    }

    fun contactUs() {
        activityRef.get()?.let {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@company.example"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email to support")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")

            // The message/rfc822 type limits the chooser to email-capable apps; the body starts
            // empty.
            emailIntent.type = "message/rfc822"

            it.startActivity(Intent.createChooser(emailIntent, "Select Email Sending App :"))
        }

    }

    fun onShareApp() {
        activityRef.get()?.let {
            // The share_app string is formatted with the app link as its argument.
            val shareText = String.format(it.getString(R.string.share_app), "https://app.company.example")
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            sendIntent.type = "text/plain"
            // Started directly, without a chooser.
            it.startActivity(sendIntent)
        }
    }
}

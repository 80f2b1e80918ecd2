/*
 * Shows a full-screen dialog that offers a survey or a link/video to improve a gear drop's odds,
 * and its layout depends on the marker's lock type. onCreate fills the shared layout for SURVEY or
 * VIEW_LINK markers; other lock types keep the layout defaults and the button does nothing. The
 * button either hands a YouTube id to the hosting ImproveOddsListener, or opens the marker URL
 * through a chooser. On M and later, that chooser reports the picked target to
 * ShareIntentBroadcastReceiver with the marker ids. On older devices, only view links unlock the
 * marker, after a delay.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mobile.basemap.R
import com.mobile.basemap.common.ShareIntentBroadcastReceiver
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.datamodel.GearDropLockTypeId
import com.mobile.basemap.setSafeOnClickListener

/**
 * Reuses the share dialog's layout and relabels its views, so the view ids carry share-oriented
 * names.
 */
class GearDropImproveOddsViewLink(context: Context, val contestMarker: GearDropContestMarkerModel): Dialog(context, R.style.gear_drop_dialog_full_screen) {

    /**
     * The context must implement ImproveOddsListener; the listener is used for the user id, video
     * playback and unlocking.
     */
    val listener = context as ImproveOddsListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_gear_drop_improve_odds_dialog)

        // The two branches only set visuals; the click handler below checks the lock type again on
        // its own.
        if (contestMarker.gearDropLockTypeId == GearDropLockTypeId.SURVEY.id) {
            findViewById<ImageView>(R.id.ivImproveOddsImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gear_drop_survey))
            findViewById<TextView>(R.id.tvGearDropDialogSubTitle).text = context.getString(R.string.take_survey)
            findViewById<Button>(R.id.btnShareNow).background = ContextCompat.getDrawable(context, R.drawable.round_corners_green)
            findViewById<Button>(R.id.btnShareNow).text = context.getString(R.string.gear_drop_go)

            findViewById<TextView>(R.id.tvBonus).text = context.getString(R.string.gear_drop_survey_bonus)
            findViewById<TextView>(R.id.tvBonusInfo).text = context.getString(R.string.gear_drop_survey_bonus_text)
            findViewById<TextView>(R.id.tvBonus).setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
        } else if (contestMarker.gearDropLockTypeId == GearDropLockTypeId.VIEW_LINK.id) {
            findViewById<ImageView>(R.id.ivImproveOddsImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_social_share))

            // A video marker shows a fixed "watch this video" subtitle, while a plain link shows
            // the marker's own text.
            if (contestMarker.youtubeVideoID == null) {
                findViewById<TextView>(R.id.tvGearDropDialogSubTitle).text = contestMarker.text
            } else {
                findViewById<TextView>(R.id.tvGearDropDialogSubTitle).text = context.getString(R.string.watch_this_video)
            }
            findViewById<Button>(R.id.btnShareNow).background = ContextCompat.getDrawable(context, R.drawable.round_corners_green)
            findViewById<Button>(R.id.btnShareNow).text = context.getString(R.string.gear_drop_go)

            findViewById<TextView>(R.id.tvBonus).text = context.getString(R.string.follow_the_link)
            findViewById<TextView>(R.id.tvBonusInfo).text = context.getString(R.string.gear_drop_view_link_text)
            findViewById<TextView>(R.id.tvBonus).setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
        }

        findViewById<Button>(R.id.btnShareNow).setSafeOnClickListener {
            if (contestMarker.gearDropLockTypeId == GearDropLockTypeId.VIEW_LINK.id) {
                if (contestMarker.youtubeVideoID != null) {
                    // Video markers never open the chooser; the listener takes over and the dialog
                    // closes here.
                    listener.watchVideo(contestMarker.youtubeVideoID!!, contestMarker)
                    this.dismiss()
                } else {
                    this.launchLink(contestMarker.url)
                }
            } else if (contestMarker.gearDropLockTypeId == GearDropLockTypeId.SURVEY.id) {
                this.launchSurveyLink(contestMarker.url)
            }
        }
        findViewById<TextView>(R.id.tvMaybeLater).setOnClickListener {
            dismiss()
        }
    }

    /**
     * A null url skips the launch but still dismisses the dialog.
     */
    private fun launchSurveyLink(url: String?) {
        if (url != null) {
            var link = url
            // Survey links may carry a user id placeholder; without a user id nothing is opened
            if (link.contains("{userid}", true)) {
                // The match ignores case, so "...?u={USERID}" with user id 42 becomes "...?u=42".
                // A null user id returns from the whole method, before dismiss, so the dialog
                // stays open.
                link = link.replace("{userid}", listener.userId ?: return, true)
            }
            val openUrl = Intent(Intent.ACTION_VIEW, Uri.parse(link))

            val sendIntent = Intent(context, ShareIntentBroadcastReceiver::class.java)
            sendIntent.putExtra("contestMarkerId", contestMarker.id)
            sendIntent.putExtra("gearDropId", contestMarker.gearDropId)
            sendIntent.putExtra("lockTypeId", contestMarker.gearDropLockTypeId)
            // Request code 4001 is also used by launchLink, so with FLAG_UPDATE_CURRENT the most
            // recent launch's extras win.
            val pendingIntentMaybeLater = PendingIntent.getBroadcast(context, REQUEST_CODE_VIEW_LINK, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Surveys on pre-M devices get no callback and no delayed unlock, unlike view links.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.startActivity(
                    context,
                    Intent.createChooser(openUrl, "View link", pendingIntentMaybeLater.intentSender),
                    Bundle.EMPTY
                )
            } else {
                ContextCompat.startActivity(context, Intent.createChooser(openUrl, "View link"), Bundle.EMPTY)
            }
        }
        dismiss()
    }
    /**
     * Opens the marker URL through a chooser. On pre-M devices, it unlocks the marker 5 seconds
     * later because no chooser callback is available there.
     */
    private fun launchLink(url: String?) {
        if (url != null) {
            val openUrl = Intent(Intent.ACTION_VIEW, Uri.parse(url))

            val sendIntent = Intent(context, ShareIntentBroadcastReceiver::class.java)
            sendIntent.putExtra("contestMarkerId", contestMarker.id)
            sendIntent.putExtra("gearDropId", contestMarker.gearDropId)
            sendIntent.putExtra("lockTypeId", contestMarker.gearDropLockTypeId)
            val pendingIntentMaybeLater = PendingIntent.getBroadcast(context, REQUEST_CODE_VIEW_LINK, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.startActivity(
                    context,
                    Intent.createChooser(openUrl, "View link", pendingIntentMaybeLater.intentSender),
                    Bundle.EMPTY
                )
            } else {
                ContextCompat.startActivity(context, Intent.createChooser(openUrl, "View link"), Bundle.EMPTY)

                // No chooser callback here, so unlock the marker after a delay
                when(GearDropLockTypeId.values()[contestMarker.gearDropLockTypeId]) {
                    GearDropLockTypeId.VIEW_LINK -> {
                        // The delayed unlock is posted on the button's view, and the dialog is
                        // dismissed right after scheduling it.
                        findViewById<Button>(R.id.btnShareNow).postDelayed(
                            {
                                listener.unlockMarker(contestMarker)
                            },
                            5000)
                    }
                    else -> {}
                }
            }
        }
        dismiss()
    }

}

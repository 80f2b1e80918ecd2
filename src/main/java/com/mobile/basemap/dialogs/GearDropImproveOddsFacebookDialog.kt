/*
 * Shows a full-screen dialog that reuses the improve-odds layout, restyling its image, subtitle,
 * share button and bonus texts for Facebook. The share button hands the contest marker and this
 * dialog to the host context's ImproveOddsListener, and "maybe later" just dismisses. share()
 * builds a plain-text send chooser whose pending broadcast carries the marker's ids to
 * ShareIntentBroadcastReceiver, then dismisses.
 */
package com.mobile.basemap.dialogs

import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mobile.basemap.R
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.common.ShareIntentBroadcastReceiver
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.utils.LogUtil

class GearDropImproveOddsFacebookDialog(context: Context, val contestMarker: GearDropContestMarkerModel) : Dialog(context, R.style.gear_drop_dialog_full_screen) {

    /**
     * The cast happens at construction, so the Context passed in must implement
     * ImproveOddsListener or creating the dialog throws ClassCastException.
     */
    val listener = context as ImproveOddsListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_gear_drop_improve_odds_dialog)

        findViewById<ImageView>(R.id.ivImproveOddsImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gear_drop_facebook))
        findViewById<TextView>(R.id.tvGearDropDialogSubTitle).text = context.getString(R.string.share_drop_on_facebook)
        findViewById<Button>(R.id.btnShareNow).background = ContextCompat.getDrawable(context, R.drawable.round_corners_facebook_blue)
        findViewById<TextView>(R.id.tvBonus).text = context.getString(R.string.gear_drop_facebook_bonus)
        findViewById<TextView>(R.id.tvBonusInfo).text = context.getString(R.string.gear_drop_facebook_bonus_text)

        findViewById<Button>(R.id.btnShareNow).setSafeOnClickListener {
            listener.shareToFacebook(contestMarker, this)
        }

        findViewById<TextView>(R.id.tvMaybeLater).setOnClickListener { dismiss() }
    }

    private fun share() {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://share.example/geardrop")
        val intent = Intent(context, ShareIntentBroadcastReceiver::class.java)
        intent.putExtra("contestMarkerId", contestMarker.id)
        intent.putExtra("gearDropId", contestMarker.gearDropId)
        intent.putExtra("lockTypeId", contestMarker.gearDropLockTypeId)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // receiver sees the ids of the latest marker shared.
        val pendingShareIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_SHARE_TO_FACEBOOK, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // resolveActivity returns null when no app handles ACTION_SEND with text/plain; in that
        // case only a log line is written before dismissing.
        if (shareIntent.resolveActivity(context.applicationContext.packageManager) != null) {
            // From M up, the chooser is given the broadcast's IntentSender, so the receiver is
            // notified of the chosen target; earlier versions get a chooser without that callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val chooserIntent = Intent.createChooser(shareIntent, "Share to Facebook", pendingShareIntent.intentSender)
                ContextCompat.startActivity(context, chooserIntent, Bundle.EMPTY)
            } else {
                val chooserIntent = Intent.createChooser(shareIntent, "Share to Facebook")
                ContextCompat.startActivity(context, chooserIntent, Bundle.EMPTY)
            }
        } else {
            LogUtil.d("No Intent available to handle email action.")
        }
        dismiss()
    }
}

/*
 * Shows a full-screen dialog that asks the user to share a gear drop with a friend and then opens
 * the system share sheet. When the user taps the share button, an AppsFlyer invite link is built
 * asynchronously, carrying the marker's lock type. Only when that link arrives does share()
 * assemble the message and start a chooser. On Android M and later, the chooser also fires a
 * broadcast to ShareIntentBroadcastReceiver with the marker, gear drop, lock type and referrer ids
 * once a target is picked. The dialog closes after share(), or when the user taps "maybe later".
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

import com.appsflyer.AppsFlyerLib
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.ShareInviteHelper
import com.mobile.basemap.R
import com.mobile.basemap.common.ShareIntentBroadcastReceiver
import com.mobile.basemap.datamodel.BasemapDataModel
import com.mobile.basemap.datamodel.GearDropContestMarkerModel
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.utils.LogUtil

/**
 * The hosting context must implement ImproveOddsListener, and referrerId is passed through
 * unchanged into the broadcast extras.
 */
class GearDropImproveOddsShareDialog(context: Context,
                                     val contestMarker: GearDropContestMarkerModel,
                                     val mDataModel: BasemapDataModel,
                                     private val referrerId: String) : Dialog(context, R.style.gear_drop_dialog_full_screen) {

    /**
     * The cast runs when the dialog is constructed, so a context that does not implement
     * ImproveOddsListener throws ClassCastException right away.
     */
    val listener = context as ImproveOddsListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_gear_drop_improve_odds_dialog)

        findViewById<ImageView>(R.id.ivImproveOddsImage).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_gear_drop_share))
        findViewById<TextView>(R.id.tvGearDropDialogSubTitle).text = context.getString(R.string.share_drop_with_a_friend)
        findViewById<Button>(R.id.btnShareNow).background = ContextCompat.getDrawable(context, R.drawable.round_corners_green)

        findViewById<TextView>(R.id.tvBonus).text = context.getString(R.string.gear_drop_share_bonus)
        findViewById<TextView>(R.id.tvBonus).setTextColor(ContextCompat.getColor(context, R.color.basemapGreen))
        findViewById<TextView>(R.id.tvBonusInfo).text = context.getString(R.string.gear_drop_share_bonus_text)

        // The link builder is created once per onCreate and reused on every tap, so repeated taps
        // build from the same parameters.
        val link = ShareInviteHelper.generateInviteUrl(context)
        link.addParameter("lock_type_id", contestMarker.gearDropLockTypeId.toString())

        // Link generation is asynchronous: share() runs only from onResponse. If link generation
        // fails, the error is only logged and the dialog stays open.
        findViewById<Button>(R.id.btnShareNow).setSafeOnClickListener {
            val linkListener = object : LinkGenerator.ResponseListener {
                override fun onResponse(link: String) {
                    LogUtil.d("Invite Link $link")
                    share(link)
                }
                override fun onResponseError(error: String) {
                    LogUtil.e("*****> Unable to create OneLink: $error")
                }
            }

            // The OneLink id must be set on the AppsFlyer instance before generateLink, because
            // the invite URL is built against it.
            AppsFlyerLib.getInstance().setAppInviteOneLink(context.getString(R.string.appsflyer_onelink_id))
            link.generateLink(context.applicationContext, linkListener)
        }
        findViewById<TextView>(R.id.tvMaybeLater).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose body is the concatenated string resources with
     * the generated link placed before the closing paragraph.
     */
    internal fun share(linkToSend: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.gear_drop_proper_case))
            putExtra(Intent.EXTRA_TEXT,
                    context.getString(R.string.gear_drop_share_email_body_p1_v2) +
                            context.getString(R.string.gear_drop_share_email_body_p2_v2)+
                            context.getString(R.string.gear_drop_share_email_body_p3) +
                            context.getString(R.string.gear_drop_share_email_body_p3_v2) +
                            linkToSend + " \n\n" +
                            context.getString(R.string.gear_drop_share_email_body_p6)
            )
        }

        // Broadcast fired once the user picks a share target
        val sendIntent = Intent(context, ShareIntentBroadcastReceiver::class.java)
        sendIntent.putExtra("contestMarkerId", contestMarker.id)
        sendIntent.putExtra("gearDropId", contestMarker.gearDropId)
        sendIntent.putExtra("lockTypeId", contestMarker.gearDropLockTypeId)
        sendIntent.putExtra("referrerId", referrerId)
        // Request code 400 with FLAG_UPDATE_CURRENT means a later share replaces the extras of any
        // pending broadcast still outstanding with this code.
        val pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE_SHARE_TO_FACEBOOK, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Checks that some activity can handle the send intent, so the chooser is not started with
        // no targets; otherwise the attempt is only logged.
        val resInfo = context.applicationContext.packageManager.queryIntentActivities(intent, 0)
        if (resInfo.size > 0) {
            // Only on M and later does the chooser get the IntentSender, so older devices never
            // send the share broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.startActivity(context, Intent.createChooser(intent, "Share with Friend", pendingIntent.intentSender), Bundle.EMPTY)
            }
            else {
                ContextCompat.startActivity(context, Intent.createChooser(intent, "Share with Friend"), Bundle())
            }
        }
        else {
            LogUtil.d("No Intent available to handle email action.")
        }
        // Runs in every case, including when no share target was found.
        dismiss()
    }

}

/*
 * Receives the callback a share chooser sends once the user picks a target app, and relays it
 * inside the process as a local broadcast with action action_share_component_selected. The chosen
 * component goes out as its short string, or null when the extra is missing. The lockTypeId,
 * contestMarkerId, gearDropId and referrerId extras are copied across, with -1 for an absent id.
 * Nothing is sent when context is null.
 */
package com.mobile.basemap.common

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mobile.basemap.utils.LogUtil

class ShareIntentBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val sendingApp = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        LogUtil.d("Component: $sendingApp")
        
        context?.let {
            val broadcastIntent = Intent("action_share_component_selected")
            broadcastIntent.putExtra("extra_share_component_selected", sendingApp?.toShortString())

            val lockTypeId = intent.getIntExtra("lockTypeId", -1)
            val contestMarkerId = intent.getIntExtra("contestMarkerId", -1)
            val gearDropId = intent.getIntExtra("gearDropId", -1)
            val referrerId = intent.getStringExtra("referrerId")

            broadcastIntent.putExtra("lockTypeId", lockTypeId)
            broadcastIntent.putExtra("contestMarkerId", contestMarkerId)
            broadcastIntent.putExtra("gearDropId", gearDropId)
            broadcastIntent.putExtra("referrerId", referrerId)

            LocalBroadcastManager.getInstance(it.applicationContext)
                .sendBroadcast(broadcastIntent)
        }
    }
}

/*
 * Base for layer fragments that react to local broadcasts about layer preference changes and
 * finished syncs. The receiver is registered only between `onResume` and `onPause`, so broadcasts
 * sent while the fragment is paused never reach it. `notifyLayerPrefencesChanged` sends the
 * change, optionally tagged with a sender. Every resumed subclass receives it, including the
 * sender, and can use that tag to ignore its own broadcast.
 */
package com.mobile.basemap.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class BaseLayerFragment : Fragment() {
    /**
     * Routes by action: a layer change goes to `onLayerPreferencesChanged` with its sender, and a
     * sync-complete action goes to `onSynchronizationDone`.
     */
    var mLayerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_LAYERS_CHANGED) {
                // If the extra is missing, this is null.
                val sender: String? = intent.extras?.getString(EXTRA_SENDER, null)
                onLayerPreferencesChanged(sender)
            } else if (intent.action == "action_sync_complete") {
                onSynchronizationDone()
            }
        }
    }

    protected abstract fun onLayerPreferencesChanged(sender: String?)

    protected abstract fun onSynchronizationDone()

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter(ACTION_LAYERS_CHANGED)
        filter.addAction("action_sync_complete")
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(mLayerReceiver, filter)
        }
    }

    override fun onPause() {
        super.onPause()
        context?.let {
            // Pairs with the registration in `onResume`, so the receiver is never left registered
            // after the fragment pauses.
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mLayerReceiver)
        }
    }

    fun notifyLayerPrefencesChanged(sender: String?) {
        val changes = Intent(ACTION_LAYERS_CHANGED)
        // With a null sender the extra is left out, and receivers see null.
        sender?.let {
            changes.putExtra(EXTRA_SENDER, it)
        }
        // `activity!!` throws if the fragment is not attached to an activity.
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(changes)
    }

    companion object {
        const val ACTION_LAYERS_CHANGED = "action_layers_changed"
        const val EXTRA_SENDER = "extra_sender"
    }
}

@file:JvmName("ShareIntentBroadcastReceiverKt")

package com.mobile.basemap.common

/**
 * Intent used internally to relay information about the application chosen by the user to share
 * some content using in-app sharing functionality.
 */

const val ACTION_SHARE_COMPONENT_SELECTED = "action_share_component_selected"
const val EXTRA_SHARE_COMPONENT_SELECTED = "extra_share_component_selected"
/**
 * The same keys are read from the incoming intent and written to the relay, so senders and
 * listeners must both use these constants.
 */
const val EXTRA_CONTENT_MARKER_LOCK_TYPE_ID = "lockTypeId"
const val EXTRA_CONTEST_MARKER_ID = "contestMarkerId"
const val EXTRA_CONTEST_GEAR_DROP_ID = "gearDropId"
const val EXTRA_REFERRER_ID = "referrerId"

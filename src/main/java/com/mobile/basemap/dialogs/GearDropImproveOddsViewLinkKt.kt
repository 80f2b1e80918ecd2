/*
 * Holds a request code constant for a JVM class named GearDropImproveOddsViewLinkKt.
 */
@file:JvmName("GearDropImproveOddsViewLinkKt")

package com.mobile.basemap.dialogs

const val REQUEST_CODE_VIEW_LINK = 4001

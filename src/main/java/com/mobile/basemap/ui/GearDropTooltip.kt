/*
 * Holds everything needed to build one tooltip anchored to a view: header and text resource ids,
 * up to four subtitles, button text, placement values and display flags.
 */
package com.mobile.basemap.ui

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * As a data class, equals and copy cover every field, including the viewToPointTo reference.
 */
data class GearDropTooltip(
    val viewToPointTo: View,
    @DrawableRes val headerTextImage:Int,
    @DrawableRes val headerImage:Int,
    val showHeaderTextAndImage:Boolean,
    @StringRes val titleText: Int,
    @StringRes val subTitleText: Int,
    @StringRes val subTitleTextTwo: Int,
    @StringRes val subTitleTextThree: Int,
    @StringRes val subTitleTextFour: Int,
    val showMultipleSubTitles:Boolean,
    @StringRes val buttonText: Int,
    val gravity: Int,
    val arrowDirection: Int,
    val margin: Int,
    val hideX: Boolean
)

/*
 * Refreshes the activity row of the harvest log details fragment each time it is invoked as a
 * no-argument function. It gives the activity text view a caret icon and a click handler that
 * opens the activity picker. It hides the content block when no usable hunt type is set, and shows
 * the selected activity's name or a prompt. Outside edit mode, for non-harvest logs, it opens the
 * picker straight away.
 */
package com.mobile.basemap.fragments

import android.content.Context
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.mobile.basemap.R
import com.mobile.basemap.api.responses.HuntTypeId
import com.mobile.basemap.datamodel.BasemapActivity
import com.mobile.basemap.gone
import com.mobile.basemap.setDrawableEnd
import com.mobile.basemap.setSafeOnClickListener

import kotlin.jvm.functions.Function0

internal class ActivityFieldUpdater(
    private val fragment: HarvestLogDetailsFragment,
    private val context: Context?,
    private val harvestLogActivity: TextView?
) :
    Function0<Unit> {
    override fun invoke() {
        updateView()
    }

    private fun updateView() {
        // Without a context no caret can be loaded, but the click listener below is still
        // attached.
        if (context != null) {
            val icDown = ContextCompat.getDrawable(
                context,
                R.drawable.caret_down_solid_808080
            )

            harvestLogActivity?.setDrawableEnd(icDown)
        }
        harvestLogActivity?.setSafeOnClickListener {
            fragment.launchActivitiesFragment()
        }

        // A null hunt type or UNUSED_PLACEHOLDER hides the whole harvest log content block.
        if (fragment.huntTypeId == null || fragment.huntTypeId == HuntTypeId.UNUSED_PLACEHOLDER) {
            fragment.root.findViewById<ConstraintLayout>(R.id.clHarvestLogContent)?.gone()
        }

        // A null list or no matching id gives null, so the "select activity" prompt is shown. With
        // duplicate ids, the first match wins.
        val activity: BasemapActivity? = fragment.mBasemapActivities
            ?.filter { basemapActivity -> basemapActivity.id == fragment.mSelectedActivityId }
            ?.firstOrNull()

        harvestLogActivity?.text =
            activity?.name ?: fragment.getString(R.string.select_activity)
        if (!fragment.isInEditMode && !fragment.isHarvestLog) {
            fragment.launchActivitiesFragment()
        }
    }
}

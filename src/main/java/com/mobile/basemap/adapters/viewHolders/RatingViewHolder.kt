/*
 * Drives an in-list rating prompt by swapping which RelativeLayout panel is visible as the user
 * answers, starting from rlEnjoyBaseMap. Answering the first question goes to rlSorryToHearThat or
 * rlWeLoveHearingThat, and either answer calls doNotShowRatingAgain. Each follow-up panel then
 * leads either to a closing panel (rlGotIt, rlNoWorries) or to rlYourFeedback plus a listener
 * callback. The two constructors wire the same flow for different listener types, so a change to
 * the flow must be made in both.
 */
package com.mobile.basemap.adapters.viewHolders

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.mobile.basemap.R
import com.mobile.basemap.fragments.ActivityLogFragment
import com.mobile.basemap.fragments.LayersFragment

class RatingViewHolder : RecyclerView.ViewHolder {


    /**
     * With a null listener the buttons still switch panels, but no callback runs.
     */
    constructor(view:View,listener : LayersFragment.ILayersFragmentListener?) : super(view) {
        // Both first-level buttons report the answer at once, so the prompt is suppressed even if
        // the user stops at the follow-up panel.
        view.findViewById<Button>(R.id.btnNotReally).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlEnjoyBaseMap).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlSorryToHearThat).visibility = View.VISIBLE
            listener?.doNotShowRatingAgain()
        }
        view.findViewById<Button>(R.id.btnYes).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlEnjoyBaseMap).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlWeLoveHearingThat).visibility = View.VISIBLE
            listener?.doNotShowRatingAgain()

        }
        // Negative branch: declining only swaps panels, while accepting also hands off to the
        // listener's onLaunchInstabug callback.
        view.findViewById<Button>(R.id.btnNoThanks).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlSorryToHearThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlGotIt).visibility = View.VISIBLE
        }
        view.findViewById<Button>(R.id.btnSure).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlSorryToHearThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlYourFeedback).visibility = View.VISIBLE
            listener?.onLaunchInstabug()
        }
        view.findViewById<Button>(R.id.btnNoThanks2).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlWeLoveHearingThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlNoWorries).visibility = View.VISIBLE
        }
        // Positive branch: accepting shows rlYourFeedback and calls launchRating, and declining
        // shows rlNoWorries with no callback.
        view.findViewById<Button>(R.id.btnSure2).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlWeLoveHearingThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlYourFeedback).visibility = View.VISIBLE
            listener?.launchRating()
        }



    }


    /**
     * Same panel transitions and callbacks as the other constructor, with
     * ActivityLogFragment.IListener as the receiver.
     */
    constructor(view:View,listener : ActivityLogFragment.IListener?) : super(view) {
        view.findViewById<Button>(R.id.btnNotReally).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlEnjoyBaseMap).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlSorryToHearThat).visibility = View.VISIBLE
            listener?.doNotShowRatingAgain()

        }
        view.findViewById<Button>(R.id.btnYes).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlEnjoyBaseMap).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlWeLoveHearingThat).visibility = View.VISIBLE
            listener?.doNotShowRatingAgain()
        }
        view.findViewById<Button>(R.id.btnNoThanks).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlSorryToHearThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlGotIt).visibility = View.VISIBLE
        }
        view.findViewById<Button>(R.id.btnSure).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlSorryToHearThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlYourFeedback).visibility = View.VISIBLE
            listener?.onLaunchInstabug()
        }
        view.findViewById<Button>(R.id.btnNoThanks2).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlWeLoveHearingThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlNoWorries).visibility = View.VISIBLE
        }
        view.findViewById<Button>(R.id.btnSure2).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rlWeLoveHearingThat).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlYourFeedback).visibility = View.VISIBLE
            listener?.launchRating()
        }



    }
    /**
     * Binding resets nothing, so a recycled holder keeps whichever panel was last made visible.
     */
    fun bind(){
    }


}

/*
 * Provides a constraint-layout panel where the user picks one or more preferred wind directions
 * out of eight compass points and keeps the choice in a HuntStand's preferredWindDirections list.
 * The layout is inflated at construction; the owner then calls setupIdealWindControls to wire the
 * taps, and may call setupCurrentIdealWind to preload an existing selection. Each tap on a
 * direction row goes through onWindCheckPressed, which flips that direction's check mark and its
 * ideal-wind icon together and adds or removes the matching lower-case code in the list. The
 * visibility of the check mark is the only state used to decide whether a tap selects or
 * deselects.
 */
package com.mobile.basemap.whiteTail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.dialogs.BaseMapGenericDialog
import com.mobile.basemap.gone
import com.mobile.basemap.isGone
import com.mobile.basemap.show

import java.util.ArrayList

/**
 * The JvmOverloads constructor yields the one-, two- and three-argument View constructors, so the
 * panel can be built from code or inflated from XML.
 */
class SetIdealWindDirectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * Holds the selection the panel edits; the reference is fixed, but setupCurrentIdealWind can
     * swap the list inside it.
     */
    val huntStandData = HuntStand()
    /**
     * Starts false, and only reset sets it to true.
     */
    var skipped: Boolean = false

    init {
        init(attrs, defStyle)
    }

    /**
     * Inflating with this as the root attaches the layout's children to the panel, so every later
     * findViewById call in this class depends on this having run first.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        View.inflate(context, R.layout.set_ideal_wind_view, this)
    }

    /**
     * Empties the stored direction codes and marks the panel as skipped; it changes data only and
     * leaves view visibility as it is.
     */
    fun reset() {
        huntStandData.preferredWindDirections.clear()
        skipped = true
    }

    /**
     * Nothing responds to taps until this is called; it only registers listeners, so calling it
     * again replaces them rather than stacking them.
     */
    fun setupIdealWindControls() {
        // The text label and the info icon both open the same help dialog, so either one is a tap
        // target.
        findViewById<TextView>(R.id.fragment_marker_wind_info_label).setOnClickListener { view ->
            showIdealWindInfoDialog()
        }
        findViewById<ImageView>(R.id.fragment_marker_wind_info_icon).setOnClickListener { view ->
            showIdealWindInfoDialog()
        }

        // All eight direction rows share one handler, which tells them apart by comparing the
        // tapped view with each row looked up by id.
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_E).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_N).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_NE).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_NW).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_SE).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_S).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_SW).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
        findViewById<LinearLayout>(R.id.fragment_marker_wind_check_W).setOnClickListener { view ->
            onWindCheckPressed(view)
        }
    }

    /**
     * After this call the panel keeps and mutates the caller's own list, so later taps add to and
     * remove from that same list instance.
     */
    fun setupCurrentIdealWind(preferredWindDirections:ArrayList<String>) {
        huntStandData.preferredWindDirections = preferredWindDirections
        // Only shows marks and icons for the listed codes and never hides any; for example,
        // ["n","se"] makes the N and SE check marks and the N and SE wind icons visible.
        for (direction in preferredWindDirections) {
            // Codes other than the eight lower-case ones fall through with no branch, so they stay
            // in the list but show nothing.
            when (direction) {
                "e" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_E).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_e).show()
                }
                "n" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_N).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_n).show()
                }
                "s" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_S).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_s).show()
                }
                "w" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_W).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_w).show()
                }
                "ne" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NE).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_ne).show()
                }
                "nw" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NW).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_nw).show()
                }
                "se" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SE).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_se).show()
                }
                "sw" -> {
                    findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SW).show()
                    findViewById<ImageView>(R.id.fragment_marker_ideal_wind_sw).show()
                }
            }
        }
    }

    /**
     * Toggles one direction: when its check mark is gone, it shows the mark and the wind icon and
     * appends the code; otherwise it hides both and removes the code. For example, with the list
     * ["n"] and the NE mark gone, one tap on the NE row gives ["n","ne"], and a second tap gives
     * ["n"] again.
     */
    private fun onWindCheckPressed(view: View?) {
        view?.let {
            // The when compares the clicked view with each row found by id; a view that matches no
            // row changes nothing.
            when (view) {
                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_E) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_E).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_E).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_e).show()
                        // Appending is driven by visibility, not by what the list holds, so a code
                        // that is already present, for example from a preloaded list, can end up
                        // in the list twice.
                        huntStandData.preferredWindDirections.add("e")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_E).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_e).gone()
                        // remove drops only the first matching entry, and does nothing if the code
                        // is absent.
                        huntStandData.preferredWindDirections.remove("e")
                    }
                }

                // The W, S, N, NE, SE, SW and NW branches below follow the same pattern as E, each
                // with its own ids and code.
                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_W) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_W).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_W).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_w).show()
                        huntStandData.preferredWindDirections.add("w")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_W).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_w).gone()
                        huntStandData.preferredWindDirections.remove("w")
                    }
                }

                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_S) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_S).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_S).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_s).show()
                        huntStandData.preferredWindDirections.add("s")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_S).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_s).gone()
                        huntStandData.preferredWindDirections.remove("s")
                    }
                }

                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_N) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_N).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_N).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_n).show()
                        huntStandData.preferredWindDirections.add("n")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_N).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_n).gone()
                        huntStandData.preferredWindDirections.remove("n")
                    }
                }

                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_NE) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NE).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NE).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_ne).show()
                        huntStandData.preferredWindDirections.add("ne")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NE).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_ne).gone()
                        huntStandData.preferredWindDirections.remove("ne")
                    }
                }

                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_SE) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SE).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SE).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_se).show()
                        huntStandData.preferredWindDirections.add("se")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SE).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_se).gone()
                        huntStandData.preferredWindDirections.remove("se")
                    }
                }

                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_SW) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SW).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SW).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_sw).show()
                        huntStandData.preferredWindDirections.add("sw")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_SW).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_sw).gone()
                        huntStandData.preferredWindDirections.remove("sw")
                    }
                }

                findViewById<LinearLayout>(R.id.fragment_marker_wind_check_NW) -> {
                    if (findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NW).isGone()) {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NW).show()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_nw).show()
                        huntStandData.preferredWindDirections.add("nw")
                    } else {
                        findViewById<ImageView>(R.id.fragment_marker_wind_check_mark_NW).gone()
                        findViewById<ImageView>(R.id.fragment_marker_ideal_wind_nw).gone()
                        huntStandData.preferredWindDirections.remove("nw")
                    }
                }
            }
        }
    }

    /**
     * Each call builds and shows a fresh dialog from the ideal-wind help layout;
     * setCancelable(true) lets the user close it with the back key.
     */
    private fun showIdealWindInfoDialog() {
        context?.let {
            val infoDialog = BaseMapGenericDialog(it, R.layout.ideal_wind_info_dialog)
            infoDialog.setCancelable(true)
            infoDialog.show()
        }
    }
}

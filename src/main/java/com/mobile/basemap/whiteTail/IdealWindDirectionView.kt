/*
 * Shows a stand's preferred wind directions as icons on a compass illustration, plus one button.
 * The button's label and visibility depend on whether directions exist, whether edit mode is on
 * and whether the content belongs to the user. Set isEditMode before calling setupUI, because the
 * label is chosen from it then. The click callback reads it again at tap time to report whether an
 * ideal wind is already set.
 */
package com.mobile.basemap.whiteTail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mobile.basemap.R
import com.mobile.basemap.datamodel.whiteTail.HuntStand
import com.mobile.basemap.gone
import com.mobile.basemap.setSafeOnClickListener
import com.mobile.basemap.show

class IdealWindDirectionView : ConstraintLayout {
    /**
     * Edit mode forces the "set ideal wind" label even when directions exist, and makes the click
     * report false.
     */
    var isEditMode = false
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Inflates the layout with this view as parent, so the child views can then be found with
        // findViewById.
        View.inflate(context, R.layout.ideal_wind_direction_view, this)
    }

    interface Listener {
        fun onCheckWindPressed(hasIdealWindSet: Boolean)
    }

    fun setupUI (huntStandData: HuntStand?, isMyContent: Boolean = true, listener: Listener) {
        val noneLabel = findViewById<TextView>(R.id.ideal_wind_direction_none_label)
        gone(noneLabel)
        // The click lambda captures this variable, so a click reports the value assigned further
        // down, not the initial false.
        var hasIdealWindSet = false
        val checkWindButton = findViewById<Button>(R.id.ideal_wind_direction_view_check_button)
        checkWindButton.setSafeOnClickListener {
            listener.onCheckWindPressed(hasIdealWindSet && !isEditMode)
        }

        // Without stand data, the view shows the illustration, the "none" label and the set label,
        // and hides the button for content that is not the user's.
        if (huntStandData == null) {
            show(findViewById<ConstraintLayout>(R.id.ideal_wind_direction_view_illustration))
            checkWindButton.text = context.getString(R.string.whitetail_set_ideal_wind)
            show(noneLabel)
            if (!isMyContent) {
                gone(checkWindButton)
            }
            return
        }

        // Any preferred direction, for example a list holding only "n", counts as an ideal wind
        // being set.
        if (huntStandData.preferredWindDirections.isNotEmpty()) {
            hasIdealWindSet = true
        }

        if (hasIdealWindSet && !isEditMode) {
            checkWindButton.text = context.getString(R.string.CHECK_WIND)
        } else {
            checkWindButton.text = context.getString(R.string.whitetail_set_ideal_wind)
            if (!hasIdealWindSet) {
                show(noneLabel)
            }
            // Content that is not the user's hides the button only when it would offer setting the
            // wind; the Check Wind button stays visible.
            if (!isMyContent) {
                gone(checkWindButton)
            }
        }

        // Each lowercase code shows its matching icon; other strings are ignored.
        huntStandData.preferredWindDirections.forEach {
            when (it) {
                "n" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_n))
                "ne" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_ne))
                "nw" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_nw))
                "e" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_e))
                "s" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_s))
                "se" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_se))
                "sw" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_sw))
                "w" -> show(findViewById<ImageView>(R.id.ideal_wind_direction_w))
            }
        }
    }
}

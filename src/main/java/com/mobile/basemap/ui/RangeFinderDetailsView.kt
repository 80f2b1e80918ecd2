/*
 * Fills a detail panel with one rangefinder reading held in a DeviceData. Each constructor
 * inflates the same layout into this LinearLayout and clears its background. setupValues writes
 * each reading into its own TextView. Every optional reading has a row container that setupValues
 * shows when the value is non-null and hides with gone otherwise, so the rows follow whichever
 * readings the device sent. reset blanks the name and value texts but leaves row visibility as the
 * last setupValues call set it.
 */
package com.mobile.basemap.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.mobile.basemap.DeviceData
import com.mobile.basemap.R
import com.mobile.basemap.UomManager
import com.mobile.basemap.common.Units
import com.mobile.basemap.common.convertUnits
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import com.mobile.basemap.gone
import com.mobile.basemap.round
import com.mobile.basemap.show
import com.mobile.basemap.utils.DistanceUtil

class RangeFinderDetailsView : LinearLayout {
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    /**
     * All three constructors funnel here, so the layout is inflated exactly once whichever
     * constructor creates the view.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Passing this as the root attaches the layout's children directly under this view, which
        // is what lets the findViewById calls below find them.
        inflate(context, R.layout.range_finder_device_details, this)

        background = ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * Only the text is cleared; shown or gone rows stay as they were, and the safe calls skip any
     * id the layout lacks.
     */
    fun reset() {
        findViewById<TextView>(R.id.range_finder_device_details_name)?.text = null
        findViewById<TextView>(R.id.range_value)?.text = null
        findViewById<TextView>(R.id.azimuth_value)?.text = null
        findViewById<TextView>(R.id.inclination_value)?.text = null
        findViewById<TextView>(R.id.elevation_hold_value)?.text = null
        findViewById<TextView>(R.id.wind_hold_value)?.text = null
        findViewById<TextView>(R.id.hold_type_value)?.text = null
        findViewById<TextView>(R.id.remaining_velocity_value)?.text = null
        findViewById<TextView>(R.id.remaining_energy_value)?.text = null
        findViewById<TextView>(R.id.wind_speed_value)?.text = null
        findViewById<TextView>(R.id.wind_direction_value)?.text = null
    }

    fun setupValues(data: DeviceData) {
        findViewById<TextView>(R.id.range_finder_device_details_name)?.text = data.model

        // A null range falls back to 0.0 before conversion, so the range row is never hidden,
        // unlike the optional rows below; the text is the UomManager distance string followed by
        // its unit text.
        val range = DistanceUtil.yardsToMeters(data.range?.toDouble() ?: 0.0)
        findViewById<TextView>(R.id.range_value)?.text =
            "${UomManager.getInstance().getDistanceWithMultipleUnits(range)} ${UomManager.getInstance().uomText}"

        // Azimuth is passed through round(2) and suffixed with a space and a degree sign, unlike
        // inclination below, which is printed as is.
        if (data.azimuth != null) {
            findViewById<LinearLayout>(R.id.azimuth_view).show()
            findViewById<TextView>(R.id.azimuth_value)?.text =
                "${data.azimuth?.round(2)} \u00b0"
        } else {
            findViewById<LinearLayout>(R.id.azimuth_view).gone()
        }

        if (data.inclination != null) {
            findViewById<LinearLayout>(R.id.inclination_view).show()
            findViewById<TextView>(R.id.inclination_value)?.text =
                "${data.inclination} \u00b0"
        } else {
            findViewById<LinearLayout>(R.id.inclination_view).gone()
        }

        // The hold, hold type and remaining velocity and energy rows show the raw value's toString
        // with no unit or rounding added here.
        if (data.elevationHold != null) {
            findViewById<LinearLayout>(R.id.elevation_hold_view).show()
            findViewById<TextView>(R.id.elevation_hold_value)?.text = data.elevationHold?.toString()
        } else {
            findViewById<LinearLayout>(R.id.elevation_hold_view).gone()
        }

        if (data.windageHold != null) {
            findViewById<LinearLayout>(R.id.wind_hold_view).show()
            findViewById<TextView>(R.id.wind_hold_value)?.text = data.windageHold?.toString()
        } else {
            findViewById<LinearLayout>(R.id.wind_hold_view).gone()
        }

        if (data.holdType != null) {
            findViewById<LinearLayout>(R.id.hold_type_view).show()
            findViewById<TextView>(R.id.hold_type_value)?.text = data.holdType
        } else {
            findViewById<LinearLayout>(R.id.hold_type_view).gone()
        }

        if (data.remainingVelocity != null) {
            findViewById<LinearLayout>(R.id.remaining_velocity_view).show()
            findViewById<TextView>(R.id.remaining_velocity_value)?.text =
                data.remainingVelocity?.toString()
        } else {
            findViewById<LinearLayout>(R.id.remaining_velocity_view).gone()
        }

        if (data.remainingEnergy != null) {
            findViewById<LinearLayout>(R.id.remaining_energy_view).show()
            findViewById<TextView>(R.id.remaining_energy_value)?.text = data.remainingEnergy?.toString()
        } else {
            findViewById<LinearLayout>(R.id.remaining_energy_view).gone()
        }

        // Wind speed is the only value converted for display: it is treated as MPH and converted
        // to the current unit setting, with IMPERIAL used when DistanceUtil.unitSetting is null;
        // the !! relies on the null check on this line.
        if (data.windSpeed != null) {
            findViewById<LinearLayout>(R.id.wind_speed_view).show()
            findViewById<TextView>(R.id.wind_speed_value).text =
                data.windSpeed!!.convertUnits(Units.MPH, DistanceUtil.getUnitSetting() ?: UnitsSetting.IMPERIAL)
        } else {
            findViewById<LinearLayout>(R.id.wind_speed_view).gone()
        }

        // Wind direction is printed with toString and no degree sign, unlike azimuth and
        // inclination.
        if (data.windDirection != null) {
            findViewById<LinearLayout>(R.id.wind_direction_view).show()
            findViewById<TextView>(R.id.wind_direction_value)?.text = data.windDirection?.toString()
        } else {
            findViewById<LinearLayout>(R.id.wind_direction_view).gone()
        }
    }
}

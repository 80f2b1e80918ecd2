/*
 * Maps sixteen-point compass abbreviations to wind-circle drawables and to degree headings, and
 * rates a heading against a stand's preferred wind directions. getWindStatus normalizes a heading
 * and passes it, plus the headings 11.25 degrees either side, through isIdealWind. It returns a
 * label and hex color: all three ideal gives ideal and green, none ideal gives bad and red, and
 * any mix gives risky and yellow. Only constants are shared, so calls need no order.
 */
package com.mobile.basemap.utils

import android.content.Context
import com.mobile.basemap.R
import com.mobile.basemap.datamodel.MarkerModel

class WindDirectionUtil {

    companion object {

        private const val EAST = "E"
        private const val EAST_NORTH_EAST = "ENE"
        private const val EAST_SOUTH_EAST = "ESE"
        private const val NORTH = "N"
        private const val NORTH_EAST = "NE"
        private const val NORTH_NORTH_EAST = "NNE"
        private const val NORTH_NORTH_WEST = "NNW"
        private const val NORTH_WEST = "NW"
        private const val SOUTH = "S"
        private const val SOUTH_EAST = "SE"
        private const val SOUTH_SOUTH_EAST = "SSE"
        private const val SOUTH_SOUTH_WEST = "SSW"
        private const val SOUTH_WEST = "SW"
        private const val WEST = "W"
        private const val WEST_NORTH_WEST = "WNW"
        private const val WEST_SOUTH_WEST = "WSW"

        /**
         * Matching is exact and case-sensitive, so any other string, such as "ne" or an empty one,
         * falls back to the north drawable.
         */
        fun displayWindDrawable(windDirection: String) =
            when (windDirection) {
                EAST -> R.drawable.ic_illustration_wind_circle_e_svg
                NORTH -> R.drawable.ic_illustration_wind_circle_n_svg
                SOUTH -> R.drawable.ic_illustration_wind_circle_s_svg
                WEST -> R.drawable.ic_illustration_wind_circle_w_svg
                NORTH_EAST -> R.drawable.ic_illustration_wind_circle_ne_svg
                NORTH_WEST -> R.drawable.ic_illustration_wind_circle_nw_svg
                SOUTH_EAST -> R.drawable.ic_illustration_wind_circle_se_svg
                SOUTH_WEST -> R.drawable.ic_illustration_wind_circle_sw_svg
                EAST_NORTH_EAST -> R.drawable.ic_illustration_wind_circle_ene_svg
                EAST_SOUTH_EAST -> R.drawable.ic_illustration_wind_circle_ese_svg
                NORTH_NORTH_EAST -> R.drawable.ic_illustration_wind_circle_nne_svg
                NORTH_NORTH_WEST -> R.drawable.ic_illustration_wind_circle_nnw_svg
                SOUTH_SOUTH_EAST -> R.drawable.ic_illustration_wind_circle_sse_svg
                SOUTH_SOUTH_WEST -> R.drawable.ic_illustration_wind_circle_ssw_svg
                WEST_NORTH_WEST -> R.drawable.ic_illustration_wind_circle_wnw_svg
                WEST_SOUTH_WEST -> R.drawable.ic_illustration_wind_circle_wsw_svg
                else -> R.drawable.ic_illustration_wind_circle_n_svg
            }

        /**
         * Adds half a turn to the heading with no wrap: "SW" gives 225 + 180 = 405, so results run
         * from 180 to 517.5.
         */
        fun getWindIconRotation(direction: String) =
            getWindDirection(direction).toFloat().plus(180F)

        /**
         * Points step 22.5 degrees clockwise from north; unknown strings give 0.0, the same as
         * "N".
         */
        fun getWindDirection(direction: String) =
            when (direction) {
                NORTH -> 0.0
                EAST -> 90.0
                SOUTH -> 180.0
                WEST -> 270.0
                NORTH_EAST -> 45.0
                NORTH_WEST -> 315.0
                SOUTH_EAST -> 135.0
                SOUTH_WEST -> 225.0
                EAST_NORTH_EAST -> 67.5
                EAST_SOUTH_EAST -> 112.5
                NORTH_NORTH_EAST -> 22.5
                NORTH_NORTH_WEST -> 337.5
                SOUTH_SOUTH_EAST -> 157.5
                SOUTH_SOUTH_WEST -> 202.5
                WEST_NORTH_WEST -> 292.5
                WEST_SOUTH_WEST -> 247.5
                else -> 0.0
            }

        /**
         * Only the eight lowercase main points count, and any other entry in the list is ignored;
         * an entry can only turn the result true, never back to false.
         */
        fun isIdealWind(direction: Double, markerModel: MarkerModel?) =
            with(normalize(direction)) {
                // Preferred directions as ranges of 22.5-degree steps
                val prefDirections = mutableListOf<Pair<Int, Int>>()
                var isIdeal = false
                markerModel?.extendedData?.huntStandData?.preferredWindDirections?.forEach {
                    when (it) {
                        "n" -> {
                            // North is tested directly because its window crosses 360/0 and cannot
                            // be one ascending range.
                            isIdeal = this in 338.0..360.0 || this in 0.0..22.5 || isIdeal
                        }

                        "e" -> prefDirections.add(Pair(3, 5))
                        "s" -> prefDirections.add(Pair(7, 9))
                        "w" -> prefDirections.add(Pair(11, 13))
                        "ne" -> prefDirections.add(Pair(1, 3))
                        "se" -> prefDirections.add(Pair(5, 7))
                        "sw" -> prefDirections.add(Pair(9, 11))
                        "nw" -> prefDirections.add(Pair(13, 15))
                    }
                }
                prefDirections.forEach {
                    // The range is (0.5 + first * 22.5)..(second * 22.5), since ".." binds looser
                    // than "+"; for "se" (5, 7) that is 113.0..157.5, so 135 matches and 112.7
                    // does not.
                    isIdeal = this in 0.5 + it.first * 22.5..it.second * 22.5 || isIdeal
                }
                isIdeal
            }

        fun getWindStatus(
            context: Context,
            markerDirection: Double,
            markerModel: MarkerModel?
        ): Pair<String, String> {
            with(normalize(markerDirection)) {
                val isIdeal = isIdealWind(this, markerModel)
                // Shifts are half of a 22.5-degree step. With a heading of 5, the minus side is
                // -6.25, which normalize turns into 353.75 and which falls inside the north
                // window.
                val direction225 = normalize((this + 11.25) % 360)
                val directionMinus225 = normalize(this - 11.25)
                val direction225Ideal = isIdealWind(direction225, markerModel)
                val directionMinus225Ideal = isIdealWind(directionMinus225, markerModel)
                // The heading alone is not enough for ideal: both neighbours must also be ideal,
                // and a single ideal neighbour lifts a bad heading to risky.
                return if (isIdeal) {
                    if (direction225Ideal && directionMinus225Ideal) {
                        Pair(context.getString(R.string.whitetail_wind_state_ideal), "#90FF00")
                    } else {
                        Pair(context.getString(R.string.whitetail_wind_state_risky), "#FFD433")
                    }
                } else {
                    if (direction225Ideal || directionMinus225Ideal) {
                        Pair(context.getString(R.string.whitetail_wind_state_risky), "#FFD433")
                    } else {
                        Pair(context.getString(R.string.whitetail_wind_state_bad), "#FF0000")
                    }
                }
            }
        }

        /**
         * Only values strictly between -180 and 0 get 360 added (-6.25 becomes 353.75); anything
         * else, including values above 360, is returned unchanged.
         */
        private fun normalize(direction: Double) =
            if (direction < 0 && direction > -180) {
                direction + 360
            } else direction
    }
}

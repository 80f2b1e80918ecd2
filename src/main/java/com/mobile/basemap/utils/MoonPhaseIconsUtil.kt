/*
 * Maps a moon phase name and an illumination percentage to a drawable ID. Full, new and quarter
 * phases each have one image. Each crescent and gibbous phase picks one of six images by
 * eight-point illumination bands.
 */
package com.mobile.basemap.utils

import com.mobile.basemap.R

/**
 * Util for populating moon phase icons.
 * */
class MoonPhaseIconsUtil {
    companion object{
        private const val FULL_MOON = "Full Moon"
        private const val NEW_MOON = "New Moon"
        private const val FIRST_QUARTER = "First Quarter"
        private const val LAST_QUARTER = "Last Quarter"
        private const val WAXING_CRESCENT = "Waxing Crescent"
        private const val WANING_GIBBOUS = "Waning Gibbous"
        private const val WAXING_GIBBOUS = "Waxing Gibbous"
        private const val WANING_CRESCENT = "Waning Crescent"

        /**
         * Populates correct moon phase drawable from the given moonPhaseName and moonPhaseIllumination values
         * @param moonPhaseName - Phase name [String] e.g. "New Moon"
         * @param moonPhaseIllumination - Percentage of moon illumination for the given day [Integer]
         * @return a moon phase drawable resource ID
         * */

        fun populateMoonPhaseIcons(moonPhaseName: String, moonPhaseIllumination: Int): Int {
            // Also the result for any name not matched below, including differences in case or
            // spacing.
            var resId = R.drawable.waning_crescent_6
            when (moonPhaseName) {
                "Waning Gibbous" -> {
                    // Bands run from 91-100 for _1 down to 59-66 for _5, so 70 falls in 67-74 and
                    // gives waning_gibbous_4. Values below 59 or above 100 give _6.
                    resId = if (91 <= moonPhaseIllumination && moonPhaseIllumination < 101) R.drawable.waning_gibbous_1 else if (83 <= moonPhaseIllumination && moonPhaseIllumination < 91) R.drawable.waning_gibbous_2 else if (75 <= moonPhaseIllumination && moonPhaseIllumination < 83) R.drawable.waning_gibbous_3 else if (67 <= moonPhaseIllumination && moonPhaseIllumination < 75) R.drawable.waning_gibbous_4 else if (59 <= moonPhaseIllumination && moonPhaseIllumination < 67) R.drawable.waning_gibbous_5 else R.drawable.waning_gibbous_6
                }
                "Waxing Gibbous" -> {
                    // Bands run from 51-58 for _1 up to 83-90 for _5. Every other value, including
                    // 50 and below or 91 and above, gives waxing_gibbous_6.
                    resId = if (51 <= moonPhaseIllumination && moonPhaseIllumination < 59) R.drawable.waxing_gibbous_1 else if (59 <= moonPhaseIllumination && moonPhaseIllumination < 67) R.drawable.waxing_gibbous_2 else if (67 <= moonPhaseIllumination && moonPhaseIllumination < 75) R.drawable.waxing_gibbous_3 else if (75 <= moonPhaseIllumination && moonPhaseIllumination < 83) R.drawable.waxing_gibbous_4 else if (83 <= moonPhaseIllumination && moonPhaseIllumination < 91) R.drawable.waxing_gibbous_5 else R.drawable.waxing_gibbous_6
                }
                "Waning Crescent" -> {
                    // Bands run from 41-48 for _1 down to 9-16 for _5, so 20 gives
                    // waning_crescent_4. Values under 9 or from 49 up give _6.
                    resId = if (41 <= moonPhaseIllumination && moonPhaseIllumination < 49) R.drawable.waning_crescent_1 else if (33 <= moonPhaseIllumination && moonPhaseIllumination < 41) R.drawable.waning_crescent_2 else if (25 <= moonPhaseIllumination && moonPhaseIllumination < 33) R.drawable.waning_crescent_3 else if (17 <= moonPhaseIllumination && moonPhaseIllumination < 25) R.drawable.waning_crescent_4 else if (9 <= moonPhaseIllumination && moonPhaseIllumination < 17) R.drawable.waning_crescent_5 else R.drawable.waning_crescent_6
                }
                "Full Moon" -> resId = R.drawable.full_moon
                "First Quarter" -> resId = R.drawable.first_quarter
                "Last Quarter" -> resId = R.drawable.last_quarter
                "Waxing Crescent" -> {
                    // Bands run from 1-8 for _1 up to 33-40 for _5. Values of 0, negatives, and 41
                    // and above give waxing_crescent_6.
                    resId = if (1 <= moonPhaseIllumination && moonPhaseIllumination < 9) R.drawable.waxing_crescent_1 else if (9 <= moonPhaseIllumination && moonPhaseIllumination < 17) R.drawable.waxing_crescent_2 else if (17 <= moonPhaseIllumination && moonPhaseIllumination < 25) R.drawable.waxing_crescent_3 else if (25 <= moonPhaseIllumination && moonPhaseIllumination < 33) R.drawable.waxing_crescent_4 else if (33 <= moonPhaseIllumination && moonPhaseIllumination < 41) R.drawable.waxing_crescent_5 else R.drawable.waxing_crescent_6
                }
                "New Moon" -> resId = R.drawable.new_moon
                else -> {}
            }
            return resId
        }
    }
}

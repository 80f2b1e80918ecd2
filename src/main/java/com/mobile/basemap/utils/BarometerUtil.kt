/*
 * Converts a barometric pressure, in inches of mercury or in millibars, into a rotation angle in
 * degrees for a barometer dial. Readings at or beyond either bound are clamped to 240 or 120
 * degrees. Between the bounds, the angle rises linearly from 240 below the middle pressure, then
 * continues from near zero up to 120 above it. Both functions share the angle constants but have
 * their own pressure bounds and scale, and the object holds no state.
 */
package com.mobile.basemap.utils

internal object BarometerUtil {
    /**
     * Pressure treated as the dial's turning point: branches below it count up from LOW_DEGREES,
     * and branches above it count back from HIGH_DEGREES.
     */
    const val MIDDLE_PRESSURE_INHG: Double = 29.25
    const val MIDDLE_PRESSURE_MBAR: Double = 1005.0

    /**
     * Inches of mercury per 1 degree of rotation.
     */
    private const val DEGREES_PER_INHG: Double = 1.0 / 60

    /**
     * Degrees of rotation per 1 millibar.
     */
    private const val DEGREES_PER_MBAR: Int = 3
    /**
     * Pressures at or past these bounds are clamped to the end angles instead of being
     * interpolated.
     */
    private const val LOWEST_PRESSURE_INHG: Double = 27.25
    private const val LOWEST_PRESSURE_MBAR: Double = 965.0
    private const val HIGHEST_PRESSURE_INHG: Double = 31.25
    private const val HIGHEST_PRESSURE_MBAR: Double = 1045.0

    /**
     * Degrees of rotation for the barometer that correspond to 27.25 inHG.
     */
    private const val LOW_DEGREES = 240

    /**
     * Degrees of rotation for the barometer that correspond to 31.25 inHG.
     */
    private const val HIGH_DEGREES = 120

    /**
     * Gets the degree of rotation needed to use this pressure for the Barometer.
     *
     * The rotation is constrained by:
     * 1.) `pressure = 27.25 inHG` -> `degrees = 240`
     * 2.) `pressure = 31.25 inHG` -> `degrees = 120`
     * 3.) `pressure = 29.25 inHG` -> `degrees = 0`
     * Where pressures less than 27.25 inHG are clipped to return a 240 degree rotation.
     * Similarly, pressures greater than 31.25 inHG return a `degreeValue = 120`.
     *
     * @param pressureInHg
     * The current pressure value.
     */
    fun setBarometerInHgValue(pressureInHg: Double): Double {
        // Returned unchanged at the middle pressure, and also for NaN, because every comparison
        // below is then false and the final else is reached.
        var degreeValue = 0.0
        //CONDITION: The pressure is at or below the lower threshold
        if (pressureInHg <= LOWEST_PRESSURE_INHG) {
            degreeValue = LOW_DEGREES.toDouble()//CONDITION: Pressure is between lower and middle
        } else if (pressureInHg > LOWEST_PRESSURE_INHG && pressureInHg < MIDDLE_PRESSURE_INHG) {
            // Dividing by DEGREES_PER_INHG scales by 60 degrees per inch; for example, 28.25 inHg
            // gives 240 + 1.0 * 60 = 300.
            degreeValue = LOW_DEGREES + (pressureInHg - LOWEST_PRESSURE_INHG) / DEGREES_PER_INHG//CONDITION: Pressure is at the middle
        } else if (pressureInHg == MIDDLE_PRESSURE_INHG) {
            degreeValue = 0.0//CONDITION: Pressure is between middle and high
        } else if (pressureInHg > MIDDLE_PRESSURE_INHG && pressureInHg < HIGHEST_PRESSURE_INHG) {
            //Note the standard (0,360) degree rotation range requires shifting once we pass 0 degrees and
            //continue into the (0,120) degrees range.
            degreeValue = HIGH_DEGREES - (HIGHEST_PRESSURE_INHG - pressureInHg) / DEGREES_PER_INHG//CONDITION: Pressure is at the highest limit
        } else if (pressureInHg >= HIGHEST_PRESSURE_INHG) {
            degreeValue = HIGH_DEGREES.toDouble()//CONDITION: Unlikely, but pressure bounds are provided above the highest limit
        } else {
            //CONDITION: The pressure is NaN
        }
        return degreeValue
    }

    fun setBarometerMbarValue(pressureMbar: Double): Double {
        //CONDITION: The pressure is at or below the lower threshold
        var degreeValue = 0.0
        if (pressureMbar <= LOWEST_PRESSURE_MBAR) {
            degreeValue = LOW_DEGREES.toDouble()//CONDITION: Pressure is between lower and middle
        } else if (pressureMbar > LOWEST_PRESSURE_MBAR && pressureMbar < MIDDLE_PRESSURE_MBAR) {
            // Three degrees per millibar: 985 mbar gives 240 + 20 * 3 = 300, and values just below
            // 1005 approach 360.
            degreeValue = LOW_DEGREES + (pressureMbar - LOWEST_PRESSURE_MBAR) * DEGREES_PER_MBAR//CONDITION: Pressure is at the middle
        } else if (pressureMbar == MIDDLE_PRESSURE_MBAR) {
            degreeValue = 0.0//CONDITION: Pressure is between middle and high
        } else if (pressureMbar > MIDDLE_PRESSURE_MBAR && pressureMbar < HIGHEST_PRESSURE_MBAR) {
            //Note the standard (0,360) degree rotation range requires shifting once we pass 0 degrees and
            //continue into the (0,120) degrees range.
            degreeValue = HIGH_DEGREES - (HIGHEST_PRESSURE_MBAR - pressureMbar) * DEGREES_PER_MBAR//CONDITION: Pressure is at the highest limit
        } else if (pressureMbar >= HIGHEST_PRESSURE_MBAR) {
            degreeValue = HIGH_DEGREES.toDouble()//CONDITION: Unlikely, but pressure bounds are provided above the highest limit
        } else {
            //CONDITION: The pressure is NaN
        }
        return degreeValue
    }
}

/*
 * Converts metric distances, speeds, areas and map coordinates into formatted strings for display,
 * choosing units from a shared units setting. Callers set the setting through setUnitsSetting;
 * getDistance, the speed helpers, getAccuracyText and getElevation read it, and a null setting
 * falls through to their metric branch. The calculate*Measure helpers pick a unit by size and also
 * store that unit's label in UomManager, so a caller must read the label after the call that
 * produced the number. Formatting goes through two shared DecimalFormat patterns that follow the
 * default locale and drop the leading zero below one.
 */
package com.mobile.basemap.utils

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import com.mobile.basemap.UomManager
import com.mobile.basemap.datamodel.enums.settings.UnitsSetting
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Util class for performing distance based operations.
 */
object DistanceUtil {

  /**
   * Held for the whole process; BaseMap's start sets it from the stored setting through
   * UomManager.setUom. Until setUnitsSetting runs it is null: every IMPERIAL comparison
   * below is false for null, so those helpers give metric values, while getUnitSettingOrDefault
   * reports IMPERIAL for the same null.
   */
  private var unitsSetting: UnitsSetting? = null
  /**
   * Two fixed decimals with no required integer digit: 3.456 formats as 3.46 and 0.5 as .50, using
   * DecimalFormat's default half-even rounding.
   */
  var twoDForm = DecimalFormat("#.00")

  /**
   * One fixed decimal under the same rules: 12.34 becomes 12.3 and 0.62 becomes .6.
   */
  var singleDecimalFormat = DecimalFormat("#.0")

  fun setUnitsSetting(unitsSetting: UnitsSetting?) {
    this.unitsSetting = unitsSetting
  }

  fun getUnitSetting(): UnitsSetting? {
    return unitsSetting
  }

  fun getUnitSettingOrDefault(): UnitsSetting {
    return unitsSetting ?: UnitsSetting.IMPERIAL
  }
  /**
   * Unit suffixes begin with a space so they can be appended straight after a number, as format
   * does.
   */
  const val METERS: String = " m"
  const val Kilometers: String = " km"
  const val MILES: String = " mi"
  const val FT: String = " ft"
  const val MPH: String = " mph"

  fun roundTwoDecimals(number: Double): String {
    return twoDForm.format(number)
  }

  fun roundSingleDecimal(number: Double): String {
    return singleDecimalFormat.format(number)
  }

  fun metersToMiles(meters: Double): String {
    return twoDForm.format(calculateMetersToMiles(meters))
  }

  /**
   * Imperial gives miles and any other setting kilometres, both with two decimals and no unit:
   * 5000 m gives 3.11 imperial or 5.00 metric.
   */
  fun getDistance(meters: Double): String {
    return if (unitsSetting == UnitsSetting.IMPERIAL) {
      twoDForm.format(calculateMetersToMiles(meters))
    } else {
      twoDForm.format(meters / 1000)
    }
  }

  /**
   * format must be non-null and take one integer argument such as %d. The value is truncated, not
   * rounded, so 10 m imperial (32.8 ft) shows 32, followed by the elevation unit from UomManager.
   */
  fun getAccuracyText(meters: Double, format: String?): String {
    val accuracy = if (unitsSetting == UnitsSetting.IMPERIAL) metersToFeet(meters) else meters
    return String.format(
      Locale.US,
      format!!, accuracy.toInt()
    ) + " " + UomManager.getInstance().getElevationUnit()
  }


  /**
   * Accepts a distance measurement in meters and returns a measurement in meters.
   *
   * @param meters A distance in meters.
   * @return The distance in meters in metric unit - meters
   * @see metersToMiles
   */
  fun metersToString(meters: Double): String {
    return twoDForm.format(meters)
  }

  /**
   * Returns whole feet below 30 ft, whole yards below 880 yd, otherwise miles to one decimal,
   * storing the matching label in UomManager. Worked: 5 m is 16.4 ft, giving 16 ft; 100 m is 109.4
   * yd, giving 109 yds; 1000 m is 1093.6 yd, giving .6 mi.
   */
  fun calculateImperialMeasure(meters: Double): String {
    val feetMeasure = metersToFeet(meters)
    return if (feetMeasure >= 30) {
      val yardMeasure = feetMeasure.div(3)
      if (yardMeasure >= 880) {
        UomManager.getInstance().setUomDistanceText(MILES)
        singleDecimalFormat.format(yardMeasure.div(1760))
      } else {
        // for measurements >=30 feet & < 880 yards, return in yards
        val value = Math.round(yardMeasure).toInt()
        UomManager.getInstance().setUomDistanceText(" yds")
        return value.toString()
      }
    } else {
      // for measurements <30 feet, return in feet
      val value = Math.round(feetMeasure).toInt()
      UomManager.getInstance().setUomDistanceText(FT)
      return value.toString()
    }
  }

  /**
   * Finer scale: whole inches under 1.01 ft, miles to one decimal from 5281 ft, and whole feet
   * between. Worked: 0.2 m is 0.656 ft or 7.9 in, giving 8 in; 10 m gives 33 ft; 2000 m is 6561.6
   * ft, giving 1.2 mi.
   */
  fun calculateImperialMeasureGearDropRank(meters: Double): String {
    val feetMeasure = metersToFeet(meters)
    if (feetMeasure >= 5281) {
      UomManager.getInstance().setUomDistanceText(MILES)
      val yardMeasure = feetMeasure.div(3)
      return singleDecimalFormat.format(yardMeasure.div(1760))
    }
      val value: String
    if (feetMeasure < 1.01) {
      // for measurements <1 foot, return in inches
      val inchesMeasure: Double = (feetMeasure * 12.0)
      value = inchesMeasure.roundToInt().toString()
      UomManager.getInstance().setUomDistanceText(" in")
    } else {
      // for measurements >=1 ft return in feet
      val feetRound: Double = feetMeasure
      value = feetRound.roundToInt().toString()
      UomManager.getInstance().setUomDistanceText(FT)
    }
    return value
  }

  /**
   * Switches to kilometres with one decimal only strictly above 500 m, so 500 m gives 500 m and
   * 750 m gives .8 km.
   */
  fun calculateMetricMeasure(meters: Double): String {
    return if (meters > 500) {
      UomManager.getInstance().setUomDistanceText(Kilometers)
      singleDecimalFormat.format(meters.div(1000))
    } else {
      val value = Math.round(meters).toInt()
      UomManager.getInstance().setUomDistanceText(METERS)
      return value.toString()
    }
  }

  /**
   * Kilometres from 1000 m, centimetres below 1 m and whole metres between: 0.456 m gives 46 cm,
   * 12.6 m gives 13 m and 1500 m gives 1.5 km.
   */
  fun calculateMetricMeasureGearDropRank(meters: Double): String {
    return if (meters >= 1000) {
      UomManager.getInstance().setUomDistanceText(Kilometers)
      singleDecimalFormat.format(meters.div(1000))
    } else if (meters < 1
    ) {
      // for measurements <1 meter, return in centimeters
      val cmMeasure: Double = (meters * 100.0)
      val value = cmMeasure.roundToInt().toString()
      UomManager.getInstance().setUomDistanceText(" cm")
      return value
    } else {
      // for measurements >=1 m return in meters
      val meterRound: Double = (meters)
      val value = meterRound.roundToInt().toString()
      UomManager.getInstance().setUomDistanceText(METERS)
      return value
    }
  }

  /**
   * NumberFormat's integer instance rounds half-even and groups digits for the default locale:
   * 1000 m imperial is 3280.8 ft, shown as 3,281 in a US locale.
   */
  fun getElevation(meters: Double): String {
    return if (unitsSetting == UnitsSetting.IMPERIAL) {
      NumberFormat.getIntegerInstance().format(metersToFeet(meters))
    } else {
      NumberFormat.getIntegerInstance().format(meters)
    }
  }

  fun getElevationText(meters: Double): String {
    val elevationUnit = UomManager.getInstance().getElevationUnit()
    return getElevation(meters) + " " + elevationUnit
  }

  /**
   * Truncates toward zero before appending uom, so 6.9 with MILES gives 6 mi.
   */
  fun format(distance: Double, uom: String): String {
    return distance.toInt().toString() + uom;
  }

  /**
   * The factors 2.24 and 3.6 turn metres per second into mph and km/h, so duration is read as
   * seconds. Worked metric: 1000 m over 100 s is 10 m/s, shown as 36.00 with no unit.
   */
  fun getAverageSpeed(meters: Double, duration: Float): String {
    val speed: Float = (meters / (duration)).toFloat()
    return if (unitsSetting == UnitsSetting.IMPERIAL) {
      "${twoDForm.format(speed * 2.24)}"
    } else {
      "${twoDForm.format(speed * 3.6)}"
    }
  }

  /**
   * Same conversion with a more precise mph factor: 10 m/s gives 22.37 imperial or 36.00 metric.
   */
  fun getSpeedText(speedInMetersPerSecond: Double): String {
    return if (unitsSetting == UnitsSetting.IMPERIAL) {
      "${twoDForm.format(speedInMetersPerSecond * 2.23693629)}"
    } else {
      "${twoDForm.format(speedInMetersPerSecond * 3.6)}"
    }
  }

  /**
   * Estimates the visible area from two edges of the camera region, far left to far right as width
   * and far left to near left as height, each turned into miles before multiplying. format
   * truncates the product, so a 2.5 by 3 mile view yields 7 mi.
   */
  fun getSquareMiles(bounds: VisibleRegion): String {
    val LB = Location("")
    LB.latitude = bounds.farLeft.latitude
    LB.longitude = bounds.farLeft.longitude

    val LT = Location("")
    LT.latitude = bounds.nearLeft.latitude
    LT.longitude = bounds.nearLeft.longitude

    val RB = Location("")
    RB.latitude = bounds.farRight.latitude
    RB.longitude = bounds.farRight.longitude

    val width = LB.distanceTo(RB) //far left to far right
    val height = LB.distanceTo(LT) //far left to near left

    return format(calculateMetersToMiles(height.toDouble()) * calculateMetersToMiles(width.toDouble()), MILES) //format for distance measurements in cases where its an estimate.
  }

  /**
   * The input is an area in square metres despite the name: 10000 gives 2.5 acres.
   */
  fun getAcres(meters: Double): String {
    val acres = meters * 0.0002471054
    return singleDecimalFormat.format(acres)
  }

  /**
   * Input is square metres: 2,500,000 gives 2.5.
   */
  fun getSquareKilometres(meters: Double): String {
    val km = meters / 1000000.0
    return singleDecimalFormat.format(km)
  }

  fun getSquareMeters(meters: Double): String {
    return singleDecimalFormat.format(meters)
  }

  /**
   * 10 square metres gives 107.6.
   */
  fun getSquareFeet(squareMeters: Double): String {
    val ft = squareMeters * 10.7639104
    return singleDecimalFormat.format(ft)
  }

  /**
   * Initial great-circle bearing in degrees clockwise from north. atan2 returns -180 to 180, and
   * adding 360 before the remainder maps that to 0 up to but not including 360, so due west along
   * the equator gives 270.
   */
  fun getBearing(begin: LatLng, end: LatLng): Double {
    val lon1 = begin.longitude
    val lon2 = end.longitude
    val lat1 = Math.toRadians(begin.latitude)
    val lat2 = Math.toRadians(end.latitude)
    val lon = Math.toRadians(lon2 - lon1)
    val y = sin(lon) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(lon)
    return (Math.toDegrees(atan2(y, x)) + 360) % 360
  }

  /**
   * Only latitude and longitude are set, and the provider is labelled gps.
   */
  fun latLngToLocation(latLng: LatLng): Location {
    val location = Location("gps")
    location.latitude = latLng.latitude
    location.longitude = latLng.longitude
    return location
  }

  /**
   * 1609.344 m gives about 1.0 mi; calculateMilesToMeters divides by the same factor, so the two
   * invert each other.
   */
  fun calculateMetersToMiles(meters: Double): Double {
    return meters * 0.000621371
  }

  fun calculateMilesToMeters(miles: Double): Double {
    return miles / 0.000621371
  }

  /**
   * 3.2808 ft per metre: 10 m gives about 32.8 ft.
   */
  fun metersToFeet(meters: Double): Double {
    val metersToFeet = 3.2808f
    return meters * metersToFeet
  }

  fun metersToYards(meters: Double): Double {
    val metersToYards = 1.0936133
    return meters * metersToYards
  }

  fun yardsToMeters(yards: Double): Double {
    val yardsToMeters = 0.9144
    return yards * yardsToMeters
  }

  /**
   * Truncates: 5 m/s gives exactly 18, while 4.9 m/s (17.64) gives 17.
   */
  fun mpsToKph(metersPerSecond: Float): Int {
    val kph: Int = ((metersPerSecond * 3600) / 1000).toInt()
    return kph
  }

  /**
   * Truncates after multiplying by 2.2369: 10 m/s gives 22.
   */
  fun mpsToMph(metersPerSecond: Float): Int {
    val mph: Int = (metersPerSecond * 2.2369).toInt()
    return mph
  }
}

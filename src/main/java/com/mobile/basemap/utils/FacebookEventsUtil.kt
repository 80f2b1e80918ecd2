/*
 * Sends marketing analytics events through the Facebook SDK's AppEventsLogger. Each public method
 * first returns without sending anything when BaseMap.isIgaapBuild() is true. It then creates a
 * fresh logger for the given context and the current Facebook access token, so no logger state is
 * kept between calls. Plain events carry only a name from the constants here, purchases carry a
 * currency, content details and an amount in millionths, and checkouts carry a currency and a
 * plain decimal amount.
 */
package com.mobile.basemap.utils

import android.content.Context
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.appevents.AppEventsLogger
import com.mobile.basemap.BaseMap
import java.math.BigDecimal
import java.util.Currency

/**
 * Util class for sending event to facebook for marketing analysis.
 */
object FacebookEventsUtil {

  /** Event name for create account */
  const val CREATE_ACCOUNT = "CreateAccount"

  /** Event name for purchase */
  const val PURCHASE = "Purchase"

  /** Event name for upgrade button */
  const val UPGRADE_BUTTON = "UpgradeButton"

  /** Event name for wind */
  const val CHECK_WIND = "CheckWind"

  /** Event name for live location sharing */
  const val LIVE_LOCATION_SHARING = "LiveLocationSharing"

  /** Event name for live location sharing launched */
  const val LIVE_LOCATION_SHARING_LAUNCHED = "LiveLocationSharingLaunched"

  /** Event name for xdr launched */
  const val XDR_LAUNCHED = "XDRLaunched"

  /** Event name for global rescue **/
  const val GLOBAL_RESCUE_LAUNCHED: String = "GlobalRescueLaunched"

  /** Event name for offline map save*/
  const val OFFLINE_MAP_SAVED = "OfflineMapSaved"

  /** Event name for tracker launched **/
  const val TRACKER_LAUNCHED: String = "TrackerLaunched"

  /** Event name for selected private parcels */
  const val PRIVATE_PARCELS_SELECTED = "SelectedPrivateParcels"

  /** Event name for selected government land */
  const val GOVERNMENT_LAND_SELECTED = "SelectedNationwideGovernmentLand"

  /** Event name for Go To Marker launched **/
  const val GO_TO_MARKER_LAUNCHED: String = "GoToMarker"

  /** Event name for selected ideal wind. */
  const val SELECTED_IDEAL_WIND = "SelectedIdealWind"

  /** Event name for GearDrop marker placed. */
  const val GEARDROP_MARKER_PLACED = "GearDropMarkerPlaced"

  /** Event name for MarkerPlaced. */
  const val MARKER_PLACED = "MarkerPlaced"

  /** Event name for RemoteMarkerPlaced. */
  const val REMOTE_MARKER_PLACED = "RemoteMarkerPlaced"

  /** Event name for GearDrop Hunt Research*/
  const val HUNT_RESEARCH_PURCHASE: String = "HuntResearchPurchase"

  /** Event name for GearDrop Place Hunt Stand*/
    const val PLACE_HUNT_STAND: String = "PlaceHuntStand"

  /** Log event. */
  fun logEvent(context: Context, eventName: String) {
    if (BaseMap.isIgaapBuild()) {
      return // Do not send Facebook events from IGAAP build.
    }

    // A new logger is made on every call, and eventName is sent as given, with no parameters or
    // value.
    AppEventsLogger.newLogger(context, AccessToken.getCurrentAccessToken())
        .logEvent(
            eventName
        )
  }

  /** Log purchase event. */
  fun logPurchase(
    context: Context,
    currencyIsoCode: String,
    valueToSum : Long,
    contentInfo: String,
    contentType: String
  ) {
    if (BaseMap.isIgaapBuild()) {
      return // Do not send Facebook events from IGAAP build.
    }

    val appEventsLogger: AppEventsLogger =
      AppEventsLogger.newLogger(context, AccessToken.getCurrentAccessToken())
    val parameters = Bundle()

    // The same ISO code goes into the parameters as a string and into logPurchase as a Currency.
    parameters.putString("fb_currency", currencyIsoCode)
    parameters.putString("fb_content", contentInfo)
    parameters.putString("fb_content_type", contentType)

    // Scale 6 shifts the decimal point six places, so a valueToSum of 4990000 becomes 4.99.
    // Currency.getInstance throws IllegalArgumentException for a code it does not recognise, so
    // currencyIsoCode must be a valid code such as USD.
    appEventsLogger.logPurchase(
        // value is given in millionths of the currency unit
        BigDecimal.valueOf(valueToSum, 6),
        Currency.getInstance(currencyIsoCode),
        parameters
    )
  }

  /**
   * Log the initiated_checkout event.
   *
   * @param currencyIsoCode the ISO 4217 code for the currency (i.e. USD)
   * @param valueToSum the value to sum for the product/subscription in Double format
   */

  fun logCheckout(context: Context, currencyIsoCode: String, valueToSum: Double) {
    if (BaseMap.isIgaapBuild()) {
      return // Do not send Facebook initiated_checkout events from IGAAP build.
    }

    val appEventsLogger: AppEventsLogger =
      AppEventsLogger.newLogger(context, AccessToken.getCurrentAccessToken())
    val parameters = Bundle()

    // Only the currency is attached here; checkouts carry no content details.
    parameters.putString("fb_currency", currencyIsoCode)

    // Unlike logPurchase, the Double is passed straight through with no millionths scaling, so
    // 4.99 means 4.99.
    appEventsLogger.logEvent(
      "fb_mobile_initiated_checkout",
      valueToSum,
      parameters
    )
  }
}
